/*
 * Tests the two settings screens of MainActivity: the Settings preference fragment, as seen at API
 * 11 and up here, and the widget screen at API 10. It covers which entries are listed for a given
 * API level and build tags, and the rules that refuse Call, Share and Activate. It also covers
 * starting and stopping KaiSearchService with the sources locked meanwhile, the RandomAds
 * interstitial countdown, the credits and share dialogs, and the free-apps menu entry. Device
 * state comes from the HostTest helpers device, prefs and serviceRunning.
 */
package com.Zalvolio.Search;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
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

	/**
	 * Launches the way the home screen would, running the activity through create, start and
	 * resume.
	 */
	MainActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/**
	 * The Settings fragment is the one placed in android.R.id.content.
	 */
	Settings settings(MainActivity activity) {
		return (Settings) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	static void click(Settings settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		// performClick(PreferenceScreen) is not public, so it is called by reflection; it takes
		// the same path as a tap, including change listeners and the stored value.
		ReflectionHelpers.callInstanceMethod(settings.findPreference(key), "performClick",
				ClassParameter.from(PreferenceScreen.class, screen));
	}

	boolean stored(String key) {
		// A missing key reads as false, the same as unchecked.
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false);
	}

	@Test
	public void launcherOpensSettingsWithReducedListAndHomeAsUp() {
		MainActivity activity = launch();
		Settings settings = settings(activity);
		assertNotNull(settings.findPreference("Contacts"));
		// On the default build, Contacts is listed but Images is not.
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
		// API 18 with release keys, a build where Share is listed.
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
		// Call on its own does not count as a source, so no service starts.
		Settings settings = settings(launch());
		click(settings, "Call");
		click(settings, "Activate");
		assertEquals("Please select an item to search first", ShadowToast.getTextOfLatestToast());
		assertFalse(((SwitchPreference) settings.findPreference("Activate")).isChecked());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void deactivateStopsServiceUnlocksAndRequestsAnAdAtZero() {
		// With the service already running, the switch opens checked and the sources locked.
		// Turning it off stops the service and unlocks them; because RandomAds was 0, the
		// countdown is redrawn from Common.getRandom (1 to 5) and an interstitial is loaded.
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
		// Above zero, the countdown drops by one, from 3 to 2, and no interstitial is created.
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
		for (String tags : new String[] { "release-keys", "test-keys" }) {
			device(19, tags);
			Settings settings = settings(launch());
			click(settings, "Activate");
			assertEquals("Super Search is currently loading, please wait...", ShadowToast.getTextOfLatestToast());
			assertTrue(((SwitchPreference) settings.findPreference("Activate")).isChecked());
			assertNull(shadowOf(app).getNextStoppedService());
			assertNull(tags, shadowOf(app).getNextStartedService());
			assertFalse(Common.newSearchService);
			assertFalse(settings.findPreference("Contacts").isEnabled());
			// Unregistering keeps this pass's Settings from reacting to preference changes made in
			// the next pass.
			PreferenceManager.getDefaultSharedPreferences(app).unregisterOnSharedPreferenceChangeListener(settings);
		}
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

	@Test
	public void preHoneycombScreenRestoresWritesAndActivates() {
		// At API 10 the widget screen is used, and its checkbox and spinner start from the stored
		// preferences.
		device(10, "release-keys");
		prefs("Contacts", true, "Position", "Left");
		MainActivity activity = launch();
		CheckBox contacts = (CheckBox) activity.findViewById(R.id.chkContacts);
		assertTrue(contacts.isChecked());
		assertEquals("Left", ((Spinner) activity.findViewById(R.id.spnPosition)).getSelectedItem());
		((CheckBox) activity.findViewById(R.id.chkWeb)).performClick();
		assertTrue(stored("Web Search"));
		((Spinner) activity.findViewById(R.id.spnTheme)).setSelection(2);
		idle();
		assertEquals("Dark Night", PreferenceManager.getDefaultSharedPreferences(app).getString("Theme", ""));

		ToggleButton activate = (ToggleButton) activity.findViewById(R.id.tbtnActivate);
		// The toggle starts the service and disables the source checkboxes.
		activate.performClick();
		assertEquals(KaiSearchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertFalse(contacts.isEnabled());

		KaiSearchService.isLoading = true;
		// While loading, stopping is refused with this screen's own message, and the toggle stays
		// checked.
		activate.performClick();
		assertEquals("Super super is currently loading data, please wait...", ShadowToast.getTextOfLatestToast());
		assertTrue(activate.isChecked());
		assertNull(shadowOf(app).getNextStoppedService());

		KaiSearchService.isLoading = false;
		// Once loading ends, the toggle stops the service, unlocks the sources and unchecks
		// itself.
		activate.performClick();
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertTrue(contacts.isEnabled());
		assertFalse(activate.isChecked());
	}

	@Test
	public void preHoneycombActivateWithNoSourceIsRefused() {
		device(10, "release-keys");
		MainActivity activity = launch();
		ToggleButton activate = (ToggleButton) activity.findViewById(R.id.tbtnActivate);
		activate.performClick();
		assertEquals("Please select an item to search first", ShadowToast.getTextOfLatestToast());
		assertFalse(activate.isChecked());
		assertFalse(stored("Activate"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void homeOpensCreditsWhoseImageOpensTheStore() {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Dialog credits = ShadowDialog.getLatestDialog();
		assertTrue(credits.isShowing());
		credits.findViewById(R.id.imgKai).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("play.google.com", store.getData().getHost());
		credits.findViewById(R.id.btnCloseDialog).performClick();
		assertFalse(credits.isShowing());
	}

	@Test
	public void freeAppsNeedsTheInternet() {
		MainActivity activity = launch();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(activity).clickMenuItem(R.id.action_searchads);
		assertEquals("Internet connection is needed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		shadowOf(activity).clickMenuItem(R.id.action_searchads);
		Intent freeApps = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchFreeApps.class.getName(), freeApps.getComponent().getClassName());
		SearchFreeApps search = Robolectric.buildActivity(SearchFreeApps.class, freeApps).setup().get();
		Intent store = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("free apps", store.getData().getQueryParameter("q"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void shareReminderShowsOnTheSixthCallUntilNever() {
		Settings settings = settings(launch());
		for (int i = 0; i < 5; i++) {
			settings.ShowShareDialog();
		}
		assertNull(ShadowDialog.getLatestDialog());
		settings.ShowShareDialog();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		((CheckBox) share.findViewById(R.id.chkNever)).setChecked(true);
		share.findViewById(R.id.btnClose).performClick();
		assertFalse(share.isShowing());
		for (int i = 0; i < 6; i++) {
			settings.ShowShareDialog();
		}
		assertEquals(share, ShadowDialog.getLatestDialog());
	}

	@Test
	public void buildSearchListShowsProgressUntilDone() {
		Settings settings = settings(launch());
		settings.BuildSearchList();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idle();
		assertFalse(progress.isShowing());
	}
}
