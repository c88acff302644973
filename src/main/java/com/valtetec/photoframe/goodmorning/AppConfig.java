/*
 * Holds static values read and written across screens, and reads display and network state from a
 * Context.
 */
package com.valtetec.photoframe.goodmorning;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State shared between the screens and the screen measures they size the canvas and grid by.
 */
public class AppConfig {
    /** The image that the share screens show and share. */
    public static String imagePath = "";
    public static boolean inShareScreen = false;

    public static int getScreenWidth(Context context) {
        // Raw pixels, not dp: a 360 dp screen at xhdpi gives 720.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The side of the square canvas: the screen width. */
    public static int getScreenSize(Context context) {
        // Returns the same value as getScreenWidth, so the canvas is exactly as wide as the
        // screen, e.g. 360 px on a 360 px wide screen.
        return getScreenWidth(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
