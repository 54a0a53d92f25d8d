/*
 * Holds app-wide settings and server state as public static fields, read and written by the
 * bridge, ad and update classes. The host and run path are chosen from Logger.debugEnabled when
 * this class is first used, so that flag must be set before any field here is read.
 */
package com.branerex.popcon.support;

import java.io.Serializable;

public class AppConfig implements Serializable {
    public static String gameId = "0000000000";
    public static String apiBaseUrl;
    public static String adLogUrl;
    public static String startUrl;
    public static String platform = "Android";
    public static String latestVersion;
    public static String inspectStatus;
    public static String inspectTitle;
    public static String inspectMessage;
    public static String inspectPeriod;
    /**
     * Evaluated once at class initialization; changing Logger.debugEnabled afterwards does not
     * switch hosts.
     */
    public static String serverHost = Logger.debugEnabled ? "http://dev.portal.example" : "http://www.portal.example";
    public static String runPath = Logger.debugEnabled ? "/Run/" : "/RunReal/";

    public static String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static boolean reloadPending = false;
    public static String gameCode;
    public static String actionCode;

    public static String homeSlideMenuStatus = "no";
    public static String fullScreenStatus = "no";
    public static String chargeStatus = "no";

    static {
        // Static blocks run after the field initializers above, so serverHost is already set; the
        // API and ad log URLs are serverHost plus fixed paths.
        startUrl = serverHost;
        apiBaseUrl = serverHost + "/api/app/google/";
        adLogUrl = serverHost +  "/api/ads/log/";
    }
}
