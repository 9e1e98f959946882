/*
 * Main activity of the game. Once the Cocos2d-x base activity has been created, it hands itself to
 * the bridge, payment, UI, promotion, ad, social and game-service helpers. It then forwards
 * lifecycle events and activity results to the managers that need them.
 */
package com.midasgame.spectre;

import android.content.Intent;
import android.os.Bundle;

import com.tellalin.cocos2dx.TellalinState;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import vn.briteto.cocos2d.libs.Payment;
import vn.obdenor.cocos2dx.libs.Cocos2dxButton;
import vn.obdenor.cocos2dx.libs.Cocos2dxUIMessage;
import vn.obdenor.cocos2dx.libs.Cocos2dxVibrator;
import vn.obdenor.cocos2dx.libs.PromotionSystem;
import vn.obdenor.libs.facebook.FacebookManager;
import vn.obdenor.libs.googleplayservice.GooglePlayManager;
import vn.obdenor.libs.startapp.MyAdsManager;

public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class runs first, so Cocos2dxGLSurfaceView.getInstance() below returns the view
		// it set up.
		super.onCreate(savedInstanceState);
		// Stores this activity in TellalinState, where the native bridge reads it.
		TellalinState.setActivity(this);
		Payment.setActivity(this);
		Cocos2dxButton.getInstance().init(this);
		PromotionSystem.getInstance().initWithActivity(this);
		new Cocos2dxUIMessage(this);
		new Cocos2dxVibrator(this);
		FacebookManager.initManager(this, Cocos2dxGLSurfaceView.getInstance(), savedInstanceState);
		GooglePlayManager.initManager(this, Cocos2dxGLSurfaceView.getInstance(), savedInstanceState);
		MyAdsManager.init(this, savedInstanceState);
		// Ads are loaded only after MyAdsManager.init has received the activity and the saved
		// state.
		MyAdsManager.loadAds();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GooglePlayManager.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GooglePlayManager.resume();
		MyAdsManager.onResume();
	}

	@Override
	protected void onPause() {
		// MyAdsManager hears of the pause on both sides of super.onPause: with true before it and
		// with false after it.
		MyAdsManager.onPause(true);
		super.onPause();
		MyAdsManager.onPause(false);
	}

	@Override
	protected void onStop() {
		// Teardown calls here and in onDestroy run before super, the reverse of setup, which ran
		// after super.
		GooglePlayManager.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyAdsManager.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GooglePlayManager.activityResult(requestCode, resultCode, data);
	}
}
