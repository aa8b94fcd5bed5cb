/*
 * Stores one main update and a list of related updates as JSON text in a single private
 * preferences file named by an app-name string resource, and reads them back into UpdateObject
 * instances with Gson. The setters take org.json values and save their toString output. The
 * getters return a new empty object or list when nothing is stored. getAllPackageNames builds on
 * both getters and puts the main update's package name first.
 */
package ph.com.calmebex.updater.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.com.calmebex.updater.R;
import ph.com.calmebex.updater.model.UpdateObject;

public class SharedPreferencesHelper {

    private static final String MAIN_UPDATE = "main_update";
    private static final String RELATED_UPDATES = "related_updates";

    private static SharedPreferencesHelper sInstance;
    private SharedPreferences mSharedPreferences;


    private SharedPreferencesHelper(Context context) {
        mSharedPreferences = context.getSharedPreferences(context.getString(R.string.updater_string_app_name), Context.MODE_PRIVATE);
    }

    /**
     * The instance is created once, so the Context from the first call picks the preferences file
     * and later Context arguments are ignored.
     */
    public static SharedPreferencesHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesHelper(context);
        }

        return sInstance;
    }

    public List getAllPackageNames() {
        List packageNames = new ArrayList();
        List<UpdateObject> updateObjects = getRelatedUpdates();
        UpdateObject update = getMainUpdate();
        // The main update goes in at index 0, so with two related updates stored the result holds
        // three names with the main one first. When nothing is stored, a blank UpdateObject still
        // takes that slot.
        updateObjects.add(0, update);
        for (UpdateObject o : updateObjects) {
            packageNames.add(o.package_name);
        }
        return packageNames;
    }

    public UpdateObject getMainUpdate() {
        String updateJson = mSharedPreferences.getString(MAIN_UPDATE, null);
        UpdateObject update;
        // isEmpty treats both the null default and a stored empty string as "nothing saved".
        if (TextUtils.isEmpty(updateJson)) {
            update = new UpdateObject();
        } else {
            Gson gson = new Gson();
            update = gson.fromJson(updateJson, UpdateObject.class);
        }
        return update;
    }

    public ArrayList getRelatedUpdates() {
        String updatesJson = mSharedPreferences.getString(RELATED_UPDATES, null);
        ArrayList updates;
        if (TextUtils.isEmpty(updatesJson)) {
            updates = new ArrayList();
        } else {
            UpdateObject[] updateArray;
            Gson gson = new Gson();
            updateArray = gson.fromJson(updatesJson, UpdateObject[].class);
            // The array is copied into a new ArrayList because Arrays.asList is fixed-size, and
            // getAllPackageNames calls add on this list.
            updates = new ArrayList(Arrays.asList(updateArray));
        }
        return updates;
    }

    public void setMainUpdate(JSONObject data) {
        // commit writes to disk synchronously before returning, so a read right after this call
        // sees the new value.
        mSharedPreferences.edit().putString(MAIN_UPDATE, data.toString()).commit();

    }

    public void setRelatedUpdates(JSONArray results) {
        mSharedPreferences.edit().putString(RELATED_UPDATES, results.toString()).commit();

    }


}
