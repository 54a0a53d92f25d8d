/*
 * Checks how MainActivity handles the back key, and in what order. On a game page it first asks
 * for confirmation, and a charge dialog open there is closed by the page. In full screen, back
 * leaves full screen. With history it goes back, and without history it closes the slide menu,
 * then warns with a toast, then finishes and kills the process. The last test checks
 * CommonDialog's layout rules. Each test starts from a freshly built MainActivity whose AppConfig
 * flags are reset in startHome.
 */
package com.branerex.popcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branerex.popcon.main.MainActivity;
import com.branerex.popcon.support.AppConfig;
import com.branerex.popcon.support.UserStore;
import com.branerex.popcon.ui.CommonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

    private PortalStub portal;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    /**
     * AppConfig's flags are static and outlive each test in the same JVM, so all three are forced
     * to "no" before the activity reads them.
     */
    @Before
    public void startHome() throws Exception {
        // The stub must exist before the activity is built, because Portal.start repoints
        // AppConfig's URLs at it.
        portal = Portal.start("1.0.0", "no");
        AppConfig.chargeStatus = "no";
        AppConfig.fullScreenStatus = "no";
        AppConfig.homeSlideMenuStatus = "no";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the ad finishes loading
        webView = activity.findViewById(R.id.webview);
        shadowWebView = shadowOf(webView);
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    @Test
    public void inAGameBackAsksThenLeavesWithTheEndAd() throws Exception {
        // The game code set here is the game_id that the end-ad log request carries.
        AppConfig.gameCode = "game1";
        // Two history entries let goBack happen, and the current entry is a run-path page of
        // game1. substring(1) drops runPath's first character, because startUrl already ends with
        // '/'.
        shadowWebView.pushEntryToHistory(AppConfig.startUrl);
        shadowWebView.pushEntryToHistory(AppConfig.startUrl + AppConfig.runPath.substring(1) + "game1");
        activity.onBackPressed();

        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.if_you_press_game_this_game_will_be_shut_down),
                ((TextView) dialog.findViewById(R.id.dialog_message_text)).getText().toString());
        // On this dialog the positive slot holds the cancel label, so confirming means clicking
        // the negative button.
        assertEquals(activity.getString(R.string.cancel), ((Button) dialog.findViewById(R.id.dialog_positive_button)).getText().toString());
        dialog.findViewById(R.id.dialog_negative_button).performClick(); // confirm

        assertFalse(dialog.isShowing());
        // Confirming goes back exactly once and shows the end ad, which the page hears about as
        // S100.
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertEquals("javascript:BRANEREX.admob_callback('S100')", shadowWebView.getLastLoadedUrl());
        // The ad log is sent in the background, so the test waits until the stub has recorded one
        // request with action_code=end.
        assertTrue(Portal.runUntil(() -> portal.received.size() == 1));
        assertEquals("/api/ads/log/?game_id=game1&device=android&action_code=end", portal.received.get(0));

        // charge dialog open in the game: closed by the page
        AppConfig.chargeStatus = "yes";
        // Loading the game page makes it the current URL. With chargeStatus "yes", back closes the
        // page's charge dialog instead of asking to leave the game.
        webView.loadUrl(AppConfig.startUrl + AppConfig.runPath.substring(1) + "game1");
        activity.onBackPressed();
        assertEquals("no", AppConfig.chargeStatus);
        assertEquals("javascript:BRANEREX.dialogHeartClose();", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void historyLeavesFullScreenOrGoesBack() {
        shadowWebView.pushEntryToHistory(AppConfig.startUrl);
        shadowWebView.pushEntryToHistory(AppConfig.startUrl + "list");
        AppConfig.fullScreenStatus = "yes";
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Full screen takes precedence over history: the first press only leaves full screen, with
        // no goBack, and the second press then goes back.
        activity.onBackPressed();
        assertEquals("no", AppConfig.fullScreenStatus);
        assertEquals("javascript:game.fullScreenDestroy()", shadowWebView.getLastLoadedUrl());
        // Masking with FLAG_FULLSCREEN gives 0 only if the flag was cleared from the window.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, shadowWebView.getGoBackInvocations());

        activity.onBackPressed();
        assertEquals(1, shadowWebView.getGoBackInvocations());
    }

    @Test
    public void withoutHistoryBackClosesTheMenuThenLeavesOnTheSecondPress() {
        AppConfig.homeSlideMenuStatus = "yes";
        // With no history, each press does one thing. The first closes the slide menu, the second
        // only shows the warning toast, and the third finishes the activity and kills the process.
        activity.onBackPressed();
        assertEquals("no", AppConfig.homeSlideMenuStatus);
        assertEquals("javascript:androidSlideClose()", shadowWebView.getLastLoadedUrl());

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.if_you_press_one_more_time_this_system_will_be_shut_down), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void commonDialogRules() {
        // A new CommonDialog starts with its title, message, content, button row and negative
        // button all gone.
        CommonDialog dialog = new CommonDialog(activity);
        int[] hidden = {R.id.dialog_title_layout, R.id.dialog_message_text, R.id.dialog_content_view,
                R.id.dialog_button_layout, R.id.dialog_negative_button};
        for (int id : hidden) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }

        // a lone button is widened, and without a listener of its own it cancels the dialog
        dialog.setPositiveButton(R.string.confirm, null);
        dialog.show();
        LinearLayout buttons = dialog.findViewById(R.id.dialog_button_layout);
        // A lone button is given weight 2 out of a weight sum of 3, so it takes two thirds of the
        // row's width.
        assertEquals(3f, buttons.getWeightSum(), 0f);
        assertEquals(2f, ((LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_positive_button).getLayoutParams()).weight, 0f);
        // With a null listener, clicking the button still dismisses the dialog.
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        assertFalse(dialog.isShowing());

        // no button, not cancelable, no title: a confirm button is added
        CommonDialog bare = new CommonDialog(activity);
        bare.setCancelable(false);
        bare.show();
        Button confirm = bare.findViewById(R.id.dialog_positive_button);
        assertTrue(confirm.isShown());
        assertEquals(activity.getString(R.string.confirm), confirm.getText().toString());

        // with a title it is left as it is
        CommonDialog titled = new CommonDialog(activity);
        titled.setCancelable(false);
        titled.setTitle("title");
        titled.show();
        // Once a title is set, no button is added, even though the dialog still cannot be
        // cancelled.
        assertEquals(View.GONE, titled.findViewById(R.id.dialog_positive_button).getVisibility());
    }
}
