/*
 * Shows the intro screen, installs a crash handler, and half a second after creation starts an
 * update check through UpdateChecker. The delayed step is posted on a Handler kept in a field so
 * that onDestroy can cancel it if the screen closes first. onDestroy also recycles the view tree
 * and drops the checker. Back presses are ignored while this screen is shown.
 */
package com.branerex.popcon.intro;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.branerex.popcon.R;
import com.branerex.popcon.support.UpdateChecker;
import com.branerex.popcon.support.ViewRecycler;
import com.branerex.popcon.ui.MessageToast;

public class IntroActivity extends AppCompatActivity {

    private final int requestCode = 124;
    private UpdateChecker updateChecker;
    private Handler handler;

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Sets the default handler, so CrashHandler receives uncaught exceptions from any thread
        // in the process that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        updateChecker = new UpdateChecker();

        handler = new Handler();

        // Whatever the SDK level, both branches of checkPermission end in
        // updateChecker.checkVersion.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermission();
            }
        }, 500);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        }else{
            updateChecker.checkVersion(IntroActivity.this);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        updateChecker.checkVersion(IntroActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ViewRecycler.recycle(getWindow().getDecorView());

        // The null token removes every pending callback, including the delayed check, so that
        // check cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        updateChecker = null;

        System.gc();

        Runtime.getRuntime().gc();

    }

    public class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Log.e("uncaughtException", String.valueOf(e.getLocalizedMessage()));
            // A toast needs a thread with a Looper, so a new thread prepares one and loops to keep
            // the toast alive until the process is killed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    MessageToast toast = new MessageToast(IntroActivity.this);
                    toast.showMessage(R.string.error_message_error_occurred_please_try_later_again);
                    finish();
                    Looper.loop();
                }
            }).start();

            try {

                Thread.sleep(1000); // Let the Toast display before app will get shutdown
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
