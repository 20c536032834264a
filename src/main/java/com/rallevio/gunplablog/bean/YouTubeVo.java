/*
 * Holds one favorite video as DatabaseHelper reads it from the youtube table. The constructor
 * takes values in that table's column order, with duration last.
 */
package com.rallevio.gunplablog.bean;

/**
 * 유튜브 비디오 정보. duration is in seconds.
 */
public class YouTubeVo {
	public String id;
	public String title;
	public String content;
	public String link;
	public String name;
	public String thumbnailUrl;
	public int duration;

	public YouTubeVo(String id, String title, String content, String link, String name, String thumbnailUrl, int duration) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.link = link;
		this.name = name;
		this.thumbnailUrl = thumbnailUrl;
		this.duration = duration;
	}
}
