package de.obvolio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.util.Utils;

import de.obvolio.android.CellarApplication;
import de.obvolio.android.Constants;
import de.obvolio.android.db.DBAdapter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import timber.log.Timber;

/**
 * Sync state kept in the default preferences of the application: time of the last sync, the
 * signed-in user and the OAuth tokens.
 */
public class SyncUtil {

    private static final String PREF_USER_ID = "de.obvolio.android.user_id";
    private static final String PREF_ACCESS_TOKEN = "de.obvolio.android.access_token";
    private static final String PREF_REFRESH_TOKEN = "de.obvolio.android.refresh_token";
    private static final String PREF_TOKEN_EXPIRATION = "de.obvolio.android.token_expiration";
    /**
     * Asset holding the OAuth client secrets of the app.
     */
    private static final String CLIENT_SECRETS_ASSET = "client_secrets.json";

    private SyncUtil() {
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(CellarApplication.getInstance());
    }

    /**
     * Time of the last sync in milliseconds; 0 syncs everything, Constants.SYNC_NEVER_DONE (the
     * default) means no sync happened yet.
     */
    public static long getLastSync() {
        return getPreferences().getLong(Constants.LAST_SYNC, Constants.SYNC_NEVER_DONE);
    }

    public static void saveLastSync(long lastSync) {
        getPreferences().edit().putLong(Constants.LAST_SYNC, lastSync).apply();
    }

    /**
     * The stored refresh token, "" when there is none.
     */
    public static String getRefreshToken() {
        return getPreferences().getString(PREF_REFRESH_TOKEN, "");
    }

    /**
     * The id of the signed-in user, "" when there is none.
     */
    public static String getUserId() {
        return getPreferences().getString(PREF_USER_ID, "");
    }

    public static void saveUserId(String userId) {
        getPreferences().edit().putString(PREF_USER_ID, userId).apply();
    }

    /**
     * Removes the stored tokens; the user id stays.
     */
    public static void resetTokens() {
        getPreferences().edit().remove(PREF_ACCESS_TOKEN).remove(PREF_REFRESH_TOKEN)
                .remove(PREF_TOKEN_EXPIRATION).apply();
    }

    /**
     * Stores the user id with the tokens of the credential.
     */
    public static void saveCredential(String userId, StoredCredential credential) {
        Long expiration = credential.getExpirationTimeMilliseconds();
        getPreferences().edit()
                .putString(PREF_USER_ID, userId)
                .putString(PREF_ACCESS_TOKEN, credential.getAccessToken())
                .putString(PREF_REFRESH_TOKEN, credential.getRefreshToken())
                .putLong(PREF_TOKEN_EXPIRATION, expiration == null ? 0 : expiration)
                .apply();
    }

    /**
     * Reads the client secrets from the asset client_secrets.json.
     *
     * @return the secrets, null when the asset is missing or unreadable
     */
    public static GoogleClientSecrets getClientSecrets(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(CLIENT_SECRETS_ASSET))) {
            return GoogleClientSecrets.load(Utils.getDefaultJsonFactory(), reader);
        } catch (IOException e) {
            Timber.e("cannot read client secrets: %s", e.getMessage());
            return null;
        }
    }

    /**
     * Binds the database to the given user: its metadata then names the user as owner.
     */
    public static void switchToDatabaseForUser(String userId) {
        DBAdapter dba = DBAdapter.getInstance();
        dba.open("SyncUtil switchToDatabaseForUser");
        String previous = dba.getDatabaseOwnerId();
        if (!userId.equals(previous)) {
            Timber.i("database owner changes from %s to %s", previous, userId);
            dba.setDatabaseOwnerId(userId);
        }
        dba.close("SyncUtil switchToDatabaseForUser");
    }
}
