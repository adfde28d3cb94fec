/*
 * Builds the app's shared state once, when the process starts: fonts, a Realm database handle, an
 * analytics tracker, the saved user details and a bitmap memory cache. All of it lives in static
 * fields, so other code reaches it without holding a reference; BaseFragment, for example, reads
 * DEBUG, DEBUG_TAG, KEY_RESPONSE_DATA and tracker. onCreate must run before anything uses the
 * cache helpers, tracker, prefs, realm or getInstance, because those fields stay null until then.
 * The saved values are read from preferences only in onCreate.
 */
package com.rallelix.follow;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.LruCache;

import com.rallelix.R;
import com.rallelix.fonts.FontsOverride;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends Application {

    /**
     * While this is false, BaseFragment.Log writes nothing, so the request URLs it builds never
     * show up in logcat under DEBUG_TAG.
     */
    public static final Boolean DEBUG = false;

    // All the constants we're going to need
    public static final String DEBUG_TAG = "Deet";
    public static final String PREFS = "user_prefs";
    /**
     * This is the name of the preferences file that onCreate opens to load the user details and
     * the flags below.
     */
    public static final String PREFS_USER_DETAILS = "user_details";
    public static final String PREFS_USER_ID = "userID";
    public static final String PREFS_NAME = "name";
    public static final String PREFS_SURNAME = "surname";
    public static final String PREFS_POSITION = "position";
    public static final String PREFS_COMPANY = "company";
    public static final String PREFS_WEBSITE = "website";
    public static final String PREFS_SNAPCHAT = "snapchat";
    public static final String PREFS_FACEBOOK = "facebook";
    public static final String PREFS_INSTA = "insta";
    public static final String PREFS_TWITTER = "twitter";
    public static final String PREFS_EMAIL = "email";
    public static final String PREFS_PHONE = "phone";
    public static final String PREFS_SKYPE = "skype";
    public static final String PREFS_PRO_PIC = "pro_pic";
    public static final String PREFS_LINKEDIN = "linkedIn";
    public static final String PREFS_YOUTUBE = "youtube";
    public static final String KEY_OPEN_ADD_PROFILE_SCREEN = "open_add_profile_screen";
    public static final String KEY_NEW_CONTACT_ADDED_VIA_SCAN = "new_contact_added_via_scan";
    public static final String KEY_PROFILE_ADDED_OR_EDITED = "profile_added_or_edited";
    public static final String HockeyAppId = "YOUR_HOCKEYAPP_ID";
    public static final String GoogleAnalyticsId = "";
    public static final String ApiUrl = "";

    // Keys
    /**
     * This key is to tell us whether or not to refresh the profiles
     */
    public static Boolean refreshProfiles = false;
    public static Boolean refreshMenuOnce = false;

    /**
     * Stored values are found by this exact string, so changing its spelling makes the saved
     * language position fall back to 0.
     */
    public static final String PREFS_LANGUAGE_POSITION = "langauage_position";
    //GET Requests
    public static final String GET_DESIGNERS = "designers";
    public static final String GET_STORES = "locations";
    public static final String GET_FEEDS = "feed";
    public static final String GET_LOOKS = "looks";
    public static final String NEWS = "news";
    public static final String POST_LOOK = "submitlook";
    public static final String POST_LIKE_LOOK = "likelook";

    //Keys
    public static final String KEY_DATE = "date";
    public static final String KEY_SURNAME = "surname";
    public static final String KEY_NAME = "name";
    public static final String KEY_COMPANY = "company";
    public static final String KEY_WEBSITE = "website";
    public static final String KEY_FACEBOOK = "facebook";
    public static final String KEY_INSTA = "insta";
    public static final String KEY_TWITTER = "twitter";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_TELEPHONE = "telephone";
    public static final String KEY_PROFILE_PIC = "profile_pic";
    public static final String KEY_COLLECTION = "collection";
    public static final String KEY_LAST_UPDATE = "lastUpdate";
    public static final String KEY_UPDATE = "update";
    public static final String KEY_PAGE_SIZE = "pageSize";
    public static final String KEY_PAGE_INDEX = "pageIndex";
    public static final String KEY_SORT_ORDER = "sortOrder";
    public static final String KEY_SKYPE = "skype";
    public static final String KEY_LINKED_IN = "linkedIn";
    public static final String KEY_YOUTUBE = "youtube";
    public static final String KEY_LOOK_ID = "lookId";
    public static final String KEY_LIKE_COUNT = "likeCount";
    public static final String KEY_QR_CODE = "qr_code";
    public static final String KEY_ZOOM = "zoom";
    public static final String KEY_UID = "uid";
    public static final String KEY_SNAPCHAT = "snapchat";
    public static final String KEY_CONTACT = "contact";
    public static final String KEY_DATE_SUBMITTED = "dateSubmitted";

    //Responses
    public static final String KEY_RESPONSE_DATA = "responseData";

    public static final String KEY_POSITION = "position";

    public static final String COMMON_ERROR_FEEDBACK_TITLE = "Oops";

    private static MyApplication mInstance;
    public static Typeface typeFace;
    public static Typeface boldTypeFace;
    public static SharedPreferences prefs;
    /**
     * Its size budget is counted in kilobytes, not entries, because sizeOf below returns bitmap
     * sizes in KB.
     */
    private static LruCache<String, Bitmap> mMemoryCache;
	public static HashMap<String, String> teams;

    //Social network url keys
    public static final String TWITTER = "twitter";

    private static GoogleAnalytics analytics;
    public static Tracker tracker;

    // All your user details that you have shared
    public static String name = "";
    /**
     * These empty defaults hold only until onCreate, which replaces each one with its saved
     * preference, or "" if none was stored.
     */
    public static String surname = "";
    public static String position = "";
    public static String company = "";
    public static String website = "";
    public static String facebook = "";
    public static String snapchat = "";
    public static String insta = "";
    public static String twitter = "";
    public static String email = "";
    public static String shareLinkUrlPrefix = "";
    public static String phone = "";
    public static String skype = "";
    public static String profile_pic = "";
    public static String linkedIn = "";
    public static String youtube = "";
    public static String last_designers_update = "", last_stores_update = "";

    // User Id
    public static int userID = 0;

    /**
     * onCreate replaces designers_loaded_for_first_time, isFirstRun and learntQuickTip with their
     * saved values, so these initial values apply only before startup finishes.
     */
    public static Boolean designers_loaded_for_first_time = false;
    public static Boolean stores_loaded_for_first_time = false;
    public static Boolean isFirstRun = true;
    public static Boolean learntQuickTip = false;
    public static String default_date = "1999-01-01T12:59:59";

    public static final String LinkUriAuthority = "com.rallelix";

    public static final String Scheme = "https";

    public static final String PREFS_STORES_LOADED_FOR_FIRST_TIME = "stores_loaded_for_first_time";
    public static final String PREFS_DESIGNERS_LOADED_FOR_FIRST_TIME = "designers_loaded_for_first_time";
    public static final String PREFS_IS_FIRST_RUN = "isFirstRun";
    public static final String PREFS_LEARNT_QUICK_TIP = "learnt_quick_tip";
    public static final String PREFS_LAST_DESIGNERS_UPDATE = "last_designers_update";
    public static final String PREFS_LAST_STORES_UPDATE = "last_stores_update";

    public static Realm realm;

    public static int languagePosition;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Both typefaces are loaded once from the assets folder and shared, so views don't reload
        // the font files each time.
        typeFace = Typeface.createFromAsset(getAssets(),
                "fonts/WorkSans-Light.ttf");
        boldTypeFace = Typeface.createFromAsset(getAssets(),
                "fonts/WorkSans-ExtraBold.ttf");

        FontsOverride.setDefaultFont(this, "MONOSPACE",
                "fonts/WorkSans-Light.ttf");

        // Realm.init must come before getDefaultInstance, or opening the default Realm fails.
        Realm.init(this);
        // A Realm instance belongs to the thread that opened it, here the main thread, so
        // background threads have to open their own.
        realm = Realm.getDefaultInstance();

        analytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds, so queued hits are batched and sent every 30 minutes
        // (1800 / 60).
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker(MyApplication.GoogleAnalyticsId);
        // With this on, uncaught exceptions are reported through the same tracker that
        // BaseFragment.sendHit uses for screen views.
        tracker.enableExceptionReporting(true);

        // A missing key gets the default given here; isFirstRun defaults to true, so a fresh
        // install counts as a first run, and languagePosition defaults to 0.
        prefs = getSharedPreferences(PREFS_USER_DETAILS, MODE_PRIVATE);
        name = prefs.getString(PREFS_NAME, "");
        surname = prefs.getString(PREFS_SURNAME, "");
        position = prefs.getString(PREFS_POSITION, "");
        company = prefs.getString(PREFS_COMPANY, "");
        website = prefs.getString(PREFS_WEBSITE, "");
        facebook = prefs.getString(PREFS_FACEBOOK, "");
        snapchat = prefs.getString(PREFS_SNAPCHAT, "");
        insta = prefs.getString(PREFS_INSTA, "");
        twitter = prefs.getString(PREFS_TWITTER, "");
        email = prefs.getString(PREFS_EMAIL, "");
        phone = prefs.getString(PREFS_PHONE, "");
        skype = prefs.getString(PREFS_SKYPE, "");
        profile_pic = prefs.getString(PREFS_PRO_PIC, "");
        linkedIn = prefs.getString(PREFS_LINKEDIN, "");
        youtube = prefs.getString(PREFS_YOUTUBE, "");
        designers_loaded_for_first_time = prefs.getBoolean(PREFS_DESIGNERS_LOADED_FOR_FIRST_TIME, false);
        isFirstRun = prefs.getBoolean(PREFS_IS_FIRST_RUN, true);
        learntQuickTip = prefs.getBoolean(PREFS_LEARNT_QUICK_TIP, false);
        languagePosition = prefs.getInt(PREFS_LANGUAGE_POSITION, 0);

        // Work Sans Light becomes the default font, and the fontPath attribute lets a layout
        // choose a different font for a single view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/WorkSans-Light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // The cache gets one eighth of the heap limit in KB. For example, a 256 MB limit gives
        // 262144 KB, and 262144 / 8 = 32768 KB before the least recently used bitmaps are evicted.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            // Integer division rounds down. A 100x100 ARGB_8888 bitmap is 40000 bytes, which
            // counts as 39 KB.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        shareLinkUrlPrefix = Scheme + "://" + LinkUriAuthority + "/contact?";
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * A bitmap is stored only when its key is absent, so a new bitmap never replaces an existing
     * one under the same key. The lookup also marks that existing entry as recently used. LruCache
     * rejects a null key or value with a NullPointerException.
     */
    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns null both for keys never added and for entries that have been evicted, so callers
     * must be ready to decode the bitmap again.
     */
    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Returns the running application instance
     *
     * @return
     */
    public static MyApplication getInstance() {
        // Returns null if called before onCreate has run.
        return mInstance;
    }
}
