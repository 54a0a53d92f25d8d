/*
 * Makes the app exit only on a second back press within two seconds; the first press shows a toast
 * and records its time.
 */
package com.branerex.popcon.support;

import android.app.Activity;
import android.widget.Toast;

import com.branerex.popcon.R;

/**
 * 시스템 종료 관련 클래스
 */
public class ExitConfirmer {

    private Activity activity;

    private long lastBackTime = 0L; //버튼을 누른 이전 시간
    private long backIntervalMs = 2000L; //다시 눌러야 종료되는 시간 간격
    private Toast toast; // 버튼을 눌렀을때 띄우는 Toast

    public ExitConfirmer(Activity activity){
        this.activity = activity;
    }

    /*
    앱을 종료하려고 할때(사용자가 핸드폰의 백버튼을 누를때 or 상단 X버튼을 누를때)
    2초내로 다시 누르면 시스템을 종료합니다.
     */
    public void handleBackPress() {
        // With lastBackTime at 0 the first press always lands here. Example: a press at 10000 ms
        // shows the toast; a press at 11500 ms is not past 12000, so the app exits; a press at
        // 12500 ms would show the toast again.
        if (System.currentTimeMillis() > lastBackTime + backIntervalMs) {
            lastBackTime = System.currentTimeMillis();
            showExitToast();
            return;
        }

        // The toast is always set by now, since reaching here needs an earlier press that created
        // it.
        toast.cancel();
        // Sends the task to the background, finishes every activity of this affinity, then ends
        // the process.
        activity.moveTaskToBack(true);
        activity.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /*
    시스템을 종료할때 띄우는 토스트
     */
    public void showExitToast(){
        toast = Toast.makeText(activity, R.string.if_you_press_one_more_time_this_system_will_be_shut_down, Toast.LENGTH_SHORT);
        toast.show();
    }
}
