/*
 * Holds one notification's title and text with the hour, minute, second and repeat flag it fires
 * by; setTime stores the three numbers unchecked.
 */
package com.norvavo.sg.moli;

/**
 * One queued local notification: its text, and the time of day (24-hour clock) at which it fires.
 */
public class NotificationMessage {
	int hour;
	int min;
	int sec;
	boolean repeat;
	private String message;
	private String title;

	public void setMessage(String message, String title) {
		this.message = message;
		this.title = title;
	}

	public void setTime(int h, int m, int s) {
		hour = h;
		min = m;
		sec = s;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}
}
