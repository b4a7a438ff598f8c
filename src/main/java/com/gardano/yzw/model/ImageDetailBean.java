/*
 * Holds an image URL with its width and height as strings. They are set once in the constructor,
 * and there are no setters.
 */
package com.gardano.yzw.model;

import java.io.Serializable;

public class ImageDetailBean implements Serializable {

	private String imageUrl;
	private String imageWidth;
	private String imageHeight;

	public ImageDetailBean(String imageUrl, String imageWidth, String imageHeight) {
		this.imageUrl = imageUrl;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getImageWidth() {
		return imageWidth;
	}

	public String getImageHeight() {
		return imageHeight;
	}
}
