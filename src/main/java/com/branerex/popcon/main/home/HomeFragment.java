/*
 * Shows the web portal in a WebView with pull-to-refresh and a loading bar, and exposes a
 * WebBridge to page scripts under the name Popcon. onViewCreated wires views, clients, bridge and
 * settings, then loads AppConfig.startUrl. The WebView is kept in a static field that the
 * listeners read, and onDestroy stops, detaches, destroys and nulls it. MainActivity forwards back
 * presses to onBackPressed, which decides from the current URL and the shared AppConfig flags
 * whether to show a quit dialog, close an in-page dialog, leave full screen, go back in history,
 * close the slide menu or ask to exit.
 */
package com.branerex.popcon.main.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.branerex.popcon.R;
import com.branerex.popcon.ui.BaseFragment;
import com.branerex.popcon.ui.CommonDialog;
import com.branerex.popcon.main.MainActivity;
import com.branerex.popcon.support.AdController;
import com.branerex.popcon.support.AppConfig;
import com.branerex.popcon.support.Logger;
import com.branerex.popcon.support.UserStore;
import com.branerex.popcon.support.WebBridge;

public class HomeFragment extends BaseFragment {
    private UserStore userStore;
    private WebBridge jsBridge;
    private AdController adController;

    private SwipeRefreshLayout refreshLayout = null;
    private ProgressBar loadingBar = null;

