package com.Zalvolio.Search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opened from the settings menu when online: shows the store's search for free apps.
 */
public class SearchFreeApps extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse("https://play.google.com/store/search?q=free%20apps&c=apps"));
		startActivity(intent);
		finish();
	}
}
