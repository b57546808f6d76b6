/*
 * Replaces sg's two native callbacks under Robolectric, so no native code runs; calls is static
 * and shared, so each test must clear it before use.
 */
package com.norvavo.sg.moli;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Records what reaches sg's native callbacks, as "login code json" or "pay code json". */
@Implements(sg.class)
public class ShadowSg extends ShadowActivity {
	static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void nativeLoginCallbacks(int code, String json) {
		calls.add("login " + code + " " + json);
	}

	@Implementation
	protected static void nativePayCallbacks(int code, String json) {
		calls.add("pay " + code + " " + json);
	}
}
