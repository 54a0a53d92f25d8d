/*
 * Wraps one interstitial ad so game screens can show it and report the outcome to the home web
 * page. The constructor loads an ad right away because only a loaded ad can be shown, and every
 * close starts a fresh load for the next call. showAd stores the action code in AppConfig, skips
 * the ad when the stored KT status is not "no", and otherwise shows it. The result code reaches
 * notifyResult either at once or later from onAdOpened. notifyResult calls the page's callback
 * and, on success, sends an ad log through UpdateChecker.
 */
package com.branerex.popcon.support;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.branerex.popcon.main.home.HomeFragment;

/**
 *  게임화면에서 광고를 띄우는 메서드를 모아둔 클래스.
 *  광고를 띄우려면 미리 로드해야 하기 때문에 인스턴스를 만들면서 광고를 불러옴.
 */
public class AdController {

    private Activity activity;
    private InterstitialAd interstitialAd;
    /**
     * Used only by notifyResult to post the ad log after a successful result.
     */
    private UpdateChecker updateChecker;

    public AdController(Activity activity) {
        this.activity = activity;
        updateChecker = new UpdateChecker();
        // Loading in the constructor gives the ad time to arrive before the first showAd call.
        loadAd();
    }

    /**
     * 전면 광고를 만들고 불러옴
     */
    private void loadAd() {
        final String DEVICE_ID = "2BB02D01596F9F4B6823309438B7BD91";
        final String DEVICE_ID2 = "3497455E9E3C395B1D62D96C77671753";
        final String DEVICE_ID3 = "FB4D81A229833D32B9D0D2ED3EBD40D1";
        final String DEVICE_ID4 = "9D9F9AE5328531EB14F3744CA91F3455";

        final String DEVICE_ID5 = "A8F3926EAAC2B2B60FAEEA3655564240";

        // Requests built here list the given device IDs as test devices; the reload in onAdClosed
        // builds a plain request without them.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .addTestDevice(DEVICE_ID2)
                .addTestDevice(DEVICE_ID3)
                .addTestDevice(DEVICE_ID4)
                .addTestDevice(DEVICE_ID5)
                .build();

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(AppConfig.adUnitId);
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { // 광고 로딩이 끝났을 때 (Called when an ad is loaded.)
                Logger.logMessage("CommonAdmob", "광고 로딩이 끝났을때 실행");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) { //광고가 오류가 났을 때 (Called when an ad request failed.)
                String errorResult;

                if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                    errorResult = "errorCode (ERROR_CODE_INTERNAL_ERROR) : 내부적으로 문제가 발생했습니다. 예를 들어 광고 서버에서 잘못된 응답을 받았습니다.";
                } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    errorResult = "errorCode (ERROR_CODE_INVALID_REQUEST) : 광고 요청이 잘못되었습니다. 예를 들어 광고 단위 ID가 잘못되었습니다.";
                } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    errorResult = "errorCode (ERROR_CODE_NETWORK_ERROR) : 네트워크 연결로 인해 광고 요청이 실패했습니다.";
                } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    errorResult = "errorCode (ERROR_CODE_NO_FILL) : 광고 요청이 완료되었지만 광고 인벤토리 부족으로 인해 광고가 반환되지 않았습니다.";
                } else {
                    // Error codes other than the four known ones end here without any log line.
                    return;
                }

                Logger.logMessage("Admob", errorResult);
            }

            @Override
            public void onAdOpened() { //광고가 디바이스 스크린 위에 보여질때 (Called when an ad is shown or opened.)
                Logger.logMessage("CommonAdmob", "광고가 디바이스 스크린 위에 보여질때");
                // A shown ad counts as success, so the page callback and ad log fire here rather
                // than in showAd.
                notifyResult("S100");
            }

            @Override
            public void onAdClosed() { //전면 광고가 열린 뒤에 닫혔을 때 (Called when an ad is closed.)
                Logger.logMessage("CommonAdmob", "전면 광고가 열린 뒤에 닫혔을 때");
                AdRequest adRequest = new AdRequest.Builder().build();
                // Reloading after close means the next showAd finds isLoaded() true again once the
                // new ad arrives.
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdLeftApplication() { //사용자가 다른 앱을 클릭했을때 (Called when an ad click causes the user to leave the application.)
                Logger.logMessage("CommonAdmob", "사용자가 다른 앱을 클릭했을때");
            }

        });
    }

    public void showAd(String actionCode) { // 전면 광고를 보여줄때
        // Stored before showing because onAdOpened reaches notifyResult later, and the ad log
        // reads the action code from AppConfig rather than from a parameter.
        AppConfig.actionCode = actionCode;
        Logger.logMessage("CommonAdmob - getKt", UserStore.getKtStatus(activity));
        Logger.logMessage("CommonAdmob - game_code", AppConfig.gameCode);
        Logger.logMessage("CommonAdmob - actionCode", AppConfig.actionCode);
        String resultCode = "S100";
        // "no" is also the default when nothing is stored, so ads show unless another KT status
        // was saved; any other status skips the ad and reports S100 directly.
        if (UserStore.getKtStatus(activity).equals("no")) {

            // Returning here sends no callback to the page.
            if (interstitialAd == null) return;

            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                // 결과는 광고가 열릴 때 onAdOpened에서 전달됨
                return;
            } else {
                Logger.logMessage("CommonAdmob - Show()", "광고가 로드되지 않았음!");
                // E001 tells the page no ad was ready; notifyResult sends no ad log for it.
                resultCode = "E001";
            }
        }
        notifyResult(resultCode);
    }

    public void notifyResult(String resultCode) {
        Logger.logMessage("CommonAdmob - resultCode", resultCode);
        // The result code is placed inside a quoted JavaScript string, e.g. "E001" becomes
        // BRANEREX.admob_callback('E001'); HomeFragment.homeWebView must already be set when this
        // runs.
        HomeFragment.homeWebView.loadUrl("javascript:BRANEREX.admob_callback('" + resultCode + "')");
        if (resultCode.equals("S100")) {
            // Only S100 is logged, using the game code set by WebBridge and the action code stored
            // in showAd.
            updateChecker.sendAdLog(activity, AppConfig.gameCode, AppConfig.actionCode);
        }
    }

}
