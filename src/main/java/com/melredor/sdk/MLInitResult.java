package com.melredor.sdk;

/**
 * Carries the extension string the game receives through onInitResult.
 */
public class MLInitResult {
	private String extension;

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
