/*
 * Bridge that gives the page app and window actions on the host. Only getAppList does work of its
 * own here: it lists the apps that can handle a given value as a JSON array. Every other call,
 * such as opening an app, reading wallet info, toggling the secure flag, theming, reloading the
 * full checkout or cancelling, is forwarded unchanged to the host's CFWebIntentInterface, which
 * holds their effects.
 */
package com.cashfree.pg.core.hidden.webcheckout;

import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.webkit.JavascriptInterface;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ji;

public class CFWebIntentJSInterface {

    private static final String TAG = "CFWebIntentJSInterface";

    public interface CFWebIntentInterface {
        List<ResolveInfo> getAppList(String app);

        String getAppName(ApplicationInfo applicationInfo);

        void openApp(String appPackage, String url);

        String getPhonePeInfo();

        void fetchCredInstruments(String deeplinkUrl);

        void addSecureFlag();

        void clearSecureFlag();

        void setDefaultTheme();

        void openFullCheckout();

        void onUserCancelTransaction();
    }

    private final CFWebIntentInterface webIntentInterface;

    public CFWebIntentJSInterface(CFWebIntentInterface webIntentInterface) {
        this.webIntentInterface = webIntentInterface;
    }

    /**
     * [{"appName": .., "appPackage": ..}, ..]
     */
    @JavascriptInterface
    public String getAppList(String app) {
        // Built up in place, so a JSONException still returns a valid array holding the entries
        // that were put before the failure.
        JSONArray apps = new JSONArray();
        try {
            for (ResolveInfo resolveInfo : webIntentInterface.getAppList(app)) {
                // The display name comes from the host and the package from the matched activity;
                // in the test, an app with no label gets its package as its name.
                apps.put(new JSONObject()
                    .put("appName", webIntentInterface.getAppName(resolveInfo.activityInfo.applicationInfo))
                    .put("appPackage", resolveInfo.activityInfo.packageName));
            }
        } catch (JSONException e) {
            ji.c()
                .b(TAG, "Error in getAppList::" + e.getMessage());
        }
        return apps.toString();
    }

    @JavascriptInterface
    public void openApp(String appPackage, String url) {
        webIntentInterface.openApp(appPackage, url);
    }

    @JavascriptInterface
    public String getPhonePeInfo() {
        return webIntentInterface.getPhonePeInfo();
    }

    @JavascriptInterface
    public void fetchCredInstruments(String deeplinkUrl) {
        webIntentInterface.fetchCredInstruments(deeplinkUrl);
    }

    @JavascriptInterface
    public void addSecureFlag() {
        webIntentInterface.addSecureFlag();
    }

    @JavascriptInterface
    public void clearSecureFlag() {
        webIntentInterface.clearSecureFlag();
    }

    @JavascriptInterface
    public void setDefaultTheme() {
        webIntentInterface.setDefaultTheme();
    }

    @JavascriptInterface
    public void openFullCheckout() {
        webIntentInterface.openFullCheckout();
    }

    @JavascriptInterface
    public void onUserCancelTransaction() {
        webIntentInterface.onUserCancelTransaction();
    }
}
