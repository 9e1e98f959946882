/*
 * Hosts the offerwall: the TellalinConfig arrives in the launching intent, and each onResume
 * either closes the activity because the stored close-on-success flag is set, or prepares the
 * shared TellalinPackage and shows a new GetCoinScreen with that config. Back moves through the
 * screen's adview history while it has any; otherwise it closes the activity. Both close paths
 * tell the offerwall delegate, if one exists, and send an "OfferwallActivity Closed" analytics
 * event before finish(). Config fields go into the saved-state bundle and are written back into
 * the config on restore.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.enums.PokktIntegrationType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinStorage;
import com.app.pokktsdk.util.TellalinUtils;

public class ShowOfferwallActivity extends Activity {

    TellalinConfig tellalinConfig;
    boolean firstTimeLaunch = false;
    /**
     * Replaced on each resume that reaches callCampaignList, and set to null on close and on
     * destroy.
     */
    private GetCoinScreen offerWallScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config travels as a serializable extra; it is null when the intent lacks
        // "tellalinConfig", and later steps dereference it.
        tellalinConfig = (TellalinConfig) getIntent().getSerializableExtra("tellalinConfig");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (offerWallScreen != null) {
                // While the adview has history, Back navigates it and the event is consumed, so
                // the activity stays open.
                if (offerWallScreen.adview != null && offerWallScreen.adview.canGoBack()) {
                    offerWallScreen.adview.goBack();
                    return true;
                } else {
                    offerWallScreen = null;
                }
            }
            // The factory caches the delegate, so both lookups give the same object; a null result
            // skips the callback.
            if (DelegateFactory.getOfferwallDelegate(getApplicationContext()) != null) {
                DelegateFactory.getOfferwallDelegate(getApplicationContext()).onOfferwallClosed(ShowOfferwallActivity.this);
            }
            TellalinUtils.sendAnalyticsEvent(this, tellalinConfig, "OfferwallActivity Closed", null);
            finish();
        }
        // Also reached after finish(), so the base class still gets the key-up.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Removing the extra makes later resumes read false: the first resume reads true, and a
        // return from another screen reads false.
        firstTimeLaunch = getIntent().getBooleanExtra("firstTimeLaunch", false);
        if (firstTimeLaunch) {
            getIntent().removeExtra("firstTimeLaunch");
        }

        super.onResume();
        // Only a later resume with the flag set closes the activity; the flag is cleared before
        // finishing so the next launch is not closed at once.
        if (!firstTimeLaunch && TellalinStorage.getStore(this).getPreCloseOnSuccessFlag()) {
            if (DelegateFactory.getOfferwallDelegate(getApplicationContext()) != null) {
                DelegateFactory.getOfferwallDelegate(getApplicationContext()).onOfferwallClosed(ShowOfferwallActivity.this);
            }
            TellalinStorage.getStore(this).setPreCloseOnSuccessFlag(false);
            TellalinUtils.sendAnalyticsEvent(this, tellalinConfig, "OfferwallActivity Closed", null);
            finish();
        } else {
            AppInstallBroadcastReceiver.printAllDbRecords(this);
            try {
                // A PokktException from prepare is logged and finishes the activity; one from show
                // is handled inside callCampaignList.
                TellalinPackage.getTellalinPackage().prepare(getApplicationContext(), tellalinConfig, true);
                callCampaignList();
            } catch (PokktException e) {
                Logger.printStackTrace("TellalinManager onResume() :: ", e);
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these fields are saved; tellalinConfig itself is not put in the bundle.
        outState.putString("security_key", tellalinConfig.getSecurityKey());
        outState.putString("application_id", tellalinConfig.getApplicationId());
        outState.putInt("integration_type", tellalinConfig.getIntegrationType().getValue());
        outState.putBoolean("auto_cache_video", tellalinConfig.isAutoCacheVideo());
        outState.putBoolean("debug_on", Logger.getShouldLog());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so tellalinConfig already holds the intent's config; only fields
        // whose keys are present are overwritten.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("security_key")) {
            tellalinConfig.setSecurityKey(savedInstanceState.getString("security_key"));
        }
        if (savedInstanceState.containsKey("application_id")) {
            tellalinConfig.setApplicationId(savedInstanceState.getString("application_id"));
        }
        if (savedInstanceState.containsKey("integration_type")) {
            // The int saved from getValue() is mapped back to the enum by tryParse.
            tellalinConfig.setIntegrationType(PokktIntegrationType.tryParse(savedInstanceState.getInt("integration_type")));
        }
        if (savedInstanceState.containsKey("auto_cache_video")) {
            tellalinConfig.setAutoCacheVideo(savedInstanceState.getBoolean("auto_cache_video"));
        }
        if (savedInstanceState.containsKey("debug_on")) {
            Logger.setShouldLog(savedInstanceState.getBoolean("debug_on"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        offerWallScreen = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void callCampaignList() {
        offerWallScreen = new GetCoinScreen(ShowOfferwallActivity.this, TellalinPackage.getTellalinPackage());
        try {
            offerWallScreen.show(tellalinConfig);
        } catch (PokktException e) {
            Logger.printStackTrace(e);
            finish();
        }

    }
}
