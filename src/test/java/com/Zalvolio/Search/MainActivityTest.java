package com.Zalvolio.Search;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends HostTest {

	MainActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	Settings settings(MainActivity activity) {
		return (Settings) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	static void click(Settings settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		ReflectionHelpers.callInstanceMethod(settings.findPreference(key), "performClick",
				ClassParameter.from(PreferenceScreen.class, screen));
	}

	boolean stored(String key) {
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false);
	}

	@Test
	public void launcherOpensSettingsWithReducedListAndHomeAsUp() {
		MainActivity activity = launch();
		Settings settings = settings(activity);
		assertNotNull(settings.findPreference("Contacts"));
		assertNull(settings.findPreference("Images"));
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
	}

	@Test
	public void callWithoutContactsIsRefused() {
		Settings settings = settings(launch());
		click(settings, "Call");
		assertEquals("Please select Contact first", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBoxPreference) settings.findPreference("Call")).isChecked());
		assertFalse(stored("Call"));

		click(settings, "Contacts");
		click(settings, "Call");
		assertTrue(stored("Call"));
	}

	@Test
	public void shareWithoutSongsOrImagesIsRefused() {
		device(18, "release-keys");
		Settings settings = settings(launch());
		click(settings, "Share");
		assertEquals("Please select Gallery or Songs first", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBoxPreference) settings.findPreference("Share")).isChecked());
		assertFalse(stored("Share"));

		click(settings, "Songs");
		click(settings, "Share");
		assertTrue(stored("Share"));
	}

	@Test
	public void activateStartsServiceAndLocksSources() {
		Settings settings = settings(launch());
		click(settings, "Contacts");
		click(settings, "Activate");
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(KaiSearchService.class.getName(), started.getComponent().getClassName());
		assertTrue(Common.newSearchService);
		assertFalse(settings.findPreference("Contacts").isEnabled());
		assertFalse(settings.findPreference("Theme").isEnabled());
		assertTrue(settings.findPreference("Activate").isEnabled());
	}

	@Test
	public void activateWithNoSourceIsRefused() {
		Settings settings = settings(launch());
		click(settings, "Call");
		click(settings, "Activate");
		assertEquals("Please select an item to search first", ShadowToast.getTextOfLatestToast());
		assertFalse(((SwitchPreference) settings.findPreference("Activate")).isChecked());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void deactivateStopsServiceUnlocksAndRequestsAnAdAtZero() {
		prefs("Contacts", true, "RandomAds", 0);
		serviceRunning(true);
		Settings settings = settings(launch());
		assertTrue(((SwitchPreference) settings.findPreference("Activate")).isChecked());
		assertFalse(settings.findPreference("Contacts").isEnabled());

		click(settings, "Activate");
		assertEquals(KaiSearchService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(settings.findPreference("Contacts").isEnabled());
		int countdown = PreferenceManager.getDefaultSharedPreferences(app).getInt("RandomAds", 0);
		assertTrue(countdown >= 1 && countdown <= 5);
		InterstitialAd ad = ReflectionHelpers.getField(settings, "interstitial");
		assertTrue(ad.isLoaded());
	}

	@Test
	public void randomAdsCountsDownWithoutAnAdAboveZero() {
		prefs("Contacts", true, "RandomAds", 3);
		serviceRunning(true);
		Settings settings = settings(launch());
		click(settings, "Activate");
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("RandomAds", 0));
		assertNull(ReflectionHelpers.getField(settings, "interstitial"));
	}

	@Test
	public void deactivateIsRefusedWhileLoading() {
		prefs("Contacts", true);
		serviceRunning(true);
		KaiSearchService.isLoading = true;
		Settings settings = settings(launch());
		click(settings, "Activate");
		assertEquals("Super Search is currently loading, please wait...", ShadowToast.getTextOfLatestToast());
		assertTrue(((SwitchPreference) settings.findPreference("Activate")).isChecked());
		assertNull(shadowOf(app).getNextStoppedService());
		assertFalse(settings.findPreference("Contacts").isEnabled());
	}

	@Test
	public void fullListOnOlderAndRootedDevices() {
		device(19, "test-keys");
		Settings rooted = settings(launch());
		assertNotNull(rooted.findPreference("Images"));
		assertNotNull(rooted.findPreference("Songs"));
		assertNotNull(rooted.findPreference("Share"));

		device(19, "release-keys");
		assertNull(settings(launch()).findPreference("Images"));

		device(11, "release-keys");
		assertNotNull(settings(launch()).findPreference("Share"));
	}
}
