/*
 * Runs a preference screen whose "Activate" switch starts and stops KaiSearchService, and greys
 * out the search options while that service is running. onActivityCreated syncs the stored
 * "Activate" flag with the real service state, picks one of two preference layouts from the SDK
 * level and root state, and caches the Preference objects in fields. onSharedPreferenceChanged
 * reuses those same fields, so it depends on onActivityCreated having run first. The change
 * listener is registered in onResume and removed in onPause. Each service stop also steps a
 * "RandomAds" countdown that decides when an interstitial ad is loaded and shown.
 */
package com.Zalvolio.Search;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

@SuppressLint("NewApi")
public class Settings extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Default shared preferences, read by the change handler and by ShowShareDialog to check
	 * current values.
	 */
	SharedPreferences settings;
	SharedPreferences pref;
	/**
	 * One editor is shared by every write in this class, and each put is committed straight away.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Progress dialog shown and dismissed by BuildSearchList.
	 */
	ProgressDialog pd;
	/**
	 * Replaced with a new ad object each time the RandomAds countdown reaches zero;
	 * displayInterstitial reads the latest one.
	 */
	private InterstitialAd interstitial;
	private LinearLayout Settings_layout;
	dbControl db;
	/**
	 * Cached in onActivityCreated so the change handler can choose the same layout branch without
	 * reading Build again.
	 */
	int SDK_INT;
	/**
	 * In the KitKat-or-later layout prefgallery, prefsong and prefShare are never looked up and
	 * stay null, so only the full-layout branches may touch them.
	 */
	Preference prefcontact, prefapp, prefweb, prefgallery,
			prefsong, preftheme, prefposition, prefActivate, prefcustombtn,
			prefsms, prefCall, prefShare,prefwiki,prefmicro,prefHistory,prefCalculator;
	/**
	 * Queried through isDeviceRooted, both when choosing the layout and again in the change
	 * handler.
	 */
	Root root;

	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Declaration Database
		db = new dbControl(getActivity());
		settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

		editor = settings.edit();
		// The stored flag is overwritten with the actual service state before the layout is
		// inflated, so the switch shows off if the service is no longer running. The listener is
		// not registered until onResume, so these commits do not reach onSharedPreferenceChanged.
		if (!isMyServiceRunning()) {

			editor.putBoolean("Activate", false).commit();

		} else {

			editor.putBoolean("Activate", true).commit();

		}
		SDK_INT = Build.VERSION.SDK_INT;	
		root = new Root();
		// Reduced preference set above KitKat, or on KitKat without root
		 if (SDK_INT >= Build.VERSION_CODES.KITKAT && (SDK_INT != Build.VERSION_CODES.KITKAT || !root.isDeviceRooted())) {
         	 addPreferencesFromResource(R.xml.preferences_kitkat);
            prefActivate = findPreference("Activate");
    		prefapp = findPreference("Apps Installed");
    		prefcontact = findPreference("Contacts");
    		prefweb = findPreference("Web Search");
    		preftheme = findPreference("Theme");
    		prefposition = findPreference("Position");
    		prefcustombtn = findPreference("CustomButton");
    		prefsms = findPreference("SMS");
    		prefHistory=findPreference("History and Bookmark");	
    		prefmicro=findPreference("Micro");
    		prefCall = findPreference("Call");
    		prefCalculator = findPreference("Calculator");
    		prefwiki = findPreference("Wikipedia");
    		
    		// Search options are locked while the service runs. The Activate switch is left out of
    		// this list, so it stays usable for turning the service off.
    		if (isMyServiceRunning()) {

				prefapp.setEnabled(false);
				prefcontact.setEnabled(false);
				prefweb.setEnabled(false);
				preftheme.setEnabled(false);
				prefposition.setEnabled(false);
				prefcustombtn.setEnabled(false);
				prefsms.setEnabled(false);
				prefHistory.setEnabled(false);
				prefCall.setEnabled(false);
				prefCalculator.setEnabled(false);
				prefwiki.setEnabled(false);
				prefmicro.setEnabled(false);

			} else {

				prefapp.setEnabled(true);
				prefcontact.setEnabled(true);
				prefweb.setEnabled(true);
				preftheme.setEnabled(true);
				prefposition.setEnabled(true);
				prefcustombtn.setEnabled(true);
				prefsms.setEnabled(true);
				prefHistory.setEnabled(true);
				prefCall.setEnabled(true);
				prefCalculator.setEnabled(true);
				prefwiki.setEnabled(true);
				prefmicro.setEnabled(true);
			}
    		
 		
 		
         } else {
        	 Log.d("isRooted",String.valueOf(root.isDeviceRooted()));
        	 // The full layout adds the Images, Songs and Share entries on top of the reduced set.
        	 addPreferencesFromResource(R.xml.preferences);
        	 prefActivate = findPreference("Activate");
     		prefapp = findPreference("Apps Installed");
     		prefcontact = findPreference("Contacts");
     		prefweb = findPreference("Web Search");
     		prefgallery = findPreference("Images");
     		prefsong = findPreference("Songs");
     		preftheme = findPreference("Theme");
     		prefposition = findPreference("Position");
     		prefcustombtn = findPreference("CustomButton");
     		prefsms = findPreference("SMS");
     		prefHistory=findPreference("History and Bookmark");
     		prefmicro=findPreference("Micro");
     		prefCall = findPreference("Call");
     		prefShare = findPreference("Share");
     		prefCalculator = findPreference("Calculator");
     		prefwiki = findPreference("Wikipedia");
     		
     		// Same locking rule as the reduced layout, extended to the three entries that exist
     		// only here.
     		if (isMyServiceRunning()) {

    			prefapp.setEnabled(false);
    			prefcontact.setEnabled(false);
    			prefweb.setEnabled(false);
    			prefgallery.setEnabled(false);
    			prefsong.setEnabled(false);
    			preftheme.setEnabled(false);
    			prefposition.setEnabled(false);
    			prefcustombtn.setEnabled(false);
    			prefsms.setEnabled(false);
    			prefCall.setEnabled(false);
    			prefShare.setEnabled(false);
    			prefCalculator.setEnabled(false);
				prefwiki.setEnabled(false);
				prefmicro.setEnabled(false);
    			prefHistory.setEnabled(false);

    		} else {

    			prefapp.setEnabled(true);
    			prefcontact.setEnabled(true);
    			prefweb.setEnabled(true);
    			prefgallery.setEnabled(true);
    			prefsong.setEnabled(true);
    			preftheme.setEnabled(true);
    			prefposition.setEnabled(true);
    			prefcustombtn.setEnabled(true);
    			prefsms.setEnabled(true);
    			prefHistory.setEnabled(true);
    			prefCall.setEnabled(true);
        		prefShare.setEnabled(true);
        		prefCalculator.setEnabled(true);
    			prefwiki.setEnabled(true);
    			prefmicro.setEnabled(true);
    		}
         }

	}

	@Override
	public void onResume() {
		super.onResume();

		// Listening only while resumed means preference changes made while the screen is paused
		// never reach the handler.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	// Finds if the Service is running
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {

			if (KaiSearchService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// When any settings change it notices this
	@SuppressLint("NewApi")
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// "Call" depends on "Contacts". If Call is on while Contacts is off, Call is cleared both
		// on screen and in storage.
		if (sharedPreferences.getBoolean("Call", false)
				&& !sharedPreferences.getBoolean("Contacts", false)) {
			Toast.makeText(getActivity(), "Please select Contact first",
					Toast.LENGTH_LONG).show();
			CheckBoxPreference checkpref = (CheckBoxPreference) findPreference("Call");
			checkpref.setChecked(false);
			editor.putBoolean("Call", false).commit();
		}
		// "Share" needs at least one of "Songs" or "Images". With both off, Share is cleared.
		if (sharedPreferences.getBoolean("Share", false)
				&& !sharedPreferences.getBoolean("Songs", false)
				&& !sharedPreferences.getBoolean("Images", false)) {
			Toast.makeText(getActivity(),
					"Please select Gallery or Songs first", Toast.LENGTH_LONG)
					.show();
			CheckBoxPreference checkpref = (CheckBoxPreference) findPreference("Share");
			checkpref.setChecked(false);
			editor.putBoolean("Share", false).commit();
		}

		// Repeats the layout test from onActivityCreated so this branch only touches the
		// Preference fields that the reduced layout assigned.
		if (SDK_INT >= Build.VERSION_CODES.KITKAT && (SDK_INT != Build.VERSION_CODES.KITKAT || !root.isDeviceRooted())) {
			if (sharedPreferences.getBoolean("Call", false)
					&& !sharedPreferences.getBoolean("Contacts", false)) {
				Toast.makeText(getActivity(), "Please select Contact first",
						Toast.LENGTH_LONG).show();
				CheckBoxPreference checkpref = (CheckBoxPreference) findPreference("Call");
				checkpref.setChecked(true);
				editor.putBoolean("Call", true).commit();
			}
			if (sharedPreferences.getBoolean("Share", false)
					&& !sharedPreferences.getBoolean("Songs", false)
					&& !sharedPreferences.getBoolean("Images", false)) {
				Toast.makeText(getActivity(),
						"Please select Gallery or Songs first",
						Toast.LENGTH_LONG).show();
				CheckBoxPreference checkpref = (CheckBoxPreference) findPreference("Share");
				checkpref.setChecked(false);
				editor.putBoolean("Share", false).commit();
			}
		
		// Service Setup
		if (sharedPreferences.getBoolean("Activate", false)) {

			// Activation is refused when none of these eight sources is on. Call, Share,
			// Calculator, Micro and the look settings do not count toward this.
			if (!settings.getBoolean("Contacts", false)
					&& !settings.getBoolean("Apps Installed", false)
					&& !settings.getBoolean("Web Search", false)
					&& !settings.getBoolean("Images", false)
					&& !settings.getBoolean("Songs", false)
					&& !settings.getBoolean("SMS", false)
					&& !settings.getBoolean("Wikipedia", false)
					&& !settings.getBoolean("History and Bookmark", false)) {

				Toast.makeText(getActivity(),
						"Please select an item to search first",
						Toast.LENGTH_SHORT).show();
				SwitchPreference switchpref = (SwitchPreference) findPreference("Activate");
				switchpref.setChecked(false);
				editor.putBoolean("Activate", false).commit();
			} else if (!isMyServiceRunning()) {
				Common.newSearchService = true;
				// Starts a Service to be ran in Background
				Intent ServiceIntent = new Intent(getActivity(),
						KaiSearchService.class);
				getActivity().startService(ServiceIntent);
			}

		}

		else if (isMyServiceRunning()) {

			// While the service reports it is still loading, turning it off is refused and the
			// switch is forced back on. The resulting commit re-enters the handler with Activate
			// true, and no new start happens because the service is already running.
			if (KaiSearchService.isLoading) {
				Toast.makeText(getActivity(),
						"Super Search is currently loading, please wait...",
						Toast.LENGTH_SHORT).show();
				SwitchPreference switchpref = (SwitchPreference) findPreference("Activate");
				switchpref.setChecked(true);
				editor.putBoolean("Activate", true).commit();
			} else {// Stops the Service
				Intent ServiceIntent = new Intent(getActivity(),
						KaiSearchService.class);
				getActivity().stopService(ServiceIntent);

				// RandomAds counts down the stops before an ad. At 0 an ad is requested and the
				// counter is refilled from Common.getRandom(); otherwise it drops by one. Starting
				// from 2, the stops store 1, then 0, and the third stop loads an ad.
				if (settings.getInt("RandomAds", 0) == 0) {
					editor.putInt("RandomAds", Common.getRandom()).commit();

					// Loading is asynchronous. The listener calls displayInterstitial only after
					// onAdLoaded, and a failed load shows nothing.
					interstitial = new InterstitialAd(getActivity());

					interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

					interstitial.setAdListener(new AdListener() {

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							displayInterstitial();
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
						}

					});

					interstitial.loadAd(new AdRequest.Builder().build());

					editor.putInt("RandomAds",  Common.getRandom()).commit();
				} else {

					int adstoshow = settings.getInt("RandomAds", 0);
					editor.putInt("RandomAds", adstoshow - 1).commit();

				}
			}

		}

		// Re-checks the running state after the start or stop request and applies the matching
		// enabled flags to the reduced layout's entries.
		if (isMyServiceRunning()) {

			prefapp.setEnabled(false);
			prefcontact.setEnabled(false);
			prefweb.setEnabled(false);
			preftheme.setEnabled(false);
			prefposition.setEnabled(false);
			prefcustombtn.setEnabled(false);
			prefsms.setEnabled(false);
			prefHistory.setEnabled(false);
			prefCall.setEnabled(false);
			prefCalculator.setEnabled(false);
			prefwiki.setEnabled(false);
			prefmicro.setEnabled(false);

		} else {

			prefapp.setEnabled(true);
			prefcontact.setEnabled(true);
			prefweb.setEnabled(true);
			preftheme.setEnabled(true);
			prefposition.setEnabled(true);
			prefcustombtn.setEnabled(true);
			prefsms.setEnabled(true);
			prefHistory.setEnabled(true);
			prefCall.setEnabled(true);
			prefCalculator.setEnabled(true);
			prefwiki.setEnabled(true);
			prefmicro.setEnabled(true);
		}
		
		
		
		}
		else{
			// Service Setup
			if (sharedPreferences.getBoolean("Activate", false)) {
				// Full-layout branch. It uses the same activation rule as the reduced one but does
				// not repeat the Call and Share checks.
				if (!settings.getBoolean("Contacts", false)
						&& !settings.getBoolean("Apps Installed", false)
						&& !settings.getBoolean("Web Search", false)
						&& !settings.getBoolean("Images", false)
						&& !settings.getBoolean("Songs", false)
						&& !settings.getBoolean("SMS", false)
						&& !settings.getBoolean("Wikipedia", false)
						&& !settings.getBoolean("History and Bookmark", false)) {

					Toast.makeText(getActivity(),
							"Please select an item to search first",
							Toast.LENGTH_SHORT).show();
					SwitchPreference switchpref = (SwitchPreference) findPreference("Activate");
					switchpref.setChecked(false);
					editor.putBoolean("Activate", false).commit();
				} else if (!isMyServiceRunning()) {
					Common.newSearchService = true;
					// Starts a Service to be ran in Background
					Intent ServiceIntent = new Intent(getActivity(),
							KaiSearchService.class);
					getActivity().startService(ServiceIntent);
				}

			}

			else if (isMyServiceRunning()) {

				// Same loading guard as the reduced branch: the switch is pushed back on and the
				// service keeps running.
				if (KaiSearchService.isLoading) {
					Toast.makeText(getActivity(),
							"Super Search is currently loading, please wait...",
							Toast.LENGTH_SHORT).show();
					SwitchPreference switchpref = (SwitchPreference) findPreference("Activate");
					switchpref.setChecked(true);
					editor.putBoolean("Activate", true).commit();
				} else {// Stops the Service
					Intent ServiceIntent = new Intent(getActivity(),
							KaiSearchService.class);
					getActivity().stopService(ServiceIntent);

					// Same RandomAds countdown as the reduced branch. A stored 0 triggers an ad
					// request and a refill; any other value is decremented.
					if (settings.getInt("RandomAds", 0) == 0) {
						editor.putInt("RandomAds", Common.getRandom()).commit();

						interstitial = new InterstitialAd(getActivity());

						interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

						interstitial.setAdListener(new AdListener() {

							@Override
							public void onAdLoaded() {
								super.onAdLoaded();
								displayInterstitial();
							}

							@Override
							public void onAdFailedToLoad(int errorCode) {
								super.onAdFailedToLoad(errorCode);
							}

						});

						interstitial.loadAd(new AdRequest.Builder().build());

						editor.putInt("RandomAds",  Common.getRandom()).commit();
					} else {

						int adstoshow = settings.getInt("RandomAds", 0);
						editor.putInt("RandomAds", adstoshow - 1).commit();

					}

				}

			}

			// Applies the lock state to all fifteen cached entries, including the gallery, song
			// and share entries that exist only in this layout.
			if (isMyServiceRunning()) {

				prefapp.setEnabled(false);
				prefcontact.setEnabled(false);
				prefweb.setEnabled(false);
				prefgallery.setEnabled(false);
				prefsong.setEnabled(false);
				preftheme.setEnabled(false);
				prefposition.setEnabled(false);
				prefcustombtn.setEnabled(false);
				prefsms.setEnabled(false);
				prefHistory.setEnabled(false);
				prefCall.setEnabled(false);
				prefShare.setEnabled(false);
				prefCalculator.setEnabled(false);
				prefwiki.setEnabled(false);
				prefmicro.setEnabled(false);

			} else {

				prefapp.setEnabled(true);
				prefcontact.setEnabled(true);
				prefweb.setEnabled(true);
				prefgallery.setEnabled(true);
				prefsong.setEnabled(true);
				preftheme.setEnabled(true);
				prefposition.setEnabled(true);
				prefcustombtn.setEnabled(true);
				prefsms.setEnabled(true);
				prefHistory.setEnabled(true);
				prefCall.setEnabled(true);
				prefShare.setEnabled(true);
				prefCalculator.setEnabled(true);
				prefwiki.setEnabled(true);
				prefmicro.setEnabled(true);
			}
			
		}

	}

	/**
	 * Counts calls in "TurnOffCount" and shows the share dialog once the count passes 5, unless
	 * the user has opted out. For example, a stored 5 becomes 6, the dialog shows, and the count
	 * resets to 0, so the next dialog comes on the sixth call after that.
	 */
	public void ShowShareDialog() {
		int count = settings.getInt("TurnOffCount", 0);

		editor.putInt("TurnOffCount", count + 1).commit();

		if ((settings.getInt("TurnOffCount", 0) > 5)
				&& settings.getBoolean("ShowDialog", true)) {
			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.share);
			dialog.setTitle("Share if you liked it please");

			final CheckBox chkNever = (CheckBox) dialog
					.findViewById(R.id.chkNever);
			Button btnClose = (Button) dialog.findViewById(R.id.btnClose);

			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ticking the checkbox before closing turns the dialog off permanently by
					// storing ShowDialog as false.
					if (chkNever.isChecked()) {

						// set check value in preferences
						editor.putBoolean("ShowDialog", false).commit();
					}
					dialog.dismiss();

				}
			});
			dialog.show();
			// The counter resets as soon as the dialog is shown, whether or not the user later
			// taps close.
			editor.putInt("TurnOffCount", 0).commit();
		}

	}

	/**
	 * Shows a non-cancelable, indeterminate progress dialog on the main thread. doInBackground
	 * returns at once, so onPostExecute dismisses the dialog almost immediately.
	 */
	public void BuildSearchList() {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {

				pd = new ProgressDialog(getActivity());
				pd.setTitle("Building Search List");
				pd.setMessage("Please wait....");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.show();

			}

			@Override
			protected Void doInBackground(Void... arg0) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// Guards the dismiss in case the dialog field is null when onPostExecute runs.
				if (pd != null) {
					pd.dismiss();
				}

			}
		}.execute((Void[]) null);

	}

	/**
	 * Called from onAdLoaded. The interstitial field is assigned before its listener is set, so it
	 * is non-null here, and the isLoaded check keeps show from running on an ad that has not
	 * loaded.
	 */
	public void displayInterstitial() {

		if (interstitial.isLoaded()) {

			interstitial.show();
		}

	}

}
