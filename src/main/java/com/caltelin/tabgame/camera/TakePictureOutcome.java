package com.caltelin.tabgame.camera;

import java.io.File;
import java.io.Serializable;

/**
 * The photo or video file the camera has written.
 */
public class TakePictureOutcome implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The first file the camera handler reported.
	 */
	private final File file;

	public TakePictureOutcome(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
