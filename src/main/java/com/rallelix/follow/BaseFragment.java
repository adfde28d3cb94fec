package com.rallelix.follow;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelix.R;
import com.rallelix.utils.AsyncResponse;
import com.rallelix.utils.ConnectionDetector;
import com.rallelix.utils.JSONUtils;
import com.google.android.gms.analytics.HitBuilders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base for the app's list fragments. Subclasses must assign rootView, no_listings_found and
 * swipeContainer before calling the helpers that use them, since none of those helpers checks for
 * null.
 */
public class BaseFragment extends Fragment {

	/**
	 * This is what we use to set the listview of all fragments
	 */
	public ListView listview;

	/**
	 * This is the activity that we're using in our app
	 */
	public Activity mActivity;

	/**
	 * We have a textview which we use to show a message when no listings were
	 * found
	 */
	public TextView no_listings_found;

	public SwipeRefreshLayout swipeContainer;

	public static BaseFragment newInstance() {
		return new BaseFragment();
	}

	public View rootView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * API: send in a hash map of your parameters
	 * 
	 * @param method
	 * @param params
	 */
	public JSONObject API(String method, HashMap<String, String> params) {
		String encodedParams = "";

		// The query is built by appending key=value& per entry, so method "feed" with {pageSize:
		// "10"} gives "feed?pageSize=10&". Only values are URL-encoded; keys go in as they are.
		// Pair order follows HashMap iteration, not insertion, and an empty map leaves just
		// "feed?".
		String finalUrl = method + "?";

		Iterator<?> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) it.next();
			String key = (String) pairs.getKey();
			String value = (String) pairs.getValue();
			try {
				// Values must be non-null: URLEncoder.encode throws NullPointerException for null,
				// and only UnsupportedEncodingException is caught here.
				encodedParams = URLEncoder.encode(value, "UTF-8");
				finalUrl += key + "=" + encodedParams + "&";
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported by the JVM, so this branch is not reached in practice;
				// if it were, the pair would be left out of the URL.
				Log(e.getMessage());
			}
		}

		Log("API: " + finalUrl);

		// The request runs on the calling thread, and the JSON is returned as received, without
		// the success and responseData handling that APIRequest applies.
		return JSONUtils.GetJSON(finalUrl);
	}

	/**
	 * This function allows us to handle API responses
	 * @param method
	 * @param params
	 * @param delegate
	 */
	public void API(String method, HashMap<String, String> params,
			AsyncResponse delegate) {

		// Same query format as the synchronous overload; the response is handled by APIRequest.
		String finalUrl = method + "?";
		String encodedParams = "";

		Iterator<?> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) it.next();
			String key = (String) pairs.getKey();
			String value = (String) pairs.getValue();
			try {
				encodedParams = URLEncoder.encode(value, "UTF-8");
				finalUrl += key + "=" + encodedParams + "&";
			} catch (UnsupportedEncodingException e) {
				Log(e.getMessage());
			}
		}

		Log("API: " + finalUrl);
		APIRequest apir = new APIRequest(delegate);
		// THREAD_POOL_EXECUTOR lets several requests run in parallel, where plain execute() would
		// queue them one after another on AsyncTask's serial executor.
		apir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalUrl);
	}

	/**
	 * Same request building as API, but parsed by RechargeAPIRequest, whose envelope keeps its
	 * payload under "result" instead of responseData.
	 */
	public void RECHARGE_API(String method, HashMap<String, String> params,
			AsyncResponse delegate) {

		String finalUrl = method + "?";
		String encodedParams = "";

		Iterator<?> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) it.next();
			String key = (String) pairs.getKey();
			String value = (String) pairs.getValue();
			try {
				encodedParams = URLEncoder.encode(value, "UTF-8");
				finalUrl += key + "=" + encodedParams + "&";
			} catch (UnsupportedEncodingException e) {
				Log(e.getMessage());
			}
		}

		Log("API: " + finalUrl);
		RechargeAPIRequest apir = new RechargeAPIRequest(delegate);
		apir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalUrl);
	}

	/*
	 * Public function to start loading the loading dialog
	 */
	public void startLoading() {
	}

	/*
	 * Public function to stop loading the loading dialog
	 */
	public void stopLoading() {

	}

	public void GET(String method, AsyncResponse delegate) {

		// The method string is used as the whole URL; no "?" or parameters are added.
		String finalUrl = method;

		Log("API: " + finalUrl);

		APIRequest apir = new APIRequest(delegate);
		apir.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalUrl);

	}

	/**
	 * Private asynctask to run the request in the background
	 */
	private class RechargeAPIRequest extends
			AsyncTask<String, Object, JSONObject> {

		/**
		 * Call back
		 */
		public AsyncResponse delegate = null;

		/**
		 * Public constructor
		 */
		public RechargeAPIRequest(AsyncResponse asyncResponse) {
			delegate = asyncResponse;
		}

		/**
		 * This method runs in the background
		 */
		@Override
		protected JSONObject doInBackground(String... urls) {
			return JSONUtils.GetJSON(urls[0]);
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			// A task cancelled after its request finished reports nothing to the delegate.
			if (isCancelled())
				return;

			if (delegate != null) {
				try {

					// A null response throws NullPointerException here, which the catch below
					// passes to taskError as text. A missing success flag reads as false.
					boolean success = response.optBoolean("success");
					if (success) {

						// isNull is true both for a missing key and for an explicit JSON null.
						if (response.isNull("result")) {
							// no objects in response, simply notify of success
							delegate.taskSuccess(null);
						} else {

							if (response.optJSONObject("result") != null) {

								JSONObject responseData_object = response
										.optJSONObject("result");
								delegate.taskSuccess(responseData_object);

							} else {
								// An array, string or number result is passed as the whole
								// response, so the caller reads the value from it.
								delegate.taskSuccess(response);
							}

						}

					} else {

						// On failure, an object result yields its "error" string, an array result
						// still goes to taskSuccess, and anything else is sent as text.
						if (response.optJSONObject("result") != null) {
							String feedback = response.optJSONObject("result")
									.optString("error");
							delegate.taskError(feedback);
						} else {
							if (response.optJSONArray("result") != null) {
								delegate.taskSuccess(response);
							} else {
								String feedback = response.optString("result");
								delegate.taskError(feedback);
							}
						}
					}

				} catch (Exception ex) {
					delegate.taskError(ex.toString());
				}
			}
		}

	}

	/**
	 * Private asynctask to run the request in the background
	 */
	private class APIRequest extends AsyncTask<String, Object, JSONObject> {

		/**
		 * Call back
		 */
		public AsyncResponse delegate = null;

		/**
		 * Public constructor
		 */
		public APIRequest(AsyncResponse asyncResponse) {
			delegate = asyncResponse;
		}

		/**
		 * This method runs in the background
		 */
		@Override
		protected JSONObject doInBackground(String... urls) {
			return JSONUtils.GetJSON(urls[0]);
		}

		@Override
		protected void onPostExecute(JSONObject response) {

			// A task cancelled after its request finished reports nothing to the delegate.
			if (isCancelled())
				return;

			if (delegate != null) {
				try {
					
					// A null response throws NullPointerException here and reaches taskError
					// through the catch below.
					boolean success = response.optBoolean("success");
					
					if (success) {

						if (response.isNull(MyApplication.KEY_RESPONSE_DATA)) {
							// no objects in response, simply notify of success
							delegate.taskSuccess(null);
						} else {

							if (response.optJSONObject(MyApplication.KEY_RESPONSE_DATA) != null) {

								JSONObject responseData_object = response
										.optJSONObject(MyApplication.KEY_RESPONSE_DATA);
								delegate.taskSuccess(responseData_object);

							} else {
								// Arrays, strings and numbers arrive as the whole response.
								delegate.taskSuccess(response);
							}

						}

					} else {

						// On failure, an object under responseData still goes to taskSuccess, so
						// callers must inspect it for error content themselves.
						if (response.optJSONObject(MyApplication.KEY_RESPONSE_DATA) != null) {
							JSONObject errorObject = response.optJSONObject(MyApplication.KEY_RESPONSE_DATA);
							delegate.taskSuccess(errorObject);
						} else {
							if (response.optJSONArray(MyApplication.KEY_RESPONSE_DATA) != null) {
								delegate.taskSuccess(response);
							} else {
								// When responseData is missing or null, the message comes from
								// "error"; otherwise it comes from "feedback".
								String feedback = (response
										.isNull(MyApplication.KEY_RESPONSE_DATA) ? response
										.optString("error") : response.optString("feedback"));
								delegate.taskError(feedback);
							}
						}
					}

				} catch (Exception ex) {
					delegate.taskError(ex.toString());
				}
			}
		}

	}

	public void Log(String message) {
        // MyApplication.DEBUG is false, so nothing is logged, including the request URLs.
        if (MyApplication.DEBUG) {
        	Log.d(MyApplication.DEBUG_TAG, message);
        }
	}

	public void noListingsFound(String message) {
		// no_listings_found must already be bound to a view.
		no_listings_found.setVisibility(View.VISIBLE);
		no_listings_found.setText(message);
	}

	public void hideNoListingsFound() {
		no_listings_found.setVisibility(View.GONE);
	}

	public void popAlert(Context context, String title, String message) {
		final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		final android.support.v7.app.AlertDialog alert = builder.create();
		alert.show();
		// Set after show(), this overrides the builder's setCancelable(false), so the back key can
		// dismiss the alert as well as the Ok button.
		alert.setCancelable(true);
	}

	// Internet Checker
	ConnectionDetector cd;

	Boolean isInternetPresent = false;

	EditText search;

	TextView caption;

	/**
	 * Creates a new ConnectionDetector on each call and keeps the last result in the
	 * isInternetPresent field.
	 */
	public boolean isInternetPresent(Context context) {

		// get Internet status
		cd = new ConnectionDetector(context);
		isInternetPresent = cd.isConnectingToInternet();

		return isInternetPresent;

	}

	public void refreshComplete() {
		// swipeContainer must already be bound to a view.
		swipeContainer.setRefreshing(false);
	}

	public void popToast(Context context, String message) {
		Log(message);
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * This function will send an hit to google analytics
	 * 
	 * @param titleName
	 *            This is what we send to google analytics as the screen name
	 */
	public void sendHit(String titleName) {
		// tracker is created in MyApplication.onCreate, which runs before any fragment exists.
		MyApplication.tracker.setScreenName(titleName);
		MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Show feedback
	 * 
	 * @param drawable
	 * @param title
	 * @param message
	 */
	public void showFeedback(int drawable, String title, String message) {
		// Feedback and loader share the R.id.feedback container. Here the spinner is hidden and
		// the icon shown.
		rootView.findViewById(R.id.feedback).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.feedback_activity).setVisibility(View.GONE);
		rootView.findViewById(R.id.feedback_icon).setVisibility(View.VISIBLE);
		ImageView icon = (ImageView) rootView.findViewById(R.id.feedback_icon);
		icon.setImageResource(drawable);
		TextView tv_title = (TextView) rootView
				.findViewById(R.id.feedback_title);
		// The title's visibility is not set here, so a title hidden by showFeedbackNoTitle stays
		// hidden.
		tv_title.setText(title);
		TextView tv_message = (TextView) rootView
				.findViewById(R.id.feedback_message);
		tv_message.setText(message);
	}

	/**
	 * Show feedback without a title
	 * 
	 * @param drawable
	 * @param message
	 */
	public void showFeedbackNoTitle(int drawable, String message) {
		rootView.findViewById(R.id.feedback).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.feedback_activity).setVisibility(View.GONE);
		rootView.findViewById(R.id.feedback_icon).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.feedback_title).setVisibility(View.GONE);
		ImageView icon = (ImageView) rootView.findViewById(R.id.feedback_icon);
		icon.setImageResource(drawable);
		TextView tv_message = (TextView) rootView
				.findViewById(R.id.feedback_message);
		tv_message.setText(message);
	}

	/**
	 * Hide all feedback elements
	 */
	public void hideFeedback() {
		rootView.findViewById(R.id.feedback).setVisibility(View.GONE);
	}

	/**
	 * Show loader
	 */
	public void showLoader() {
		// Empty caption and detail clear any text that an earlier showFeedback left in the title
		// and message views.
		showLoader("", "");
	}

	/**
	 * Show loader
	 * 
	 * @param caption
	 * @param detail
	 */
	public void showLoader(String caption, String detail) {
		// The caption goes into the same title view that showFeedback uses, and the icon is hidden
		// while the spinner shows.
		rootView.findViewById(R.id.feedback).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.feedback_activity).setVisibility(
				View.VISIBLE);
		rootView.findViewById(R.id.feedback_icon).setVisibility(View.GONE);
		TextView tv_title = (TextView) rootView
				.findViewById(R.id.feedback_title);
		tv_title.setText(caption);
		TextView tv_message = (TextView) rootView
				.findViewById(R.id.feedback_message);
		tv_message.setText(detail);
	}

	/**
	 * Hide loader
	 */
	public void hideLoader() {
		// Hides the same container as hideFeedback, so either call also hides the other's content.
		rootView.findViewById(R.id.feedback).setVisibility(View.GONE);
	}

	/**
	 * Returns 1 for Wi-Fi, 2 for mobile data and 3 for neither. Wi-Fi is checked first, so it wins
	 * when both are up. getActivity() must be non-null, so call this only while attached.
	 */
	public int checkNetworkStatus() {
		final ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo wifi = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		final NetworkInfo mobile = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// A device may lack a network type entirely, such as a Wi-Fi-only tablet without mobile.
		if (wifi != null && wifi.isConnectedOrConnecting()) {
			return 1;
		} else if (mobile != null && mobile.isConnectedOrConnecting()) {
			return 2;
		} else {
			return 3;
		}
	}

}
