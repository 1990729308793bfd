/*
 * Stand-in for the Matomo Android SDK (org.matomo.sdk:tracker, class org.matomo.sdk.Matomo), which
 * no registry reachable from this build serves. Own code, only the members the app calls.
 */
package org.matomo.sdk;

import android.content.Context;

/**
 * One instance per process, holding the application context the trackers are built for.
 */
public class Matomo {

    private static Matomo instance;

    private final Context context;

    private Matomo(Context context) {
        this.context = context;
    }

    public static synchronized Matomo getInstance(Context context) {
        if (instance == null) {
            instance = new Matomo(context.getApplicationContext());
        }
        return instance;
    }
}
