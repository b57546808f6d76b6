/*
 * Stand-in for the third-party sign-in and billing SDK, which no registry serves. It shows no UI:
 * sign-in signs in a local guest, and billing always answers unpaid.
 */
package com.game.sdk;

import android.content.Context;

import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentErrorMsg;

public class YTSDKManager {
	private static YTSDKManager instance;

	protected YTSDKManager() {
	}

	public static synchronized YTSDKManager getInstance(Context context) {
		if (instance == null) {
			instance = new YTSDKManager();
		}
		return instance;
	}

	public void showLogin(Context context, boolean isLandScape, OnLoginListener listener) {
		LogincallBack guest = new LogincallBack();
		guest.username = "guest";
		guest.logintime = System.currentTimeMillis();
		guest.sign = "";
		listener.loginSuccess(guest);
	}

	public void showPay(Context context, String userId, String amount, String customInfo, String roleId,
			String roleName, String orderId, OnPaymentListener listener) {
		PaymentErrorMsg unpaid = new PaymentErrorMsg();
		unpaid.code = -1;
		unpaid.money = amount;
		unpaid.msg = "not paid: billing is not available";
		listener.paymentError(unpaid);
	}

	public void showFloatView() {
	}

	public void removeFloatView() {
	}

	public void recycle() {
	}
}
