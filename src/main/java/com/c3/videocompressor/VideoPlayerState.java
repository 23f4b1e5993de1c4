/*
 * Mutable holder for one file name, which stays null until setFilename is called.
 */
package com.c3.videocompressor;

public class VideoPlayerState {

	private String filename;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
