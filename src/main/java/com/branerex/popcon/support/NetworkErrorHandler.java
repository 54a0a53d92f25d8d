/*
 * Classifies a response string by searching it for exception class names and shows a matching
 * toast. It returns false on any match, or true when the text mentions no exception. Callers pass
 * isAlive to decide whether the current activity is closed on error.
 */
package com.branerex.popcon.support;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class NetworkErrorHandler {

    /**
     * Returns true only when returnStr contains no "Exception" at all; with isAlive true the
     * context is finished after the toast is queued, but only when it is an Activity.
     */
    public boolean handleError(Context context, String returnStr, final boolean isAlive) {
        // Matching is by substring, so the specific names must come before the final "Exception"
        // check, which every other name also contains.
        if (returnStr.indexOf("HttpHostConnectException") != -1) {
            Toast.makeText(context, "네트워크 연결이 되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
            if (isAlive && context instanceof Activity) {
                ((Activity) context).finish();
            }
            return false;
        } else if (returnStr.indexOf("SocketTimeoutException") != -1 || returnStr.indexOf("SocketException") != -1) {
            Toast.makeText(context, "서버에서 데이터를 통신하는 중 연결이 끊어졌습니다.", Toast.LENGTH_SHORT).show();
            if (isAlive && context instanceof Activity) {
                ((Activity) context).finish();
            }
            return false;
        } else if (returnStr.indexOf("UnknownHostException") != -1) {
            Toast.makeText(context, "서버와 통신이 불안정합니다.", Toast.LENGTH_SHORT).show();
            if (isAlive && context instanceof Activity) {
                ((Activity) context).finish();
            }
            return false;
        } else if (returnStr.indexOf("SQLiteException") != -1) {
            Toast.makeText(context, "데이터베이스 연결 중 문제가 발생했습니다.", Toast.LENGTH_SHORT).show();
            if (isAlive && context instanceof Activity) {
                ((Activity) context).finish();
            }
            return false;
        } else if (returnStr.indexOf("SQLException") != -1) {
            Toast.makeText(context, "데이터베이스 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();
            if (isAlive && context instanceof Activity) {
                ((Activity) context).finish();
            }
            return false;
        } else if (returnStr.indexOf("FileNotFoundException") != -1) {
            Toast.makeText(context, "알 수 없는 파일입니다.", Toast.LENGTH_SHORT).show();
            if (isAlive && context instanceof Activity) {
                ((Activity) context).finish();
            }
            return false;
        } else if (returnStr.indexOf("Exception") != -1) {
            Toast.makeText(context, "에러가 발생했습니다.", Toast.LENGTH_SHORT).show();
            if (isAlive && context instanceof Activity) {
                ((Activity) context).finish();
            }
            return false;
        } else {
            return true;
        }
    }
}
