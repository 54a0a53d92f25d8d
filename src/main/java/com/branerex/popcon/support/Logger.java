/*
 * Gates all debug output on one static flag that starts false, so nothing is logged until it is
 * set.
 */
package com.branerex.popcon.support;

import android.util.Log;

/**
 * 로그를 찍기위한 클래스
 */
public class Logger {

    public static boolean debugEnabled;

    /**
     * 로그 출력용
     * @param tag   로그 태그
     * @param message   로그 내용
     */
    public static void logTagged(String tag, Object message) {
        if (debugEnabled) {
            // Both methods log at error level; concatenating with "" turns a null message into the
            // text "null".
            Log.e(tag, message + "");
        }
    }

    /**
     * 로그 출력용
     * @param tag 로그 태그
     * @param message 로그 내용
     */
    public static void logMessage(String tag, Object message) {
        if (debugEnabled) {
            Log.e(tag, message + "");
        }
    }
}
