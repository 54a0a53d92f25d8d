/*
 * Hosts the app's single fragment container, installs a process-wide crash handler and routes the
 * back key. showPage swaps a fragment into the frame panel and records the shown page in the
 * static currentPage. onBackPressed first returns to page 0 and otherwise hands the press to the
 * visible BaseFragment, which can call confirmExit to end the app. onCreate must set
 * fragmentManager before its first showPage call, and every time the window regains focus a silent
 * update check runs.
 */
package com.branerex.popcon.main;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.branerex.popcon.R;
import com.branerex.popcon.ui.BaseFragment;
import com.branerex.popcon.ui.MessageToast;
import com.branerex.popcon.main.home.HomeFragment;
import com.branerex.popcon.support.ExitConfirmer;
import com.branerex.popcon.support.UpdateChecker;
import com.branerex.popcon.support.ViewRecycler;

import java.util.List;

public class MainActivity extends AppCompatActivity {


    /**
     * Inner, non-static class, so it can reach the activity to show the toast and finish every
     * activity in the task before the process is killed.
     */
    public class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.e("uncaughtException", String.valueOf(ex.getLocalizedMessage()));

            // The toast is shown from a fresh thread because the crashing thread may never return
            // to its own message loop.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A new thread has no Looper, and showing a toast needs one, so one is created
                    // before the toast and then run by loop(), which blocks this thread until the
                    // process dies.
                    Looper.prepare();
                    new MessageToast(MainActivity.this)
                            .showMessage(R.string.error_message_error_occurred_please_try_later_again);
                    finishAffinity();
                    Looper.loop();
                }
            }).start();


            // Waits about one second so the toast has a chance to appear before the process is
            // killed.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Kills the process, and exit code 10 is the fallback if execution somehow continues.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * Static, so the value outlives a recreated activity while the process lives; -1 means no page
     * has been shown yet.
     */
    public static int currentPage = -1;

    // FIELD
    private ExitConfirmer exitConfirmer;
    private UpdateChecker updateChecker;

    private FragmentManager fragmentManager;

    /**
     * Returns the first visible fragment, or null when the manager has none or none is visible.
     */
    private BaseFragment findActiveFragment() {
        List<Fragment> activeFrags = fragmentManager.getFragments();
        if (activeFrags != null) {
            for (Fragment activeFrag : activeFrags) {
                if (activeFrag != null && activeFrag.isVisible()) {
                    return (BaseFragment) activeFrag;
                }
            }
        }
        return   null;
    }

    // Only page 0 has a fragment; pages 1 and 10 only resolve their titles
    public void showPage(final int pageCode) {

        String title = null;
        Fragment fragment = null;


        switch (pageCode) {
            case 0:
                fragment = new HomeFragment();
                title = getString(R.string.home_title_01);
                break;

            case 1:
                title = getString(R.string.home_title_02);
                break;

            case 10:
                title = getString(R.string.home_title_03);
                break;
        }
        if (fragment == null) {
            return;
        }
        // A request for the page already shown does nothing, which is why onBackPressed calling
        // showPage(0) on page 0 causes no extra transaction.
        if (currentPage == -1 || currentPage != pageCode) {
            currentPage = pageCode;
            if (currentPage != 0) {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // replace() plus addToBackStack records each swap, and the four fade animations cover
            // enter, exit, pop-enter and pop-exit.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                            android.R.anim.fade_in,
                            android.R.anim.fade_out)
                    .replace(R.id.main_fragment_frame_panel, fragment).addToBackStack(null)
                    .commit();
        }
    }

    public void confirmExit() {
        exitConfirmer.handleBackPress();
    }


    @Override
    public void onBackPressed() {
        // Any page other than 0 sends the back key to page 0 instead of to the fragment.
        if (currentPage != 0) {
            showPage(0);
            return;
        }
        // With no visible BaseFragment, for example during a transaction, the press is dropped.
        if (findActiveFragment() != null) {
            findActiveFragment().onBackPressed();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Installed for all threads, so any uncaught exception in the process ends in
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        this.exitConfirmer = new ExitConfirmer(this);
        this.updateChecker = new UpdateChecker();
        this.fragmentManager = getSupportFragmentManager();

        // 복원된 경우 페이지 0의 HomeFragment가 이미 있으므로 다시 만들지 않음
        currentPage = savedInstanceState == null ? -1 : 0;

        // On a fresh start currentPage is -1, so HomeFragment is added; after a restore it is 0,
        // so this call does nothing.
        showPage(0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        ViewRecycler.recycle(getWindow().getDecorView());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Runs on every focus gain, so the version check repeats each time the window comes back into
     * focus, such as after a dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Recreates the checker if it was lost, so the check always has an instance to run on.
            if (updateChecker != null) {
                this.updateChecker.checkVersionSilently(this);
            } else {
                this.updateChecker = new UpdateChecker();

                this.updateChecker.checkVersionSilently(this);
            }
        }


        super.onWindowFocusChanged(hasFocus);
    }


}
