/*
 * Drives Google sign-in, sign-out and access revocation, and keeps TokenManager.idToken in step
 * with the outcome. onCreate asks for an ID token for the server client ID plus the email. It
 * wires the three buttons and shows any cached account. Sign-in runs through
 * startActivityForResult and onActivityResult matched by RC_SIGN_IN. handleSignInResult stores the
 * token, and every path ends in updateUi, which switches the views between signed-out and
 * signed-in layouts.
 */
package de.obvolio.android.bettersync

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import de.obvolio.android.R
import de.obvolio.android.databinding.ActivityAuthBinding
import timber.log.Timber

class AuthActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAuthBinding
    private lateinit var googleSignInClient: GoogleSignInClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // requestIdToken makes account.idToken available for the backend; requestEmail fills
        // account.email shown in updateUi.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.server_client_id))
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, gso)

        binding.btnGoogleSignIn.setOnClickListener { launchSignIn() }
        binding.btnSignOut.setOnClickListener { signOut() }
        binding.btnDisconnect.setOnClickListener { disconnect() }

        // Only the UI reflects this cached account; TokenManager.idToken is not set from it.
        val account = GoogleSignIn.getLastSignedInAccount(this)
        updateUi(account)
    }

    private fun launchSignIn() {
        val signInIntent = googleSignInClient.signInIntent
        @Suppress("DEPRECATION")
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun signOut() {
        // The completion listener runs on success or failure, so the token is cleared and the UI
        // reset either way.
        googleSignInClient.signOut().addOnCompleteListener {
            TokenManager.idToken = null
            updateUi(null)
        }
    }

    private fun disconnect() {
        // revokeAccess also drops the app's granted access, then clears local state the same way
        // as signOut.
        googleSignInClient.revokeAccess().addOnCompleteListener {
            TokenManager.idToken = null
            updateUi(null)
        }
    }

    @Deprecated("onActivityResult is okay here for brevity")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are left to super.
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // Throws ApiException when sign-in failed or was cancelled, handled below.
            val account = completedTask.getResult(ApiException::class.java)
            // If no ID token came back, TokenManager.isSignedIn reports false even though the UI
            // shows the account.
            TokenManager.idToken = account?.idToken
            updateUi(account)
        } catch (e: ApiException) {
            // Logs only the status code, not the account.
            Timber.tag(TAG).e("signInResult:failed code=%s", e.statusCode)
            updateUi(null)
        }
    }

    /**
     * A null account shows the sign-in button alone; otherwise email, name, photo, sign-out and
     * disconnect are shown.
     */
    private fun updateUi(account: GoogleSignInAccount?) {
        with(binding) {
            if (account == null) {
                email.visibility = View.GONE
                status.text = getString(R.string.signed_out)
                btnGoogleSignIn.visibility = View.VISIBLE
                btnSignOut.visibility = View.GONE
                btnDisconnect.visibility = View.GONE
                imagePhoto.visibility = View.GONE
            } else {
                email.text = account.email
                email.visibility = View.VISIBLE
                status.text = getString(R.string.signed_in_fmt, account.displayName)
                btnGoogleSignIn.visibility = View.GONE
                btnSignOut.visibility = View.VISIBLE
                btnSignOut.isEnabled = true
                btnDisconnect.visibility = View.VISIBLE
                btnDisconnect.isEnabled = true
                imagePhoto.visibility = View.VISIBLE
                // Loads the profile photo cropped to a circle; if loading fails the
                // ic_tab_producer_unselected drawable is shown instead.
                Glide.with(binding.imagePhoto.context)
                    .load(account.photoUrl)
                    .circleCrop()
                    .error(R.drawable.ic_tab_producer_unselected)
                    .into(binding.imagePhoto)
            }
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to pick out the sign-in result.
         */
        private const val RC_SIGN_IN = 101
        private const val TAG = "AuthActivity"
    }
}