    public static WebView homeWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_main_home, container,
                false);

        this.userStore = new UserStore();
        this.adController = new AdController(getActivity());

        return view;
    }


    @Override
    public void onViewCreated(View view,
                                   Bundle savedInstanceState) {

            this.loadingBar = (ProgressBar) view
                    .findViewById(R.id.progressLoadingBar);
            this.loadingBar.setVisibility(View.GONE);

            this.refreshLayout = (SwipeRefreshLayout) view
                    .findViewById(R.id.swiperefreshlayout);
            this.refreshLayout
                    .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Triggers the page's own forced reload through a javascript: URL, and
                            // onPageFinished later stops the refresh spinner.
                            homeWebView
                                    .loadUrl("javascript:window.location.reload( true )");
                        }
                    });

            homeWebView = (WebView) view
                    .findViewById(R.id.webview);

            this.homeWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view,
                                           String url) {
                    loadingBar
                            .setVisibility(View.GONE);

                    // A pending reload clears history once the new page has finished loading, so
                    // back cannot return to the pages loaded before it.
                    if (AppConfig.reloadPending) {
                        AppConfig.reloadPending = false;
                        homeWebView.clearHistory();
                    }

                    refreshLayout.setRefreshing(false);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view,
                                          String url, Bitmap favicon) {

                    loadingBar
                            .setVisibility(View.VISIBLE);

                    // Pull-to-refresh is turned off on any URL containing runPath, so a game page
                    // is not reloaded by a swipe; any other URL turns it back on.
                    int result = url
                            .indexOf(AppConfig.runPath);

                    if (result > -1) {
                        refreshLayout
                                .setEnabled(false);
                    } else {
                        refreshLayout
                                .setEnabled(true);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(
                        WebView view, String url) {
                    // 포털 밖의 페이지는 브릿지(Popcon)를 쓰지 못하도록 브라우저로 엶
                    if (!Uri.parse(AppConfig.startUrl).getHost().equals(Uri.parse(url).getHost())) {
                        // Hosts are compared, so a link to another host goes to an external app,
                        // and returning true stops the WebView from loading it. A URL with no
                        // host, such as mailto:, never matches and also goes out. Same-host links
                        // fall through to the default handling and load in place.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    return super
                            .shouldOverrideUrlLoading(
                                    view, url);
                }


                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                    // Only the loading bar is hidden here; the refresh spinner is left as it is.
                    loadingBar.setVisibility(View.GONE);

                }
            });

            this.homeWebView
                    .setWebChromeClient(new WebChromeClient() {


                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                            // Progress runs from 0 to 100, and at 100 the bar is hidden even
                            // before onPageFinished fires.
                            loadingBar.setProgress(progress);

                            if (progress == 100)
                                loadingBar.setVisibility(View.GONE);
                        }



                    });

            this.jsBridge = new WebBridge(getActivity(),
                    this.homeWebView);
            // Page scripts reach the bridge through the global object Popcon, only while the page
            // is on the portal host, since other hosts are opened outside.
            this.homeWebView.addJavascriptInterface(
                    this.jsBridge, "Popcon");

            WebSettings settings = this.homeWebView
                    .getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(false);
            settings.setSaveFormData(false);
            // Replaces the whole default user agent, so the server sees only this string.
            settings.setUserAgentString("APP_ANDORID_WEBVIEW");
            this.homeWebView
                    .setScrollbarFadingEnabled(true);

            // Loaded last, so the first page load already has the clients, bridge and settings in
            // place.
            this.homeWebView
                    .loadUrl(AppConfig.startUrl);
    }

    @Override
    public void onBackPressed() {



        super.onBackPressed();

        // Taken before branching because the history is only needed in the final branch, which
        // returns when it is null.
        WebBackForwardList backForwardList = this.homeWebView.copyBackForwardList();
        final String homeCurrentUrl =this.homeWebView.getUrl();


        // On a game page with chargeStatus "no", the press asks before leaving; the button
        // labelled cancel only closes the dialog.
        if((homeCurrentUrl.indexOf(AppConfig.runPath) >-1) && (AppConfig.chargeStatus == "no")){



            final CommonDialog dialog = new CommonDialog(getActivity());
            dialog.setMessage(getString(R.string.if_you_press_game_this_game_will_be_shut_down));
            dialog.setPositiveButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.setNegativeButton(R.string.confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming leaves the game by one history step, and shows the "end" ad only
                    // when UserStore.getKtStatus returns "no".
                    dialog.cancel();
                    homeWebView.goBack();

                    boolean isNotKtUser = UserStore.getKtStatus(getActivity()).equals("no");
                    if(isNotKtUser){
                        adController.showAd("end");
                    }
                }
            });
            dialog.show();

        }else if((homeCurrentUrl.indexOf(AppConfig.runPath) >-1) && (AppConfig.chargeStatus == "yes")) {

            // With chargeStatus "yes", the press only closes the page's heart dialog and resets
            // the flag, so the next press on the game page reaches the quit dialog.
            AppConfig.chargeStatus = "no";
            this.homeWebView.loadUrl("javascript:BRANEREX.dialogHeartClose();");

        }else{


            if (backForwardList == null) {
                return;
            }

            Logger.logMessage("AAAAA PGameData.webGameFullScreenStatus", AppConfig.fullScreenStatus);

            // The WebView can go back when either the copied history index is above 0 or canGoBack
            // reports true.
            if (backForwardList.getCurrentIndex() > 0 || this.homeWebView.canGoBack()) {

                // In full screen the press only leaves full screen in the page and in the window,
                // without navigating; the next press goes back.
                if (AppConfig.fullScreenStatus.equals("yes")) {
                    AppConfig.fullScreenStatus = "no";

                    Logger.logMessage("AAAAA ", "닫기aaaaaaaaaaaaaa");

                    this.homeWebView.loadUrl("javascript:game.fullScreenDestroy()");

                    exitFullScreen();

                } else {
                    Logger.logMessage("AAAAA PGameData.webGameFullScreenStatus", AppConfig.fullScreenStatus);

                    this.homeWebView.goBack();
                }


            } else {
                // At the first history entry an open slide menu is closed through the page script;
                // otherwise the host, cast to MainActivity, asks to confirm exit.
                if (AppConfig.homeSlideMenuStatus != "yes") {
                    ((MainActivity) getActivity()).confirmExit();

                } else {
                    AppConfig.homeSlideMenuStatus = "no";
                    this.homeWebView.loadUrl("javascript:androidSlideClose()");

                }
            }
        }
    }




    public void exitFullScreen() {

        // Clears only the fullscreen window flag.
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onDestroy() {


        // back to memory
        this.jsBridge = null;

        this.userStore = null;
        this.adController = null;

        this.refreshLayout = null;
        this.loadingBar = null;

        // reset and clean
        HomeFragment.homeWebView
                .stopLoading();
        // Clients are detached before destroy, so no late callback reaches loadingBar or
        // refreshLayout, which are already null.
        HomeFragment.homeWebView
                .setWebViewClient(null);
        HomeFragment.homeWebView
                .setWebChromeClient(null);
        HomeFragment.homeWebView.destroy();
        // Nulls the static field so no code reuses the destroyed WebView and the static reference
        // no longer holds it.
        HomeFragment.homeWebView = null;

        super.onDestroy();
    }
}
