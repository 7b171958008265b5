/*
 * Runs a started service that builds an in-memory search index from device data and then shows a
 * floating button overlay that opens the search screen. onCreate loads preferences, window
 * parameters and the launcher app list, then starts LoadData. LoadData posts an ongoing
 * notification, calls the enabled getters on a worker thread and, once they finish, adds the
 * overlay through inflateSecondView. Each getter appends a HashMap with the keys Name, Type, ID
 * and address to Common.UniversalList, paired with one Drawable or null added to Common.ImageList,
 * so an entry and its image share an index. The CustomButton and Position preferences pick the
 * button's image and screen edge, and touching the button hides it and starts SearchActivity.
 * onDestroy cancels the notification and the task and removes the overlay.
 */
package com.Zalvolio.Search;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.socialize.entity.Entity;

import java.util.HashMap;
import java.util.List;

public class KaiSearchService extends Service {

    // Layout views
    static RelativeLayout ChildRelative;
    static RelativeLayout MainRelative;
    static ImageView imgClose;
    static ImageView imgMicro;
    static ImageView imgPhone;
    static ImageView imgShare;
    /**
     * Obtained once in onCreate and used by inflateSecondView to add the overlay.
     */
    private static WindowManager wm;
    /**
     * Root of the overlay window; non-null from the moment inflateSecondView adds it until
     * onDestroy removes it and clears the field.
     */
    private static View mySecondView;
    private View LoadingView;
    /**
     * Static so that the static CustomButton, HideCustomBtn and ShowCustomBtn can reach the button
     * without a service instance; it is set by inflateSecondView, and those three methods fail
     * with a NullPointerException if they run before that.
     */
    private static ImageView imgCustomButton;
    /**
     * Shared window layout parameters; CustomButton replaces the whole object, so the values built
     * in onCreate are overwritten before inflateSecondView passes params to addView.
     */
    private static WindowManager.LayoutParams params;
    protected int id = 0;
    int i = 0;
    /**
     * Application context stored statically so code holding no service reference can use it after
     * onCreate.
     */
    public static Context serviceContext;
    float oldTouchValue;
    /**
     * Default shared preferences, read for the data-source switches in LoadData and for the button
     * skin and position in CustomButton.
     */
    static SharedPreferences pref;
    private Notification notification;
    /**
     * Launcher activities, filled in onCreate and filled again by getApps with a fresh query.
     */
    static List<ResolveInfo> pkgAppsList;
    NotificationManager nm;
    /**
     * The same ID is used to post the loading notification and for both cancel calls, so any one
     * of them targets the same notification.
     */
    private static final int MY_NOTIFICATION_ID = 1;
    /**
     * Set true in LoadData.onPreExecute and false in onPostExecute, so it is true while the index
     * is being built.
     */
    static boolean isLoading = false;
    Entity entity;
    dbControl db;
    SharedPreferences.Editor editor;
    /**
     * Kept so that onDestroy can cancel the load that onCreate started.
     */
    private AsyncTask<String, String, String> loadData;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        db = new dbControl(getApplicationContext());
        serviceContext = getApplicationContext();
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An overlay window covering the whole screen; FLAG_NOT_TOUCH_MODAL with
        // FLAG_WATCH_OUTSIDE_TOUCH lets touches outside the window go to windows below while the
        // window still hears about them. CustomButton later replaces this object before the
        // overlay is added.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The index is rebuilt when it is missing or empty, or when Common.newSearchService asks
        // for a fresh load; LoadData tests the same three conditions before it runs the getters.
        if (Common.UniversalList == null || Common.UniversalList.isEmpty() || Common.newSearchService) {
            Common.initList();
        }
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Intent matching MAIN plus LAUNCHER returns one ResolveInfo per activity that appears in
        // the launcher.
        pkgAppsList = getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, 0);
        // An empty argument array is passed because doInBackground ignores its arguments; the
        // returned task is stored for onDestroy.
        loadData = new LoadData().execute(new String[0]);
    }

    /**
     * Posts an ongoing notification under MY_NOTIFICATION_ID and returns it. FLAG_ONGOING_EVENT
     * stops the user from swiping it away, so it stays until LoadData.onPostExecute or onDestroy
     * cancels it by the same ID.
     */
    protected Notification foregroundNotification(int id) {
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(R.drawable.ic_launcher, "Super Search is now loading data", System.currentTimeMillis());
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.setLatestEventInfo(this, "Super Search", "Super Search is now loading data", notificationIntent());
        nm.notify(MY_NOTIFICATION_ID, notification);
        return notification;
    }

    /**
     * Builds the notification's tap action, which opens MainActivity with the extra Service set to
     * Settings. With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent
     * keeps its identity and has its extras replaced.
     */
    private PendingIntent notificationIntent() {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("Service", "Settings");
        return PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void getSMS() {
        // Queries every row and column of the SMS provider with no filter and no sort order, so
        // messages come back in the provider's default order.
        Uri uriSMSURI = Uri.parse("content://sms");
        Cursor cur = getContentResolver().query(uriSMSURI, null, null, null, null);
        while (cur.moveToNext()) {
            // getColumnIndex returns -1 for a missing column, while the getColumnIndexOrThrow used
            // for body throws IllegalArgumentException, so only a missing body column stops the
            // scan.
            String address = cur.getString(cur.getColumnIndex("address"));
            String body = cur.getString(cur.getColumnIndexOrThrow("body"));
            HashMap<String, String> map = new HashMap<String, String>();
            // The message text becomes the searchable Name and the sender address goes into ID,
            // while the address key stays empty for SMS entries.
            map.put("Name", body);
            map.put("Type", "SMS");
            map.put("ID", address);
            map.put("address", "");
            Common.UniversalList.add(map);
            // SMS entries have no picture, so null keeps ImageList in step with UniversalList.
            Common.ImageList.add(null);
        }
        cur.close();
    }

    public void getImages() {
        // Only the row ID, display name and file path are fetched; the path later serves as the
        // entry's ID.
        String[] column = {
                BaseColumns._ID
                , MediaColumns.DISPLAY_NAME
                , MediaColumns.DATA};

        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, null,
                null, BaseColumns._ID);

        // The returned index is discarded; the call only makes the method throw
        // IllegalArgumentException when the cursor lacks the _ID column.
        cursor.getColumnIndexOrThrow(BaseColumns._ID);
        // moveToFirst returns false on an empty cursor, which skips the do-while; without it the
        // loop body would read a row that does not exist.
        if (cursor.moveToFirst()) {
            do {
                int displayNameIndex = cursor.getColumnIndexOrThrow(MediaColumns.DISPLAY_NAME);
                int datacolindex = cursor.getColumnIndex(MediaColumns.DATA);
                String picPath = cursor.getString(datacolindex);
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("Name", cursor.getString(displayNameIndex));
                map.put("Type", "Images");
                // The file path, not the media row ID, is stored as ID, so each image entry points
                // straight at its file.
                map.put("ID", picPath);
                map.put("address", "");
                // A failure while adding is logged and the scan goes on with the next row, so one
                // bad add does not end the whole pass.
                try {
                    Common.UniversalList.add(map);
                    Common.ImageList.add(null);
                } catch (Exception e) {
                    Log.d("Error", e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Second pass over internal storage; its rows are appended after the external ones, each
        // pass sorted by _ID on its own.
        cursor = getApplicationContext().getContentResolver()
                .query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                        column,
                        null, // No where clause
                        null,
                        BaseColumns._ID);

        // Same column check as the external pass; it throws if _ID is missing.
        cursor.getColumnIndexOrThrow(BaseColumns._ID);
        if (cursor.moveToFirst()) {
            do {
                int displayNameIndex = cursor.getColumnIndexOrThrow(MediaColumns.DISPLAY_NAME);
                int datacolindex = cursor.getColumnIndex(MediaColumns.DATA);
                String picPath = cursor.getString(datacolindex);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Name", cursor.getString(displayNameIndex));
                map.put("Type", "Images");
                map.put("ID", picPath);
                map.put("address", "");
                try {
                    Common.UniversalList.add(map);
                    Common.ImageList.add(null);
                } catch (Exception e) {
                    Log.d("Error", e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public void getContacts() {
        ContentResolver cr = getApplicationContext().getContentResolver();
        // Sorting by display name ascending means the contact entries enter the index in
        // alphabetical order.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // An empty contacts table skips the loop.
        if (cur.getCount() > 0) {//If there is contact in Phone
            //Loop for every contact in the phone
            while (cur.moveToNext()) {
                // One map per contact; every phone row of that contact writes to the same keys, so
                // the last phone row wins. Example: numbers A then B give one entry whose address
                // is B and whose thumbnail is looked up from B.
                HashMap<String, String> map = new HashMap<String, String>();
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Bitmap bitmap = null;
                // HAS_PHONE_NUMBER is read as a string and parsed; contacts with 0 are skipped
                // entirely and never reach the index.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    // The phone query is bound to this contact by the selection argument, so it
                    // returns only that contact's numbers.
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    //A contact can have multiple phone numbers this loop gets all the multiple phone numbers of one user
                    while (pCur.moveToNext()) {
                        String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        map.put("Name", name);
                        map.put("Type", "Contact");
                        map.put("ID", id);
                        map.put("address", phone);
                        // The thumbnail is found through the phone number, not the contact ID, and
                        // is overwritten for each number like the map fields.
                        bitmap = Common.fetchThumbnail(getApplicationContext().getContentResolver(), Common.fetchThumbnailId(getApplicationContext().getContentResolver(), phone), getApplicationContext());
                    }
                    // One entry per contact whose phone query returns a number, added after the
                    // number loop.
                    if (!map.isEmpty()) {
                        Common.UniversalList.add(map);
                        // The bitmap is wrapped with the service's resources so it can be drawn
                        // later with the right display density.
                        Common.ImageList.add(new BitmapDrawable(getResources(), bitmap));
                    }
                    pCur.close();
                }
            }
        }
        cur.close();
    }

    public void getSongs() {
        // Selection keeps only rows whose IS_MUSIC column is non-zero, leaving out audio the media
        // store does not flag as music.
        String musicOnly = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] column = {
                BaseColumns._ID, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE, MediaColumns.DATA, MediaColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DURATION};

        // External storage is scanned first; its songs come before the internal ones in the index.
        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, column, musicOnly, null, null);

        while (cursor.moveToNext()) {

            int displayNameIndex = cursor.getColumnIndexOrThrow(MediaColumns.DISPLAY_NAME);
            // Result unused; the call only makes the scan throw when _ID is missing.
            cursor.getColumnIndexOrThrow(BaseColumns._ID);

            int datacolindex = cursor.getColumnIndex(MediaColumns.DATA);
            String songPath = cursor.getString(datacolindex);

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("Name", cursor.getString(displayNameIndex));
            map.put("Type", "Songs");
            // As with images, the file path is the entry's ID.
            map.put("ID", songPath);
            map.put("address", "");
            Common.UniversalList.add(map);
            Common.ImageList.add(null);
        }
        cursor.close();

        // Second pass over internal storage with the same columns and the same music-only
        // selection.
        cursor = getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, column, musicOnly, null, null);

        while (cursor.moveToNext()) {
            int displayNameIndex = cursor.getColumnIndexOrThrow(MediaColumns.DISPLAY_NAME);
            // Same _ID presence check as in the external pass.
            cursor.getColumnIndexOrThrow(BaseColumns._ID);

            int datacolindex = cursor.getColumnIndex(MediaColumns.DATA);
            String songPath = cursor.getString(datacolindex);

            HashMap<String, String> map = new HashMap<String, String>();

            map.put("Name", cursor.getString(displayNameIndex));
            map.put("Type", "Songs");
            map.put("ID", songPath);
            map.put("address", "");
            Common.UniversalList.add(map);
            Common.ImageList.add(null);
        }
        cursor.close();
    }

    public void getHistoryAndBookmark() {
        // Only title and URL are read; the URL becomes the ID and the title the searchable Name.
        String[] proj = new String[]{
                Browser.BookmarkColumns.TITLE,
                Browser.BookmarkColumns.URL,
        };

        // No selection is given, so every row the bookmarks provider returns is indexed under one
        // type.
        Cursor mCur = getApplicationContext().getContentResolver().query(Browser.BOOKMARKS_URI, proj, null, null, null);

        while (mCur.moveToNext()) {
            String title = mCur.getString(mCur.getColumnIndex(Browser.BookmarkColumns.TITLE));
            String url = mCur.getString(mCur.getColumnIndex(Browser.BookmarkColumns.URL));
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Name", title);
            map.put("Type", "History and Bookmark");
            map.put("ID", url);
            map.put("address", "");
            Common.UniversalList.add(map);
            Common.ImageList.add(null);
        }
        mCur.close();
    }

    public void getApps() {
        // Runs the same launcher query as onCreate again and replaces the static list, so
        // pkgAppsList matches what is indexed here.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        pkgAppsList = getApplicationContext().getPackageManager().queryIntentActivities(mainIntent, 0);

        // Entries are appended in pkgAppsList order, and each one's icon is added to ImageList in
        // the same step.
        for (int i = 0; i < pkgAppsList.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // loadLabel returns a CharSequence, turned into a String so it fits the map.
            map.put("Name", pkgAppsList.get(i).loadLabel(getApplicationContext().getPackageManager()).toString());
            map.put("Type", "Applications");
            // App entries carry no path, so ID stays empty; the visible label is the only
            // searchable text.
            map.put("ID", "");
            map.put("address", "");
            Drawable appicon = pkgAppsList.get(i).loadIcon(getApplicationContext().getPackageManager());
            Common.UniversalList.add(map);
            Common.ImageList.add(appicon);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the loading notification in case the service stops before LoadData finished and
        // cancelled it.
        mNotificationManager.cancel(MY_NOTIFICATION_ID);
        // A load still running when the service goes must not add the overlay afterwards.
        loadData.cancel(false);
        // The null check covers a service stopped before the load completed, when no overlay was
        // added yet; clearing the field stops a second removal.
        if (mySecondView != null) {
            // The window manager is looked up again here rather than taken from the static field.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(mySecondView);
            mySecondView = null;
        }
    }

    public void inflateSecondView() {

        // Inflating with a null parent is needed because the view gets its own window through
        // addView rather than joining an existing layout.
        mySecondView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.searchappoverlay, null);

        // This local variable hides the static ChildRelative field, so the field stays untouched.
        RelativeLayout ChildRelative = (RelativeLayout) mySecondView.findViewById(R.id.ChildRelative);

        // Assigning the static button must come before CustomButton, which sets its image and
        // builds the params passed to addView below.
        imgCustomButton = (ImageView) mySecondView.findViewById(R.id.imgShowSearch);

        CustomButton();

        // Every touch event delivered to the button calls ShowTextBox.
        imgCustomButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                ShowTextBox();

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;

            }

        });

        // The child panel starts hidden, so at first only the floating button is visible.
        ChildRelative.setVisibility(View.GONE);

        imgCustomButton.setVisibility(View.VISIBLE);

        // Adds the overlay with the params CustomButton has just built, so gravity and window type
        // come from the chosen skin and position.
        wm.addView(mySecondView, params);

    }

    public void inflateLoadingView() {

        // Inflated with no parent; this method keeps the view in LoadingView and does not add it
        // to a window.
        LoadingView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.kai_loading_layout, null);

        ImageView imgKaiLoading = (ImageView) LoadingView.findViewById(R.id.imgKaiLoading);

        imgKaiLoading.setBackgroundResource(R.drawable.kailoading);

        // The cast only succeeds when the kailoading background resource is an AnimationDrawable;
        // anything else throws ClassCastException.
        AnimationDrawable kaiAnimation = (AnimationDrawable) imgKaiLoading.getBackground();

        kaiAnimation.start();
    }

    public void ShowTextBox() {

        // The button is hidden before the search screen opens; ShowCustomBtn makes it visible
        // again.
        HideCustomBtn();

        Intent SearchIntent = new Intent(getBaseContext(), SearchActivity.class);

        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as a service, or startActivity throws.
        SearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getApplication().startActivity(SearchIntent);

    }

    /**
     * Chooses the button image and window gravity from two preferences: CustomButton picks the
     * skin, default Classic, and Position picks the edge, default Top. Example: CustomButton Bat
     * with Position Left gives LEFT with CENTER_VERTICAL and the bat_custombutton_left image. It
     * needs pref and imgCustomButton to be set already. A new params object only affects a window
     * when it is passed to addView or updateViewLayout.
     */
    public static void CustomButton() {

        // WRAP_CONTENT keeps the window the size of the button, and FLAG_NOT_FOCUSABLE keeps it
        // from taking key input, so touches and keys outside it reach the apps below.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        if (pref.getString("CustomButton", "Classic").equals("Droid")) {

            // Within each skin, Top and Bottom centre the button horizontally and Left and Right
            // centre it vertically; any other saved position falls to the final else and uses top
            // gravity.
            if (pref.getString("Position", "Top").equals("Top")) {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.droid_custombutton);

            } else if (pref.getString("Position", "Top").equals("Left")) {

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.droid_custombutton_left);

            } else if (pref.getString("Position", "Top").equals("Right")) {

                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.droid_custombutton_right);

            } else if (pref.getString("Position", "Top").equals("Bottom")) {

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.droid_custombutton_bottom);

            } else {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.droid_custombutton);

            }

        } else if (pref.getString("CustomButton", "Classic").equals("Bat")) {

            if (pref.getString("Position", "Top").equals("Top")) {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.bat_custombutton);

            } else if (pref.getString("Position", "Top").equals("Left")) {

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.bat_custombutton_left);

            } else if (pref.getString("Position", "Top").equals("Right")) {

                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.bat_custombutton_right);

            } else if (pref.getString("Position", "Top").equals("Bottom")) {

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.bat_custombutton_buttom);

            } else {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.bat_custombutton);

            }
        } else if (pref.getString("CustomButton", "Classic").equals("Vamp")) {

            if (pref.getString("Position", "Top").equals("Top")) {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.vamp_custombutton);

            } else if (pref.getString("Position", "Top").equals("Left")) {

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.vamp_custombutton_left);

            } else if (pref.getString("Position", "Top").equals("Right")) {

                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.vamp_custombutton_right);

            } else if (pref.getString("Position", "Top").equals("Bottom")) {

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.vamp_custombutton_bottom);

            } else {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.vamp_custombutton);

            }
        } else if (pref.getString("CustomButton", "Classic").equals("Ghosty")) {

            if (pref.getString("Position", "Top").equals("Top")) {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.ghost_custombutton);

            } else if (pref.getString("Position", "Top").equals("Left")) {

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.ghost_custombutton_left);

            } else if (pref.getString("Position", "Top").equals("Right")) {

                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.ghost_custombutton_right);

            } else if (pref.getString("Position", "Top").equals("Bottom")) {

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.ghost_custombutton_buttom);

            } else {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.ghost_custombutton);

            }
        } else if (pref.getString("CustomButton", "Classic").equals("Zoro")) {

            if (pref.getString("Position", "Top").equals("Top")) {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.zoro_custombutton);

            } else if (pref.getString("Position", "Top").equals("Left")) {

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.zoro_custombutton_left);

            } else if (pref.getString("Position", "Top").equals("Right")) {

                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.zoro_custombutton_right);

            } else if (pref.getString("Position", "Top").equals("Bottom")) {

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.zoro_custombutton_bottom);

            } else {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.zoro_custombutton);

            }

        } else if (pref.getString("CustomButton", "Classic").equals("Angel Droid")) {

            if (pref.getString("Position", "Top").equals("Top")) {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.angeldroid_top);

            } else if (pref.getString("Position", "Top").equals("Left")) {

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.angeldroid_left);

            } else if (pref.getString("Position", "Top").equals("Right")) {

                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.angeldroid_right);

            } else if (pref.getString("Position", "Top").equals("Bottom")) {

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.angeldroid_buttom);

            } else {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.angeldroid_buttom);

            }

        } else if (pref.getString("CustomButton", "Classic").equals("Devil Droid")) {

            if (pref.getString("Position", "Top").equals("Top")) {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.devildroid_top);

            } else if (pref.getString("Position", "Top").equals("Left")) {

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.devildroid_left);

            } else if (pref.getString("Position", "Top").equals("Right")) {

                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.devildroid_right);

            } else if (pref.getString("Position", "Top").equals("Bottom")) {

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.devildroid_buttom);

            } else {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.devildroid_buttom);

            }

        } else if (pref.getString("CustomButton", "Classic").equals("Heart")) {

            if (pref.getString("Position", "Top").equals("Top")) {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.heart_top);

            } else if (pref.getString("Position", "Top").equals("Left")) {

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.heart_left);

            } else if (pref.getString("Position", "Top").equals("Right")) {

                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.heart_right);

            } else if (pref.getString("Position", "Top").equals("Bottom")) {

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.heart_buttom);

            } else {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.heart_buttom);

            }

        } else if (pref.getString("CustomButton", "Classic").equals("Black Dog")) {

            if (pref.getString("Position", "Top").equals("Top")) {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.blackdog_top);

            } else if (pref.getString("Position", "Top").equals("Left")) {

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.blackdog_left);

            } else if (pref.getString("Position", "Top").equals("Right")) {

                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.blackdog_right);

            } else if (pref.getString("Position", "Top").equals("Bottom")) {

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.blackdog_buttom);

            } else {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.blackdog_buttom);

            }

        } else if (pref.getString("CustomButton", "Classic").equals("Rosy")) {

            if (pref.getString("Position", "Top").equals("Top")) {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.rosy_top);

            } else if (pref.getString("Position", "Top").equals("Left")) {

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.rosy_left);

            } else if (pref.getString("Position", "Top").equals("Right")) {

                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.rosy_right);

            } else if (pref.getString("Position", "Top").equals("Bottom")) {

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.rosy_buttom);

            } else {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.rosy_buttom);

            }

        } else if (pref.getString("CustomButton", "Classic").equals("Rocket")) {

            if (pref.getString("Position", "Top").equals("Top")) {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.rocket_top);

            } else if (pref.getString("Position", "Top").equals("Left")) {

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.rocket_left);

            } else if (pref.getString("Position", "Top").equals("Right")) {

                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.rocket_right);

            } else if (pref.getString("Position", "Top").equals("Bottom")) {

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.rocket_buttom);

            } else {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.rocket_buttom);

            }

        } else {

            if (pref.getString("Position", "Top").equals("Top")) {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.custombutton);

            } else if (pref.getString("Position", "Top").equals("Left")) {

                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.custombutton_left);

            } else if (pref.getString("Position", "Top").equals("Right")) {

                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                imgCustomButton.setImageResource(R.drawable.custombutton_right);

            } else if (pref.getString("Position", "Top").equals("Bottom")) {

                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.custombutton_bottom);

            } else {

                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                imgCustomButton.setImageResource(R.drawable.custombutton);
            }
        }
    }

    public static void HideCustomBtn() {
        // GONE removes the button from layout, but the overlay window itself stays added.
        imgCustomButton.setVisibility(View.GONE);
    }

    public static void ShowCustomBtn() {
        // Counterpart to HideCustomBtn; like it, this needs inflateSecondView to have set
        // imgCustomButton.
        imgCustomButton.setVisibility(View.VISIBLE);
    }

    /**
     * Inner class, so it calls the service's getters and notification methods directly, and its
     * callbacks touch the static index and overlay state.
     */
    class LoadData extends AsyncTask<String, String, String> {
        boolean loadClicked = false;

        /**
         * Runs on the main thread before the background work, so the notification and isLoading
         * are set before any getter starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            foregroundNotification(MY_NOTIFICATION_ID);
            isLoading = true;
        }

        @Override
        protected String doInBackground(String... args) {
            // Same rebuild condition as onCreate; when the index is already filled and no new load
            // is asked for, nothing is read and the flag is left as it is.
            if (Common.UniversalList.isEmpty() || Common.UniversalList == null || Common.newSearchService) {
                // Each source has its own preference switch, default false, so with no saved
                // settings no source is read. Enabled sources are appended in this order:
                // contacts, apps, images, songs, bookmarks, SMS.
                if (pref.getBoolean("Contacts", false))
                    getContacts();
                if (pref.getBoolean("Apps Installed", false))
                    getApps();
                if (pref.getBoolean("Images", false))
                    getImages();
                if (pref.getBoolean("Songs", false))
                    getSongs();
                if (pref.getBoolean("History and Bookmark", false))
                    getHistoryAndBookmark();
                if (pref.getBoolean("SMS", false))
                    getSMS();
                // Cleared after loading so that a later service start with a filled index does not
                // read everything again.
                Common.newSearchService = false;
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns, which is needed because adding the
         * overlay window must happen on the UI thread; it does not run if the task was cancelled.
         */
        @Override
        protected void onPostExecute(String result) {
            nm.cancel(MY_NOTIFICATION_ID);
            isLoading = false;
            inflateSecondView();

        }
    }
}
