/*
 * Runs Contact.initialize with the application context on a background thread and always returns
 * null.
 */
package com.pelvetra.gero.activity;

import android.os.AsyncTask;

import com.pelvetra.gero.model.Contact;

final class InitDataTask extends AsyncTask {

	final MainActivity activity;
	
	private InitDataTask(MainActivity mainactivity) {
		activity = mainactivity;
	}

	/**
	 * The byte argument is unused; it only gives this constructor a distinct signature.
	 */
	InitDataTask(MainActivity mainactivity, byte ignored) {
		this(mainactivity);
	}
	
	@Override
	protected Object doInBackground(Object[] aobj) {
		Contact.initialize(activity.getApplicationContext());
        return null;
	}
	
}
