/*
 * Asks the server for the latest version and maintenance status, answers with dialogs, and posts
 * ad logs. Each public request method builds its own HttpRequest and AsyncTask. onPreExecute sets
 * the URL and parameters on the UI thread, doInBackground posts, and onPostExecute reads the
 * response text, passes it through NetworkErrorHandler and copies fields into AppConfig.
 * checkVersion is the startup path and always ends with MainActivity or a dialog.
 * checkVersionSilently shows a dialog only for maintenance or a numerically newer server version.
 * Dialogs are not cancelable, so the user must pick a button.
 */
package com.branerex.popcon.support;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;

import com.branerex.popcon.R;
import com.branerex.popcon.ui.CommonDialog;
import com.branerex.popcon.ui.MessageToast;
import com.branerex.popcon.main.MainActivity;
import com.branerex.popcon.net.HttpRequest;

/**
 * 버전을 체크하기 위해 만들어진 클래스
 */
public class UpdateChecker {

    private HttpRequest api = new HttpRequest();
    private NetworkErrorHandler errorHandler = new NetworkErrorHandler();
    private NoOpHolder stubHolder = new NoOpHolder();
    private ActivityLauncher launcher = new ActivityLauncher();
    private NoOpHelper spareHelper = new NoOpHelper();
    private Placeholder placeholder = new Placeholder();
    private UserStore userStore = new UserStore();

    private ProgressDialog progressDialog;

    public void dismissProgress() {
        // The guards let this be called whether or not a progress dialog exists or is still
        // showing.
        if (progressDialog == null) return;
        if (!progressDialog.isShowing()) return;
        progressDialog.cancel();
    }


