/*
 * Plain holder for one ad's id, image address and click link, read by AdController's rotation
 * timer and click listener.
 */
package com.telrolia.sdk.ad;

public class AdInfo {
	public String id;
	public String adImage;
	public String adLink;

	public String getId() {
		return id;
	}

	public String getAdImage() {
		return adImage;
	}

	public String getAdLink() {
		return adLink;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}

	public void setAdLink(String adLink) {
		this.adLink = adLink;
	}
}
