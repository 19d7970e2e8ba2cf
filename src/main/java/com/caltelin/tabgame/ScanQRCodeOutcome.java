package com.caltelin.tabgame;

import android.app.Activity;

import java.io.Serializable;

/**
 * The text of a scanned QR code.
 */
public class ScanQRCodeOutcome implements Serializable {

	/**
	 * Outcomes travel as Serializable; change this only when the fields change.
	 */
	private static final long serialVersionUID = 1L;

	private final String content;

	public ScanQRCodeOutcome(String content) {
		this.content = content;
	}

	/**
	 * @return the raw scanned text
	 */
	public String getContent(Activity context) {
		return content;
	}
}
