/*
 * Starts a PortalStub and repoints AppConfig's static URLs at it, so any activity built afterwards
 * talks to the stub. runUntil pumps the main looper while a background request and its answer
 * complete.
 */
package com.branerex.popcon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branerex.popcon.support.AppConfig;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stub.PortalStub;

/** Starts the portal stand-in and points the app's settings at it, as a run does before the first screen. */
final class Portal {

    static PortalStub start(String version, String inspectStatus) throws IOException {
        PortalStub portal = new PortalStub(0, version, inspectStatus,
                "점검 안내", "서버 점검 중입니다.", "12:00 ~ 14:00");
        // startUrl ends with '/', so tests append page paths to it directly.
        AppConfig.startUrl = portal.baseUrl() + "/";
        AppConfig.apiBaseUrl = portal.baseUrl() + PortalStub.VERSION_PATH;
        AppConfig.adLogUrl = portal.baseUrl() + PortalStub.AD_LOG_PATH;
        return portal;
    }

    /** Runs the main looper until the condition holds (an AsyncTask answers on it), for 10 s at most. */
    static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 tries at 20 ms each give the 10 s cap; the loop stops early as soon as the condition
        // holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle delivers anything posted during the final sleep before the condition is
        // checked again.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    private Portal() {
    }
}
