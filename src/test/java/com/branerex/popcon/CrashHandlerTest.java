/*
 * Checks the uncaught-exception handler that IntroActivity and MainActivity install. The handler
 * shows the error toast in its custom view, finishes the activity, kills the process and calls
 * System.exit(10). crash calls the installed handler directly, with exit blocked for the duration
 * of the call, and then checks each effect.
 */
package com.branerex.popcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.TextView;

import com.branerex.popcon.intro.IntroActivity;
import com.branerex.popcon.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Hands an uncaught exception to the handler the activity installed. Under Robolectric the kill
     * returns, so the handler's System.exit(10) is refused here instead of ending the test JVM.
     */
    @SuppressWarnings("removal")
    private static void crash(Activity activity) {
        // The handler is read before the security manager is replaced; it is the one the
        // activity's setup installed.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        SecurityManager old = System.getSecurityManager();
        // Only exitVM permissions are refused. Every other check returns normally, so the
        // handler's other work, such as the toast and the kill, still runs.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException(perm.getName());
                }
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            // Reaching this line means the handler returned without calling System.exit.
            fail("System.exit was not reached");
        } catch (SecurityException refused) {
            // The permission name carries the exit status, so "exitVM.10" proves the exit code was
            // 10.
            assertEquals("exitVM.10", refused.getMessage());
        } finally {
            // The previous manager is restored even when the assertions fail, so later tests can
            // use System.exit normally.
            System.setSecurityManager(old);
        }

        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
        assertEquals(activity.getString(R.string.error_message_error_occurred_please_try_later_again), toast.getText().toString());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void introCrashShowsToastFinishesAndKills() {
        crash(Robolectric.buildActivity(IntroActivity.class).setup().get());
    }

    @Test
    public void mainCrashShowsToastFinishesAndKills() {
        crash(Robolectric.buildActivity(MainActivity.class).setup().get());
    }
}
