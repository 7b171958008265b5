package com.Zalvolio.Search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * State and helpers shared by the service, the search screen and the settings. UniversalList and
 * ImageList are the search index, always read and written at the same index.
 */
public class Common {
	public static ArrayList<HashMap<String, String>> UniversalList;
	public static ArrayList<Drawable> ImageList;
	/**
	 * Set before the service is started from the settings, so the index is read again; cleared
	 * once a load is done.
	 */
	public static boolean newSearchService = false;

	public static void initList() {
		UniversalList = new ArrayList<HashMap<String, String>>();
		ImageList = new ArrayList<Drawable>();
	}

	/**
	 * How many stops pass before the next interstitial: 1 to 5.
	 */
	public static int getRandom() {
		return new Random().nextInt(5) + 1;
	}

	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
		return false;
	}

	/**
	 * The photo id of the contact that has this phone number, or null when there is none.
	 */
	public static Integer fetchThumbnailId(ContentResolver cr, String phone) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
		Cursor cursor = cr.query(uri, new String[] { ContactsContract.PhoneLookup.PHOTO_ID }, null, null, null);
		Integer thumbnailId = null;
		if (cursor != null) {
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				thumbnailId = cursor.getInt(0);
			}
			cursor.close();
		}
		return thumbnailId;
	}

	/**
	 * Decodes the contact photo stored under this id; null when there is no id or no photo.
	 */
	public static Bitmap fetchThumbnail(ContentResolver cr, Integer thumbnailId, Context context) {
		if (thumbnailId == null) {
			return null;
		}
		Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
				ContactsContract.Data._ID + " = ?", new String[] { String.valueOf(thumbnailId) }, null);
		Bitmap thumbnail = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				byte[] photo = cursor.getBlob(0);
				if (photo != null) {
					thumbnail = BitmapFactory.decodeByteArray(photo, 0, photo.length);
				}
			}
			cursor.close();
		}
		return thumbnail;
	}
}
