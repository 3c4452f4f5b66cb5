// Stand-in for Google Play services' GooglePlayServicesUtil (not served here): the stand-in
// services are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services: " + errorCode).create();
    }

    /** For a service, which has no window for the dialog: the stand-in's services need no fixing. */
    public static void showErrorNotification(int errorCode, Context context) {
    }
}
