/*
 * Starts AppActivity through the Robolectric lifecycle and checks two things: PromotionSystem
 * accepts the activity's own package, and the game's GL view is placed inside a FrameLayout.
 */
package com.midasgame.spectre;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.obdenor.cocos2dx.libs.PromotionSystem;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startingTheGameInitialisesTheHelpers() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		assertTrue(PromotionSystem.jniCheckPackage(activity.getPackageName()));
		assertTrue(Cocos2dxGLSurfaceView.getInstance().getParent() instanceof FrameLayout);
	}
}
