// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxActivity: an activity whose content is
// a FrameLayout holding the game's Cocos2dxGLSurfaceView.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(new Cocos2dxGLSurfaceView(this));
		setContentView(frame);
	}
}
