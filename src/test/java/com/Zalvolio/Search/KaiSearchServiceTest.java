/*
 * Tests KaiSearchService against the HostTest provider: which sources it indexes for the given
 * preferences, that Common.UniversalList and Common.ImageList grow in step, when a later start
 * reuses the index, and the floating button it adds to the window manager. Each test builds the
 * service with start and drains the main looper with idle before checking results. A test that
 * starts it again destroys it first.
 */
package com.Zalvolio.Search;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KaiSearchServiceTest extends HostTest {
	/**
	 * The image and audio tables share this layout; in the expected index, ring.ogg, whose
	 * is_music is 0, is the audio row left out.
	 */
	static final String[] MEDIA = { "_id", "_display_name", "_data", "is_music" };

	ServiceController<KaiSearchService> service;

	/**
	 * onCreate is called directly instead of through the controller, and the controller is kept in
	 * service so a test can destroy it later.
	 */
	KaiSearchService start() {
		service = Robolectric.buildService(KaiSearchService.class, new Intent(app, KaiSearchService.class));
		service.get().onCreate();
		return service.get();
	}

	/**
	 * Same "Type:Name:ID:address" form as DbControlTest.names.
	 */
	List<String> indexed() {
		List<String> entries = new ArrayList<String>();
		for (java.util.HashMap<String, String> entry : Common.UniversalList) {
			entries.add(entry.get("Type") + ":" + entry.get("Name") + ":" + entry.get("ID") + ":" + entry.get("address"));
		}
		return entries;
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The views the service has added to its window manager, i.e. the overlay.
	 */
	List<View> overlay() {
		ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
		return windows.getViews();
	}

	@Test
	public void indexesEveryEnabledSourceInStep() {
		prefs("Contacts", true, "Apps Installed", true, "Images", true, "Songs", true, "History and Bookmark", true, "SMS", true);
		// A real PNG, so Ann's photo decodes to a non-null bitmap.
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		// Bob's has_phone_number is "0", and he is absent from the expected index.
		rows(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id", "display_name", "has_phone_number" },
				new Object[] { 1, "Ann", "1" }, new Object[] { 2, "Bob", "0" });
		rows(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { "contact_id", "data1" },
				new Object[] { 1, "5550100" }, new Object[] { 2, "5550200" });
		// Ann's number resolves to photo id 7, and the Data row with _id 7 holds the photo blob
		// under data15, the column Common.fetchThumbnail reads.
		rows(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, "5550100"), new String[] { "photo_id" },
				new Object[] { 7 });
		rows(ContactsContract.Data.CONTENT_URI, new String[] { "_id", "data15" }, new Object[] { 7, photo.toByteArray() });
		rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MEDIA, new Object[] { 1, "beach.jpg", "/sdcard/beach.jpg", 0 });
		rows(MediaStore.Images.Media.INTERNAL_CONTENT_URI, MEDIA, new Object[] { 1, "logo.png", "/system/logo.png", 0 });
		rows(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MEDIA, new Object[] { 1, "song.mp3", "/sdcard/song.mp3", 1 },
				new Object[] { 2, "ring.ogg", "/sdcard/ring.ogg", 0 });
		rows(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MEDIA, new Object[] { 1, "tune.mp3", "/system/tune.mp3", 1 });
		rows(Browser.BOOKMARKS_URI, new String[] { "title", "url" }, new Object[] { "News", "http://news.example" });
		rows(Uri.parse("content://sms"), new String[] { "address", "body" }, new Object[] { "5550100", "See you" });

		start();
		// Before the looper drains, the load is still marked running and one notification is
		// shown; both are cleared once it finishes.
		assertTrue(KaiSearchService.isLoading);
		assertEquals(1, shadowOf(notifications()).size());
		idle();

		// Expected order: contacts, apps, images from external then internal storage, songs
		// likewise, bookmarks, then SMS. The one app is this package's own launcher entry.
		assertEquals(java.util.Arrays.asList("Contact:Ann:1:5550100", "Applications:Super Search::",
				"Images:beach.jpg:/sdcard/beach.jpg:", "Images:logo.png:/system/logo.png:",
				"Songs:song.mp3:/sdcard/song.mp3:", "Songs:tune.mp3:/system/tune.mp3:",
				"History and Bookmark:News:http://news.example:", "SMS:See you:5550100:"), indexed());
		// The two lists are read by the same index, so their sizes must match.
		assertEquals(Common.UniversalList.size(), Common.ImageList.size());
		assertNotNull(((BitmapDrawable) Common.ImageList.get(0)).getBitmap());
		assertNotNull(Common.ImageList.get(1));
		assertFalse(KaiSearchService.isLoading);
		assertFalse(Common.newSearchService);
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void keepsTheIndexUnlessANewLoadIsAsked() {
		prefs("SMS", true);
		rows(Uri.parse("content://sms"), new String[] { "address", "body" }, new Object[] { "5550100", "First" });
		start();
		// The first load indexes "First"; the provider then changes to "Second".
		idle();
		service.destroy();
		rows(Uri.parse("content://sms"), new String[] { "address", "body" }, new Object[] { "5550100", "Second" });
		start();
		idle();
		// A second start without newSearchService keeps the old index and does not query again.
		assertEquals(java.util.Arrays.asList("SMS:First:5550100:"), indexed());

		service.destroy();
		Common.newSearchService = true;
		start();
		idle();
		// With the flag set, the next start reloads and picks up the new message.
		assertEquals(java.util.Arrays.asList("SMS:Second:5550100:"), indexed());
	}

	@Test
	public void appWithStyledLabelIsIndexed() {
		prefs("Apps Installed", true);
		ResolveInfo styled = new ResolveInfo();
		// The label is a SpannableString, not a String, and is still indexed by its text.
		styled.nonLocalizedLabel = new SpannableString("Styled");
		styled.activityInfo = new ActivityInfo();
		styled.activityInfo.packageName = "com.example.styled";
		styled.activityInfo.name = "com.example.styled.Main";
		styled.activityInfo.applicationInfo = new ApplicationInfo();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, styled);
		start();
		idle();
		assertTrue(indexed().contains("Applications:Styled::"));
	}

	@Test
	public void stoppedWhileLoadingLeavesNoButtonOrNotification() {
		start();
		// Destroyed before the load's completion runs, so the queued completion must add no button
		// and leave no notification.
		service.destroy();
		idle();
		assertTrue(overlay().isEmpty());
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void contactWithoutPhotoGetsAnEmptyDrawable() {
		prefs("Contacts", true);
		rows(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id", "display_name", "has_phone_number" },
				new Object[] { 1, "Ann", "1" });
		rows(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { "contact_id", "data1" },
				new Object[] { 1, "5550100" });
		start();
		idle();
		// With no PhoneLookup row, the contact gets no photo id, yet ImageList still receives a
		// BitmapDrawable, with a null bitmap, keeping both lists the same length.
		assertNull(((BitmapDrawable) Common.ImageList.get(0)).getBitmap());
	}

	@Test
	public void floatingButtonOpensSearchAndLeavesWithTheService() {
		prefs("CustomButton", "Bat", "Position", "Left");
		start();
		// The button is added only once loading completes.
		assertTrue(overlay().isEmpty());
		idle();
		View view = overlay().get(0);
		ImageView button = (ImageView) view.findViewById(R.id.imgShowSearch);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.ChildRelative).getVisibility());
		assertEquals(R.drawable.bat_custombutton_left, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, ((WindowManager.LayoutParams) view.getLayoutParams()).gravity);

		// A touch down at (5, 5) hides the button and starts SearchActivity; CloseSearch shows it
		// again.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.GONE, button.getVisibility());
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		activity.CloseSearch();
		assertEquals(View.VISIBLE, button.getVisibility());

		service.destroy();
		// Destroying the service removes its overlay view.
		assertFalse(overlay().contains(view));
	}

	@Test
	public void buttonStyleAndEdgeFollowThePreferences() {
		// Each case is style, edge and expected drawable name. Classic and unknown values both
		// give "custombutton", Droid appends the edge, and Rocket uses its own name.
		String[][] cases = { { "Classic", "Top", "custombutton" }, { "Droid", "Bottom", "droid_custombutton_bottom" },
				{ "Rocket", "Right", "rocket_right" }, { "Unknown", "Unknown", "custombutton" } };
		for (String[] c : cases) {
			prefs("CustomButton", c[0], "Position", c[1]);
			start();
			idle();
			ImageView button = (ImageView) overlay().get(0).findViewById(R.id.imgShowSearch);
			// getIdentifier turns the name into a resource id, and the message names the failing
			// case.
			assertEquals(c[0] + " " + c[1], app.getResources().getIdentifier(c[2], "drawable", app.getPackageName()),
					shadowOf(button.getDrawable()).getCreatedFromResId());
			// Destroying between cases leaves this case's button as the first overlay view.
			service.destroy();
		}
	}

	@Test
	public void loadingViewAnimates() {
		KaiSearchService kai = start();
		// inflateLoadingView is called directly, and the private LoadingView field is read to
		// check that its frame animation is running.
		kai.inflateLoadingView();
		View loading = ReflectionHelpers.getField(kai, "LoadingView");
		AnimationDrawable animation = (AnimationDrawable) loading.findViewById(R.id.imgKaiLoading).getBackground();
		assertTrue(animation.isRunning());
	}
}
