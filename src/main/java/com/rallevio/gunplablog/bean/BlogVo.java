/*
 * Holds one blog post, built by DaumOpenApiHelper from search results or by DatabaseHelper from
 * the blog table. The constructor takes values in that table's column order, and thumbnail is null
 * when the search gave none.
 */
package com.rallevio.gunplablog.bean;

import android.graphics.Bitmap;

/**
 * 블로그 포스트 정보
 */
public class BlogVo {
	public String title;
	public String description;
	public String link;
	public String comment;
	public String author;
	public String pubDate;
	public String thumbnail;

	/**
	 * Thumbnail cache and failure mark, set by the list adapters.
	 */
	public Bitmap image;
	public boolean isEmptyImage = false;

	public BlogVo(String title, String description, String link, String comment, String author, String pubDate, String thumbnail) {
		this.title = title;
		this.description = description;
		this.link = link;
		this.comment = comment;
		this.author = author;
		this.pubDate = pubDate;
		this.thumbnail = thumbnail;
	}
}