    /**
     * 버전체크
     */
    public void checkVersion(final Context context) {
        // Each call gets its own request object, shared by the three callbacks of the task below.
        final HttpRequest api = new HttpRequest();

        AsyncTask<Integer, Void, Integer> versionChecker = new AsyncTask<Integer, Void, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                // A failed post is only logged; onPostExecute does not read the returned code and
                // judges the outcome from the response text instead.
                try {
                    api.post();
                    return 0;
                } catch (Exception e) {
                    Logger.logTagged("USP_APP_INFORMATION_LIST", "ERROR : " + e);
                    return -3;

                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Runs on the UI thread after doInBackground, which is why dialogs and activity
                // launches are allowed below.
                String returnStr = api.getResponse();

                // A false result means an error toast was shown and the context was finished
                // (isAlive is true); the else branch still launches MainActivity.
                if (errorHandler.handleError(context, returnStr, true)) {
                    Logger.logMessage("intro - returnResult", returnStr);

                    // Fields are copied only when success is "true"; otherwise the checks below
                    // use whatever AppConfig already held.
                    if (api.getValue(returnStr, "success", 0).equals("true")) {
                        AppConfig.latestVersion = api.getValue(returnStr, "version", 0);
                        AppConfig.inspectStatus = api.getValue(returnStr, "inspect_status", 0);
                        AppConfig.inspectTitle = api.getValue(returnStr, "inspect_title_message", 0);
                        AppConfig.inspectMessage = api.getValue(returnStr, "inspect_contents_message", 0);
                        AppConfig.inspectPeriod = api.getValue(returnStr, "inspect_period", 0);
                    }

                    // Maintenance wins over any version difference: both buttons close the dialog
                    // and finish the activity, and the period text goes to the dialog's custom
                    // view 101.
                    if (AppConfig.inspectStatus.compareTo("yes") == 0) {
                        final CommonDialog dialog = new CommonDialog(context);
                        dialog.setTitle(AppConfig.inspectTitle);
                        dialog.setCloseListener(new OnClickListener() {
                            public void onClick(View v) {
                                dialog.cancel();
                                ((Activity)context).finish();
                            }
                        });
                        dialog.setMessage(AppConfig.inspectMessage);
                        dialog.addCustomView(101, AppConfig.inspectPeriod);
                        dialog.setPositiveButton(R.string.confirm, new OnClickListener() {
                            public void onClick(View v) {
                                dialog.cancel();
                                ((Activity)context).finish();
                            }
                        });
                        dialog.hideNegativeButton();
                        dialog.setCancelable(false);
                        dialog.show();
                        UpdateChecker.this.dismissProgress();
                    } else {
                        // Stays empty if the package lookup throws, which makes any server version
                        // count as different.
                        String localVersion = "";
                        try {
                            localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Exact string comparison: any difference shows the update dialog, even an
                        // older server version such as "1.0" against an installed "1.1".
                        if (!AppConfig.latestVersion.equals(localVersion)) {
                            final CommonDialog dialog = new CommonDialog(context);
                            dialog.setTitle(R.string.version_update);
                            dialog.setCloseListener(new OnClickListener() {
                                public void onClick(View v) {
                                    dialog.cancel();
                                    launcher.launch(context, MainActivity.class);
                                }
                            });
                            dialog.setMessage(R.string.there_is_a_new_version_do_you_want_to_update_now);
                            dialog.addCustomView(100, null);
                            // The positive slot carries the cancel label and continues into
                            // MainActivity; the negative slot carries the update label.
                            dialog.setPositiveButton(R.string.cancel, new OnClickListener() {
                                public void onClick(View v) {
                                    dialog.cancel();
                                    launcher.launch(context, MainActivity.class);
                                }
                            });
                            dialog.setNegativeButton(R.string.yes_update, new OnClickListener() {
                                public void onClick(View v) {
                                    dialog.cancel();
                                    // Opens the store page for this package and closes the current
                                    // activity.
                                    launcher.openMarket(context, context.getPackageName());
                                    ((Activity)context).finish();
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.show();
                            UpdateChecker.this.dismissProgress();
                        } else {
                            // The versions match, so startup goes straight to MainActivity.
                            launcher.launch(context, MainActivity.class);
                        }
                    }
                } else {
                    launcher.launch(context, MainActivity.class);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                api.setUrl(context, AppConfig.apiBaseUrl);
                api.addParam("appType", String.valueOf(AppConfig.platform));
            }
        };
        versionChecker.execute();
    }

    /**
     * 광고 로그를 보내기 위한 함수
     */
    public void sendAdLog(final Context context, final String gameId, final String actionCode) {

        // Used only for the debug log; the server gets the game ID and action code as separate
        // parameters. Example: "G01" and "A1" log as "G01|A1".
        String sendCode = gameId + "|" + actionCode;
        Logger.logMessage("CommonAdmob - setAdmobLog", sendCode);

        final HttpRequest api = new HttpRequest();
        AsyncTask<Integer, Void, Integer> logSender = new AsyncTask<Integer, Void, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                try {
                    api.post();
                    return 0;
                } catch (Exception e) {
                    Logger.logTagged("USP_APP_INFORMATION_LIST", "ERROR : " + e);
                    return -3;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                String returnStr = api.getResponse();
                Logger.logMessage("CommonAdmob - returnResult", returnStr);

                // isAlive false keeps the current screen open when the log request fails; only the
                // toast appears.
                if (errorHandler.handleError(context, returnStr, false)) {
                    Logger.logMessage("intro - returnResult", returnStr);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                api.setUrl(context, AppConfig.adLogUrl);
                api.addParam("game_id", String.valueOf(gameId));
                api.addParam("device", "android");
                api.addParam("action_code", String.valueOf(actionCode));
            }
        };
        logSender.execute();

    }

    /**
     * 버전을 확인하고 점검 중이거나 새 버전이 있을 때만 대화상자를 띄우는 함수
     */

    public void checkVersionSilently(final Context context) {
        // Same request flow as checkVersion, but nothing here opens MainActivity: either a dialog
        // is shown or the method ends quietly.
        final HttpRequest api = new HttpRequest();
        AsyncTask<Integer, Void, Integer> versionChecker = new AsyncTask<Integer, Void, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                try {
                    api.post();
                    return 0;
                } catch (Exception e) {
                    Logger.logTagged("USP_APP_INFORMATION_LIST", "ERROR : " + e);
                    return -3;

                }
            }

            // Still overrides AsyncTask.onPostExecute without @Override, because the signature
            // matches.
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                String returnStr = api.getResponse();

                // On a network error the toast shows and the activity finishes; the whole block is
                // skipped, so no dialog follows.
                if (errorHandler.handleError(context, returnStr, true)) {
                    Logger.logMessage("intro - AAAAA", returnStr);

                    if (api.getValue(returnStr, "success", 0).equals("true")) {
                        AppConfig.latestVersion = api.getValue(returnStr, "version", 0);
                        AppConfig.inspectStatus = api.getValue(returnStr, "inspect_status", 0);
                        AppConfig.inspectTitle = api.getValue(returnStr, "inspect_title_message", 0);
                        AppConfig.inspectMessage = api.getValue(returnStr, "inspect_contents_message", 0);
                        AppConfig.inspectPeriod = api.getValue(returnStr, "inspect_period", 0);
                    }

                    CommonDialog dialog;
                    // Maintenance mode builds the same dialog as checkVersion, and both buttons
                    // finish the activity.
                    if (AppConfig.inspectStatus.compareTo("yes") == 0) {
                        dialog = new CommonDialog(context);
                        dialog.setTitle(AppConfig.inspectTitle);
                        // A final copy is needed for the listeners below, since dialog is assigned
                        // in two branches and so is not effectively final.
                        final CommonDialog dialogRef = dialog;
                        dialog.setCloseListener(new OnClickListener() {
                            public void onClick(View v) {
                                dialogRef.cancel();
                                ((Activity)context).finish();
                            }
                        });
                        dialog.setMessage(AppConfig.inspectMessage);
                        dialog.addCustomView(101, AppConfig.inspectPeriod);
                        dialog.setPositiveButton(R.string.confirm, new OnClickListener() {
                            public void onClick(View v) {
                                dialogRef.cancel();
                                ((Activity)context).finish();
                            }
                        });
                        dialog.hideNegativeButton();
                    } else {
                        String localVersion = "";
                        try {
                            localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Numeric comparison: server 1.10.0 against installed 1.9.0 gives 1 and
                        // shows the dialog; an equal or older server version returns with no
                        // dialog.
                        if (compareVersion(AppConfig.latestVersion, localVersion) <= 0) {
                            return;
                        }

                        dialog = new CommonDialog(context);
                        dialog.setTitle(R.string.version_update);
                        final CommonDialog dialogRef = dialog;
                        dialog.setCloseListener(new OnClickListener() {
                            public void onClick(View v) {
                                dialogRef.cancel();
                                ((Activity)context).finish();
                                // Declining the update finishes the activity and shows a notice
                                // that the app will close.
                                new MessageToast(context).showMessage(R.string.you_canceled_the_update_this_application_will_be_terminated);
                            }
                        });
                        dialog.setMessage(R.string.there_is_a_new_version_do_you_want_to_update_now);
                        dialog.addCustomView(100, null);

                        dialog.setPositiveButton(R.string.cancel, new OnClickListener() {
                            public void onClick(View v) {
                                dialogRef.cancel();
                                ((Activity)context).finish();
                                new MessageToast(context).showMessage(R.string.you_canceled_the_update_this_application_will_be_terminated);
                            }
                        });
                        dialog.setNegativeButton(R.string.yes_update, new OnClickListener() {
                            public void onClick(View v) {
                                dialogRef.cancel();
                                launcher.openMarket(context, context.getPackageName());
                                ((Activity)context).finish();
                            }
                        });
                    }

                    // Shared by both branches; reaching here means one of them assigned dialog.
                    dialog.setCancelable(false);
                    dialog.show();
                    UpdateChecker.this.dismissProgress();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                api.setUrl(context, AppConfig.apiBaseUrl);
                api.addParam("appType", String.valueOf(AppConfig.platform));
            }
        };

        versionChecker.execute();
    }

    /**
     * 버전을 점(.)으로 나눈 자리마다 숫자로 비교함 (1.10.0 은 1.9.0 보다 새 버전)
     */
    private static int compareVersion(String left, String right) {
        // Splits on literal dots (the regex escapes them) and compares the pieces one by one as
        // numbers.
        String[] l = left.split("\\."), r = right.split("\\.");
        for (int i = 0; i < l.length || i < r.length; i++) {
            // Non-digits are stripped and "0" is prefixed, so an empty or letter-only piece parses
            // as 0; a missing piece also counts as 0, so "1.2" equals "1.2.0" and "2b" reads as 2.
            long diff = (i < l.length ? Long.parseLong("0" + l[i].replaceAll("\\D", "")) : 0)
                    - (i < r.length ? Long.parseLong("0" + r[i].replaceAll("\\D", "")) : 0);
            // The first differing piece decides, and only the sign matters: 1 or -1 whatever the
            // size of the gap.
            if (diff != 0) return diff > 0 ? 1 : -1;
        }
        return 0;
    }

}
