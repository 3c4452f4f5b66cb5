// Stand-in for Google Play services' sign-in API (not served here); sign-in is not rebuilt.
// getSignInIntent gives an Intent (ACTION_SIGN_IN) for the app to start for a result; whatever
// answers it returns an Intent whose extras EXTRA_ID, EXTRA_DISPLAY_NAME, EXTRA_EMAIL and
// EXTRA_PHOTO_URL describe the account (no EXTRA_ID: sign-in failed or was cancelled). The
// account read from it stays signed in on this install, and silentSignIn then gives it back.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    private static final String PREFS = "gms_signin";
    /** The application that last asked for a sign-in, where the account read back is kept. */
    private static Context app;

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        app = client.getContext().getApplicationContext();
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) return new GoogleSignInResult(null);
        String foto = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount cuenta = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_EMAIL), foto == null ? null : Uri.parse(foto));
        if (app != null) {
            prefs(app).edit().putString(EXTRA_ID, cuenta.getId()).putString(EXTRA_DISPLAY_NAME, cuenta.getDisplayName())
                    .putString(EXTRA_EMAIL, cuenta.getEmail()).putString(EXTRA_PHOTO_URL, foto).apply();
        }
        return new GoogleSignInResult(cuenta);
    }

    /** Done only when an account is signed in on this install. */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        SharedPreferences p = prefs(client.getContext());
        if (p.getString(EXTRA_ID, null) == null) return new OptionalPendingResult<>(null);
        String foto = p.getString(EXTRA_PHOTO_URL, null);
        return new OptionalPendingResult<>(new GoogleSignInResult(new GoogleSignInAccount(p.getString(EXTRA_ID, null),
                p.getString(EXTRA_DISPLAY_NAME, null), p.getString(EXTRA_EMAIL, null), foto == null ? null : Uri.parse(foto))));
    }
}
