/*
 * Lazily creates and caches, in static fields, the offerwall and video callback delegates whose
 * class names the host app puts in manifest meta-data under "offerwallDelegate" and
 * "videoDelegate". Both getters follow the same steps: read the name, load the class by
 * reflection, instantiate it, and keep the object for every later call in the process. Failures
 * are logged and leave the field null, so the next call tries again and callers must handle a null
 * result.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.exceptions.PokktRuntimeException;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.ManifestData;
import com.app.pokktsdk.util.TellalinUtils;

/**
 * A utility class that produces TELLALIN Offerwall & Video Callback Delegates
 */

public class DelegateFactory {

    /**
     * Null until a creation succeeds; nothing in this class resets it once it is set.
     */
    private static OfferwallCampaignDelegate offerwallCampaignDelegate = null;
    private static VideoCampaignDelegate videoCampaignDelegate = null;


    public static OfferwallCampaignDelegate getOfferwallDelegate(Context context){
        // Only a null field triggers creation, so a delegate that was built successfully is
        // created once and then shared.
        if (offerwallCampaignDelegate == null) {
            Logger.e("creating offerwall-delegate...");
            try {
                String implClass = ManifestData.getString(context,"offerwallDelegate");
                if (TellalinUtils.hasValue(implClass)) {
                    Class<?> target;
                    try {
                        target = Class.forName(implClass);
                        // A class that does not implement OfferwallCampaignDelegate throws
                        // ClassCastException, which none of these catch blocks handle.
                        offerwallCampaignDelegate = (OfferwallCampaignDelegate) target.newInstance();
                        Logger.e("offerwall-delegate has been created!");
                    } catch (ClassNotFoundException e) {
                        Logger.printStackTrace("Could not load offerwall delegate",e);
                    } catch (InstantiationException e) {
                        Logger.printStackTrace("Could not load offerwall delegate",e);
                    } catch (IllegalAccessException e) {
                        Logger.printStackTrace("Could not load offerwall delegate",e);
                    }
                }
                else
                    Logger.e("failed to create offerwall-delegate! make sure to set offerwallDelegate meta-data in your manifest");
            } catch (PokktRuntimeException e) {
                // Errors raised while reading the manifest value are logged and end in a null
                // return.
                Logger.printStackTrace(e);
            }
        }
        return offerwallCampaignDelegate;
    }

    /**
     * Follows the same steps as getOfferwallDelegate, using the videoDelegate meta-data key and
     * the video field.
     */
    public static VideoCampaignDelegate getVideoDelegate(Context context){
        if (videoCampaignDelegate == null) {
            try {
                String implClass = ManifestData.getString(context,"videoDelegate");
                if (TellalinUtils.hasValue(implClass)){
                    Class<?> target;
                    try {
                        target = Class.forName(implClass);
                        videoCampaignDelegate = (VideoCampaignDelegate) target.newInstance();
                        Logger.e("video-delegate has been created!");
                    } catch (ClassNotFoundException e) {
                        Logger.printStackTrace("Could not load video delegate",e);
                    } catch (InstantiationException e) {
                        Logger.printStackTrace("Could not load video delegate",e);
                    } catch (IllegalAccessException e) {
                        Logger.printStackTrace("Could not load video delegate",e);
                    }
                }
                else
                    Logger.e("failed to create video-delegate! make sure to set videoDelegate meta-data in you manifest.");
            } catch (PokktRuntimeException e) {
                Logger.printStackTrace(e);
            }
        }
        return videoCampaignDelegate;
    }

}
