/*
 * Reads the installed app's versionName from the package manager and asks a remote service whether
 * a newer build exists. checkVersion sends the device's OS release, brand, model and current
 * version. When the response arrives later through a callback, it records the outcome in the
 * SystemInfoManager singleton and may show an update dialog listing the new features. A forced
 * update makes the dialog non-cancelable and turns both the Exit button and the back key into
 * finishing the activity. An optional update can simply be dismissed.
 */
package com.talrevo.mm.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.app.SystemInfoManager;
import com.talrevo.mm.remote.RestRequestCallbackWrapper;
import com.talrevo.mm.remote.SystemService;
import com.orhanobut.logger.Logger;

import java.util.List;

public class VersionUtil {

    public static final String VERSION_AUDIT_KEY = "audit_version_key";

    /**
     * Returns an empty string instead of throwing when the package lookup fails, so callers get a
     * non-null result; the failure is only logged.
     */
    public static String getVersion(Activity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            Logger.e("getVersion onError", e);
        }
        return "";
    }

    /**
     * Only tests for inequality, not ordering, so any differing string counts as new: with "1.1"
     * installed, both "1.2" and "1.0" return true. An empty argument or any exception, including a
     * null installed versionName, yields false.
     */
    public static boolean newVersion(Activity activity, String newVersion) {
        if (StringUtil.isEmpty(newVersion)) {
            return false;
        }
        try {

            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String oldVersion = packageInfo.versionName;

            return !oldVersion.equals(newVersion);

        } catch (Exception e) {
        }
        return false;
    }

    /**
     * manual only decides whether the user is told that no update exists; the update dialog
     * depends on the server flags alone. Exceptions thrown while building the request are
     * swallowed, so nothing is reported on failure.
     */
    public static void checkVersion(final Activity activity, final boolean manual) {
        try {

            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            final String oldVersion = packageInfo.versionName;

            SystemService.checkVersion(Build.VERSION.RELEASE, Build.BRAND, Build.MODEL, oldVersion, new RestRequestCallbackWrapper(activity) {
                @Override
                public void succeedProcess(JSONObject response) {
                    // fastjson's getBooleanValue gives false for a missing key, so absent flags
                    // mean no update, no dialog and no forced update.
                    JSONObject jsonData = response.getJSONObject("data");
                    boolean update = jsonData.getBooleanValue("update"); //是否有新版本
                    boolean showDialog = jsonData.getBooleanValue("showDialog");
                    boolean forceUpdate = jsonData.getBooleanValue("forceUpdate");

                    // Set before branching, so it marks that a reply arrived whether or not an
                    // update exists.
                    SystemInfoManager.getInstance().checked = true;
                    if (!update) {//没有新版本
                        if (manual) {
                            Toast.makeText(activity, R.string.already_new_version, Toast.LENGTH_LONG).show();
                        }
                    } else {// 有新版本
                        final String newVersion = jsonData.getString("newVersion");
                        final String url = jsonData.getString("url");
                        // Stored even when showDialog is false, so the version and URL stay
                        // available after a silent check.
                        SystemInfoManager.getInstance().newVersion = newVersion;
                        SystemInfoManager.getInstance().url = url;
                        if (showDialog) {
                            // Round-trips the JSON array through its string form to get a plain
                            // List<String> for the feature rows.
                            List<String> newFeatures = JSONObject.parseArray(jsonData.getJSONArray("newFeatures").toJSONString(), String.class);
                            // Cancelable is the inverse of forceUpdate, so only an optional update
                            // can be dismissed by tapping outside or by the default back handling.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                    .setTitle(activity.getString(R.string.version_update) + " : " + newVersion)
                                    .setCancelable(!forceUpdate)
                                    .setPositiveButton(activity.getString(R.string.download), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The AlertDialog closes after this button is pressed,
                                            // and the download starts from the URL the server
                                            // returned.
                                            ActivityUtil.startDownload(activity, url);
                                            Toast.makeText(activity, activity.getString(R.string.download_tips), Toast.LENGTH_LONG).show();
                                        }
                                    });
                            // A forced update offers Exit, which closes the activity. Otherwise
                            // Cancel has a null listener and only dismisses the dialog.
                            if (forceUpdate) {
                                builder.setNegativeButton(activity.getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                });
                            } else {
                                builder.setNegativeButton(activity.getString(R.string.cancel), null);
                            }
                            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_new_version, null);
                            ViewGroup layout = view.findViewById(R.id.feature_list);
                            // Each feature string becomes a wrap-content TextView appended to
                            // feature_list in the server's order.
                            for (String feature : newFeatures) {
                                TextView textView = new TextView(activity);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                textView.setLayoutParams(layoutParams);
                                textView.setText(feature);
                                layout.addView(textView);
                            }
                            builder.setView(view);
                            AlertDialog alertDialog = builder.create();
                            if (forceUpdate) {//设置监听器，拦截返回键，达到禁止关闭的目的
                                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        // Back finishes the activity and returns true so the event
                                        // is consumed; every other key returns false and keeps its
                                        // normal handling.
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            activity.finish();
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            }
                            alertDialog.show();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

}
