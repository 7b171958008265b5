/*
 * Drives SearchActivity under Robolectric through shared static state. Helpers add entries to
 * Common.UniversalList, open the activity after creating KaiSearchService, and read or tap rows
 * from the adapter of the static MyAutoComplete field. Each test sets preferences before opening
 * the activity, because the preferences decide which shortcuts, theme and result sources appear.
 * Every closing path (close button, swipe, back, opening a result) is checked only after slideOut
 * has advanced the main looper, because finishing waits for that delay.
 */
package com.Zalvolio.Search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends HostTest {

	/** Opens the search as the floating button of a running service does. */
	SearchActivity open() {
		// create() runs only the service's onCreate; the service is neither started nor bound.
		Robolectric.buildService(KaiSearchService.class).create();
		// FLAG_ACTIVITY_NEW_TASK matches a start from a non-activity context such as the service.
		Intent intent = new Intent(app, SearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// setup() runs create, start, postCreate, resume and visible, so the layout already exists
		// when a test inspects it.
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	/**
	 * Appends one map with the Name, Type, ID and address keys, and creates the shared lists on
	 * first use. It also adds a null to ImageList, so both lists grow together.
	 */
	static void index(String type, String name, String id, String address) {
		if (Common.UniversalList == null) {
			Common.initList();
		}
		HashMap<String, String> entry = new HashMap<String, String>();
		entry.put("Name", name);
		entry.put("Type", type);
		entry.put("ID", id);
		entry.put("address", address);
		Common.UniversalList.add(entry);
		Common.ImageList.add(null);
	}

	/**
	 * The adapter belongs to the static MyAutoComplete, so tests can read results without holding
	 * the activity.
	 */
	static ListAdapter results() {
		return SearchActivity.MyAutoComplete.getAdapter();
	}

	/**
	 * Flattens each row to Type:Name, so a contact named Anna becomes Contact:Anna and a whole
	 * result list can be compared in one assertEquals.
	 */
	static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < results().getCount(); i++) {
			// getItem returns Object, and every row is a String-to-String HashMap, so the cast is
			// unchecked.
			@SuppressWarnings("unchecked")
			HashMap<String, String> row = (HashMap<String, String>) results().getItem(i);
			rows.add(row.get("Type") + ":" + row.get("Name"));
		}
		return rows;
	}

	/**
	 * Builds a fresh row view, with the ListView parent only supplying context and layout params.
	 * The text of R.id.txt can differ from the Name key, such as a computed sum or a shortened
	 * SMS.
	 */
	static String shown(ListAdapter adapter, int position, Activity activity) {
		View row = adapter.getView(position, null, new ListView(activity));
		return ((TextView) row.findViewById(R.id.txt)).getText().toString();
	}

	/** Taps a result row as the field's dropdown hands it on. */
	static void tap(int position, Activity activity) {
		View row = results().getView(position, null, new ListView(activity));
		// The listener is called directly with a null parent, so it must work from the row view
		// and position alone; the position is also passed as the id.
		SearchActivity.MyAutoComplete.getOnItemClickListener().onItemClick(null, row, position, position);
	}

	static void slideOut() {
		// Runs the main-looper tasks due within the next second, which includes the delayed finish
		// of the slide-out.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void shortcutsThemeAndRecentPicks() {
		prefs("SMS", true, "Theme", "Dark Night");
		// Two past picks a day apart; the recent list must show the later one first.
		pastPick("Older", "2024-01-01 10:00:00");
		pastPick("Newer", "2024-01-02 10:00:00");

		SearchActivity activity = open();
		activity.findViewById(R.id.imgSMS).performClick();
		// The shortcut writes its keyword plus a trailing space, so typing continues after it.
		assertEquals("SMS ", SearchActivity.MyAutoComplete.getText().toString());
		// Songs was never enabled here, so its shortcut stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.imgSongs).getVisibility());
		// Dark Night makes the text yellow and uses the night background drawable.
		assertEquals(Color.YELLOW, SearchActivity.MyAutoComplete.getCurrentTextColor());
		assertEquals(R.drawable.night_edittextview, shadowOf(SearchActivity.MyAutoComplete.getBackground()).getCreatedFromResId());
		ListView recent = (ListView) activity.findViewById(R.id.RecentList);
		assertEquals("Newer", shown(recent.getAdapter(), 0, activity));
		assertEquals("Older", shown(recent.getAdapter(), 1, activity));
	}

	@Test
	public void eachSourceShortcutNeedsItsPreference() {
		prefs("Contacts", true, "Songs", true, "Apps Installed", true, "History and Bookmark", true, "Calculator", true,
				"Images", true, "Call", true, "Share", true);
		SearchActivity activity = open();
		int[] icons = { R.id.imgContact, R.id.imgSongs, R.id.imgApps, R.id.imgHistory, R.id.imgCalculate, R.id.imgImage,
				R.id.imgPhone, R.id.imgShare };
		// Keywords line up with the icons by index; Calculator inserts Eval: instead of a word.
		String[] keywords = { "Contact ", "Music ", "Apps ", "Browser ", "Eval: ", "Image ", "Call ", "Share " };
		for (int i = 0; i < icons.length; i++) {
			// Each assertion sees only one keyword, so a click replaces the field text rather than
			// appending to it.
			activity.findViewById(icons[i]).performClick();
			assertEquals(keywords[i], SearchActivity.MyAutoComplete.getText().toString());
		}
		// SMS and Micro were not enabled, so their icons stay hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.imgSMS).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imgMicro).getVisibility());

		// After Contacts, Songs and Images are switched off, a reopened activity hides the Call
		// and Share icons.
		prefs("Contacts", false, "Songs", false, "Images", false);
		activity = open();
		assertEquals(View.GONE, activity.findViewById(R.id.imgPhone).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imgShare).getVisibility());
	}

	@Test
	public void closeSwipeUpAndBackSlideThePanelOut() {
		// Every shortcut is on, so the bar is at its fullest and the close icon must still fit on
		// screen.
		prefs("Contacts", true, "Apps Installed", true, "Images", true, "Songs", true, "SMS", true,
				"History and Bookmark", true, "Web Search", true, "Wikipedia", true, "Call", true, "Share", true,
				"Calculator", true, "Micro", true);
		SearchActivity closed = open();
		View close = closed.findViewById(R.id.imgClose);
		int[] at = new int[2];
		close.getLocationOnScreen(at);
		View screen = closed.getWindow().getDecorView();
		// Fails if the close icon has zero width or is pushed past the left or right edge.
		assertTrue(close.getWidth() > 0 && at[0] >= 0 && at[0] + close.getWidth() <= screen.getWidth());
		assertTrue(at[1] >= 0 && at[1] + close.getHeight() <= screen.getHeight());
		close.performClick();
		// The click only starts the slide-out; finishing happens after the posted delay.
		assertFalse(closed.isFinishing());
		slideOut();
		assertTrue(closed.isFinishing());

		SearchActivity swiped = open();
		View panel = swiped.findViewById(R.id.ChildRelative);
		// An upward drag of 40 pixels, from y 300 to 260, must not close the panel.
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 300, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 260, 0));
		slideOut();
		assertFalse(swiped.isFinishing());
		// An upward drag of 100 pixels, from 300 to 200, does close it, so the threshold lies
		// between 40 and 100 pixels.
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 300, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 200, 0));
		slideOut();
		assertTrue(swiped.isFinishing());

		SearchActivity back = open();
		// Back also closes the panel, checked only once the slide-out delay has run.
		back.onBackPressed();
		slideOut();
		assertTrue(back.isFinishing());
	}

	@Test
	public void typingFiltersByNameIgnoringCaseWithWebRowsLast() {
		prefs("Web Search", true, "Wikipedia", true);
		index("Contact", "Anna", "1", "5550100");
		index("Applications", "Banana Maker", "", "");
		index("SMS", "Hello", "5550100", "");
		open();
		// AN matches Anna and Banana Maker regardless of case and anywhere in the name. The Web
		// and Wikipedia rows repeat the typed text and come after the indexed matches.
		type("AN");
		assertEquals(Arrays.asList("Contact:Anna", "Applications:Banana Maker", "Web:AN", "Wikipedia:AN"), rows());
	}

	@Test
	public void keywordsNarrowByTypeOnlyWhenTheSourceIsOn() {
		prefs("SMS", true, "Contacts", true, "Call", true, "Images", true, "Share", true);
		index("Contact", "Hal", "1", "5550100");
		index("SMS", "Hal called", "5550100", "");
		index("Images", "hal.png", "/sdcard/hal.png", "");
		open();
		// A keyword may come before or after the name, as in sms hal or hal contact, and limits
		// the rows to that type.
		type("sms hal");
		assertEquals(Arrays.asList("SMS:Hal called"), rows());
		type("hal contact");
		assertEquals(Arrays.asList("Contact:Hal"), rows());
		// The Call row comes from the Contact entry Hal; no Call entry was indexed.
		type("Call hal");
		assertEquals(Arrays.asList("Call:Hal"), rows());
		// Share lists image files under the type Share Images.
		type("share hal");
		assertEquals(Arrays.asList("Share Images:hal.png"), rows());
		type("image hal");
		assertEquals(Arrays.asList("Images:hal.png"), rows());

		prefs("SMS", false);
		// Once SMS is off, sms hal no longer narrows the results to the SMS entry.
		type("sms hal");
		assertEquals(Arrays.asList("Images:hal.png"), rows());
	}

	@Test
	public void smsRowsShowTwentyFiveCharacters() {
		prefs("SMS", true);
		index("SMS", "abcdefghijklmnopqrstuvwxyz0123456789", "5550100", "");
		index("SMS", "abc short", "5550100", "");
		SearchActivity activity = open();
		type("abc");
		// The 36-character message is cut to its first 25 characters and given the suffix " ....".
		// The short message keeps all its text but still gets the suffix.
		assertEquals("abcdefghijklmnopqrstuvwxy ....", shown(results(), 0, activity));
		assertEquals("abc short ....", shown(results(), 1, activity));
	}

	@Test
	public void calculatorEvaluatesOrSaysItCannot() {
		prefs("Calculator", true);
		SearchActivity activity = open();
		type("Eval: 2 * 3");
		// The text after Eval: becomes the Name of a Calculate row, and the row's label shows the
		// result, 6.
		assertEquals(Arrays.asList("Calculate:2 * 3"), rows());
		assertEquals("6", shown(results(), 0, activity));
		type("Eval: 2 *");
		// An incomplete expression labels the row Could not Compute instead of failing.
		assertEquals("Could not Compute", shown(results(), 0, activity));
	}

	@Test
	public void calculatorRowNeedsCalculatorNotMicro() {
		prefs("Micro", true, "Web Search", true);
		open();
		type("Eval: 2 * 3");
		// Without the Calculator preference, Eval: text is ordinary search text and reaches only
		// the Web row.
		assertEquals(Arrays.asList("Web:Eval: 2 * 3"), rows());
	}

	@Test
	public void openingAResultFiresItsIntentRecordsItAndCloses() {
		prefs("Web Search", true);
		SearchActivity activity = open();
		type("weather");
		// Tapping fires the web search, clears the field, saves the query as the first stored
		// search, then slides out.
		tap(0, activity);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
		assertEquals("weather", web.getStringExtra(android.app.SearchManager.QUERY));
		assertEquals("", SearchActivity.MyAutoComplete.getText().toString());
		assertEquals("weather", new dbControl(app).MySearch().get(0).get("Name"));
		slideOut();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachResultTypeOpensWithItsIntent() {
		prefs("Contacts", true, "Call", true, "History and Bookmark", true, "Wikipedia", true, "Images", true,
				"Songs", true, "SMS", true, "Share", true, "Apps Installed", true);
		index("Applications", "Super Search", "", "");
		index("Contact", "Zed", "42", "5550142");
		index("History and Bookmark", "Zed news", "http://news.example/zed", "");
		index("Images", "zed.png", "/sdcard/zed.png", "");
		index("Songs", "zed.mp3", "/sdcard/zed.mp3", "");
		index("SMS", "zed says hi", "5550142", "");
		SearchActivity activity = open();
		// Each case gives the typed text, the expected action, and the expected detail string
		// built below.
		String[][] cases = {
				{ "apps super", Intent.ACTION_MAIN, MainActivity.class.getName() },
				{ "contact zed", Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI + "/42" },
				{ "browser zed", Intent.ACTION_VIEW, "http://news.example/zed" },
				{ "image zed", Intent.ACTION_VIEW, "file:///sdcard/zed.png image/*" },
				{ "music zed", Intent.ACTION_VIEW, "file:///sdcard/zed.mp3 audio/*" },
				{ "sms zed", Intent.ACTION_VIEW, "vnd.android-dir/mms-sms 5550142" },
				{ "call zed", Intent.ACTION_CALL, "tel:5550142" },
				{ "share zed.mp3", Intent.ACTION_CHOOSER, "audio/*" },
				{ "share zed.png", Intent.ACTION_CHOOSER, "image/*" } };
		for (String[] c : cases) {
			type(c[0]);
			tap(0, activity);
			Intent fired = shadowOf(app).getNextStartedActivity();
			// The typed text is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], fired.getAction());
			String detail;
			// The detail is chosen in order: explicit component, the type of the chooser's wrapped
			// intent, SMS type plus address, otherwise data plus any type.
			if (fired.getComponent() != null) {
				detail = fired.getComponent().getClassName();
			} else if (Intent.ACTION_CHOOSER.equals(fired.getAction())) {
				detail = ((Intent) fired.getParcelableExtra(Intent.EXTRA_INTENT)).getType();
			} else if (fired.getStringExtra("address") != null) {
				detail = fired.getType() + " " + fired.getStringExtra("address");
			} else {
				detail = fired.getType() == null ? fired.getDataString() : fired.getDataString() + " " + fired.getType();
			}
			assertEquals(c[0], c[2], detail);
		}
		type("zed");
		type("wiki zed");
		// The Wikipedia row comes last, and its URL encodes the whole field, keyword included,
		// with the space as %20.
		tap(results().getCount() - 1, activity);
		assertEquals("http://www.wikipedia.org/wiki/Special:Search?search=wiki%20zed",
				shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void speechPutsTheFirstMatchInTheField() {
		prefs("Micro", true);
		SearchActivity activity = open();
		activity.findViewById(R.id.imgMicro).performClick();
		// The mic starts SpeechActivity, not the recognizer directly.
		Intent speech = shadowOf(app).getNextStartedActivity();
		assertEquals(SpeechActivity.class.getName(), speech.getComponent().getClassName());

		SpeechActivity recognizer = Robolectric.buildActivity(SpeechActivity.class, speech).setup().get();
		ShadowActivity.IntentForResult asked = shadowOf(recognizer).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		// Two matches are returned; only the first, hello, should reach the field.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("hello", "yellow")));
		shadowOf(recognizer).receiveResult(asked.intent, Activity.RESULT_OK, heard);
		assertEquals("hello", SearchActivity.MyAutoComplete.getText().toString());
		// SpeechActivity finishes once it has handed the text on.
		assertTrue(recognizer.isFinishing());
	}
}
