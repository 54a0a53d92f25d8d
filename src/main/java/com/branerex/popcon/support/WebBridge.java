/*
 * Exposes methods to the page's JavaScript through addJavascriptInterface and turns page calls
 * into ad requests, window flag changes, stored login state and WebView reloads. These calls
 * arrive off the UI thread, so work that touches views or the window is posted with runOnUiThread
 * or webView.post. Page flags are written straight into AppConfig for other classes to read.
 */
package com.branerex.popcon.support;

import android.app.Activity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 웹(JAVASCRIPT) 로직과 앱(JAVA) 로직간의 연결을 위한 브릿지,
 * WebView의 addJavascriptInterface를 통해 해당 인스턴스를 붙임.
 */
public class WebBridge {

    private Activity activity;
    private WebView webView;
    private AdController adController;
    private UserStore userStore = new UserStore();

    /**
     * The AdController is created here, so an interstitial starts loading as soon as the bridge is
     * built.
     */
    public WebBridge(Activity activity, WebView homeWebView) {
        this.adController = new AdController(activity);
        this.webView = homeWebView;
        this.activity = activity;
    }


    /**
     * The method names are what the page calls, so renaming one breaks the page side.
     */
    @JavascriptInterface //웹에서 앱의 이 메소드를 실행할때는 반드시 주석을 붙여야함...
    public void admob(String gameCode, final String actionCode) {
        // Set before showAd so the ad log sent on success carries this game code.
        AppConfig.gameCode = gameCode;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adController.showAd(actionCode);
            }
        });
    }

    @JavascriptInterface //웹에서 앱의 이 메소드를 실행할때는 반드시 주석을 붙여야함...
    public void game_charge_status() {
        AppConfig.chargeStatus = "yes";
    }

    @JavascriptInterface //웹에서 앱의 이 메소드를 실행할때는 반드시 주석을 붙여야함...
    public void game_full_screenshot_status(String status) {
        AppConfig.fullScreenStatus = status;

        // Only "yes" turns fullscreen on; any other value clears it.
        if (status.equals("yes")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            });
        }

    }

    @JavascriptInterface //웹에서 앱의 이 메소드를 실행할때는 반드시 주석을 붙여야함...
    public void home_slide_menu_status() {
        AppConfig.homeSlideMenuStatus = "yes";
    }

    @JavascriptInterface //웹에서 앱의 이 메소드를 실행할때는 반드시 주석을 붙여야함...
    public void login(final String user_id, String user_kt_status) {

        Logger.logMessage("AAAAA user_id", user_id);
        Logger.logMessage("AAAAA user_kt_status", user_kt_status);

        // Both values are written before the reload, so the reloaded page and later showAd calls
        // see the new KT status.
        userStore.saveUserId(activity, user_id);
        userStore.saveKtStatus(activity, user_kt_status);

        webView.post(new Runnable() {
            public void run() {
                webView.loadUrl(AppConfig.startUrl);
                // Set on the UI thread right after loadUrl is issued.
                AppConfig.reloadPending = true;
            }
        });
    }

    @JavascriptInterface //웹에서 앱의 이 메소드를 실행할때는 반드시 주석을 붙여야함...
    public void logout() {
        // Logout resets the KT status to "no", which makes showAd display ads again.
        userStore.saveUserId(activity, "");
        userStore.saveKtStatus(activity, "no");
        webView.post(new Runnable() {
            public void run() {
                webView.loadUrl(AppConfig.startUrl);
                AppConfig.reloadPending = true;
            }
        });
    }

    @JavascriptInterface //웹에서 앱의 이 메소드를 실행할때는 반드시 주석을 붙여야함...
    public void webview_clear_Cache() {
        webView.clearHistory();

        webView.clearCache(true);
    }
}
