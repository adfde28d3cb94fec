package com.rallelix.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The file name a download is saved under: the URL's last path segment without its query or
     * fragment, with every character other than letters, digits, '.', '-' and '_' made '_'.
     * For example, "http://host/img/my photo.png?size=2" gives "my_photo.png".
     */
    public static String cleanFileName(String url) {
        String name = url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
