package com.branerex.popcon.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 화면 이동을 위한 클래스
 */
public class ActivityLauncher {

    /**
     * 해당 액티비티를 띄우고 현재 액티비티는 종료함 (인트로가 메인 화면 아래에 남지 않도록)
     */
    public void launch(Context context, Class<?> activityClass) {
        // The context must be an Activity: the cast on the next line runs only after the new
        // screen has started, so any other context throws ClassCastException at that point.
        context.startActivity(new Intent(context, activityClass));
        ((Activity) context).finish();
    }

    /**
     * 마켓의 해당 패키지 페이지를 띄움
     */
    public void openMarket(Context context, String packageName) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
