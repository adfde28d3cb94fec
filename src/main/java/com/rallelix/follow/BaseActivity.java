/*
 * Provides the shared base that screens extend for a sliding side menu, JSON requests, analytics
 * and small UI and file helpers. Subclasses call the three-argument onCreate, which opens
 * preferences, inflates the layout, restores the static menu_visible flag and sends a screen hit.
 * The menu moves the content view sideways by getScrollWidth pixels, using a Scroller stepped by
 * Handler posts about every 16 ms. API, API_POST and GET build a URL, fetch JSON on an AsyncTask,
 * and pass the reply to an AsyncResponse delegate according to its "success" and "responseData"
 * fields. onDestroy cancels any unfinished task held in tasks.
 */
package com.rallelix.follow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelix.R;
import com.rallelix.utils.AsyncResponse;
import com.rallelix.utils.JSONUtils;
import com.rallelix.utils.ObservableScrollView;
import com.rallelix.utils.RemoteImageManager;
import com.rallelix.utils.Utils;
import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.hockeyapp.android.CrashManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    // Tracking variable to hold current screen name
    public String screen_name = "";
    public Context context;
    public ProgressDialog progress_dialogue;
    public SharedPreferences sharedPreferences;
    public Button action_button;
    public Button titlebar_left_button;
    public TextView search;
    public ListView listview;
    /**
     * onDestroy cancels each unfinished entry in this list with interruption, and skips null
     * entries.
     */
    public ArrayList<AsyncTask> tasks = new ArrayList<>();
    public TextView no_listings_found;
    public SwipeRefreshLayout swipeContainer;

    /**
     * Runs the menu animation frames, so it must be non-null before toggleMenuState is first
     * called.
     */
    private Handler handler;
    // key used for saving the menu state
    private static final String STATE_MENU_POSITION = "menu_state";
    // check to see if menu is animating so we know to wait before performing another action.
    private boolean isAnimating;
    // position of menu.. used to retain value after rotation
    public static boolean menu_visible;
    private ObservableScrollView menu_options;
    private Scroller mScroller;
    /**
     * The vertical scroll position that setupVisibleMenu restores in menu_options when it shows an
     * already-open menu.
     */
    private static int menu_options_offset;
    private RelativeLayout content;
    private RelativeLayout menu;
    private Button close_menu;

	/**
	 * Subclasses call this overload instead of the framework's one-argument onCreate. The
	 * preferences are opened before setContentView, so views inflated from the layout could
	 * already read them. A null screen_title throws at isEmpty.
	 */
	protected void onCreate(Bundle savedInstanceState, String screen_title, int layout_id)
	{
		super.onCreate(savedInstanceState);
        // All screens share one private preference file, so a key written by one activity can be
        // read by the others.
        sharedPreferences = getSharedPreferences("user_prefs", MODE_PRIVATE);
		setContentView(layout_id);
		
		// apply menu state on rotation
		if (savedInstanceState != null) {
			// The field is static, so it also keeps its value between activity instances. The
			// saved bundle value replaces it on recreation.
			menu_visible = savedInstanceState.getBoolean(STATE_MENU_POSITION);
		}

		context = this;
		screen_name = screen_title;
        // An empty title sends no screen view, which lets a subclass report its own name later
        // through sendHit(String).
        if (!screen_title.isEmpty()) sendHit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Written here so that onCreate can read it back after rotation.
        savedInstanceState.putBoolean(STATE_MENU_POSITION, menu_visible);
    }

	protected void onDestroy()
	{
        // cancel all previously-executing ASyncTasks
        for (int i = 0; i < tasks.size(); i++) {
            AsyncTask task = tasks.get(i);
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        // RemoteImageManager is a singleton, so this clear also affects every other screen that
        // uses it.
        RemoteImageManager.getInstance().clear();
        super.onDestroy();
	}

    /**
     * Darkens the view while pressed and starts the given activity on click. 0x33000000 is black
     * at 51/255 alpha, about 20 percent.
     */
    private void setupButton(int res, final Class activity) {
        findViewById(res).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    view.setBackgroundColor(0x33000000);
                else
                    view.setBackgroundColor(Color.TRANSPARENT);

                // Returning false leaves the event unconsumed, so the click listener set below
                // still fires.
                return false;
            }
        });

        findViewById(res).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), activity);
                startActivity(intent);
            }
        });
    }

    View.OnClickListener toggleMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleMenuState(true);
        }
    };

    /**
     * While the menu is open, any touch on the content starts closing it and consumes the event.
     * This happens for down, move and up events alike, but the isAnimating guard drops the
     * repeats. While the menu is closed, the touch passes through to the content.
     */
    View.OnTouchListener revealMenu = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (menu_visible) {
                toggleMenuState(true);
                return true;
            }
            return false;
        }
    };

    /**
     * On a layout pass with menu_visible true, for example after rotation, the content is pushed
     * to the open position and the menu is shown and scrolled. Then toggleMenuState runs, and
     * because menu_visible is true it animates the menu closed.
     */
    ViewTreeObserver.OnGlobalLayoutListener setupVisibleMenu = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (menu_visible) {
                // Global layout can fire many times. Checking for a left edge of 0 keeps the
                // content from being shifted a second time once it is already offset.
                if (content.getLeft() == 0) {
                    content.offsetLeftAndRight(getScrollWidth());
                }
                content.setOnTouchListener(revealMenu);
                content.invalidate();
                menu.setVisibility(View.VISIBLE);
                menu.invalidate();
                menu_options.scrollTo(0, menu_options_offset);
                toggleMenuState(true);
            }
        }
    };

    /**
     * Slides the content by getScrollWidth pixels. It moves right when the menu is closed and left
     * when it is open, and menu_visible flips only when the slide ends. With animated false the
     * duration is 0, so on the first frame the Scroller jumps to its final x and the whole width
     * is applied in one step.
     */
    private void toggleMenuState(Boolean animated)
    {
        // A toggle requested during an animation is ignored, so a burst of touches yields one
        // toggle.
        if(isAnimating) return;

        isAnimating = true;

        // The cast requires that context was set by onCreate and refers to an Activity.
        Utils.hideKeyboard((Activity) context);

        int menu_speed = 0;

        if (animated) {
            menu_speed = 200;
        }

        // Force the menu to stop scrolling if it's already animating
        mScroller.forceFinished(true);
        // The Scroller always runs from 0 up to the width. The direction comes only from the sign
        // applied to each frame's delta below.
        mScroller.startScroll(0, 0, getScrollWidth(), 0, menu_speed);

        if (!menu_visible) {
            // The menu must be visible before it slides in. When closing, it stays visible until
            // the last frame.
            menu.setVisibility(View.VISIBLE);
        }

        Runnable scrollRunnable = new Runnable() {
            // Holds the last position already applied. Only the change is sent to
            // offsetLeftAndRight. For a width of 600 and frames at 150, 420 and 600, the offsets
            // are 150, 270 and 180, which add up to 600.
            int prevX = 0;

            @Override
            public void run() {
                boolean more = mScroller.computeScrollOffset();
                if (more) {
                    int currX = mScroller.getCurrX();
                    int diff;
                    // check if menu is closing or opening
                    if (menu_visible) {
                        diff = -(currX - prevX);
                    } else {
                        diff = currX - prevX;
                    }
                    content.offsetLeftAndRight(diff);
                    prevX = currX;
                    content.invalidate();
                    menu.invalidate();
                }

                if (!mScroller.isFinished()) {
                    // About 16 ms per frame gives roughly 60 updates per second until the Scroller
                    // reports finished.
                    handler.postDelayed(this, 16L);
                } else {
                    menu_visible = !menu_visible;
                    isAnimating = false;
                    if (menu_visible) {
                        // this allows menu scrolling when open
                        content.getParent().requestDisallowInterceptTouchEvent(true);
                        // this lets you close the menu by touching the content
                        content.setOnTouchListener(revealMenu);
                    } else {
                        // this disabled scrolling on parent and allows your content
                        // to scroll now that the menu is closed
                        content.getParent().requestDisallowInterceptTouchEvent(false);
                        // With the listener removed, touches reach the content normally again.
                        content.setOnTouchListener(null);
                        // make the menu invisible now instead of using a listener on the animation
                        menu.setVisibility(View.GONE);
                    }
                }
            }
        };
        handler.postDelayed(scrollRunnable, 16L);
    }

    private int getScrollWidth() {
        // Display width minus twice the left button's layout width. For example, 1080 - 2 × 120 =
        // 840. The button needs a fixed pixel width, because MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2) would make the result 2 or 4 pixels wider than the display.
        return getWindowManager().getDefaultDisplay().getWidth() - (titlebar_left_button.getLayoutParams().width * 2);
    }

	/**
	 * Runs on the calling thread and blocks until JSONUtils.GetJSON returns. Each value is
	 * URL-encoded (spaces become '+') and followed by '&', while keys are not encoded. For
	 * example, {q: "a b"} gives url?q=a+b&. With no params the URL ends in a bare '?'. HashMap
	 * gives no fixed order to the pairs.
	 */
	public JSONObject API(String url, HashMap<String, String> params)
	{
		String queryString = "";
		String serviceUrl = url + "?";
		for (Map.Entry<String, String> e: params.entrySet()) {
			String key = e.getKey();
			String value = e.getValue();
			try
			{
				// If the encoding exception is ever thrown, that one pair is left out and the rest
				// are still appended.
				queryString = queryString + key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
			}
			catch (UnsupportedEncodingException unsupportedEncodingException)
			{
				Log(unsupportedEncodingException.getMessage());
			}
		}
		serviceUrl = serviceUrl + queryString;
		
		Log("API: " + serviceUrl);
		
		return JSONUtils.GetJSON(serviceUrl);
	}
	
	/**
	 * Builds the same URL as the synchronous overload, then fetches it on the thread pool
	 * executor. Several requests can therefore run at once instead of queuing on AsyncTask's
	 * serial default. The delegate is called on the UI thread.
	 */
	public void API(String url, HashMap<String, String> params, AsyncResponse delegate)
	{
		String queryString = "";
		String serviceUrl = url + "?";
		for (Map.Entry<String, String> e : params.entrySet()) {
			String key = e.getKey();
			String value = e.getValue();
			try
			{
				queryString = queryString + key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
			}
			catch (UnsupportedEncodingException unsupportedEncodingException)
			{
				Log(unsupportedEncodingException.getMessage());
			}
		}
		serviceUrl = serviceUrl + queryString;
		Log("API: " + serviceUrl);
		new APIRequest(delegate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{serviceUrl});
	}
	
	/**
	 * The URL sent is url plus '?'. The encoded pairs are not added to it and go instead as the
	 * second argument to JSONUtils.Post.
	 */
	public void API_POST(String url, HashMap<String, String> params, AsyncResponse delegate)
	{
		String queryString = "";
		String serviceUrl = url + "?";
		for (Map.Entry<String, String> e : params.entrySet()) {
			String key = e.getKey();
			String value = e.getValue();
			try {
				queryString = queryString + key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
			} catch (UnsupportedEncodingException unsupportedEncodingException) {
				Log(unsupportedEncodingException.getMessage());
			}
		}
		Log("API: " + serviceUrl);
		new APIRequestPOST(delegate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{serviceUrl, queryString});
	}
	
	private class APIRequestPOST extends AsyncTask<String, Object, JSONObject>
	{
		public AsyncResponse delegate = null;

		public APIRequestPOST(AsyncResponse asyncResponse)
		{
			delegate = asyncResponse;
		}

		@Override
		protected JSONObject doInBackground(String[] params) {
			// params[0] is the URL and params[1] is the encoded body built by API_POST.
			String queryString = params[1];
			return JSONUtils.Post(params[0], queryString);
		}

		@Override
		protected void onPostExecute(JSONObject result) {

            // A cancelled task delivers nothing to its delegate.
            if (isCancelled()) return;

			if (delegate != null) {
				try {
					// If success is true, a missing or null responseData gives taskSuccess(null),
					// an object gives just that inner object, and an array or any other value
					// gives the whole reply. optString returns "" rather than null when the key is
					// missing, so the last branch is always taken once it is reached.
					if (result.optBoolean("success")) {
						if (result.isNull("responseData")) {
							delegate.taskSuccess(null);
						} else {
							if (result.optJSONObject("responseData") != null) {
								JSONObject data = result.optJSONObject("responseData");
								delegate.taskSuccess(data);
							} else if (result.optJSONArray("responseData") != null) {
								delegate.taskSuccess(result);
							} else if (result.optString("responseData") != null) {
								delegate.taskSuccess(result);
							}
						}
					} else {
						// Even with success false, an object or array in responseData is still
						// delivered through taskSuccess. Otherwise errorMessage is read when
						// responseData is null, and feedback when it holds a plain value. For
						// example, {"success":false,"responseData":"x","feedback":"Try again"}
						// gives taskError("Try again").
						if (result.optJSONObject("responseData") != null) {
							JSONObject data = result.optJSONObject("responseData");
							delegate.taskSuccess(data);
						} else if (result.optJSONArray("responseData") != null) {
							delegate.taskSuccess(result);
						} else {
							String errorMessage;
							if (result.isNull("responseData")) {
								errorMessage = result.optString("errorMessage");
							} else {
								errorMessage = result.optString("feedback");
							}
							delegate.taskError(errorMessage);
						}
					}
				} catch (Exception e) {
					delegate.taskError(e.toString());
				}
			}
		}
	}
	
	/**
	 * Routes the reply like APIRequestPOST. The one difference is that with a null responseData
	 * the error text is read from the "error" key instead of "errorMessage".
	 */
	private class APIRequest extends AsyncTask<String, Object, JSONObject>
	{
		public AsyncResponse delegate = null;

		public APIRequest(AsyncResponse asyncResponse)
		{
			delegate = asyncResponse;
		}

		@Override
		protected JSONObject doInBackground(String[] params) {
			return JSONUtils.GetJSON(params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {

            if (isCancelled()) return;

			if (delegate != null) {
				try {
					if (result.optBoolean("success")) {
						if (result.isNull("responseData")) {
							delegate.taskSuccess(null);
						} else {
							if (result.optJSONObject("responseData") != null) {
								JSONObject data = result.optJSONObject("responseData");
								delegate.taskSuccess(data);
							} else if (result.optJSONArray("responseData") != null) {
								delegate.taskSuccess(result);
							} else if (result.optString("responseData") != null) {
                                delegate.taskSuccess(result);
							}
						}
					} else {
						if (result.optJSONObject("responseData") != null) {
							JSONObject data = result.optJSONObject("responseData");
							delegate.taskSuccess(data);
						} else if (result.optJSONArray("responseData") != null) {
							delegate.taskSuccess(result);
						} else {
							String errorMessage;
							if (result.isNull("responseData")) {
								errorMessage = result.optString("error");
							} else {
								errorMessage = result.optString("feedback");
							}
							delegate.taskError(errorMessage);
						}
					}
				} catch (Exception e) {
					delegate.taskError(e.toString());
				}
			}
		}
	}

	/**
	 * The URL is used exactly as given, with no query string added.
	 */
	public void GET(String url, AsyncResponse delegate)
	{
		String serviceUrl = url;
		Log("API: " + serviceUrl);
		new APIRequest(delegate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{serviceUrl});
	}

    // Downloads a file and saves it on external storage, under the path it returns
    public String DownloadFile(String url)
    {
        // The target file is named by Utils.cleanFileName and placed in the root of external
        // storage, so downloading the same URL again overwrites the earlier file.
        String filename = Utils.cleanFileName(url);
        int count;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            Integer.parseInt(httpResponse.getHeaders("Content-Length")[0].getValue());

            InputStream input = null;
            if (httpEntity != null) {
                input = httpEntity.getContent();

                // A 1 MiB buffer is filled from the stream on each read.
                byte data[] = new byte[1024 * 1024];
                BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), filename)));

                // get each chunk

                do {
                    // The loop ends when read returns -1 at end of stream, or on a zero-length
                    // read.
                    count = input.read(data);
                    if (count > 0) output.write(data, 0, count);
                } while (count > 0);

                output.flush();
                output.close();
                input.close();

                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            // A missing length header, network error or write failure returns no path.
            return null;
        }

        // This path is returned whenever no exception was thrown, including when the response had
        // no entity.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filename;
    }

	public void backTransition()
	{
		// overridePendingTransition only takes effect when called right after startActivity or
		// finish.
		this.overridePendingTransition(R.anim.abc_slide_out_bottom, R.anim.hold);
	}
	
	public void closeTransition()
	{
	}

    /**
     * Reports screen_name as set in onCreate. MyApplication.tracker must already be initialized.
     */
    public void sendHit() {
        // Send a screen view.
        MyApplication.tracker.setScreenName(screen_name);
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Reports the given name without changing the screen_name field.
     */
    public void sendHit(String new_screen_name) {
        MyApplication.tracker.setScreenName(new_screen_name);
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEvent(String category, String action, String label)
    {
        MyApplication.tracker.send(
                new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build()
        );
    }

    private void checkForCrashes() {
        CrashManager.register(this, "YOUR_HOCKEYAPP_APP_ID");
    }

    public void Log(String msg) {
        // Messages are written to the debug log under the tag "Deet", and only when
        // MyApplication.DEBUG is true.
        if (MyApplication.DEBUG) android.util.Log.d("Deet", msg);
    }

    /**
     * The message is also logged, so toasts appear in debug logs.
     */
    public void popToast(Context context, String message) {
        Log(message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Downloads a file and saves it locally
     *
     * @param url URL to download the image from.
     * @throws java.io.IOException.
     */
    public String saveImage(String url) throws IOException
    {

        // The file goes into getCacheFolder under a name from Utils.cleanFileName. The returned
        // path is that folder's string form plus '/' and the name.
        String filename = Utils.cleanFileName(url);

        URL _url = new URL(url);
        _url.openConnection();

        InputStream is = new BufferedInputStream(_url.openStream(), 10240);

        File output_file = null;
        File destDir = getCacheFolder(this);

        output_file = new File(destDir, filename);

        FileOutputStream fos = new FileOutputStream(output_file);

        byte[] buf = new byte[1024];
        int avail;
        // Copies in 1 KB chunks until read returns -1.
        while ((avail = is.read(buf)) != -1) {
            fos.write(buf, 0, avail);
        }

        fos.close();
        is.close();

        return destDir.toString() + "/" + filename;
    }

    /**
     * Tries to find the images cache folder on external storage, fall back on the standard
     * cache folder on standard storage.
     *
     * @param ctx The context of the application
     * @return A File object pointing to the cache folder.
     */
    public File getCacheFolder(Context ctx) {
        File src, destDir = null;

        // check if external storage is available
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            src = Environment.getExternalStorageDirectory();

            destDir = new File(src, "zolphonecache");
            if (!destDir.isDirectory()) {
                destDir.mkdirs();
            }
        }
        // isDirectory is checked again here, so the app cache is also used when external storage
        // is mounted but mkdirs failed.
        if (destDir == null || destDir.isDirectory() == false)
            destDir = ctx.getCacheDir(); //this is the local cache folder, fallback
        return destDir;
    }

	/**
	 * Performs the same download steps as saveImage and returns the same form of path.
	 */
	public String DownloadImage(String url) throws IOException
	{
		String filename = Utils.cleanFileName(url);
		
		URL _url = new URL(url);
		_url.openConnection();
		
		InputStream is = new BufferedInputStream(_url.openStream(), 10240);
		
		File output_file = null;
		File destDir = getCacheFolder(this);
		
		output_file = new File(destDir, filename);
		
		FileOutputStream fos = new FileOutputStream(output_file);
		
		byte[] buf = new byte[1024];
	    int avail;
	    while ((avail = is.read(buf)) != -1) {
	        fos.write(buf, 0, avail);
	    }

	    fos.close();
	    is.close();
	    
	    return destDir.toString() + "/" + filename;
	}

    public void popAlert(Context context, String title, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // The builder makes the dialog non-cancelable. After show, setCancelable(true) lets the
        // back key dismiss it as well as the Ok button.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.setCancelable(true);
    }
	
	public void noListingsFound(String message)
	{
		// no_listings_found must have been assigned by the subclass before this or
		// hideNoListingsFound is called.
		no_listings_found.setVisibility(View.VISIBLE);
		no_listings_found.setText(message);
	}
	
	public void hideNoListingsFound()
	{
		no_listings_found.setVisibility(View.GONE);
	}

    /**
     * A visible position returns the existing child view. Any other position gets a new,
     * unattached view from the adapter with no recycled view. For example, with first visible
     * position 10 and 5 children, positions 10 to 14 are visible: 12 maps to child 2, and 20 is
     * built by the adapter.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    public void refreshComplete() {
        // swipeContainer must have been assigned by the subclass.
        swipeContainer.setRefreshing(false);
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile, and 3 for neither. A network that is still connecting
     * counts as connected. Wi-Fi is checked first, so when both are up the result is 1.
     */
    public int checkNetworkStatus() {

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Check connecting status; a device may lack a network type entirely
        if (mWifi != null && mWifi.isConnectedOrConnecting()) {
            return 1;
        } else if (mMobile != null && mMobile.isConnectedOrConnecting()) {
            return 2;
        } else {
            return 3;
        }
    }
}
