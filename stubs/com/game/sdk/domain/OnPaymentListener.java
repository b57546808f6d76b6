/*
 * Part of the stand-in for the third-party sign-in and billing SDK, which no registry serves.
 */
package com.game.sdk.domain;

public interface OnPaymentListener {
	void paymentSuccess(PaymentCallbackInfo callbackInfo);

	void paymentError(PaymentErrorMsg errorMsg);
}
