package com.rallevio.gunplablog.bean;

/**
 * 즐겨찾기한 이미지. server holds the page the image was linked from.
 */
public class FlickrVo {
	public String id;
	public String server;
	public String imageUrl;

	public FlickrVo(String id, String server, String imageUrl) {
		this.id = id;
		this.server = server;
		this.imageUrl = imageUrl;
	}
}
