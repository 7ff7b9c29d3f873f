/*
 * Stand-in for the photo-selector library module (com.photoselector), which no registry serves:
 * one picked photo, by the path of its original file. PhotoSelectorActivity returns a list of these.
 */
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String originalPath;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}
}
