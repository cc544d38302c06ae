/*
 * Runs MainActivity and AuthActivity under Robolectric against a local SyncServer that is started
 * once for the class and stopped after its last test. Before each test the stored sign-in and the
 * TokenManager id token are cleared. Each test then either saves a Google account itself and
 * answers the sign-in activity results, or signs in and triggers sync from the options menu. The
 * sync helper polls the SyncViewModel until a new report arrives and syncing has stopped. The
 * tests read the report's first value after sending (-1 when the server is down) and its second
 * after receiving.
 */
package de.obvolio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.obvolio.android.bettersync.AuthActivity;
import de.obvolio.android.bettersync.SyncViewModel;
import de.obvolio.android.bettersync.TokenManager;
import de.obvolio.android.db.DBAdapter;
import de.obvolio.android.fragment.CellarFragment;
import de.obvolio.android.model.CellarStorage;
import de.obvolio.android.storage.StorageService;
import de.obvolio.android.util.CellarUtil;
import de.obvolio.android.util.SyncUtil;
import kotlin.Pair;
import stub.SyncServer;

/** Jobs 44 and 45: sign-in, sign-out and sync against the sync-backend stand-in (port from the pom). */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    private static SyncServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The restart in the failure test reuses this same port.
        server = new SyncServer(18089);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signedOut() {
        // Runs on the application context before each test, together with the token reset below,
        // so no test starts signed in.
        zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
        TokenManager.INSTANCE.setIdToken(null);
    }

    /**
     * Asks for an id token for the server_client_id resource and for the email; signIn stores the
     * account under options built this way.
     */
    private static GoogleSignInOptions options(Context context) {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.server_client_id))
                .requestEmail()
                .build();
    }

    /** Plays the sign-in UI: the account it saves (Play services' store), which silentSignIn then finds. */
    private static GoogleSignInAccount signIn(Context context, String token) {
        // The expiry is in epoch seconds, an hour after now. A null scope array becomes an empty
        // scope set.
        GoogleSignInOptions options = options(context);
        GoogleSignInAccount account = GoogleSignInAccount.zaa("user-1", token, "user@example.org", "Wine Lover",
                "Wine", "Lover", null, System.currentTimeMillis() / 1000 + 3600, "obfuscated",
                new HashSet<>(options.getScopeArray() == null ? List.of() : List.of(options.getScopeArray())));
        // Stores the account before the caller delivers any result, so it is already saved when
        // the app looks for it.
        zbn.zbc(context).zbe(options, account);
        return account;
    }

    /**
     * Polls up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s in all.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle runs callbacks posted in the final round before the check; a still false
        // condition fails with "timed out".
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void signInMarksUserSignedInAndSignOutClearsIt() throws Exception {
        MainActivity main = TestApp.startMain().get();
        ShadowActivity shadowMain = shadowOf(main);
        // The menu item starts AuthActivity for result. Its intent is kept so that main can
        // receive the result later.
        shadowMain.clickMenuItem(R.id.signin);
        Intent authIntent = shadowMain.getNextStartedActivityForResult().intent;
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup().get();

        // the visible button inside Google's sign-in button takes the tap
        ((ViewGroup) auth.findViewById(R.id.btn_google_sign_in)).getChildAt(0).performClick();
        // The tap starts Google's sign-in activity for result. The test answers it itself below,
        // with the saved account as the extra.
        Intent signInIntent = shadowOf(auth).getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = signIn(auth, "token-1");
        shadowOf(auth).receiveResult(signInIntent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // The id token reaches TokenManager as soon as the result arrives, before main hears
        // anything.
        assertEquals("token-1", TokenManager.INSTANCE.getIdToken());
        // the address shows at once, though the screen was opened signed out
        assertEquals(View.VISIBLE, auth.findViewById(R.id.email).getVisibility());

        // Only after this result does main's shared view model report logged in.
        shadowMain.receiveResult(authIntent, Activity.RESULT_OK, null);
        assertEquals(Boolean.TRUE, main.getSharedViewModel().getLoggedIn().getValue());
        Menu menu = shadowMain.getOptionsMenu();
        // Visibility and titles are computed when the menu is prepared, so that step is called
        // directly.
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.sync).isVisible());
        assertTrue(menu.findItem(R.id.syncall).isVisible());
        assertEquals(main.getString(R.string.menu_signout), menu.findItem(R.id.signin).getTitle().toString());

        // Sign-out finishes asynchronously, so the token is polled rather than checked at once.
        auth.findViewById(R.id.btn_sign_out).performClick();
        await(() -> TokenManager.INSTANCE.getIdToken() == null);
        assertEquals(View.VISIBLE, auth.findViewById(R.id.btn_google_sign_in).getVisibility());

        // Signs in again through the same intent so that disconnect is tested from a signed-in
        // state too.
        shadowOf(auth).receiveResult(signInIntent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertEquals("token-1", TokenManager.INSTANCE.getIdToken());
        auth.findViewById(R.id.btn_disconnect).performClick();
        await(() -> TokenManager.INSTANCE.getIdToken() == null);
    }

    /** Opens the storage tab and picks sync or sync all from the menu; waits for the report. */
    private static Pair<Integer, Integer> sync(MainActivity main, int itemId) throws InterruptedException {
        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // Lets the tab switch create the storage fragment before the menu item is used.
        ShadowLooper.idleMainLooper();
        SyncViewModel model = new ViewModelProvider(main).get(SyncViewModel.class);
        // Compared by reference below, so any newly posted report counts, even one with equal
        // values.
        Pair<Integer, Integer> before = model.getReport().getValue();
        shadowOf(main).clickMenuItem(itemId);
        await(() -> model.getReport().getValue() != before && !model.getSyncing().getValue());
        return model.getReport().getValue();
    }

    private static CellarStorage createStorageWithLabel(Context context, String name) throws Exception {
        CellarStorage storage = new CellarStorage(name, "France", 2015);
        storage.setCellar(CellarUtil.getDefaultCellar(context));
        storage.setInitialStorageCount(6);
        storage.setCurrentStorageCount(6);
        storage.setLabel(name + ".jpg");
        // The last byte is the name's length, so "Chablis" gives {1, 2, 3, 7}, which the second
        // install checks for.
        Files.write(new File(context.getFilesDir(), name + ".jpg").toPath(), new byte[]{1, 2, 3, (byte) name.length()});
        // Opens and closes under the tag "test" around the single insert.
        DBAdapter db = DBAdapter.getInstance().open("test");
        db.insertStorage(storage);
        db.close("test");
        return storage;
    }

    @Test
    public void syncAllReachesAnotherInstallOfTheSameAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = TestApp.startMain().get();
        signIn(main, "account-a");
        CellarStorage storage = createStorageWithLabel(main, "Chablis");

        // One storage exists, so a full sync reports 1 as its first value.
        Pair<Integer, Integer> report = sync(main, R.id.syncall);
        assertEquals(1, (int) report.getFirst());
        assertTrue(SyncUtil.getLastSync() > 0);
        // The label upload shows as a file in the cache dir. The file is deleted below so the
        // second install starts without it.
        await(() -> new File(app.getCacheDir(), "Chablis.jpg").exists()); // label uploaded

        // another install: no data, the same account
        DBAdapter.initializeInstance(app);
        // Deleting the database after re-initialising the adapter, together with removing the
        // label files and LAST_SYNC, makes the next start look like a new install.
        app.deleteDatabase(DBAdapter.DATABASE_NAME);
        new File(app.getFilesDir(), "Chablis.jpg").delete();
        new File(app.getCacheDir(), "Chablis.jpg").delete();
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(Constants.LAST_SYNC).commit();
        MainActivity other = TestApp.startMain().get();
        // Same token "account-a" as the first install, so the server returns that account's data.
        signIn(other, "account-a");

        report = sync(other, R.id.sync);
        // The plain sync on the empty install reports the one storage as its second value.
        assertEquals(1, (int) report.getSecond());
        // Matches by uuid, because the local id may differ on the new install.
        CellarStorage synced = new StorageService(app).getAllStorages().stream()
                .filter(s -> s.getUuid().equals(storage.getUuid())).findFirst().orElse(null);
        assertNotNull(synced);
        assertEquals("Chablis", synced.getName());
        await(() -> new File(app.getFilesDir(), "Chablis.jpg").exists());
        assertArrayEquals(new byte[]{1, 2, 3, 7}, Files.readAllBytes(new File(app.getFilesDir(), "Chablis.jpg").toPath()));
    }

    @Test
    public void incrementalSyncSendsOnlyChangesAndAFailedSyncIsReported() throws Exception {
        MainActivity main = TestApp.startMain().get();
        signIn(main, "account-b");
        createStorageWithLabel(main, "Rioja");
        // The full sync sends the one new storage.
        assertEquals(1, (int) sync(main, R.id.syncall).getFirst());
        // nothing changed since: the incremental sync sends nothing
        assertEquals(0, (int) sync(main, R.id.sync).getFirst());

        // With the server down, the full sync must report -1.
        server.stop();
        try {
            Pair<Integer, Integer> report = sync(main, R.id.syncall);
            assertEquals(-1, (int) report.getFirst());
        } finally {
            // Restarted in finally so that later tests and the @AfterClass stop find a running
            // server.
            server = new SyncServer(18089);
            server.start();
        }
    }

    @Test
    public void syncNeedsSignInAndSyncEnabled() {
        MainActivity main = TestApp.startMain().get();
        Menu menu = shadowOf(main).getOptionsMenu();
        main.onPrepareOptionsMenu(menu);
        // Signed out, so the sync item is hidden and the sign-in item keeps its sign-in title.
        assertFalse(menu.findItem(R.id.sync).isVisible());
        assertEquals(main.getString(R.string.menu_signin), menu.findItem(R.id.signin).getTitle().toString());

        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        // The lookup passes through two levels of child fragment managers. It then finds the tab
        // by "f" plus its item id, which ViewPager2's FragmentStateAdapter uses as the fragment
        // tag; here the id is the hash code of PREF_SHOW_TAB_ALL.
        CellarFragment storages = (CellarFragment) main.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("f" + Constants.PREF_SHOW_TAB_ALL.hashCode());
        storages.onRefresh(); // the swipe
        // A swipe while signed out only shows a toast.
        assertEquals(main.getString(R.string.message_login_required), ShadowToast.getTextOfLatestToast());

        // Still signed out, yet the toast now reports sync disabled, so that check is made before
        // the sign-in check.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("de.obvolio.android.synchronize", false).commit();
        storages.onRefresh();
        assertEquals(main.getString(R.string.message_sync_disabled), ShadowToast.getTextOfLatestToast());
    }
}
