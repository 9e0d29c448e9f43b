/*
 * Bundles the helpers a screen uses through one instance bound to a Context: string values in a
 * private SharedPreferences file, hiding the soft keyboard, a connectivity check, email format
 * checks, an error dialog and one progress dialog. The progress dialog is kept in a field, so
 * ShowProgress and HideProgress must be called on the same instance to pair up.
 */
package com.braratro.chatapplication.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import okhttp3.OkHttpClient;

public class Utility {

    Context mContext;
    /**
     * Created on the first ShowProgress and then reused, so repeated calls never stack a second
     * dialog.
     */
    ProgressDialog mProgressDialog;

    public Utility(Context mContext) {
        this.mContext = mContext;
    }

    public OkHttpClient getClient() {
        // Builds a new client on each call, so callers share no connection pool or settings
        // through this method.
        return new OkHttpClient();
    }

    // Same file MyFirebaseMessagingService reads.
    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getAppPrefString(String key) {
        // A missing key reads as the empty string, which is how a cleared token or email looks to
        // callers.
        return getPrefs().getString(key, "");
    }

    public void writeSharedPreferencesString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        getPrefs().edit().putString(key, value).apply();
    }

    public void clearAllPrefData() {
        // Removes every key in the file, including any stored token and email, not just one entry.
        getPrefs().edit().clear().apply();
    }

    public void hideKeyboard() {
        // Only an Activity has a focused view to take a window token from; with any other context
        // nothing happens.
        if (mContext instanceof Activity) {
            View mView = ((Activity) mContext).getCurrentFocus();
            if (mView != null) {
                InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(), 0);
            }
        }
    }

    public boolean haveInternet() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which gives false rather than an exception.
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    public boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public void errorDialog(String message) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public void ShowProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("Please wait...");
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void HideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
