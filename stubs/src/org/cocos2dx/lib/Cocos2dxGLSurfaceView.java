// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxGLSurfaceView: the game's view, found
// through getInstance(). There is no GL renderer thread here, so queued events run at once on the
// calling thread (on a device they run on the GL thread).
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView instance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	@Override
	public void queueEvent(Runnable event) {
		event.run();
	}
}
