package com.rallevio.gunplablog.bean;

/**
 * 다음 이미지 검색 결과. linkUrl is the page the image comes from.
 */
public class DaumImageVo {
	public String thumbnailUrl;
	public String linkUrl;
	public String imageUrl;

	public DaumImageVo(String thumbnailUrl, String linkUrl, String imageUrl) {
		this.thumbnailUrl = thumbnailUrl;
		this.linkUrl = linkUrl;
		this.imageUrl = imageUrl;
	}
}
