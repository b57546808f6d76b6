/*
 * Drives the sg activity under Robolectric, with ShadowSg standing in for its native callbacks. It
 * checks launch and lifecycle, the device and network queries, opening a link, the exit dialog,
 * and the login and payment results handed to those callbacks. The SDK paths run through the
 * YTSDKManager stub by default, which gives a guest login and an unpaid answer. Tests that need
 * another outcome assign an anonymous YTSDKManager subclass to game.sdkmanager before the static
 * call, and that subclass calls the listener directly. ShadowSg.calls is static, so the @Before
 * clears it before a new activity is built.
 */
package com.norvavo.sg.moli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.game.sdk.YTSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSg.class)
public class SgTest {
	private sg game;

	@Before
	public void startGame() {
		ShadowSg.calls.clear();
		// setup() runs create, start, postCreate, resume and visible, so the activity is live for
		// each test's static calls.
		game = Robolectric.buildActivity(sg.class).setup().get();
	}

	/** The start: the launcher intent from the manifest, through the whole activity life. */
	@Test
	public void launchesTheGame() {
		// Fetches the launch intent declared in the manifest, so the test fails if the launcher
		// activity is not sg.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.norvavo.sg.moli");
		assertEquals(sg.class.getName(), launch.getComponent().getClassName());
		// Built step by step rather than with setup(), so pause, stop and destroy can be driven
		// and checked one at a time.
		ActivityController<sg> controller = Robolectric.buildActivity(sg.class, launch).create().start().resume();
		sg launched = controller.get();
		ViewGroup content = launched.findViewById(android.R.id.content);
		// The Cocos2dxActivity stub sets the GL view itself as the content, so it is the first
		// child of android.R.id.content.
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(sg.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, launched.getRequestedOrientation());
		assertNotNull(launched.sdkmanager);
		// The wake lock must be held while resumed and released once paused.
		assertTrue(launched.wakeLock.isHeld());
		controller.pause();
		assertFalse(launched.wakeLock.isHeld());
		controller.stop().destroy();
	}

	@Test
	public void givesTheDeviceFacts() {
		// ShadowBuild and the TelephonyManager shadow supply the values the static getters read;
		// the expected model is the brand and model joined by an underscore.
		ShadowBuild.setBrand("acme");
		ShadowBuild.setModel("X1");
		ShadowBuild.setVersionRelease("15");
		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("356938035643809");
		assertEquals("acme_X1", sg.jgetDeviceModel());
		assertEquals("15", sg.jgetOSInfo());
		assertEquals("com.norvavo.sg.moli", sg.jGetAppName());
		assertEquals("1.0", sg.jGetVersion());
		assertEquals("356938035643809", sg.jgetDeviceId());
	}

