/*
 * Checks the version check at both entry points. The intro asks the portal after a delay and then
 * starts main, shows a maintenance notice, or offers an update. Main gains focus, checks silently,
 * and only speaks up when a newer version exists. Each test starts a PortalStub with the version
 * and maintenance state it needs, and stopPortal releases it. The last two tests call
 * HttpRequest.parseValue and NetworkErrorHandler.handleError directly.
 */
package com.branerex.popcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branerex.popcon.intro.IntroActivity;
import com.branerex.popcon.main.MainActivity;
import com.branerex.popcon.net.HttpRequest;
import com.branerex.popcon.support.NetworkErrorHandler;
import com.branerex.popcon.ui.CommonDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private PortalStub portal;

    @After
    public void stopPortal() {
        // portal stays null in tests that never start a stub, such as the parse and error-kind
        // tests.
        if (portal != null) {
            portal.stop();
        }
    }

    /** Starts the intro and waits past its 500 ms delay until the version check has answered. */
    private IntroActivity runIntro() throws InterruptedException {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The wait ends when the intro either finishes or shows a dialog, for at most 10 s.
        Portal.runUntil(() -> intro.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return intro;
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Returns null when the view, or any ancestor of it, is hidden, so a missing part can be
        // asserted with assertNull.
        return view.getVisibility() == View.VISIBLE && view.isShown() ? view.getText().toString() : null;
    }

    private static String startedActivity(Activity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        // Peeks without consuming. A component intent yields its class name, and any other intent
        // yields its data, such as the market URI.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void upToDateIntroStartsMain() throws Exception {
        portal = Portal.start("1.0.0", "no");
        IntroActivity intro = runIntro();

        assertEquals(MainActivity.class.getName(), startedActivity(intro));
        assertTrue(intro.isFinishing());
        // The intro's check is the first and only path the stub recorded.
        assertEquals("/api/app/google/?appType=Android", portal.received.get(0));
    }

    @Test
    public void maintenanceShowsNoticeAndConfirmFinishes() throws Exception {
        portal = Portal.start("1.0.0", "yes");
        IntroActivity intro = runIntro();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
        assertEquals("점검 안내", text(dialog, R.id.dialog_title_text));
        assertEquals("서버 점검 중입니다.", text(dialog, R.id.dialog_message_text));
        assertEquals("12:00 ~ 14:00", text(dialog, R.id.dialog_inspect_period_text));
        // The maintenance notice has no negative button, only the confirm button.
        assertNull(text(dialog, R.id.dialog_negative_button));

        dialog.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(intro.isFinishing());
        // Confirming the notice finishes the intro without starting anything, so the app closes.
        assertNull(startedActivity(intro));
    }

    @Test
    public void newVersionAtIntroOffersUpdate() throws Exception {
        portal = Portal.start("2.0.0", "no");
        IntroActivity intro = runIntro();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.version_update), text(dialog, R.id.dialog_title_text));
        // On the update dialog the positive button is cancel, and at the intro cancelling still
        // continues to main.
        dialog.findViewById(R.id.dialog_positive_button).performClick(); // cancel
        assertEquals(MainActivity.class.getName(), startedActivity(intro));
        assertTrue(intro.isFinishing());

        // Clearing the latest dialog stops runIntro's wait from ending at once on the old dialog.
        ShadowDialog.reset();
        intro = runIntro();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick(); // yes, update
        assertEquals("market://details?id=com.branerex.popcon", startedActivity(intro));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void portalDownShowsErrorToastAndStillStartsMain() throws Exception {
        portal = Portal.start("1.0.0", "no");
        // Stopping the stub before the intro runs makes the check fail. The toast text is the same
        // generic message that networkErrorKinds expects for a refused connection, and the app
        // still goes on to main.
        portal.stop();
        IntroActivity intro = runIntro();

        assertEquals("에러가 발생했습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity.class.getName(), startedActivity(intro));
    }

    @Test
    public void mainGainingFocusChecksVersionSilently() throws Exception {
        portal = Portal.start("1.0.0", "no");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        controller.windowFocusChanged(true);
        // Waiting for the request alone is not enough: the sleep and the idle let its answer be
        // handled before checking that no dialog appeared.
        assertTrue(Portal.runUntil(() -> portal.received.size() == 1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
        portal.stop();

        // The new stub answers 2.0.0, and Portal.start repoints AppConfig at it before focus is
        // gained again.
        portal = Portal.start("2.0.0", "no");
        controller.windowFocusChanged(true);
        assertTrue(Portal.runUntil(() -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick(); // cancel
        // At main, cancelling the update finishes the activity and shows the termination toast,
        // unlike at the intro.
        assertTrue(main.isFinishing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
        assertEquals(main.getString(R.string.you_canceled_the_update_this_application_will_be_terminated), toast.getText().toString());
    }

    @Test
    public void silentCheckComparesVersionsByNumber() throws Exception {
        // As strings, "1.9.0" would rank above "1.10.0", because '9' > '1'. Compared part by part
        // as numbers, 10 > 9, so an update dialog must appear.
        portal = Portal.start("1.10.0", "no");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Overrides the installed versionName that the check compares against.
        shadowOf(controller.get().getPackageManager()).getInternalMutablePackageInfo("com.branerex.popcon").versionName = "1.9.0";
        controller.windowFocusChanged(true);
        assertTrue(Portal.runUntil(() -> ShadowDialog.getLatestDialog() != null));
    }

    @Test
    public void parseValueRules() {
        HttpRequest api = new HttpRequest();
        // parseValue reads the key from the array element at the given index. An empty array
        // yields "Fail", while invalid JSON or a missing key yields text starting with "Exception
        // : ".
        assertEquals("2.0.0", api.parseValue("[{\"version\":\"2.0.0\"}]", "version", 0));
        assertEquals("Fail", api.parseValue("[]", "version", 0));
        assertTrue(api.parseValue("not json", "version", 0).startsWith("Exception : "));
        assertTrue(api.parseValue("[{\"version\":\"2.0.0\"}]", "inspect_status", 0).startsWith("Exception : "));
    }

    @Test
    public void networkErrorKinds() {
        // Each input is an exception name followed by " : " and a message; the name alone picks
        // the toast, and the IOException case falls back to the generic message.
        String[][] cases = {
                {"HttpHostConnectException : x", "네트워크 연결이 되어 있지 않습니다."},
                {"SocketTimeoutException : x", "서버에서 데이터를 통신하는 중 연결이 끊어졌습니다."},
                {"UnknownHostException : x", "서버와 통신이 불안정합니다."},
                {"SQLiteException : x", "데이터베이스 연결 중 문제가 발생했습니다."},
                {"SQLException : x", "데이터베이스 오류가 발생했습니다."},
                {"FileNotFoundException : x", "알 수 없는 파일입니다."},
                {"IOException : Connection refused", "에러가 발생했습니다."},
        };
        NetworkErrorHandler handler = new NetworkErrorHandler();
        for (String[] c : cases) {
            // A fresh activity is built for each case, because every call with true finishes the
            // one it gets.
            Activity activity = Robolectric.buildActivity(Activity.class).create().get();
            assertFalse(c[0], handler.handleError(activity, c[0], true));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // With false, the error is still reported as false, but the activity is left running.
        assertFalse(handler.handleError(activity, "IOException : x", false));
        assertFalse(activity.isFinishing());
        // A body that is not an error text returns true.
        assertTrue(handler.handleError(activity, "[{\"success\":\"true\"}]", true));
    }
}
