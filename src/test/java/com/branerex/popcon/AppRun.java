/*
 * Drives the app from the intro onward under Robolectric against a PortalStub and prints every
 * screen's visible texts, open dialog, latest toast and next started intent. run starts the stub
 * from system properties and lets the intro's delayed version check answer. If the intro handed
 * over to MainActivity, run rebuilds main from that intent and gives it window focus so its own
 * check runs. It then prints the request paths the stub received. print and printTexts together
 * walk the decor view and the latest dialog's window.
 */
package com.branerex.popcon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.branerex.popcon.intro.IntroActivity;
import com.branerex.popcon.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.PortalStub;

/**
 * Starts the app as a phone would, with Robolectric as its host, against the portal stand-in, and
 * prints what each screen shows. Not part of the plain test run: it checks nothing.
 * mvn -q test -Dtest=AppRun -Dportal.version=1.0.0 -Dportal.inspect=no
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // Both properties fall back to an up-to-date version and no maintenance. Portal.start
        // repoints AppConfig's URLs at the stub, so it must run before any activity is built.
        PortalStub portal = Portal.start(System.getProperty("portal.version", "1.0.0"),
                System.getProperty("portal.inspect", "no"));
        System.out.println("portal stand-in at " + portal.baseUrl());
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            print(intro);
            // Moves the main looper's clock past the intro's 500 ms delay so that the version
            // check is sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Portal.runUntil(() -> intro.isFinishing() || ShadowDialog.getLatestDialog() != null);
            print(intro);

            // getNextStartedActivity takes the intent off the queue; print only peeks, so the
            // intent is still here.
            Intent next = shadowOf(intro).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                // Main is built from the intent the intro sent, so it receives whatever extras the
                // intro put in it.
                ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
                print(main.get());
                // Gaining focus triggers main's silent version check.
                main.windowFocusChanged(true);
                // The first received path is the intro's check, so a size above 1 means main's
                // request has arrived. The sleep and the idle after it give the answer time to be
                // posted to the main looper and handled.
                Portal.runUntil(() -> portal.received.size() > 1);
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
                print(main.get());
            }
            System.out.println("portal received: " + portal.received);
        } finally {
            // The stub is stopped even when a step throws, so it never outlives the run.
            portal.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView(), "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            printTexts(dialog.getWindow().getDecorView(), "     ");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            // Toasts built with a custom view show their text in R.id.toast_message; plain toasts
            // fall back to Robolectric's recorded text.
            TextView custom = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_message);
            System.out.println("   toast: " + (custom != null ? custom.getText() : ShadowToast.getTextOfLatestToast()));
        }
        // A peek leaves the intent queued, so run can still take it afterwards.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("   started: " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString()));
        }
    }

    private static void printTexts(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is itself a ViewGroup, so it has to be tested before the ViewGroup branch, or
        // its children would be walked instead of its URL being printed.
        if (view instanceof WebView) {
            System.out.println(indent + "web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons are printed in brackets to tell them apart from labels; a TextView with
            // empty text prints nothing.
            System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
