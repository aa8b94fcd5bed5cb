/*
 * Picks layout resource ids for message views by joining the user's theme preference to an element
 * name and reading the matching R.layout field by reflection. If no such layout exists, it falls
 * back to the default layouts. A lazily created singleton holds the known theme names, read from
 * string resources, and the current theme. Each layout lookup reads the preference again and
 * resets the theme before resolving. Font sizes come from the "font_size" preference.
 */
package com.pelvetra.gero.themes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelvetra.gero.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MessageThemeManager {
	private static MessageThemeManager INSTANCE = null;
	private String mTheme = "default";
	private ArrayList<String> themes = new ArrayList<String>();
	private Context mCtx = null;
	
	/**
	 * The theme list is filled only when the instance is first created; later calls only replace
	 * the stored context.
	 */
	public static MessageThemeManager getInstance(Context ctx) {
		if (INSTANCE == null) {
			INSTANCE = new MessageThemeManager();
			INSTANCE.getThemes().clear();
			INSTANCE.getThemes().add(ctx.getString(R.string.defaulttheme));
			INSTANCE.getThemes().add(ctx.getString(R.string.theme1));
			INSTANCE.getThemes().add(ctx.getString(R.string.theme2));
			INSTANCE.getThemes().add(ctx.getString(R.string.theme3));
			INSTANCE.getThemes().add(ctx.getString(R.string.theme4));
			INSTANCE.getThemes().add(ctx.getString(R.string.theme5));
		}
		INSTANCE.mCtx = ctx;
		return INSTANCE;
	}
	
	/**
	 * A name not in the list, such as a stale preference value, falls back to the default theme
	 * string, so the field prefix always comes from the known themes.
	 */
	public static void setTheme(Context ctx, String theme) {	
		if (getInstance(ctx).themes.contains(theme)) {
			getInstance(ctx).mTheme = theme;
		} else {
			getInstance(ctx).mTheme = getInstance(ctx).mCtx.getString(R.string.defaulttheme);
		}
	}
	
	public static int getMessageThreadTheme(Context ctx) {
		return getElementTheme(ctx, "message_thread");
	}
	public static int getMessageReceivedTheme(Context ctx) {
		return getElementTheme(ctx, "message_recv");
	}
	public static int getMessageSentTheme(Context ctx) {
		return getElementTheme(ctx, "message_send");
	}
	
	private static int getElementTheme(Context ctx, String element) {
		int resid = 0;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String userTheme = preferences.getString("theme_preference", ctx.getString(R.string.defaulttheme));
		setTheme(ctx, userTheme);
		
		try {
			// The field name is theme + "_" + element. For example, a theme "blue" with element
			// "message_send" looks up R.layout.blue_message_send.
			Field field = R.layout.class.getDeclaredField(getInstance(ctx).mTheme + "_" + element);
			System.out.println("theme: " + INSTANCE.mTheme);
			// The field is static, so the object passed to getInt is ignored.
			resid = field.getInt(R.layout.class);
		} catch (SecurityException e) {
			// Every reflection failure, including a theme with no layout for this element,
			// resolves to the default layout for the element.
			resid = MessageThemeManager.getDefaultTheme(element);
		} catch (NoSuchFieldException e) {
			resid = MessageThemeManager.getDefaultTheme(element);
		} catch (IllegalArgumentException e) {
			resid = MessageThemeManager.getDefaultTheme(element);
		} catch (IllegalAccessException e) {
			resid = MessageThemeManager.getDefaultTheme(element);
		}
		
		return resid;
	}
	
	private static int getDefaultTheme(String element) {
		// Received and sent messages share the default_message_recv layout; every other element
		// gets default_message_thread.
		if (element.equalsIgnoreCase("message_recv") || element.equalsIgnoreCase("message_send")) {
			return R.layout.default_message_recv;
		}
		return R.layout.default_message_thread;
	}
	
	public void setThemes(ArrayList<String> themes) {
		this.themes = themes;
	}
	
	public ArrayList<String> getThemes() {
		return themes;
	}
	
	public static float getDateFontSize(Context ctx) {
		return getFontSize("date", ctx);
	}
	
	public static float getMessageBodyFontSize(Context ctx) {
		return getFontSize("message_body", ctx);
	}
	
	private static float getFontSize(String element, Context ctx) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		// The size is stored as a string and defaults to "16"; a value that is not a number makes
		// parseFloat throw NumberFormatException.
		float fontSize = Float.parseFloat(preferences.getString("font_size", "16"));
		
		// For example, with the default 16, message bodies use 16 and dates use 14.
		if (!element.equals("message_body")) {
			//if not message body, make it slightly smaller
	        fontSize -= 2;
		}
        return fontSize;
		
	}
	
	
}
