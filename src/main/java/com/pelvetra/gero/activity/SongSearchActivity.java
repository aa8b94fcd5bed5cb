/*
 * Hosts a SongSearchFragment and registers itself as its listener. When a song is picked, it
 * returns the Song as the "data" extra, with RESULT_OK, and closes.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.pelvetra.gero.R;
import com.pelvetra.gero.fragment.SongSearchFragment;
import com.pelvetra.gero.model.Song;

public class SongSearchActivity extends BaseActivity implements SongSearchFragment.SongSearchActionListener {

	private SongSearchFragment searchFragment;

	/**
	 * Copied from the caller's "save" extra, false when absent, and passed back unchanged with the
	 * chosen song.
	 */
	private boolean saveSelected;
	
	@Override
	public final void onSongSelected(Song song) {
		Intent data = new Intent();
		data.putExtra("data", song);
		data.putExtra("save", saveSelected);
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	protected final boolean usesCtmService() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		saveSelected = getIntent().getBooleanExtra("save", false);
		
		setContentView(R.layout.activity_fragment);

		// After recreation the fragment manager restores the fragment under tag "fragment", so a
		// new one is added only on a first start.
		if (savedInstanceState == null) {
			searchFragment = SongSearchFragment.init();
			android.support.v4.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.replace(R.id.fragment_container, searchFragment, "fragment");
			t.commit();
		} else {
			searchFragment = (SongSearchFragment) getSupportFragmentManager().findFragmentByTag("fragment");
		}
		// Runs in both branches, so a restored fragment also reports selections to this instance.
		searchFragment.setListener(this);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up finishes without setResult, so the caller gets no song. Every item returns true.
			finish();
			break;
		}
		return true;	
	}
}
