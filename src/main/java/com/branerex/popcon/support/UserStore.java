/*
 * Reads and writes the user's ID and KT status in the private "USER" preferences file through
 * static methods. AdController uses the KT value to decide whether ads are shown, and reads
 * default to "no" when nothing is saved.
 */
package com.branerex.popcon.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 유저에 관한 필요한 정보를 다루기위한 클래스
 */
public class UserStore {
    /**
     * Reassigned on every call, so these fields only hold the last file handle and editor.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor ;

    /**
     * 저장했던 kt 정보를 가져오는 함수.
     * @return kt 상태
     */
    public static String getKtStatus(Context context) {
        prefs = context.getSharedPreferences("USER", context.MODE_PRIVATE);
        return  prefs.getString("KT", "no");
    }

    /**
     * user 정보를 저장하기 위한 용도의 함수
     * @param user_id   유저의 ID
     */
    public static void saveUserId(Context context, String user_id) {
        prefs = context.getSharedPreferences("USER", context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putString("ID", user_id);
        // commit writes synchronously, so the value is stored before this returns.
        prefsEditor.commit();
    }

    /**
     * user의 kt 정보를 저장하는 함수
     * @param user_kt_status    유저의 KT 상태
     */
    public static void saveKtStatus(Context context, String user_kt_status) {
        prefs = context.getSharedPreferences("USER", context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putString("KT", user_kt_status);
        prefsEditor.commit();
    }
}