	@Test
	public void tellsTheNetworkType() {
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(sg.NETWORKTYPE_INVALID, sg.jgetNetWorkType());
		shadowOf(connectivity).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI, "WIFI"));
		assertEquals(sg.NETWORKTYPE_WIFI, sg.jgetNetWorkType());
		shadowOf(connectivity).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		// On a mobile connection the telephony network type decides the answer: LTE is expected as
		// NETWORKTYPE_3G and EDGE as NETWORKTYPE_2G.
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(sg.NETWORKTYPE_3G, sg.jgetNetWorkType());
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		assertEquals(sg.NETWORKTYPE_2G, sg.jgetNetWorkType());
		// A set http.proxyHost property turns the same mobile connection into NETWORKTYPE_WAP; the
		// finally clears it so that later tests see no proxy.
		System.setProperty("http.proxyHost", "wap.proxy.test");
		try {
			assertEquals(sg.NETWORKTYPE_WAP, sg.jgetNetWorkType());
		} finally {
			System.clearProperty("http.proxyHost");
		}
	}

	private static NetworkInfo connected(int type, String typeName) {
		// The two trues make the info available and connected; newInstance takes no type name, so
		// mTypeName is set by reflection to make getTypeName() return WIFI or MOBILE.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

	@Test
	public void opensALink() {
		sg.jopenUrl("https://example.com/news");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/news"), view.getData());
	}

	@Test
	public void exitDialogCancelKeepsTheGame() {
		sg.jexitGame(new String[] {"Leave?", "Your progress is saved."});
		// idle() runs any work posted to the main looper before the latest dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Leave?", shadowOf(dialog).getTitle().toString());
		assertEquals("Your progress is saved.", shadowOf(dialog).getMessage().toString());
		// Pressing the negative button and idling again must close the dialog and leave the
		// activity running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void loginReachesTheNativeCallback() throws Exception {
		// Uses the stub's default login, a guest with the current time and an empty sign, and
		// expects code 0 with that data as JSON.
		sg.showLogin(true);
		assertEquals(1, ShadowSg.calls.size());
		assertTrue(ShadowSg.calls.get(0).startsWith("login 0 "));
		// Strips the "login 0 " prefix that ShadowSg adds, so the rest parses as JSON.
		JSONObject json = new JSONObject(ShadowSg.calls.get(0).substring("login 0 ".length()));
		assertEquals("guest", json.getString("username"));
		assertTrue(json.getLong("logintime") > 0);
		assertEquals("", json.getString("sign"));
	}

	@Test
	public void refusedLoginReachesTheNativeCallback() throws Exception {
		// The override calls loginError at once, in place of the stub's guest sign-in.
		game.sdkmanager = new YTSDKManager() {
			@Override
			public void showLogin(Context context, boolean isLandScape, OnLoginListener listener) {
				LoginErrorMsg error = new LoginErrorMsg();
				error.code = 3;
				error.msg = "wrong password";
				listener.loginError(error);
			}
		};
		sg.showLogin(true);
		// Expects code 1 and the JSON of code then msg compared as a string, so both the keys and
		// their order must match.
		assertEquals("login 1 " + new JSONObject().put("code", 3).put("msg", "wrong password"), ShadowSg.calls.get(0));
	}

	@Test
	public void unpaidPaymentReachesTheNativeCallback() throws Exception {
		final StringBuilder handed = new StringBuilder();
		// The override records its six arguments in order and then lets the stub answer unpaid, so
		// the test sees both what was passed and the error path.
		game.sdkmanager = new YTSDKManager() {
			@Override
			public void showPay(Context context, String userId, String amount, String customInfo, String roleId,
					String roleName, String orderId, OnPaymentListener listener) {
				handed.append(String.join(",", userId, amount, customInfo, roleId, roleName, orderId));
				super.showPay(context, userId, amount, customInfo, roleId, roleName, orderId, listener);
			}
		};
		sg.sdkPay("order7", "6", "tx1", "role2", "Hero", "user9", "Ann", "https://pay.test/notify", "gems");
		// Of sdkPay's nine arguments, the sixth arrives as userId, the second as amount, the ninth
		// as customInfo, the fourth as roleId, the fifth as roleName and the first as orderId; the
		// third, seventh and eighth do not reach showPay.
		assertEquals("user9,6,gems,role2,Hero,order7", handed.toString());
		// The stub's error arrives as code 1; only money is compared exactly, because code and msg
		// come from the stub.
		assertTrue(ShadowSg.calls.get(0).startsWith("pay 1 "));
		JSONObject json = new JSONObject(ShadowSg.calls.get(0).substring("pay 1 ".length()));
		assertEquals("6", json.getString("money"));
		assertTrue(json.has("code"));
		assertTrue(json.has("msg"));
	}

	@Test
	public void paidPaymentReachesTheNativeCallback() throws Exception {
		game.sdkmanager = new YTSDKManager() {
			@Override
			public void showPay(Context context, String userId, String amount, String customInfo, String roleId,
					String roleName, String orderId, OnPaymentListener listener) {
				PaymentCallbackInfo paid = new PaymentCallbackInfo();
				paid.money = amount;
				listener.paymentSuccess(paid);
			}
		};
		sg.sdkPay("order7", "6", "tx1", "role2", "Hero", "user9", "Ann", "https://pay.test/notify", "gems");
		// A success arrives as code 0 with a JSON of money then msg, and both carry the amount, 6
		// here.
		assertEquals("pay 0 " + new JSONObject().put("money", "6").put("msg", "6"), ShadowSg.calls.get(0));
	}
}
