/*
 * Stand-in for the Cocos2d-x engine's GL view, which no registry serves: a plain GLSurfaceView,
 * so that the game's activity has its content. The engine itself is not rebuilt.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
