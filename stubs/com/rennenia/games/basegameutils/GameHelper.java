/*
 * Stand-in for the Play Games sign-in helper: no sign-in service can be reached here, so every
 * sign-in attempt fails with SERVICE_MISSING and tells the listener.
 */
package com.rennenia.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

    /** Play services' result code for "not installed". */
    public static final int SERVICE_MISSING = 1;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /** Why sign-in failed: the Play services error code. */
    public static class SignInFailureReason {
        private final int serviceErrorCode;

        public SignInFailureReason(int serviceErrorCode) {
            this.serviceErrorCode = serviceErrorCode;
        }

        @Override
        public String toString() {
            return "SignInFailureReason(serviceErrorCode:" + serviceErrorCode + ")";
        }
    }

    private final Activity activity;
    private final GoogleApiClient apiClient = new GoogleApiClient();
    private GameHelperListener listener;
    private SignInFailureReason signInError;
    private boolean debug;

    /**
     * clientsToUse is ignored; no client is built.
     */
    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void enableDebugLog(boolean enabled) {
        debug = enabled;
    }

    /**
     * Runs even if setup() was skipped; the real helper throws then.
     */
    private void signIn() {
        signInError = new SignInFailureReason(SERVICE_MISSING);
        if (debug) Log.d("GameHelper", "Sign-in failed: " + signInError);
        if (listener != null) listener.onSignInFailed();
    }

    public void onStart(Activity activity) {
        signIn();
    }

    public void beginUserInitiatedSignIn() {
        signIn();
    }

    public void reconnectClient() {
        signIn();
    }

    public void onStop() {
    }

    public void signOut() {
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public boolean isSignedIn() {
        return false;
    }

    public boolean hasSignInError() {
        return signInError != null;
    }

    public SignInFailureReason getSignInError() {
        return signInError;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /** No invitation can arrive without sign-in. */
    public String getInvitationId() {
        return null;
    }

    public Dialog makeSimpleDialog(String text) {
        return new AlertDialog.Builder(activity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }

    public Dialog makeSimpleDialog(String title, String text) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }
}
