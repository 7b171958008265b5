/*
 * Asks the platform speech recognizer for free-form speech and passes the first match of its reply
 * to SearchActivity.SetAutoComplete. The activity finishes on every path, including when no
 * recognizer is installed, so it never stays on screen.
 */
package com.Zalvolio.Search;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/**
 * Opened by the search screen's mic icon: asks the speech recognizer for a phrase and puts its
 * first match into the search field.
 */
public class SpeechActivity extends Activity {
	/**
	 * onActivityResult checks this code, so only the recognizer's reply is handled.
	 */
	private static final int REQUEST_SPEECH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		try {
			startActivityForResult(intent, REQUEST_SPEECH);
		} catch (ActivityNotFoundException e) {
			// No app can handle the recognition intent, so there is nothing to wait for.
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled, failed or empty result leaves the search field as it was.
		if (requestCode == REQUEST_SPEECH && resultCode == RESULT_OK && data != null) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches != null && !matches.isEmpty()) {
				SearchActivity.SetAutoComplete(matches.get(0));
			}
		}
		finish();
	}
}
