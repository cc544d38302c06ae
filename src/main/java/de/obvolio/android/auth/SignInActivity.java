/*
 * Runs Google sign-in for the app and turns it into a stored refresh credential and a per-user
 * database, then finishes with a RESULT_OK intent carrying a boolean EXTRA_SIGNEDIN. onStart
 * reuses a cached account or tries a silent sign-in, and the sign-in button starts the interactive
 * flow, whose result reaches onActivityResult. When SyncUtil holds no refresh token,
 * FetchRefreshTokenAsyncTask exchanges the account's server auth code for tokens off the main
 * thread, saves them and switches the database. The signed-in UI depends on both a Google account
 * and a non-empty stored refresh token. mResolvingError keeps connection-failure handling to one
 * resolution or error dialog at a time.
 */
package de.obvolio.android.auth;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.googleapis.util.Utils;

import de.obvolio.android.BasicActivity;
import de.obvolio.android.R;
import de.obvolio.android.util.SyncUtil;

import java.io.IOException;

import timber.log.Timber;

public class SignInActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    /**
     * Boolean extra in the result intent, written by finishSignedInState and by onBackPressed.
     */
    public static final String EXTRA_SIGNEDIN = "EXTRA_SIGNEDIN";
    /**
     * Request code that routes the interactive sign-in result to the RC_SIGN_IN branch of
     * onActivityResult, apart from BasicActivity.REQUEST_RESOLVE_ERROR.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Argument key under which showErrorDialog hands the error code to ErrorDialogFragment.
     */
    private static final String DIALOG_ERROR = "dialog_error";

    private GoogleApiClient mGoogleApiClient;
    private TextView mStatusTextView;
    private ProgressDialog mProgressDialog;

    /**
     * True while a resolution activity or an error dialog is pending; read and set in
     * onConnectionFailed.
     */
    private boolean mResolvingError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        mStatusTextView = findViewById(R.id.status);

        // All three buttons route to onClick; a button missing from the layout is skipped rather
        // than crashing.
        setOnClickListenerForButton(R.id.sign_in_button, this);
        setOnClickListenerForButton(R.id.logout_button, this);
        setOnClickListenerForButton(R.id.disconnect_button, this);

        // Configure sign-in to request the user's ID, email address, basic
        // profile and a server auth code for offline access.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(getString(R.string.server_client_id), true)
                .build();

        // enableAutoManage hands connection failures to this activity's onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        SignInButton signInButton = findViewById(R.id.sign_in_button);
        if (signInButton != null) {
            signInButton.setSize(SignInButton.SIZE_STANDARD);
        }
    }

    private void setOnClickListenerForButton(int buttonId, View.OnClickListener listener) {
        View viewById = findViewById(buttonId);
        if (viewById != null) {
            viewById.setOnClickListener(listener);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // With a cached account no silent sign-in is tried, but the signed-in buttons appear only
        // when a refresh token is already stored. For example, a cached account with an empty
        // token leaves the sign-in button visible so the user can run the token exchange.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            Timber.d("last signed in account: id: %s", account.getId());
            mStatusTextView.setText(getString(R.string.signed_in_fmt, account.getDisplayName()));
            updateUI(!SyncUtil.getRefreshToken().isEmpty());
        } else {
            // The client is connected before silentSignIn uses it.
            mGoogleApiClient.connect();
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            if (opr.isDone()) {
                // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
                // and the GoogleSignInResult will be available instantly.
                Timber.d("Got cached sign-in");
                GoogleSignInResult result = opr.get();
                handleSignInResult(result);
            } else {
                // If the user has not previously signed in on this device or the sign-in has expired,
                // this asynchronous branch will attempt to sign in the user silently.  Cross-device
                // single sign-on will occur in this branch.
                Timber.d("waiting for sign-in");
                showProgressDialog();
                // The result arrives later on the callback, so the progress dialog is hidden
                // before the result is handled.
                opr.setResultCallback(googleSignInResult -> {
                    Timber.d("sign-in done... hiding dialog");
                    hideProgressDialog();
                    handleSignInResult(googleSignInResult);
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BasicActivity.REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
            // Reconnects only when the resolution succeeded and the client is neither connecting
            // nor connected, so no second connect is started.
            if (resultCode == RESULT_OK && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        } else if (requestCode == RC_SIGN_IN) {
            Timber.d("onActivityResult: RC_SIGN_IN, result: %s", resultCode);
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    // The user id is saved before either branch, so SyncUtil.getUserId reports
                    // this account while the token exchange runs.
                    SyncUtil.saveUserId(account.getId());
                    // With no stored refresh token, the async exchange finishes the activity later
                    // from onPostExecute. With one, the token is reused and the activity finishes
                    // at once.
                    if (SyncUtil.getRefreshToken().isEmpty()) {
                        requestAccessAndRefreshToken(account);
                    } else {
                        // lets create (if necessary) and switch the database
                        SyncUtil.switchToDatabaseForUser(account.getId());
                        finishSignedInState(true);
                    }
                }
            } else {
                // A null or failed result leaves the activity open in the signed-out state so the
                // user can retry.
                updateUI(false);
            }
        }
    }

    /**
     * Used only by the silent sign-in path: it sets the status text and buttons but neither
     * exchanges tokens nor finishes the activity.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Timber.d("handleSignInResult: %s", CommonStatusCodes.getStatusCodeString(result.getStatus().getStatusCode()));
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                Timber.i("logged in successfully: %s", acct.getDisplayName());
                mStatusTextView.setText(getString(R.string.signed_in_fmt, acct.getDisplayName()));
            } else {
                Timber.e("google signin account expected - instead found NULL");
            }
        }
        // A successful result without a stored refresh token still shows the signed-out buttons
        // and resets the status text.
        updateUI(result.isSuccess() && !SyncUtil.getRefreshToken().isEmpty());
    }

    private void requestAccessAndRefreshToken(GoogleSignInAccount acct) {
        new FetchRefreshTokenAsyncTask(acct).execute();
    }

    @Override
    public void onBackPressed() {
        boolean isSignedIn = false;
        // The sign-in button is GONE only after updateUI(true), so its visibility stands in for
        // the signed-in state. If the layout lacks it, the result is RESULT_CANCELED with no
        // extra.
        View viewById = findViewById(R.id.sign_in_button);
        // if prompting for sign-in is not active then we are actually signed-in properly
        if (viewById != null) {
            isSignedIn = viewById.getVisibility() == View.GONE;
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SIGNEDIN, isSignedIn);
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    private void signIn() {
        // The chosen account comes back in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * With resetTokens true, a successful sign-out clears only the stored user id, not the tokens,
     * and finishes with false. With false, as called from the token task, it only signs out of
     * Google, since onPostExecute already finishes the activity. A failed status is just logged.
     */
    private void signOutAndUpdateUI(boolean resetTokens) {
        Timber.d("sign-out user %s", SyncUtil.getUserId());
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                status -> {
                    Timber.d("sign-out status: %s", status.getStatusMessage());
                    if (status.isSuccess()) {
                        Timber.d("successfully signed-out user %s", SyncUtil.getUserId());
                        if (resetTokens) {
                            updateUI(false);
                            SyncUtil.saveUserId("");

                            finishSignedInState(false);
                        }
                    }
                }
        );
    }

    /**
     * Only a successful revoke with resetTokens set clears the stored tokens through
     * SyncUtil.resetTokens and finishes with false. Otherwise the status is only logged.
     */
    private void revokeAccessAndUpdateUI(boolean resetTokens) {
        Timber.d("revoke access for user %s", SyncUtil.getUserId());
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                status -> {
                    Timber.d("revoke access status: %s", status.getStatusMessage());
                    if (resetTokens && status.isSuccess()) {
                        Timber.d("successfully revoked access for user %s", SyncUtil.getUserId());
                        updateUI(false);

                        SyncUtil.resetTokens();
                        finishSignedInState(false);
                    }
                }
        );
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Timber.d("onConnectionFailed result: %s", result);

        // mResolvingError allows only one resolution or error dialog at a time. Further failures
        // while it is set just show the signed-out state. It is cleared in
        // onErrorDialogDismissed and when the resolution result arrives in onActivityResult.
        if (!mResolvingError) {
            // A resolvable failure launches the platform resolution. Otherwise the error dialog is
            // shown and the flag is set so later failures only reset the UI until the dialog is
            // dismissed.
            if (result.hasResolution()) {
                try {
                    mResolvingError = true;
                    // Results for this request come back under REQUEST_RESOLVE_ERROR, not RC_SIGN_IN.
                    result.startResolutionForResult(this, BasicActivity.REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    Timber.e("onConnectionFailed try again to connect");
                    // There was an error with the resolution intent. Try again.
                    mGoogleApiClient.connect();
                }
            } else {
                // Show dialog using GoogleApiAvailability.getErrorDialog()
                showErrorDialog(result.getErrorCode());
                mResolvingError = true;
            }
        } else {
            // signed out of google
            updateUI(false);
        }
    }

    /* Creates a dialog for an error message */
    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // The code travels in the fragment arguments, which outlive fragment re-creation, unlike a
        // constructor field.
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /* Called from ErrorDialogFragment when the dialog is dismissed. */
    @SuppressWarnings("WeakerAccess")
    public void onErrorDialogDismissed() {
        // Clearing the flag lets the next connection failure start a resolution or dialog again.
        mResolvingError = false;
    }


    private void showProgressDialog() {
        // A single dialog is created lazily and reused on every later call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // hide keeps the instance for reuse; onStop dismisses it instead.
            mProgressDialog.hide();
        }
    }

    /**
     * Only the signed-out branch writes the status text; signed-in callers set the display-name
     * text themselves before calling.
     */
    private void updateUI(boolean signedIn) {
        if (signedIn) {
            setVisibility(R.id.sign_in_button, View.GONE);
            setVisibility(R.id.sign_out, View.VISIBLE);
            setVisibility(R.id.sign_out_and_disconnect, View.VISIBLE);
        } else {
            mStatusTextView.setText(R.string.signed_out);

            setVisibility(R.id.sign_in_button, View.VISIBLE);
            setVisibility(R.id.sign_out, View.GONE);
            setVisibility(R.id.sign_out_and_disconnect, View.GONE);
        }
    }

    private void setVisibility(@SuppressWarnings("SameParameterValue") int viewId, @SuppressWarnings("SameParameterValue") int visibility) {
        // Views missing from the layout are skipped.
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /* Creates a dialog for an error message */
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * The framework re-creates fragments through a public no-argument constructor, so one must
         * exist.
         */
        public ErrorDialogFragment() {
            super();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = 0;
            // Without arguments the code stays 0 and is passed on unchanged.
            if (getArguments() != null) {
                errorCode = getArguments().getInt(DIALOG_ERROR);
            }
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            // A resolution started from this dialog reports back under REQUEST_RESOLVE_ERROR,
            // which clears mResolvingError in onActivityResult.
            return instance.getErrorDialog(
                    this.getActivity(), errorCode, BasicActivity.REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // getActivity is null once the fragment is detached. The cast assumes the host is
            // SignInActivity.
            if (getActivity() != null) {
                ((SignInActivity) getActivity()).onErrorDialogDismissed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on views with other ids do nothing.
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
            case R.id.logout_button:
                signOutAndUpdateUI(true);
                break;
            case R.id.disconnect_button:
                revokeAccessAndUpdateUI(true);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // dismiss removes the dialog when the activity stops, and showProgressDialog can show the
        // same instance again later.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // onStart connects again only on the path without a cached account.
        mGoogleApiClient.disconnect();
    }

    /**
     * Runs the blocking token exchange off the main thread, then hands the outcome to
     * onPostExecute on the main thread. gsa supplies both the server auth code and the user id.
     */
    private class FetchRefreshTokenAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final GoogleSignInAccount gsa;

        FetchRefreshTokenAsyncTask(GoogleSignInAccount gsa) {
            this.gsa = gsa;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isSignedIn = false;

            try {
                // Without client secrets it returns false before any network call, and
                // onPostExecute then signs out.
                GoogleClientSecrets clientSecrets = SyncUtil.getClientSecrets(SignInActivity.this);
                if (clientSecrets == null) {
                    return false;
                }
                GoogleAuthorizationCodeTokenRequest request = new GoogleAuthorizationCodeTokenRequest(
                        AndroidHttp.newCompatibleTransport(),
                        Utils.getDefaultJsonFactory(),
                        clientSecrets.getDetails().getClientId(),
                        clientSecrets.getDetails().getClientSecret(),
                        gsa.getServerAuthCode(),
                        "");

                // Exchange the server auth code for access and refresh tokens
                GoogleTokenResponse googleTokenResponse = request.execute();

                // Success needs a non-empty user id, access token and refresh token. Any empty
                // value clears the stored tokens instead of saving partial ones.
                isSignedIn = !TextUtils.isEmpty(gsa.getId()) &&
                        !TextUtils.isEmpty(googleTokenResponse.getAccessToken()) &&
                        !TextUtils.isEmpty(googleTokenResponse.getRefreshToken());
                if (isSignedIn) {
                    // the expiration is an absolute point in time, the response only gives a duration
                    Long expiresInSeconds = googleTokenResponse.getExpiresInSeconds();
                    StoredCredential cred = new StoredCredential()
                            .setAccessToken(googleTokenResponse.getAccessToken())
                            .setRefreshToken(googleTokenResponse.getRefreshToken())
                            .setExpirationTimeMilliseconds(expiresInSeconds == null ? null
                                    : System.currentTimeMillis() + expiresInSeconds * 1000);
                    SyncUtil.saveCredential(gsa.getId(), cred);
                } else {
                    SyncUtil.resetTokens();
                }
            } catch (IOException e) {
                // When request.execute throws, isSignedIn is still false and the stored tokens are
                // left untouched.
                Timber.e("failed to get token response: %s", e.getMessage());
            }
            return isSignedIn;
        }

        @Override
        protected void onPostExecute(Boolean isSignedIn) {
            // On success the user database is switched before the activity finishes. On failure
            // Google is signed out with resetTokens false, so the sign-out callback does not
            // finish the activity a second time.
            if (isSignedIn) {
                switchUserDatabase(gsa.getId());
            } else {
                signOutAndUpdateUI(false);
            }
            // The activity finishes here in both cases, carrying the task's outcome.
            finishSignedInState(isSignedIn);

        }

        private void switchUserDatabase(String userId) {
            // lets create (if necessary) and switch the database
            SyncUtil.switchToDatabaseForUser(userId);
        }
    }

    /**
     * Always RESULT_OK, even on failure, so the caller must read EXTRA_SIGNEDIN for the outcome.
     */
    private void finishSignedInState(Boolean signedIn) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SIGNEDIN, signedIn);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
