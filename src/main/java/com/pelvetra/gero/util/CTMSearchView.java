/*
 * SearchView that restyles its built-in query field, clear button and plate in the constructor. It
 * also tells optional listeners when it expands or collapses as an action view. Each listener is
 * called before the base class changes state, and a null listener is skipped.
 */
package com.pelvetra.gero.util;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SearchView.SearchAutoComplete;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.pelvetra.gero.R;

public class CTMSearchView extends SearchView {

	OnSearchViewCollapsedListener mSearchViewCollapsedEventListener;
	OnSearchViewExpandedListener mOnSearchViewExpandedEventListener;
		
	public CTMSearchView(Context context) {
		super(context);
		
		// The casts assume the layout inflated by super contains these ids; a missing view would
		// throw here.
		SearchAutoComplete searchEditText = (SearchAutoComplete) findViewById(R.id.search_src_text);
		Spannable searchHintSpann = new SpannableStringBuilder("Search Contacts");
		searchEditText.setHint(searchHintSpann);
		// Keeps the IME out of full-screen extract mode, so the field itself stays visible while
		// typing.
		searchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		ImageView searchClearBtn = (ImageView) findViewById(R.id.search_close_btn);
		searchClearBtn.setImageResource(R.drawable.ic_search_clear);
		// Color 0 is fully transparent, so only the icon is drawn.
		searchClearBtn.setBackgroundColor(0);
		
		View searchTextField = (View) findViewById(R.id.search_plate);
		searchTextField.setBackgroundResource(R.drawable.textfield_search_selected_holo_light);
		
		setOnSearchClickListener(new SearchViewClickListener(this));
		
	}

	@Override
	public void onActionViewCollapsed() {
		if(mSearchViewCollapsedEventListener != null){
			mSearchViewCollapsedEventListener.onCollapsed();
		}
		super.onActionViewCollapsed();
	}

	@Override
	public void onActionViewExpanded() {
		if(mOnSearchViewExpandedEventListener != null){
			mOnSearchViewExpandedEventListener.onExpanded();
		}
		super.onActionViewExpanded();
	}

	public void setOnSearchViewCollapsedEventListener(OnSearchViewCollapsedListener onSearchViewCollapsedEventListener){
		this.mSearchViewCollapsedEventListener = onSearchViewCollapsedEventListener;
	}
	
	public void setOnSearchViewExpandedEventListener(OnSearchViewExpandedListener onSearchViewExpandedEventListener){
		this.mOnSearchViewExpandedEventListener = onSearchViewExpandedEventListener;
	}
	
	
}
