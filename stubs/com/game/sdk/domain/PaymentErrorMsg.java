/*
 * Part of the stand-in for the third-party sign-in and billing SDK, which no registry serves.
 */
package com.game.sdk.domain;

public class PaymentErrorMsg {
	public int code;
	public String money;
	public String msg;
}
