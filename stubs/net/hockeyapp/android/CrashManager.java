/*
 * Stand-in for HockeyApp's CrashManager (the served SDK rejects the code's placeholder app id and
 * its server is retired): register accepts the call so that screens resume; no report is sent.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    public static void register(Context context, String appIdentifier) {
    }
}
