package com.caltelin.tabgame;

import java.io.Serializable;

/**
 * The remote id of a recognised AR target.
 */
public class ScanAROutcome implements Serializable {

	/**
	 * Outcomes travel as Serializable; change this only when the fields change.
	 */
	private static final long serialVersionUID = 1L;

	private final String remoteId;

	public ScanAROutcome(String remoteId) {
		this.remoteId = remoteId;
	}

	public String getRemoteId() {
		return remoteId;
	}
}
