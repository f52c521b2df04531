/*
 * Robolectric tests that open the main screen through Start.launch and drive it with clicks and
 * back presses. They check results through the intents the application recorded, the latest popup
 * or dialog, and the messages Pandora logs under its tag for each ad call. Rating is expected to
 * open the store app's market URI, and, after withoutStoreApp, the web link instead. The update
 * tests start a StoreServer reporting a version and wait for the app's background check before
 * looking for a dialog.
 */
package com.cynefen.shahreghese.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynefen.shahreghese.R;
import com.cynefen.shahreghese.Start;
import com.cynefen.shahreghese.Util.ExitDialog;
import com.cynefen.shahreghese.Util.ForceUpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import store.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PACKAGE = "com.cynefen.shahreghese";
    /**
     * The fallback address the tests expect when no store app can take the market intent;
     * withoutStoreApp also registers it as the only resolvable target.
     */
    private static final String WEB_LINK = "https://play.google.com/store/apps/details?id=" + PACKAGE;

    /**
     * Set only by the update tests; stopStore shuts it after each test so the next one can bind
     * loopback port 443 again.
     */
    private StoreServer store;

    @After
    public void stopStore() {
        if (store != null) store.stop();
    }

    private static Intent started() {
        // Each call removes one recorded intent, so every started activity is read once and a test
        // that starts several reads them one after another.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpensStore(Intent intent) {
        assertEquals("market://details?id=" + PACKAGE, intent.getDataString());
        // The intent is expected to be aimed at the store app by package, not left to a chooser.
        assertEquals("com.android.vending", intent.getPackage());
    }

    /** Models a device with a browser and no store app: only the web link resolves. */
    private static void withoutStoreApp() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_LINK)), browser);
        // With checkActivities on, startActivity throws for any intent nothing resolves, so the
        // market intent now fails and the tests expect the app to fall back to WEB_LINK.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private static List<String> ads() {
        List<String> shown = new ArrayList<>();
        // Pandora logs the called method's name as the message, so this list is the order in which
        // ads were requested.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Pandora")) shown.add(item.msg);
        return shown;
    }

    /** Waits for the update check's background work, then runs its onPostExecute. */
    private static void finishUpdateCheck() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submit order, so this countdown runs
        // only after background work queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The 20-second limit turns a hung check into a failure rather than a stuck test.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // Idling the main looper runs the onPostExecute that was posted, which is where any update
        // dialog appears.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherStartsMainScreen() throws Exception {
        Activity activity = Start.launch();
        assertTrue(activity instanceof MainActivity);
        assertTrue(activity.getApplication() instanceof BaseActivity);
        assertEquals("The story", ((TextView) activity.findViewById(R.id.main_act_title)).getText().toString());
        // isShown needs the view and all its ancestors to be visible, so each control must really
        // be on screen, not just present in the layout.
        for (int id : new int[] {R.id.main_act_title2, R.id.start_story, R.id.popup_menu_layout, R.id.main_act_ad_btn}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void startButtonOpensStory() throws Exception {
        Start.launch().findViewById(R.id.start_story).performClick();
        assertEquals(PageSlideActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void menuRatesAndOpensPrivacy() throws Exception {
        Activity activity = Start.launch();
        activity.findViewById(R.id.popup_menu_layout).performClick();
        // Kept for the whole test: later clicks use this same window's content view after the menu
        // is reopened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.popup_menu_rate).performClick();
        assertOpensStore(started());
        assertFalse(popup.isShowing());

        activity.findViewById(R.id.popup_menu_layout).performClick();
        popup.getContentView().findViewById(R.id.popup_menu_privacy).performClick();
        assertEquals(activity.getString(R.string.privacy_link), started().getDataString());
        assertFalse(popup.isShowing());

        // From here the market intent no longer resolves, so rating is expected to open the web
        // link.
        withoutStoreApp();
        activity.findViewById(R.id.popup_menu_layout).performClick();
        popup.getContentView().findViewById(R.id.popup_menu_rate).performClick();
        assertEquals(WEB_LINK, started().getDataString());
    }

    @Test
    public void adButtonAlternatesEndSplashAndAppList() throws Exception {
        Activity activity = Start.launch();
        activity.findViewById(R.id.main_act_ad_btn).performClick();
        activity.findViewById(R.id.main_act_ad_btn).performClick();
        // Two clicks are expected to alternate: end splash first, then the app list.
        assertEquals(Arrays.asList("displayEndSplash", "displayAppList"), ads());
    }

    @Test
    public void backShowsExitDialogThatRatesAndExits() throws Exception {
        Activity activity = Start.launch();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        dialog.findViewById(R.id.yes_but).performClick();
        assertOpensStore(started());
        withoutStoreApp();
        dialog.findViewById(R.id.yes_but).performClick();
        assertEquals(WEB_LINK, started().getDataString());
        // Rating from the exit dialog must leave the activity running.
        assertFalse(activity.isFinishing());

        dialog.findViewById(R.id.no_but).performClick();
        // Only the "no" choice is expected to log an ad; the two rate clicks before it added none.
        assertEquals(Arrays.asList("displayEndSplash"), ads());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondBackWithinFiveSecondsExits() throws Exception {
        Activity activity = Start.launch();
        activity.onBackPressed();
        // Both presses happen back to back, well inside the window in which a second press exits.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newerStoreVersionShowsUpdateDialog() throws Exception {
        // StoreServer answers details requests for PACKAGE with this version; the test expects 1.1
        // to raise a ForceUpdateDialog.
        store = new StoreServer(PACKAGE, "1.1");
        Start.launch();
        finishUpdateCheck();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceUpdateDialog && dialog.isShowing());
        dialog.findViewById(R.id.yes_up).performClick();
        assertOpensStore(started());
        withoutStoreApp();
        dialog.findViewById(R.id.yes_up).performClick();
        assertEquals(WEB_LINK, started().getDataString());
        // Declining only closes the dialog.
        dialog.findViewById(R.id.no_up).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameStoreVersionShowsNothing() throws Exception {
        store = new StoreServer(PACKAGE, "1.0");
        Start.launch();
        finishUpdateCheck();
        // A null latest dialog means no dialog of any kind was created in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
