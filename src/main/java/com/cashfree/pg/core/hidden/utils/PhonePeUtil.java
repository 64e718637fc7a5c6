/*
 * Looks up the installed wallet app for an environment, with sandbox choosing the preprod package.
 * It reports that app's version code and whether the code is above a fixed minimum. Inside the
 * class, an app that is not installed shows as version -1.
 */
package com.cashfree.pg.core.hidden.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cashfree.pg.core.api.CFSession;

public class PhonePeUtil {

    private static final long MIN_SDK_LESS_WALLET_INTENT_VERSION_CODE = 94033;

    public static String getPhonePePackage(CFSession.Environment environment) {
        return environment == CFSession.Environment.SANDBOX ? "com.phonepe.app.preprod" : "com.phonepe.app";
    }

    public static boolean doesPhonePeAppSupportSDKLessWalletIntent(Context context, CFSession.Environment environment) {
        // The comparison is strict: version 94033 fails, 94034 passes, and a missing app (-1)
        // always fails.
        return getInstalledVersionCode(context, environment) > MIN_SDK_LESS_WALLET_INTENT_VERSION_CODE;
    }

    public static String getPhonePeVersionCode(Context context, CFSession.Environment environment) {
        long versionCode = getInstalledVersionCode(context, environment);
        // Empty text stands for an app that is not installed, instead of -1.
        return versionCode < 0 ? "" : String.valueOf(versionCode);
    }

    @SuppressWarnings("deprecation")
    private static long getInstalledVersionCode(Context context, CFSession.Environment environment) {
        try {
            return context.getPackageManager().getPackageInfo(getPhonePePackage(environment), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
