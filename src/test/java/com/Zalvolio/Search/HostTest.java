/*
 * Base for every test class here. It runs under Robolectric with a ContextImpl shadow, resets the
 * static state the app's classes share before each test, and afterwards puts back the build values
 * a test changed. One in-memory Provider, filled through rows, is registered under the contacts,
 * media, sms and browser authorities. The ActivityManager's service list is kept in step with
 * startService and stopService, and helpers write preferences, seed the history table and drain
 * the main looper.
 */
package com.Zalvolio.Search;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the tests: the device's content providers and its record of running
 * services, which Robolectric lacks, and the state each test starts from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostTest.RunningServices.class)
public abstract class HostTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read when the test instance is created, so restoreDevice can undo whatever device set during
	 * the test.
	 */
	private final int sdk = Build.VERSION.SDK_INT;
	private final String tags = Build.TAGS;

	@Before
	public void startFromScratch() {
		// Every AsyncTask's background work runs at once on the calling thread; a test then only
		// idles the main looper to see a task finish.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				task.run();
			}
		});
		// Static fields outlive a single test, so the index, the reload flag, the loading flag and
		// the service's overlay view are cleared; a kept index would otherwise be reused by the
		// next service start.
		Common.UniversalList = null;
		Common.ImageList = null;
		Common.newSearchService = false;
		KaiSearchService.isLoading = false;
		ReflectionHelpers.setStaticField(KaiSearchService.class, "mySecondView", null);
		// The provider's maps are static as well; once cleared, every URI is unknown and yields an
		// empty cursor until rows fills it.
		Provider.columns.clear();
		Provider.rows.clear();
		// The same Provider class serves all four authorities, and its maps are keyed by the full
		// URI string, so entries for different authorities do not collide.
		for (String authority : new String[] { "com.android.contacts", "media", "sms", "browser" }) {
			Robolectric.setupContentProvider(Provider.class, authority);
		}
	}

	@After
	public void restoreDevice() {
		device(sdk, tags);
	}

	/** The device's API level and build tags, as the app reads them. */
	static void device(int sdkInt, String buildTags) {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
		ReflectionHelpers.setStaticField(Build.class, "TAGS", buildTags);
	}

	/**
	 * Takes alternating key and value arguments: Boolean and Integer values keep their type, and
	 * any other value is cast to String. commit writes at once, so the app reads the values on its
	 * next access.
	 */
	void prefs(Object... keysAndValues) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			if (value instanceof Boolean) {
				editor.putBoolean((String) keysAndValues[i], (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt((String) keysAndValues[i], (Integer) value);
			} else {
				editor.putString((String) keysAndValues[i], (String) value);
			}
		}
		editor.commit();
	}

	/** A past pick in the search history, made at the given time ("yyyy-MM-dd HH:mm:ss"). */
	void pastPick(String name, String made) {
		// Constructing dbControl first lets its tables exist before a raw row is inserted into
		// tbl_SuperSearch.
		new dbControl(app);
		SQLiteDatabase db = app.openOrCreateDatabase("KaiSearchDb", Context.MODE_PRIVATE, null);
		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("Type", "Web");
		values.put("ID", "");
		values.put("address", "");
		// Setting datecreated directly lets a test decide which pick is the oldest.
		values.put("datecreated", made);
		db.insert("tbl_SuperSearch", null, values);
		db.close();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the search field; Robolectric runs the field's filter at once. */
	static void type(String text) {
		SearchActivity.MyAutoComplete.setText(text);
		idle();
	}

	/** The device's service list: a service runs from startService until stopService. */
	static void serviceRunning(boolean running) {
		Context context = RuntimeEnvironment.getApplication();
		List<RunningServiceInfo> services = new ArrayList<RunningServiceInfo>();
		if (running) {
			RunningServiceInfo info = new RunningServiceInfo();
			info.service = new ComponentName(context, KaiSearchService.class);
			services.add(info);
		}
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
	}

	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class RunningServices extends ShadowContextImpl {
		@Implementation
		protected ComponentName startService(Intent service) {
			serviceRunning(true);
			return super.startService(service);
		}

		@Implementation
		protected boolean stopService(Intent service) {
			serviceRunning(false);
			return super.stopService(service);
		}
	}

	/** Rows the device's providers hold, by URI; a selection "col = ?" or "col != 0" filters them. */
	static void rows(Uri uri, String[] columns, Object[]... rows) {
		Provider.columns.put(uri.toString(), columns);
		Provider.rows.put(uri.toString(), rows);
	}

	public static class Provider extends ContentProvider {
		static final Map<String, String[]> columns = new HashMap<String, String[]>();
		static final Map<String, Object[][]> rows = new HashMap<String, Object[][]>();
		/**
		 * Only selections shaped like "col = ?", "col != ?", "col = 0" or "col != 0" filter the
		 * rows; any other selection, including null, returns every row.
		 */
		private static final Pattern CONDITION = Pattern.compile("(\\w+) (=|!=) (\\?|0)");

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			String[] names = columns.get(uri.toString());
			if (names == null) {
				// An unknown URI gives an empty cursor with the requested columns, or none when
				// projection is null.
				return new MatrixCursor(projection == null ? new String[0] : projection);
			}
			List<String> columnList = Arrays.asList(names);
			String[] shown = projection == null ? names : projection;
			MatrixCursor cursor = new MatrixCursor(shown);
			Matcher condition = CONDITION.matcher(selection == null ? "" : selection);
			boolean filtered = condition.matches();
			for (Object[] row : rows.get(uri.toString())) {
				if (filtered) {
					// Values are compared as strings, so 1 and "1" match, and "?" uses only
					// selectionArgs[0]. For "has_phone_number != 0", a row holding "0" gives true
					// != false, and the row is skipped.
					String value = String.valueOf(row[columnList.indexOf(condition.group(1))]);
					String wanted = condition.group(3).equals("?") ? selectionArgs[0] : "0";
					if (value.equals(wanted) != condition.group(2).equals("=")) {
						continue;
					}
				}
				Object[] out = new Object[shown.length];
				for (int c = 0; c < shown.length; c++) {
					// A projected column that was never registered comes back as null rather than
					// failing.
					int column = columnList.indexOf(shown[c]);
					out[c] = column < 0 ? null : row[column];
				}
				cursor.addRow(out);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Only queries are served; writes change nothing and return null or 0.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
