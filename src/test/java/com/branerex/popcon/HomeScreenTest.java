/*
 * Checks the home screen that MainActivity builds. HomeFragment fills the frame panel and sets up
 * a WebView that loads AppConfig.startUrl, with JavaScript enabled, the WebBridge under "Popcon"
 * and a custom user agent. The test also drives the WebView's clients by hand to check the loading
 * bar, pull-to-refresh and link routing. The second test checks that destroying the activity
 * releases the WebView and the decor view's children.
 */
package com.branerex.popcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.branerex.popcon.main.MainActivity;
import com.branerex.popcon.main.home.HomeFragment;
import com.branerex.popcon.support.AppConfig;
import com.branerex.popcon.support.WebBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void mainActivityShowsHomeFragmentWithTheStartPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_frame_panel);
        assertTrue(fragment instanceof HomeFragment);
        assertTrue(fragment.isVisible());

        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals(AppConfig.startUrl, shadowWebView.getLastLoadedUrl());
        assertTrue(shadowWebView.getJavascriptInterface("Popcon") instanceof WebBridge);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("APP_ANDORID_WEBVIEW", webView.getSettings().getUserAgentString());

        ProgressBar loadingBar = activity.findViewById(R.id.progressLoadingBar);
        SwipeRefreshLayout refreshLayout = activity.findViewById(R.id.swiperefreshlayout);
        assertEquals(View.GONE, loadingBar.getVisibility());
        // Callbacks are invoked directly on the captured clients. A page start shows the bar and,
        // for a non-game URL, leaves pull-to-refresh enabled.
        shadowWebView.getWebViewClient().onPageStarted(webView, AppConfig.startUrl, null);
        assertEquals(View.VISIBLE, loadingBar.getVisibility());
        assertTrue(refreshLayout.isEnabled());
        // A progress of 40 updates the bar but keeps it visible; only onPageFinished hides it.
        shadowWebView.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, loadingBar.getProgress());
        assertEquals(View.VISIBLE, loadingBar.getVisibility());
        shadowWebView.getWebViewClient().onPageFinished(webView, AppConfig.startUrl);
        assertEquals(View.GONE, loadingBar.getVisibility());

        // pull to refresh reloads the page; a game page turns it off
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refreshLayout, "mListener").onRefresh();
        assertEquals("javascript:window.location.reload( true )", shadowWebView.getLastLoadedUrl());
        // Starting a URL under runPath turns pull-to-refresh off for the game page.
        shadowWebView.getWebViewClient().onPageStarted(webView, AppConfig.startUrl + AppConfig.runPath + "g1", null);
        assertFalse(refreshLayout.isEnabled());

        // a link out of the portal opens in the browser, away from the bridge; the portal's own pages stay
        assertTrue(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "http://outside.example/"));
        assertEquals("http://outside.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        // A portal URL returns false, so the WebView loads it itself.
        assertFalse(shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, AppConfig.startUrl + AppConfig.runPath + "g1"));
    }

    @Test
    public void destroyReleasesTheViewTree() {
        // recreated as on rotation: the restored HomeFragment sets its WebView up again
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        // The decor view and the WebView are captured before destroy so that their state can still
        // be checked afterwards.
        ViewGroup decorView = (ViewGroup) controller.get().getWindow().getDecorView();
        WebView webView = controller.get().findViewById(R.id.webview);
        assertEquals(AppConfig.startUrl, shadowOf(webView).getLastLoadedUrl());

        controller.pause().stop().destroy();

        // After destroy, the decor view has no children left, the WebView has been destroyed and
        // HomeFragment's static homeWebView has been cleared.
        assertEquals(0, decorView.getChildCount());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(null, HomeFragment.homeWebView);
    }
}
