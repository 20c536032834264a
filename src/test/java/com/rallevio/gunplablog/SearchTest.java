package com.rallevio.gunplablog;

import static com.rallevio.gunplablog.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevio.gunplablog.bean.BlogVo;
import com.rallevio.gunplablog.bean.YouTubeVo;
import com.rallevio.gunplablog.helper.ConfHelper;
import com.rallevio.gunplablog.helper.DatabaseHelper;
import com.rallevio.gunplablog.helper.DaumOpenApiHelper;
import com.rallevio.gunplablog.helper.YouTubeApiHelper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	String server;
	MainAct main;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		main = Robolectric.buildActivity(MainAct.class).setup().get();
	}

	<T extends Activity> T open(View label, Class<T> type) throws Exception {
		label.performClick();
		return start(type, shadowOf(main).getNextStartedActivity());
	}

	static void loaded(LinearLayout loading) throws Exception {
		TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
	}

	static List<BlogVo> posts(BlogAct act) {
		List<BlogVo> posts = new ArrayList<>();
		// Rows other than BlogVo are skipped, so sizes count posts only.
		for (Object o : act.blogList) if (o instanceof BlogVo) posts.add((BlogVo) o);
		return posts;
	}

	/** Waits, without running the main looper, until the worker has handed its page to the handler. */
	static void posted(Handler handler) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// A queued message 1 shows the worker has finished. Nothing here idles the looper, so the
		// list stays as it was, which lets the test see that the page is added only when the
		// handler runs.
		while (!handler.hasMessages(1)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	static void toast(String text) throws Exception {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void blogCategoriesSearchAndPaging() throws Exception {
		// Labels and grades pair by index; each grade has 25 catalogue posts, so the first page
		// fills all 10 rows.
		TextView[] labels = { main.tvPg, main.tvMg, main.tvHguc, main.tvHg, main.tvRg, main.tvRe, main.tvSd };
		String[] grades = { "PG", "MG", "HGUC", "HG", "RG", "RE/100", "SD" };
		BlogAct act = null;
		for (int i = 0; i < labels.length; i++) {
			act = open(labels[i], BlogAct.class);
			loaded(act.llLoading);
			assertEquals(grades[i], act.tvTitle.getText().toString());
			assertEquals(10, act.lvBlog.getAdapter().getCount());
			for (BlogVo vo : posts(act)) assertTrue(vo.title, vo.title.startsWith("[" + grades[i] + "]") && vo.author != null);
		}

		// The last screen opened is SD; only 8 of its 25 posts (RX-78-2 건담, 유니콘 건담, 뉴 건담 and Ex-S
		// 건담, two each) hold the word 건담, so one page of fewer than 10 comes back.
		act.svSearch.setQuery("건담", true);
		loaded(act.llLoading);
		assertEquals("건담", act.searchWord);
		assertTrue(posts(act).size() > 0 && posts(act).size() < 10);
		for (BlogVo vo : posts(act)) assertTrue(vo.title, vo.title.startsWith("[SD]") && vo.title.contains("건담"));

		act = open(main.tvPg, BlogAct.class);
		loaded(act.llLoading);
		String first = posts(act).get(0).link;
		// Scrolling so the last row is visible asks for the next page: the 25 PG posts page as 10,
		// 20, 25. After posted the list still has n entries; the page lands only once loaded idles
		// the looper.
		for (int size : new int[] { 20, 25 }) {
			int n = act.lvBlog.getAdapter().getCount();
			act.onScroll(act.lvBlog, 0, n, n);
			posted(act.searchLoadHandler);
			assertEquals(n, act.blogList.size());
			loaded(act.llLoading);
			assertEquals(size, posts(act).size());
		}
		HashSet<String> links = new HashSet<>();
		boolean thumbnails = false, none = false;
		for (BlogVo vo : posts(act)) {
			links.add(vo.link);
			thumbnails |= vo.thumbnail != null;
			none |= vo.thumbnail == null;
			assertTrue(vo.title.startsWith("[PG]"));
		}
		assertTrue(links.size() == 25 && links.contains(first) && thumbnails && none);
		int n = act.lvBlog.getAdapter().getCount();
		// At 25 of 25, a further scroll only toasts that no posts remain.
		act.onScroll(act.lvBlog, 0, n, n);
		toast("더 이상 포스트가 없습니다.");
		assertEquals(25, posts(act).size());

		// A new search pages again after the last one ran out.
		act.svSearch.setQuery("가조립과", true);
		// Every catalogue text holds 가조립과, so this search has more than one page and one scroll
		// takes it from 10 to 20 posts.
		loaded(act.llLoading);
		n = act.lvBlog.getAdapter().getCount();
		act.onScroll(act.lvBlog, 0, n, n);
		loaded(act.llLoading);
		assertEquals(20, posts(act).size());

		// Newest first: the next page keeps that order.
		ConfHelper.setSearchExact(main, false);
		act = open(main.tvPg, BlogAct.class);
		loaded(act.llLoading);
		n = act.lvBlog.getAdapter().getCount();
		act.onScroll(act.lvBlog, 0, n, n);
		loaded(act.llLoading);
		List<BlogVo> latest = posts(act);
		assertEquals(20, latest.size());
		for (int i = 1; i < latest.size(); i++)
			assertTrue(latest.get(i).pubDate, latest.get(i - 1).pubDate.compareTo(latest.get(i).pubDate) > 0);
	}

	@Test
	public void imageGridSearchAndPaging() throws Exception {
		ImageAct act = open(main.tvImage, ImageAct.class);
		loaded(act.llLoading);
		assertEquals(20, act.list.size());
		String first = act.list.get(0).imageUrl;

		act.onScroll(act.gvFlickr, 0, 20, 20);
		posted(act.searchHandler);
		assertEquals(20, act.list.size());
		loaded(act.llLoading);
		assertEquals(40, act.list.size());
		assertEquals(first, act.list.get(0).imageUrl);
		assertNotEquals(first, act.list.get(20).imageUrl);

		// SearchServer.handle is static synchronized on this same class, so while this block holds
		// the lock no answer goes out, and the scroll runs with the new search still pending. 사자비
		// is in 5 of the 50 image titles (ids 3, 14, 25, 36, 47) with one hit each, so they sort
		// by id and id 3 comes first.
		synchronized (Class.forName("SearchServer")) {
			act.svSearch.setQuery("사자비", true);
			act.gvFlickr.scrollListBy(1000);
		}
		loaded(act.llLoading);
		assertTrue(act.list.size() > 0 && act.list.size() < 20);
		assertEquals(server + "/img/page-3.png", act.list.get(0).imageUrl);
		assertEquals(server + "/page/3", act.list.get(0).linkUrl);
	}

	@Test
	public void videoListPagesByToken() throws Exception {
		// Built with no intent; the first answer fills 50 rows.
		VideoAct act = start(VideoAct.class, null);
		loaded(act.llLoading);
		assertEquals(50, act.youTubeList.size());
		View row = act.lvYouTube.getAdapter().getView(0, null, act.lvYouTube);
		assertTrue(((TextView) row.findViewById(R.id.tv_title)).getText().toString().contains("GUNPLA"));
		assertTrue(((TextView) row.findViewById(R.id.tv_duration)).getText().toString().matches("\\d\\d:\\d\\d"));

		act.onScroll(act.lvYouTube, 0, 50, 50);
		posted(act.searchHandler);
		assertEquals(50, act.youTubeList.size());
		loaded(act.llLoading);
		assertEquals(100, act.youTubeList.size());
		act.onScroll(act.lvYouTube, 0, 100, 100);
		loaded(act.llLoading);
		HashSet<String> ids = new HashSet<>();
		for (YouTubeVo vo : act.youTubeList) ids.add(vo.id);
		assertEquals(120, ids.size());
		act.onScroll(act.lvYouTube, 0, 120, 120);
		assertEquals(View.GONE, act.llLoading.getVisibility());

		// 시난주 is kit 5 of 11, so 11 of the 120 videos name it and they all fit on one page.
		act.svSearch.setQuery("시난주", true);
		loaded(act.llLoading);
		assertEquals(11, act.lvYouTube.getAdapter().getCount());
		for (YouTubeVo vo : act.youTubeList) assertTrue(vo.title, vo.title.contains("시난주"));

		// The rows go while the next search runs, and its second page is of the same search.
		synchronized (Class.forName("SearchServer")) {
			// Under the server lock the rows must already be gone before any answer arrives. 도색 is
			// in the text of the 60 even-id videos, so the second page adds 10 to the 50, and
			// every row belongs to this search.
			act.svSearch.setQuery("도색", true);
			act.lvYouTube.onTouchModeChanged(true);
			assertEquals(0, act.lvYouTube.getChildCount());
		}
		loaded(act.llLoading);
		act.onScroll(act.lvYouTube, 0, 50, 50);
		loaded(act.llLoading);
		assertEquals(60, act.youTubeList.size());
		for (YouTubeVo vo : act.youTubeList) assertTrue(vo.content, vo.content.contains("도색"));
	}

	@Test
	public void unreachableServerToasts() throws Exception {
		// Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
		// every request is refused.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty(TestSupport.API_URL, "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		try {
			open(main.tvPg, BlogAct.class);
			// Each screen shows its own toast text for a failed connection.
			toast("인터넷이나 서버에 연결 할 수 없습니다.");
			open(main.tvImage, ImageAct.class);
			toast("인터넷에 연결 할 수 없습니다.");
			VideoAct video = start(VideoAct.class, null);
			toast("Can not connect internet.");
			loaded(video.llLoading);
		} finally {
			// startServer keeps the first server and only sets the URL property again.
			TestSupport.startServer();
		}
	}

	@Test
	public void bookmarkedPostKeepsFoundThumbnail() throws Exception {
		DatabaseHelper.insertBlog("[MG] 사자비 제작기", "건프라 MG", server + "/post/30", "", "모형공방", "20240101090000", null);
		BookmarkAct act = open(main.tvBookmark, BookmarkAct.class);
		TestSupport.waitFor(() -> DatabaseHelper.selectBlog().get(0).thumbnail != null);
		assertEquals(server + "/img/post-30.png", DatabaseHelper.selectBlog().get(0).thumbnail);
		assertEquals(1, act.lvBlog.getAdapter().getCount());
	}

	@Test
	public void youTubeParsingRules() throws Exception {
		// Every path of this server answers the same two-item search JSON, and the second item
		// lacks a medium thumbnail.
		HttpServer crafted = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		crafted.createContext("/", x -> {
			String thumbs = "{\"default\":{\"url\":\"d\"},\"medium\":{\"url\":\"m\"},\"high\":{\"url\":\"h\"}}";
			byte[] body = ("{\"nextPageToken\":\"NEXT\",\"items\":["
					+ "{\"id\":{\"videoId\":\"a\"},\"snippet\":{\"title\":\"A\",\"description\":\"\",\"thumbnails\":" + thumbs + "}},"
					+ "{\"id\":{\"videoId\":\"b\"},\"snippet\":{\"title\":\"B\",\"description\":\"\",\"thumbnails\":" + thumbs.replace("\"medium\"", "\"other\"") + "}}]}")
					.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		crafted.start();
		String url = "http://127.0.0.1:" + crafted.getAddress().getPort();
		System.setProperty(TestSupport.API_URL, url);
		try {
			ArrayList<YouTubeVo> list = new ArrayList<>();
			// Only the item with all three sizes is kept. Its thumbnail is the high one, its link
			// is built from its videoId, and the next page token is returned.
			assertEquals("NEXT", YouTubeApiHelper.getYouTubeList(null, null, list));
			assertEquals(1, list.size());
			assertEquals("h", list.get(0).thumbnailUrl);
			assertEquals("http://www.youtube.com/watch?v=a", list.get(0).link);
			// The post page here is that same JSON with no img, so no thumbnail URL is found.
			assertNull(DaumOpenApiHelper.getThumbnailUrl(new BlogVo("", "", url + "/post", "", "", "", null)));
		} finally {
			crafted.stop(0);
			TestSupport.startServer();
		}

		assertEquals(50, YouTubeApiHelper.getYouTubeListEx(null).size());
		assertEquals(11, YouTubeApiHelper.getYouTubeListEx("자쿠").size());
		ArrayList<YouTubeVo> atom = YouTubeApiHelper.getYouTubeList("rx 78");
		assertTrue(atom.size() > 0 && atom.size() < 50);
		for (YouTubeVo vo : atom)
			assertTrue(vo.title.contains("RX-78-2") && vo.name != null && vo.duration > 0 && vo.thumbnailUrl.startsWith(server + "/img/"));
	}
}
