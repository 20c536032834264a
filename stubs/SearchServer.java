// Stand-in for the outside search services the app calls: the Daum search API (blog and image
// search, JSON), the YouTube Data API v3 search (JSON) and the old YouTube Atom feed, plus the
// post pages and PNG images their results point to. It answers from a small catalogue computed at
// start and contacts nothing. Run: java stubs/SearchServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class SearchServer {

	static final String[] GRADES = { "PG", "MG", "HGUC", "HG", "RG", "RE/100", "SD" };
	static final String[] KITS = { "RX-78-2 건담", "자쿠 II", "유니콘 건담", "사자비", "뉴 건담", "시난주", "스트라이크 프리덤", "바르바토스", "에어리얼", "더블오 라이저", "Ex-S 건담" };
	static final String[] AUTHORS = { "모형공방", "니퍼장인", "도색일기", "건담러버", "주말모델러" };

	/** One catalogue entry; n is 1 when a blog post has a thumbnail, the duration for a video. */
	record E(int id, String title, String text, String author, String date, int n) {}

	static final List<E> BLOG = new ArrayList<>(), IMAGE = new ArrayList<>(), VIDEO = new ArrayList<>();

	static {
		for (int id = 0; id < 175; id++) {
			String g = GRADES[id / 25], kit = KITS[id % KITS.length];
			BLOG.add(new E(id, "[" + g + "] " + kit + " 제작기 " + (id % 25 + 1), "건프라 " + g + " " + kit + " 가조립과 도색 후기입니다.",
					AUTHORS[id % AUTHORS.length], date(id), id % 3 == 0 ? 0 : 1));
		}
		for (int id = 0; id < 50; id++)
			IMAGE.add(new E(id, "건프라 " + GRADES[id % 7] + " " + KITS[id % KITS.length], "", "", date(id), 0));
		for (int id = 0; id < 120; id++) {
			String kit = KITS[id % KITS.length];
			VIDEO.add(new E(id, "GUNPLA 건프라 " + GRADES[id % 7] + " " + kit + " 리뷰 " + (id + 1), kit + (id % 2 == 0 ? " 도색" : "") + " GUNPLA build review",
					AUTHORS[id % AUTHORS.length], date(id), 60 + id * 37 % 1140));
		}
	}

	static String date(int id) {
		return LocalDateTime.of(2024, 1, 1, 9, 0).plusHours(id * 7919L % 8760).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", SearchServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("search stand-in on http://127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
	}

	/** Entries holding every word of q, by hits (then id) or by date (newest first, then id). */
	static List<E> find(List<E> all, String q, boolean byDate) {
		Map<E, Integer> hits = new HashMap<>();
		for (E e : all) {
			int total = 0, words = 0, found = 0;
			for (String w : q.toLowerCase(Locale.ROOT).split("[\\s+]+")) {
				if (w.isEmpty()) continue;
				Matcher m = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(w) + "(?![\\p{L}\\p{N}])")
						.matcher((e.title + " " + e.text).toLowerCase(Locale.ROOT));
				int c = 0;
				while (m.find()) c++;
				words++;
				found += c > 0 ? 1 : 0;
				total += c;
			}
			if (found == words) hits.put(e, total);
		}
		Comparator<E> order = byDate ? (a, b) -> b.date.compareTo(a.date) : Comparator.comparing((E e) -> -hits.get(e));
		return hits.keySet().stream().sorted(order.thenComparingInt(E::id)).collect(Collectors.toList());
	}

	static List<E> page(List<E> l, int from, int size) {
		return l.subList(Math.max(0, Math.min(from, l.size())), Math.max(0, Math.min(from + size, l.size())));
	}

	static String s(String v) {
		return "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String daum(List<E> found, List<String> items) {
		return "{\"channel\":{\"totalCount\":" + found.size() + ",\"result\":" + items.size() + ",\"item\":[" + String.join(",", items) + "]}}";
	}

	/** One request at a time: a test holding the lock on SearchServer.class holds back every answer. */
	static synchronized void handle(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<>();
		String raw = x.getRequestURI().getRawQuery();
		if (raw != null)
			for (String kv : raw.split("&"))
				if (kv.indexOf('=') > 0)
					p.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
		// Only q, sort, order, result, pageno, pageToken, maxResults, start-index and max-results
		// are read; a key or any other parameter is ignored, whereas the YouTube Data API refuses
		// a search without an API key or credentials.
		String path = x.getRequestURI().getPath(), base = "http://" + x.getRequestHeaders().getFirst("Host"), q = p.getOrDefault("q", "");
		boolean byDate = "date".equals(p.get("sort")) || "date".equals(p.get("order"));
		int size = Integer.parseInt(p.getOrDefault("result", "10")), pageno = Integer.parseInt(p.getOrDefault("pageno", "1"));
		String type = "application/json; charset=UTF-8", body;
		List<String> items = new ArrayList<>();
		if (path.equals("/search/blog")) {
			List<E> found = find(BLOG, q, byDate);
			for (E e : page(found, (pageno - 1) * size, size))
				items.add("{\"title\":" + s(e.title) + ",\"description\":" + s(e.text) + ",\"link\":" + s(base + "/post/" + e.id)
						+ ",\"comment\":" + s(base + "/post/" + e.id + "#comment") + ",\"author\":" + s(e.author) + ",\"pubDate\":" + s(e.date)
						+ (e.n == 1 ? ",\"thumbnail\":" + s(base + "/img/post-" + e.id + ".png") : "") + "}");
			body = daum(found, items);
		} else if (path.equals("/search/image")) {
			List<E> found = find(IMAGE, q, byDate);
			for (E e : page(found, (pageno - 1) * size, size))
				items.add("{\"title\":" + s(e.title) + ",\"link\":" + s(base + "/page/" + e.id) + ",\"image\":" + s(base + "/img/page-" + e.id + ".png")
						+ ",\"thumbnail\":" + s(base + "/img/thumb-" + e.id + ".png") + "}");
			body = daum(found, items);
		} else if (path.equals("/youtube/v3/search")) {
			List<E> found = find(VIDEO, q, byDate);
			// Page tokens here are T plus an offset, and a token of any other form fails the
			// parse; the real API hands out opaque tokens.
			int from = Integer.parseInt(p.getOrDefault("pageToken", "T0").substring(1)), max = Integer.parseInt(p.getOrDefault("maxResults", "5"));
			for (E e : page(found, from, max)) {
				String id = String.format("gunpla%05d", e.id), img = base + "/img/video-" + e.id;
				items.add("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":" + s(id) + "},\"snippet\":{\"title\":" + s(e.title)
						+ ",\"description\":" + s(e.text) + ",\"channelTitle\":" + s(e.author) + ",\"thumbnails\":{\"default\":{\"url\":" + s(img + "-default.png")
						+ "},\"medium\":{\"url\":" + s(img + "-medium.png") + "},\"high\":{\"url\":" + s(img + "-high.png") + "}}}}");
			}
			body = "{\"kind\":\"youtube#searchListResponse\"," + (from + max < found.size() ? "\"nextPageToken\":\"T" + (from + max) + "\"," : "")
					+ "\"pageInfo\":{\"totalResults\":" + found.size() + ",\"resultsPerPage\":" + max + "},\"items\":[" + String.join(",", items) + "]}";
		} else if (path.equals("/feeds/api/videos")) {
			List<E> found = find(VIDEO, q, byDate);
			for (E e : page(found, Integer.parseInt(p.getOrDefault("start-index", "1")) - 1, Integer.parseInt(p.getOrDefault("max-results", "25")))) {
				String id = String.format("gunpla%05d", e.id);
				items.add("<entry><id>" + id + "</id><title>" + e.title + "</title><content>" + e.text + "</content><link href='http://www.youtube.com/watch?v=" + id
						+ "'/><author><name>" + e.author + "</name></author><media:group><media:thumbnail url='" + base + "/img/video-" + e.id
						+ "-high.png'/><yt:duration seconds='" + e.n + "'/></media:group></entry>");
			}
			type = "application/atom+xml; charset=UTF-8";
			body = "<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
					+ " xmlns:yt='http://gdata.youtube.com/schemas/2007'><title>videos</title>" + String.join("", items) + "</feed>";
		} else if (path.matches("/(post|page)/\\d+")) {
			// Any post or page is a fixed stub page whose only img is built from the path.
			type = "text/html; charset=UTF-8";
			body = "<html><body><p>건프라</p><img alt='' src=\"" + base + "/img" + path.replaceFirst("/(\\w+)/", "/$1-") + ".png\"></body></html>";
		} else if (path.matches("/img/[\\w-]+\\.png")) {
			// Every image is a 160 by 120 PNG of one colour taken from the path's hash, whatever
			// image was asked for.
			BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 160 * 120; i++)
				image.setRGB(i % 160, i / 160, path.hashCode() & 0xffffff);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			send(x, 200, "image/png", out.toByteArray());
			return;
		} else {
			send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(x, 200, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		x.getResponseBody().write(body);
		x.close();
	}
}
