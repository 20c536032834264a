package com.rallevio.gunplablog.helper;

import com.rallevio.gunplablog.bean.BlogVo;
import com.rallevio.gunplablog.bean.DaumImageVo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 다음 검색 API(블로그, 이미지). Each list method returns null when the request or its parsing
 * fails, and an empty list past the last page.
 */
public class DaumOpenApiHelper {

	public static final String TYPE_PG = "PG";
	public static final String TYPE_MG = "MG";
	public static final String TYPE_HGUC = "HGUC";
	public static final String TYPE_HG = "HG";
	public static final String TYPE_RG = "RG";
	public static final String TYPE_RE = "RE/100";
	public static final String TYPE_SD = "SD";

	public static final String SORT_ACCU = "accu";
	public static final String SORT_DATE = "date";

	private static final String API_URL = "https://apis.daum.net";
	private static final String API_KEY = "YOUR_API_KEY";

	/**
	 * The system property gunplablog.api.url, when set, replaces the real host of every request.
	 */
	public static String apiHost(String realHost) {
		return System.getProperty("gunplablog.api.url", realHost);
	}

	/**
	 * 건프라 블로그 검색. One page of 10 posts for the type and the search words.
	 */
	public static ArrayList<Object> getBlogList(String type, int page, String searchStr, String sort) {
		try {
			String q = "건프라 " + type;
			if (searchStr != null && !"".equals(searchStr))
				q += " " + searchStr;

			JSONArray items = getItems("/search/blog?apikey=" + API_KEY + "&q=" + URLEncoder.encode(q, "UTF-8")
					+ "&result=10&pageno=" + page + "&sort=" + sort + "&output=json");

			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				String thumbnail = item.optString("thumbnail");
				list.add(new BlogVo(item.getString("title"), item.getString("description"), item.getString("link"),
						item.optString("comment"), item.getString("author"), item.getString("pubDate"),
						"".equals(thumbnail) ? null : thumbnail));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 이미지 검색. One page of 20 images for q.
	 */
	public static ArrayList<DaumImageVo> getImageList(int page, String q) {
		try {
			JSONArray items = getItems("/search/image?apikey=" + API_KEY + "&q=" + URLEncoder.encode(q, "UTF-8")
					+ "&result=20&pageno=" + page + "&output=json");

			ArrayList<DaumImageVo> list = new ArrayList<DaumImageVo>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				list.add(new DaumImageVo(item.getString("thumbnail"), item.getString("link"), item.getString("image")));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 썸네일이 없는 포스트의 첫번째 이미지 주소. null when the page has no image or can't be read.
	 */
	public static String getThumbnailUrl(BlogVo vo) {
		try {
			Matcher m = Pattern.compile("<img\\s[^>]*?src\\s*=\\s*\"([^\"]+)\"", Pattern.CASE_INSENSITIVE).matcher(read(vo.link));
			return m.find() ? m.group(1) : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONArray getItems(String path) throws Exception {
		return new JSONObject(read(apiHost(API_URL) + path)).getJSONObject("channel").getJSONArray("item");
	}

	private static String read(String url) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
		try {
			StringBuilder output = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				output.append(line).append('\n');
			return output.toString();
		} finally {
			reader.close();
		}
	}
}
