/*
 * Stand-in for the Cocos2d-x engine's activity, which no registry serves: it only sets as its
 * content the GL view that onCreateView() gives. The engine itself is not rebuilt.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cocos2d-x wraps its GL view in a layout before setting the content; this stub sets the
		// view as the content directly.
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
