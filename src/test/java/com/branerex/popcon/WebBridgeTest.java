/*
 * Calls the JavaScript-facing methods of WebBridge directly, as the page would, and checks their
 * effects. Those effects reach the stored user, AppConfig's static flags, the window's full-screen
 * flag, the WebView's loads and the ad log requests to a PortalStub. startHome builds
 * MainActivity, lets its ad load and takes the bridge registered under "Popcon". Several tests
 * load about:blank first, so a later last-loaded URL proves that a new load happened.
 */
package com.branerex.popcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import com.branerex.popcon.main.MainActivity;
import com.branerex.popcon.support.AdController;
import com.branerex.popcon.support.AppConfig;
import com.branerex.popcon.support.UserStore;
import com.branerex.popcon.support.WebBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private PortalStub portal;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebBridge page;

    @Before
    public void startHome() throws Exception {
        portal = Portal.start("1.0.0", "no");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the ad finishes loading
        webView = activity.findViewById(R.id.webview);
        shadowWebView = shadowOf(webView);
        page = (WebBridge) shadowWebView.getJavascriptInterface("Popcon");
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    @Test
    public void loginAndLogoutStoreTheUserAndReload() {
        // The "USER" preferences are opened in mode 0 to read what login and logout stored.
        SharedPreferences prefs = activity.getSharedPreferences("USER", 0);
        page.login("user1", "yes");
        // The start-page load is posted to the main looper, so it is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user1", prefs.getString("ID", null));
        assertEquals("yes", UserStore.getKtStatus(activity));
        assertEquals(AppConfig.startUrl, shadowWebView.getLastLoadedUrl());
        assertTrue(AppConfig.reloadPending);

        // When a page finishes with reloadPending set, history is cleared and the flag is reset,
        // so back cannot return to pages from before the login.
        shadowWebView.getWebViewClient().onPageFinished(webView, AppConfig.startUrl);
        assertTrue(shadowWebView.wasClearHistoryCalled());
        assertFalse(AppConfig.reloadPending);

        webView.loadUrl("about:blank");
        page.logout();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout leaves an empty ID rather than removing the key, and sets the kt status back to
        // "no".
        assertEquals("", prefs.getString("ID", null));
        assertEquals("no", UserStore.getKtStatus(activity));
        assertEquals(AppConfig.startUrl, shadowWebView.getLastLoadedUrl());
        assertTrue(AppConfig.reloadPending);
    }

    @Test
    public void pageStateFlagsAndFullScreen() {
        AppConfig.chargeStatus = "no";
        AppConfig.homeSlideMenuStatus = "no";
        // These two methods take no argument and only set their flags to "yes".
        page.game_charge_status();
        page.home_slide_menu_status();
        assertEquals("yes", AppConfig.chargeStatus);
        assertEquals("yes", AppConfig.homeSlideMenuStatus);

        // The window flag is changed on the main looper, so each change is idled before the check.
        page.game_full_screenshot_status("yes");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes", AppConfig.fullScreenStatus);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        page.game_full_screenshot_status("no");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no", AppConfig.fullScreenStatus);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Clearing the cache also clears the WebView's history.
        page.webview_clear_Cache();
        assertTrue(shadowWebView.wasClearHistoryCalled());
        assertTrue(shadowWebView.wasClearCacheCalled());
    }

    @Test
    public void adShowsAnswersThePageAndIsLogged() throws Exception {
        UserStore.saveKtStatus(activity, "no");
        // The call stores the game code, answers S100 once the loaded ad is shown, and sends a
        // start log request.
        page.admob("game7", "start");
        assertEquals("javascript:BRANEREX.admob_callback('S100')", shadowWebView.getLastLoadedUrl());
        assertEquals("game7", AppConfig.gameCode);
        assertTrue(Portal.runUntil(() -> portal.received.size() == 1));
        assertEquals("/api/ads/log/?game_id=game7&device=android&action_code=start", portal.received.get(0));

        // after the ad closed the next one loads
        webView.loadUrl("about:blank");
        page.admob("game7", "end");
        assertEquals("javascript:BRANEREX.admob_callback('S100')", shadowWebView.getLastLoadedUrl());
        assertTrue(Portal.runUntil(() -> portal.received.size() == 2));
    }

    @Test
    public void adNotLoadedYetAnswersE001WithoutLog() throws Exception {
        UserStore.saveKtStatus(activity, "no");
        // A new AdController has not loaded an ad yet, so it answers E001 and logs nothing. The
        // sleep and idle leave time for a request that must not arrive.
        new AdController(activity).showAd("start");
        assertEquals("javascript:BRANEREX.admob_callback('E001')", shadowWebView.getLastLoadedUrl());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(portal.received.isEmpty());
    }

    @Test
    public void ktUserIsLoggedWithoutAnAd() throws Exception {
        // For a kt status of "yes" no ad is shown, yet the page still gets S100 and the start is
        // still logged.
        UserStore.saveKtStatus(activity, "yes");
        new AdController(activity).showAd("start");
        assertEquals("javascript:BRANEREX.admob_callback('S100')", shadowWebView.getLastLoadedUrl());
        assertTrue(Portal.runUntil(() -> portal.received.size() == 1));
        assertTrue(portal.received.get(0).endsWith("action_code=start"));
    }

    @Test
    public void failedAdLogKeepsTheScreen() throws Exception {
        // With the stub stopped, the log request fails; the error toast appears, but the activity
        // keeps running.
        portal.stop();
        UserStore.saveKtStatus(activity, "yes");
        new AdController(activity).showAd("start");
        assertTrue(Portal.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertFalse(activity.isFinishing());
    }
}
