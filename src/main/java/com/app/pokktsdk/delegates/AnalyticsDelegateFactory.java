/*
 * Builds an analytics delegate for a chosen AnalyticsType. The switch first checks that the
 * matching analytics library class is on the classpath, throwing an Exception if it is not, then
 * picks a delegate class name that is loaded and instantiated by reflection. Each call creates a
 * new instance. Null is returned for a null type, for a type with no case, or for a reflection
 * failure, which is only logged.
 */
package com.app.pokktsdk.delegates;

import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

public class AnalyticsDelegateFactory {

    public static AnalyticsDelegate getAnalyticsDelegate(AnalyticsType analyticsType) throws Exception {

        // Checked first because switching on a null enum reference throws NullPointerException.
        if (analyticsType == null)
            return null;

        // Keeps this empty value for any type without a case below.
        String className = "";

        switch (analyticsType) {

            case MIXPANEL:
                // A missing library is a hard failure reported to the caller, unlike the
                // reflection errors below, which are only logged.
                if (!isMixPanelAvailable()) {
                    throw new Exception("Mix Panel SDK not added to project");
                }
                Logger.e("creating com.app.pokktsdk.delegates.MixPanelAnalyticsDelegate ...");
                className = "com.app.pokktsdk.delegates.MixPanelAnalyticsDelegate";
                break;

            case FLURRY:
                if (!isFlurryAvailable()) {
                    throw new Exception("Flurry Analytics jar not added to project");
                }
                Logger.e("creating com.app.pokktsdk.delegates.FlurryAnalyticsDelegate ...");
                className = "com.app.pokktsdk.delegates.FlurryAnalyticsDelegate";
                break;

            case GOOGLE_ANALYTICS:
                if (!isGoogleAnalyticsAvailable()) {
                    throw new Exception("Google Analytics jar not added to project");
                }
                Logger.e("creating com.app.pokktsdk.delegates.GoogleAnalyticsDelegate ...");
                className = "com.app.pokktsdk.delegates.GoogleAnalyticsDelegate";
                break;

        }
        if (TellalinUtils.hasValue(className)) {
            try {
                Class<?> target = Class.forName(className);
                // newInstance needs an accessible no-argument constructor; a class that is not an
                // AnalyticsDelegate fails the cast with a ClassCastException that none of these
                // catch blocks handle.
                return (AnalyticsDelegate) target.newInstance();
            } catch (ClassNotFoundException e) {
                Logger.printStackTrace(e);
            } catch (InstantiationException e) {
                Logger.printStackTrace(e);
            } catch (IllegalAccessException e) {
                Logger.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Probes for a class by name and treats only ClassNotFoundException as absence; the two
     * methods below do the same for their own class.
     */
    private static boolean isGoogleAnalyticsAvailable() {
        boolean analyticsExists = false;
        try {
            Class.forName("com.google.android.gms.analytics.GoogleAnalytics");
            analyticsExists = true;
        } catch (ClassNotFoundException e) {}
        return analyticsExists;
    }

    private static boolean isMixPanelAvailable() {
        boolean analyticsExists = false;
        try {
            Class.forName("com.mixpanel.android.mpmetrics.MixpanelAPI");
            analyticsExists = true;
        } catch (ClassNotFoundException e) {}
        return analyticsExists;
    }

    private static boolean isFlurryAvailable() {
        boolean analyticsExists = false;
        try {
            Class.forName("com.flurry.android.FlurryAgent");
            analyticsExists = true;
        } catch (ClassNotFoundException e) {}
        return analyticsExists;
    }
}
