package standin;

/*
 * Stand-in for every HTTP host the app talks to, in one small server on 127.0.0.1:80 (port: system
 * property standin.port) and, with TLS, 443 (standin.tlsPort; its certificate, made at start, is
 * trusted by this JVM). The push config API, /client/logon|confirm|changepwd and .apk files answer
 * only over TLS (403 "https only" otherwise). stubs/hosts points the host names at 127.0.0.1; the
 * server tells them apart by the Host header:
 *   www.service-host.example  the app's own backend: /client/... (notes/server-api.md part 1) and
 *                             /android/client/<file> (version markers, help text)
 *   www.app-vendor.example    the vendor's update host: /android/client/desc.txt, version.txt, *.apk
 *   api-primary.example,      the push provider's config API: /api/app/?app_key=&android_id=&...
 *   api-backup.example
 *   mobads.baidu.com          the ad server: /cpro/ui/mads.php (plus the click log and ad pictures)
 *   any other name            (localhost, 127.0.0.1) is taken as www.service-host.example
 * It keeps real state in memory for one run (users, SMS codes, coupons, orders, drivers, ratings,
 * settlements, comments, feedback, push ids) and computes every reply from it: no canned replies.
 * Every /client reply is a gzip body (the client always gunzips), UTF-8. Data files come from the
 * classpath folder /data (stubs/server/data): /data/service-host/<name> and /data/app-vendor/<name>,
 * gzip when the request accepts gzip (UrlConfig.getUrlContent always does; a plain HttpURLConnection,
 * as SdcardFile.downFile uses, gets the bytes as they are). version.txt on both hosts is state
 * (initially /data/version.txt), switched by /standin/version. The help content (GBK "title:answer"
 * lines for SdcardFile.readHelpFile) is /android/client/helpinfo.txt: no code names its URL; nor that of
 * the coupon ads, /android/client/couponinfo.txt (UTF-8 "title|link|picture URL" lines, the
 * pictures couponad1..6.png and the ads' pages couponad1..6.html beside it), which the launcher
 * fetches when coupon.txt is newer or it holds no ads.
 * What the screens get: order status 1 accepted, 2 accepted with driver(s), 5 done, 6 cancelled (the
 * app shows 1 and 2 as 已受理); times are yyyy-MM-dd HH:mm:ss on this machine's clock, as the
 * phone's, and the times of new orders and published comments rise strictly; a text comment (type 0) shows in commentslist only
 * once approved, one-key comments (1-3) at once; commentslist masks mobiles (138****0001); coupons
 * named by an order ("name(amount),...") are taken at commitorder ("f" if not held), given back on cancel.
 *
 * Admin paths (any host; plain text or JSON, never gzip; parameters are query parameters,
 * URL-encoded UTF-8; errors answer 400/404/409 with a line of text). Tests use distinct mobiles:
 * there is no reset.
 *   /standin/sms/{mobile}           text: the last SMS code issued to the mobile (404 if none)
 *   /standin/user?mobile=&password=  create a user directly (plain password) -> user state JSON (409 if exists)
 *   /standin/account?mobile=[&remain_discount=&remain_money=&remain_gift=&remain_point=&discount=]
 *                                   set balances -> user state JSON
 *   /standin/coupon?mobile=&name=&amount=&number=[&close_date=永久有效|yyyy-MM-dd][&type=1]
 *                                   grant coupons (the same kind adds up) -> coupon JSON {"id",...}
 *   /standin/assign?order=&name=&mobile=[&geo=lat,lng][&cardno=]
 *                                   a driver (found by mobile, else created) takes the order; the
 *                                   first is the leader; at most as many as the order's "N人"
 *                                   -> driver JSON; order status becomes 2
 *   /standin/driver?mobile=&geo=lat,lng   move a driver -> driver JSON
 *   /standin/complete?order=        order status 5 (done), its drivers free -> order JSON
 *   /standin/cancel?order=          order status 6 (cancelled), coupons given back -> order JSON
 *   /standin/settle?order=&receivable=[&coupon=&card=&gift=&wallet=&discount=]
 *                                   settle (and complete) the order -> settlement JSON. coupon
 *                                   defaults to the amounts of the order's coupons; card/gift/wallet
 *                                   are taken from the user's remain_discount/remain_gift/remain_money;
 *                                   account_money (cash) = receivable - discount - coupon - card -
 *                                   gift - wallet (not below 0); received = cash + card + gift + wallet
 *   /standin/approve?order=         publish the pending text comment of the order -> comment JSON
 *   /standin/comment?comments=[&mobile=&order=&type=0..3&source=1|2|3]
 *                                   add a published comment (source 1 SMS, 2 web (default), 3 client)
 *   /standin/state?mobile=          user state JSON: password_md5, numbers, account, coupons,
 *                                   orders (with drivers, rating, settlement, comment), feedback
 *   /standin/version/{v}[/force]    version.txt on both hosts becomes "v" [+ line "force"]; text reply
 *   /standin/version                text: the current version.txt
 *   /standin/push?client=&text=     the push sender: the bot bot@localhost (XmppServer) sends a chat
 *                                   message with the text to <client>@localhost (the device's
 *                                   AndroidPush.getClientId) -> text "sent to <jid>"; 503 if the
 *                                   XMPP server can't be reached
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {

	private static HttpServer server, tlsServer;
	private static ExecutorService pool;
	private static final Object STATE = new Object();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	// ---------------------------------------------------------------- state
	static final class User {
		String mobile, pwd, messageNumber = "", drunk1 = "", drunk2 = "", lastLogon = "";
		String remainDiscount = "0.00", remainMoney = "0.00", remainGift = "0.00", remainPoint = "0", discount = "";
		int logons;
		final List<String> feedback = new ArrayList<>();
	}

	static final class Coupon {
		String id, type, name, amount, closeDate;
		int number;
	}

	static final class Driver {
		String id, name, cardno, mobile, geo, status = "0"; // status 1 serving an order, 0 free
	}

	static final class Order {
		String id, mobile, starttime, startaddr, number, endaddr, contactmobile, contactname, coupon, createtime;
		String status = "1"; // 1 accepted, 2 accepted with driver(s), 5 done, 6 cancelled
		String rating = "", ratedDriver = "";
		final List<Driver> drivers = new ArrayList<>();
		Map<String, String> settlement;
	}

	static final class Comment {
		String orderid, mobile, time = "", text, type, source;
		boolean published;
	}

	private static final Map<String, User> users = new HashMap<>();
	private static final Map<String, String> pendingCodes = new HashMap<>(), sentCodes = new HashMap<>();
	private static final Map<String, List<Coupon>> coupons = new HashMap<>();
	private static final Map<String, Order> orders = new LinkedHashMap<>();
	private static final Map<String, Driver> drivers = new LinkedHashMap<>();
	private static final List<Comment> comments = new ArrayList<>();
	private static final Set<String> pushIds = new HashSet<>();
	private static final Map<String, Integer> adClicks = new HashMap<>();
	private static final Random random = new Random();
	private static String version = "1.9.0";
	private static boolean force;
	private static int orderSeq, couponSeq, driverSeq, commentSeq;
	private static String lastStamp = "";

	// Its own small data: shake stories, ads.
	private static final String[][] STORIES = {
		{"什么东西越洗越脏？", "水"},
		{"什么车寸步难行？", "风车"},
		{"一个人喝醉了为什么不能自己开车回家？", "因为有我们替您开"},
		{"什么路最窄？", "冤家路窄"},
		{"司机最怕听到乘客说哪两个字？", "掉头"}};
	// tit, desc, curl, type, phone, w_picurl; null marks a key the ad lacks (a malformed ad)
	private static final String[][] ADS = {
		{"嘀嘀代驾客户端", "新版客户端，约代驾更方便", "https://www.app-vendor.example/android/client/SolralorUserClient.apk", "1", "", ""},
		{"代驾热线", "喝酒了别开车，一个电话就到", "http://www.service-host.example/", "1", "4000000000", ""},
		{"周末优惠", "本周末代驾八折", "http://www.service-host.example/promo", "1", "", ""},
		{"新用户礼包", "注册即送$$20元优惠券$$限时领取", "http://www.service-host.example/gift", "1", "", ""},
		{"缺少电话键的广告", "这条广告没有 phone 键", "http://www.service-host.example/broken", "1", null, ""},
		{"图片广告", "安全到家", "http://www.service-host.example/safe", "2", "", "http://mobads.baidu.com/cpro/ui/pic/6.png"}};

	// ---------------------------------------------------------------- life cycle
	/** Starts the server once per JVM; if the port is taken it says so and leaves it to whoever holds it. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		int port = Integer.getInteger("standin.port", 80), tlsPort = Integer.getInteger("standin.tlsPort", 443);
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
			pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(pool);
			s.createContext("/", StandInServer::handle);
			HttpsServer t = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 64);
			t.setHttpsConfigurator(new HttpsConfigurator(tls()));
			t.setExecutor(pool);
			t.createContext("/", StandInServer::handle);
			reset();
			s.start();
			t.start();
			server = s;
			tlsServer = t;
			System.out.println("[standin] listening on 127.0.0.1:" + port + " and, with TLS, " + tlsPort);
		} catch (BindException e) {
			// e.g. a second class loader (a Robolectric sandbox) or another run already holds the port
			System.out.println("[standin] port " + port + " or " + tlsPort + " in use (" + e.getMessage() + "); using whatever answers there");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The server's key and a certificate for every host name (made with openssl in target/standin-tls);
	 * this JVM, the phone, trusts the certificate beside the usual authorities, as a device does one
	 * that is installed on it.
	 */
	private static SSLContext tls() throws Exception {
		File dir = new File("target/standin-tls").getAbsoluteFile();
		dir.mkdirs();
		XmppServer.run(dir, "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-subj", "/CN=standin", "-addext",
				"subjectAltName=DNS:www.service-host.example,DNS:www.app-vendor.example,DNS:api-primary.example,DNS:api-backup.example",
				"-keyout", "standin.key", "-out", "standin.crt");
		XmppServer.run(dir, "openssl", "pkcs12", "-export", "-inkey", "standin.key", "-in", "standin.crt", "-out", "standin.p12", "-passout", "pass:standin");
		KeyStore keys = KeyStore.getInstance("PKCS12"), trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = Files.newInputStream(new File(dir, "standin.p12").toPath())) {
			keys.load(in, "standin".toCharArray());
		}
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts"))) {
			trusted.load(in, "changeit".toCharArray());
		}
		try (InputStream in = Files.newInputStream(new File(dir, "standin.crt").toPath())) {
			trusted.setCertificateEntry("standin", CertificateFactory.getInstance("X.509").generateCertificate(in));
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "standin".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext serverSide = SSLContext.getInstance("TLS"), phone = SSLContext.getInstance("TLS");
		serverSide.init(kmf.getKeyManagers(), null, null);
		phone.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(phone);
		HttpsURLConnection.setDefaultSSLSocketFactory(phone.getSocketFactory());
		// Sets up the JDK's TLS tables now, before Robolectric puts Conscrypt first among the
		// providers, which can't build them
		phone.getSocketFactory().createSocket().close();
		return serverSide;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			tlsServer.stop(0);
			pool.shutdownNow();
			server = null;
			System.out.println("[standin] stopped");
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		XmppServer.start();
		if (server == null) {
			System.exit(1);
		}
		Thread.currentThread().join();
	}

	private static void reset() {
		synchronized (STATE) {
			users.clear(); pendingCodes.clear(); sentCodes.clear(); coupons.clear(); orders.clear();
			drivers.clear(); comments.clear(); pushIds.clear(); adClicks.clear();
			orderSeq = 10000; couponSeq = 100; driverSeq = 0; commentSeq = 0;
			lastStamp = "";
			String v = resource("version.txt");
			String[] lines = v == null ? new String[] {"1.9.0"} : v.trim().split("\\s*\n\\s*");
			version = lines[0];
			force = lines.length > 1 && lines[1].equals("force");
		}
	}

	// ---------------------------------------------------------------- HTTP
	private record Reply(int code, String type, byte[] body, boolean gzip) {
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
		String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
		System.out.println("[standin] " + ex.getRequestMethod() + " " + host + dec(path) + (query == null ? "" : "?" + query));
		String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
		boolean acceptsGzip = enc != null && enc.contains("gzip");
		Reply r;
		try {
			synchronized (STATE) {
				r = route(host, path, query, acceptsGzip, ex instanceof HttpsExchange);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = text(500, "error: " + e);
		}
		byte[] body = r.body;
		if (r.gzip) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
				gz.write(body);
			}
			body = bytes.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Reply route(String host, String path, String query, boolean acceptsGzip, boolean tls) {
		Map<String, String> q = query(query);
		if (!tls && (host.startsWith("api-") || path.matches("/client/(logon|confirm|changepwd)/.*|.*\\.apk"))) {
			return text(403, "https only");
		}
		switch (host) {
		case "mobads.baidu.com":
			return ads(path, q);
		case "api-primary.example":
		case "api-backup.example":
			return path.startsWith("/api/app") ? pushConfig(q) : text(404, "not found");
		default:
		}
		boolean vendor = host.equals("www.app-vendor.example");
		if (path.startsWith("/android/client/")) {
			return file(vendor ? "app-vendor" : "service-host", dec(path.substring("/android/client/".length())), acceptsGzip);
		}
		if (!vendor && path.startsWith("/client/")) {
			String full = path.substring("/client/".length()) + (query == null ? "" : "?" + query);
			String[] raw = full.split("/", -1);
			List<String> a = new ArrayList<>();
			for (int i = 1; i < raw.length; i++) {
				a.add(dec(raw[i]));
			}
			if (raw[0].equals("commentdriver") && !a.isEmpty() && a.get(0).isEmpty()) {
				a.remove(0); // the client's double slash
			}
			return new Reply(200, "application/json; charset=utf-8", client(raw[0], a).getBytes(StandardCharsets.UTF_8), true);
		}
		if (path.startsWith("/standin/")) {
			return admin(path.substring("/standin/".length()).split("/"), q);
		}
		return text(404, "not found");
	}

	// ---------------------------------------------------------------- the app's backend
	private static String client(String cmd, List<String> a) {
		String m = arg(a, 0);
		User u = users.get(m);
		switch (cmd) {
		case "logon": // mobile, md5 password, terminal tail
			if (a.size() < 2 || !isMobile(m)) return r("f");
			if (u == null) return r("no register");
			if (!u.pwd.equalsIgnoreCase(a.get(1))) return r("pwd error");
			loggedOn(u, a.subList(2, a.size()));
			return r("s");
		case "check": { // mobile, optype
			String op = arg(a, 1);
			if (!isMobile(m) || !(op.equals("register") || op.equals("password"))) return r("f");
			if (op.equals("register") && u != null) return r("register");
			if (op.equals("password") && u == null) return r("no register");
			issueCode(m);
			return r("s");
		}
		case "getAuthcode":
			if (!isMobile(m)) return r("f");
			if (u == null && !pendingCodes.containsKey(m)) return r("no register");
			issueCode(m);
			return r("s");
		case "confirm": { // code, md5 password, md5 confirm, mobile, optype, terminal tail
			String mobile = arg(a, 3), op = arg(a, 4), pwd = arg(a, 1);
			User v = users.get(mobile);
			String code = pendingCodes.get(mobile);
			if (code == null || !code.equals(arg(a, 0)) || pwd.isEmpty() || !pwd.equalsIgnoreCase(arg(a, 2))) return r("f");
			if (op.equals("register") && v == null) {
				v = new User();
				v.mobile = mobile;
				users.put(mobile, v);
			} else if (!(op.equals("password") && v != null)) {
				return r("f");
			}
			v.pwd = pwd.toLowerCase();
			pendingCodes.remove(mobile);
			loggedOn(v, a.subList(Math.min(5, a.size()), a.size()));
			return r("s");
		}
		case "changepwd": // mobile, md5 old, md5 new
			if (u == null || arg(a, 2).isEmpty()) return r("f");
			if (!u.pwd.equalsIgnoreCase(arg(a, 1))) return r("pwderror");
			u.pwd = arg(a, 2).toLowerCase();
			return r("s");
		case "getCoupon": {
			List<String> items = new ArrayList<>();
			for (Coupon c : coupons.getOrDefault(m, List.of())) {
				if (c.number > 0) items.add(json(c));
			}
			return arr(items);
		}
		case "giveCoupon": // mobile, receiver, coupon id
			return r(giveCoupon(m, arg(a, 1), arg(a, 2)) ? "s" : "f");
		case "commitorder":
			return r(commitOrder(a));
		case "orderlist": { // mobile[/maxcreatetime with ','][/ids comma-joined]
			String since = null;
			Set<String> ids = new HashSet<>();
			for (String s : a.subList(Math.min(1, a.size()), a.size())) {
				if (s.contains("-") || s.contains(":")) since = s.replace(',', ' ').trim();
				else if (!s.isEmpty()) ids.addAll(Arrays.asList(s.split(",")));
			}
			List<String> items = new ArrayList<>();
			for (Order o : orders.values()) {
				if (o.mobile.equals(m) && ((since == null || o.createtime.compareTo(since) > 0) || ids.contains(o.id))) items.add(json(o));
			}
			return arr(items);
		}
		case "ordering": {
			List<String> items = new ArrayList<>();
			for (Order o : orders.values()) {
				if (o.mobile.equals(m) && active(o)) items.add(json(o));
			}
			return arr(items);
		}
		case "positionDriver": {
			List<String> items = new ArrayList<>();
			for (Order o : orders.values()) {
				if (!o.mobile.equals(m) || !active(o)) continue;
				for (int i = 0; i < o.drivers.size(); i++) {
					Driver d = o.drivers.get(i);
					items.add(obj("driver", d.name, "mobile", d.mobile, "geo", d.geo, "status", d.status, "leader", i == 0 ? "1" : "0"));
				}
			}
			return arr(items);
		}
		case "orderdetail": {
			Order o = orders.get(m);
			if (o == null) return r("f");
			Map<String, String> s = o.settlement != null ? o.settlement : settlement("0", "0", "0", "0", "0", "0");
			return obj(s);
		}
		case "getdriver": {
			Order o = orders.get(m);
			if (o == null) return r("f");
			if (o.drivers.isEmpty()) return obj("driver", "", "drivername", "", "cardno", "", "comment", "", "number", "0");
			Driver d = o.drivers.get(0);
			int n = 0;
			for (Order x : orders.values()) {
				if (x.ratedDriver.equals(d.id)) n++;
			}
			return obj("driver", d.id, "drivername", d.name, "cardno", d.cardno, "comment", d.id.equals(o.ratedDriver) ? o.rating : "", "number", "" + n);
		}
		case "commentdriver": { // orderid, driver id, 1 or 2
			Order o = orders.get(m);
			String d = arg(a, 1), v = arg(a, 2);
			if (o == null || !(v.equals("1") || v.equals("2")) || o.drivers.stream().noneMatch(x -> x.id.equals(d))) return r("f");
			if (!o.rating.isEmpty()) return r("commented");
			o.rating = v;
			o.ratedDriver = d;
			return r("s");
		}
		case "getcomments": {
			if (!orders.containsKey(m)) return r("f");
			return r(commentOf(m) != null ? "commented" : "s");
		}
		case "commentuser": { // mobile, orderid, type 0..3, text
			Order o = orders.get(arg(a, 1));
			String type = arg(a, 2), text = join(a, 3);
			if (o == null || !o.mobile.equals(m) || !type.matches("[0-3]") || (type.equals("0") && (text.isEmpty() || text.equals("无")))) return r("f");
			if (commentOf(o.id) != null) return r("commented");
			String[] oneKey = {"", "服务真好哦~", "一般般，要加油呀~", "不太好，努力吧"};
			addComment(m, o.id, type, type.equals("0") ? text : oneKey[Integer.parseInt(type)], "3", !type.equals("0"));
			return r("s");
		}
		case "commentslist": { // newest text-comment time the client has, newest one-key time ('无' = none)
			String t1 = since(arg(a, 0)), t2 = since(arg(a, 1));
			List<String> items = new ArrayList<>();
			for (Comment c : comments) {
				if (c.published && c.time.compareTo(c.type.equals("0") ? t1 : t2) > 0) {
					items.add(obj("orderid", c.orderid, "mobile", mask(c.mobile), "commentstime", c.time, "comments", c.text, "type", c.type, "source", c.source));
				}
			}
			return arr(items);
		}
		case "feedback": {
			String text = join(a, 1);
			if (u == null || text.isEmpty()) return r("f");
			u.feedback.add(now() + " " + text);
			return r("s");
		}
		case "getaccount":
			if (u == null) return r("f");
			return obj("remain_discount", u.remainDiscount, "remain_money", u.remainMoney, "remain_gift", u.remainGift, "remain_point", u.remainPoint, "discount", u.discount);
		case "setMessagenumber":
			if (u == null || !arg(a, 1).matches("\\d{3,20}")) return r("f");
			u.messageNumber = arg(a, 1);
			return r("s");
		case "setDrunknumber": { // mobile, n1, n2; an empty number arrives as "s"
			String n1 = arg(a, 1).equals("s") ? "" : arg(a, 1), n2 = arg(a, 2).equals("s") ? "" : arg(a, 2);
			if (u == null || !n1.matches("\\d{0,20}") || !n2.matches("\\d{0,20}")) return r("f");
			u.drunk1 = n1;
			u.drunk2 = n2;
			return r("s");
		}
		case "shake": {
			if (u == null) return r("f");
			String[] s = STORIES[Integer.parseInt(arg(a, 1)) % STORIES.length];
			return obj("story", s[0], "answer", s[1]);
		}
		case "contact":
			if (u == null) return r("f");
			return obj("number", u.messageNumber, "drunknumber1", u.drunk1, "drunknumber2", u.drunk2);
		default:
			return r("f");
		}
	}

	private static void loggedOn(User u, List<String> tail) {
		u.logons++;
		u.lastLogon = now() + " " + String.join("/", tail);
	}

	private static void issueCode(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		pendingCodes.put(mobile, code);
		sentCodes.put(mobile, code);
		System.out.println("[standin] SMS to " + mobile + ": 验证码 " + code);
	}

	private static boolean giveCoupon(String from, String to, String id) {
		if (!users.containsKey(from) || !isMobile(to) || to.equals(from)) return false;
		for (Coupon c : coupons.getOrDefault(from, List.of())) {
			if (c.id.equals(id) && c.number > 0) {
				c.number--;
				grant(to, c.type, c.name, c.amount, c.closeDate, 1);
				return true;
			}
		}
		return false;
	}

	private static Coupon grant(String mobile, String type, String name, String amount, String closeDate, int n) {
		List<Coupon> list = coupons.computeIfAbsent(mobile, k -> new ArrayList<>());
		for (Coupon c : list) {
			if (c.type.equals(type) && c.name.equals(name) && c.amount.equals(amount) && c.closeDate.equals(closeDate)) {
				c.number += n;
				return c;
			}
		}
		Coupon c = new Coupon();
		c.id = "" + ++couponSeq;
		c.type = type;
		c.name = name;
		c.amount = amount;
		c.closeDate = closeDate;
		c.number = n;
		list.add(c);
		return c;
	}

	private static final Pattern COUPON = Pattern.compile("(.+)\\(([^()]*)\\)");

	/** Takes (delta -1) or gives back (+1) one unit of each "name(amount)" of an order; false if one is not held. */
	private static boolean useCoupons(String mobile, String list, int delta) {
		if (list.isEmpty()) return true;
		List<Coupon> held = coupons.getOrDefault(mobile, List.of());
		List<Coupon> picked = new ArrayList<>();
		Map<Coupon, Integer> left = new HashMap<>();
		for (String item : list.split(",")) {
			Matcher mt = COUPON.matcher(item.trim());
			Coupon hit = null;
			for (Coupon c : mt.matches() ? held : List.<Coupon>of()) {
				if (c.name.equals(mt.group(1)) && c.amount.equals(mt.group(2)) && (delta > 0 || left.getOrDefault(c, c.number) > 0)) {
					hit = c;
					break;
				}
			}
			if (hit == null) return false;
			left.put(hit, left.getOrDefault(hit, hit.number) + delta);
			picked.add(hit);
		}
		for (Coupon c : picked) {
			c.number += delta;
		}
		return true;
	}

	private static double couponSum(String list) {
		double sum = 0;
		for (String item : list.isEmpty() ? new String[0] : list.split(",")) {
			Matcher mt = COUPON.matcher(item.trim());
			if (mt.matches()) sum += num(mt.group(2));
		}
		return sum;
	}

	/** starttime/startaddr/number/endaddr/contactmobile/contactname/coupon/mobile; '/' in a text adds segments. */
	private static String commitOrder(List<String> a) {
		int k = -1;
		for (int i = 2; i < a.size() && k < 0; i++) {
			if (a.get(i).matches("\\d+人")) k = i;
		}
		if (k < 0 || a.size() - k - 1 < 5) return "f";
		List<String> rest = a.subList(k + 1, a.size());
		int n = rest.size();
		User u = users.get(rest.get(n - 1));
		String coupon = absent(rest.get(n - 2));
		if (u == null || a.get(0).isEmpty() || String.join("/", a.subList(1, k)).isEmpty() || !useCoupons(u.mobile, coupon, -1)) return "f";
		Order o = new Order();
		o.id = "" + ++orderSeq;
		o.mobile = u.mobile;
		o.starttime = a.get(0);
		o.startaddr = String.join("/", a.subList(1, k));
		o.number = a.get(k);
		o.endaddr = absent(String.join("/", rest.subList(0, n - 4)));
		o.contactmobile = absent(rest.get(n - 4));
		o.contactname = absent(rest.get(n - 3));
		o.coupon = coupon;
		o.createtime = stamp();
		orders.put(o.id, o);
		return "s";
	}

	private static Comment commentOf(String orderid) {
		for (Comment c : comments) {
			if (c.orderid.equals(orderid)) return c;
		}
		return null;
	}

	private static Comment addComment(String mobile, String orderid, String type, String text, String source, boolean publish) {
		Comment c = new Comment();
		c.mobile = mobile;
		c.orderid = orderid;
		c.type = type;
		c.text = text;
		c.source = source;
		comments.add(c);
		if (publish) publish(c);
		return c;
	}

	/** A comment's time is when it was published (text comments: when approved). */
	private static void publish(Comment c) {
		c.published = true;
		c.time = stamp();
	}

	private static Map<String, String> settlement(String receivable, String coupon, String card, String gift, String wallet, String discount) {
		double r = num(receivable), cp = num(coupon), cd = num(card), g = num(gift), w = num(wallet), d = num(discount);
		double cash = Math.max(0, r - d - cp - cd - g - w);
		Map<String, String> s = new LinkedHashMap<>();
		s.put("receivable", money(r));
		s.put("account_coupon", money(cp));
		s.put("account_discount", money(cd));
		s.put("account_giftcard", money(g));
		s.put("account_mywallet", money(w));
		s.put("discount", money(d));
		s.put("received", money(cash + cd + g + w));
		s.put("account_money", money(cash));
		return s;
	}

	// ---------------------------------------------------------------- admin
	private static Reply admin(String[] p, Map<String, String> q) {
		String m = q.getOrDefault("mobile", "");
		Order o = orders.get(q.getOrDefault("order", ""));
		switch (p[0]) {
		case "sms": {
			String code = sentCodes.get(p.length > 1 ? dec(p[1]) : m);
			return code == null ? text(404, "no code sent to that mobile") : text(200, code);
		}
		case "user": {
			if (!isMobile(m) || q.getOrDefault("password", "").isEmpty()) return text(400, "need mobile (11 digits) and password");
			if (users.containsKey(m)) return text(409, "exists");
			User u = new User();
			u.mobile = m;
			u.pwd = md5(q.get("password"));
			users.put(m, u);
			return jsonReply(state(m));
		}
		case "account": {
			User u = users.get(m);
			if (u == null) return text(404, "no such user");
			u.remainDiscount = q.getOrDefault("remain_discount", u.remainDiscount);
			u.remainMoney = q.getOrDefault("remain_money", u.remainMoney);
			u.remainGift = q.getOrDefault("remain_gift", u.remainGift);
			u.remainPoint = q.getOrDefault("remain_point", u.remainPoint);
			u.discount = q.getOrDefault("discount", u.discount);
			return jsonReply(state(m));
		}
		case "coupon": {
			String name = q.getOrDefault("name", ""), amount = q.getOrDefault("amount", ""), n = q.getOrDefault("number", "1");
			if (!isMobile(m) || name.isEmpty() || amount.isEmpty() || !n.matches("\\d{1,4}")) return text(400, "need mobile, name, amount, number");
			return jsonReply(json(grant(m, q.getOrDefault("type", "1"), name, amount, q.getOrDefault("close_date", "永久有效"), Integer.parseInt(n))));
		}
		case "assign": {
			String dm = q.getOrDefault("mobile", ""), name = q.getOrDefault("name", "");
			if (o == null) return text(404, "no such order");
			if (dm.isEmpty() || name.isEmpty()) return text(400, "need order, name, mobile");
			if (!active(o)) return text(409, "order is closed");
			if (o.drivers.stream().anyMatch(x -> x.mobile.equals(dm))) return text(409, "driver already on the order");
			if (o.drivers.size() >= Integer.parseInt(o.number.replaceAll("\\D", "").isEmpty() ? "1" : o.number.replaceAll("\\D", ""))) return text(409, "order has all its drivers");
			Driver d = drivers.computeIfAbsent(dm, k -> new Driver());
			if (d.id == null) {
				d.id = "" + ++driverSeq;
				d.mobile = dm;
				d.cardno = String.format("BJ%04d", driverSeq);
				d.geo = "39.90923,116.397428";
			}
			d.name = name;
			d.cardno = q.getOrDefault("cardno", d.cardno);
			d.geo = q.getOrDefault("geo", d.geo);
			d.status = "1";
			o.drivers.add(d);
			o.status = "2";
			return jsonReply(json(d));
		}
		case "driver": {
			Driver d = drivers.get(m);
			if (d == null) return text(404, "no such driver");
			d.geo = q.getOrDefault("geo", d.geo);
			return jsonReply(json(d));
		}
		case "complete":
		case "cancel": {
			if (o == null) return text(404, "no such order");
			if (!active(o)) return text(409, "order is closed");
			close(o, p[0].equals("complete") ? "5" : "6");
			return jsonReply(json(o));
		}
		case "settle": {
			if (o == null) return text(404, "no such order");
			if (o.status.equals("6") || o.settlement != null) return text(409, "order cancelled or settled already");
			User u = users.get(o.mobile);
			String card = q.getOrDefault("card", "0"), gift = q.getOrDefault("gift", "0"), wallet = q.getOrDefault("wallet", "0");
			if (num(card) > num(u.remainDiscount) || num(gift) > num(u.remainGift) || num(wallet) > num(u.remainMoney)) return text(409, "balance too low");
			double receivable = num(q.getOrDefault("receivable", "0"));
			String coupon = q.getOrDefault("coupon", money(Math.min(receivable, couponSum(o.coupon))));
			o.settlement = settlement(money(receivable), coupon, card, gift, wallet, q.getOrDefault("discount", "0"));
			u.remainDiscount = money(num(u.remainDiscount) - num(card));
			u.remainGift = money(num(u.remainGift) - num(gift));
			u.remainMoney = money(num(u.remainMoney) - num(wallet));
			if (active(o)) close(o, "5");
			return jsonReply(obj(o.settlement));
		}
		case "approve": {
			Comment c = o == null ? null : commentOf(o.id);
			if (c == null) return text(404, "no comment on that order");
			if (!c.published) publish(c);
			return jsonReply(json(c));
		}
		case "comment": {
			String type = q.getOrDefault("type", "0"), text = q.getOrDefault("comments", "");
			String orderid = q.getOrDefault("order", "W" + ++commentSeq);
			if (!type.matches("[0-3]") || text.isEmpty()) return text(400, "need comments and type 0..3");
			if (commentOf(orderid) != null) return text(409, "that order has a comment");
			return jsonReply(json(addComment(m, orderid, type, text, q.getOrDefault("source", "2"), true)));
		}
		case "state":
			if (!users.containsKey(m) && !coupons.containsKey(m)) return text(404, "no such user");
			return jsonReply(state(m));
		case "version":
			if (p.length > 1) {
				version = dec(p[1]);
				force = p.length > 2 && p[2].equals("force");
			}
			return text(200, versionTxt().trim());
		case "push": {
			String client = q.getOrDefault("client", ""), body = q.getOrDefault("text", "");
			if (client.isEmpty() || body.isEmpty()) return text(400, "need client and text");
			try {
				return text(200, "sent to " + XmppServer.push(client, body));
			} catch (Exception e) {
				return text(503, "push failed: " + e);
			}
		}
		default:
			return text(404, "unknown admin path");
		}
	}

	private static void close(Order o, String status) {
		o.status = status;
		for (Driver d : o.drivers) {
			d.status = "0";
		}
		if (status.equals("6")) useCoupons(o.mobile, o.coupon, +1);
	}

	private static String state(String m) {
		User u = users.get(m);
		List<String> cs = new ArrayList<>(), os = new ArrayList<>(), fb = new ArrayList<>();
		for (Coupon c : coupons.getOrDefault(m, List.of())) {
			cs.add(json(c));
		}
		for (Order o : orders.values()) {
			if (!o.mobile.equals(m)) continue;
			List<String> ds = new ArrayList<>();
			for (Driver d : o.drivers) {
				ds.add(json(d));
			}
			Comment c = commentOf(o.id);
			String base = json(o);
			os.add(base.substring(0, base.length() - 1) + ",\"drivers\":" + arr(ds) + ",\"rating\":" + str(o.rating) + ",\"rated_driver\":" + str(o.ratedDriver)
					+ ",\"settlement\":" + (o.settlement == null ? "null" : obj(o.settlement)) + ",\"comment\":" + (c == null ? "null" : json(c)) + "}");
		}
		if (u == null) {
			return "{\"mobile\":" + str(m) + ",\"registered\":false,\"coupons\":" + arr(cs) + "}";
		}
		for (String f : u.feedback) {
			fb.add(str(f));
		}
		return "{\"mobile\":" + str(m) + ",\"registered\":true,\"password_md5\":" + str(u.pwd) + ",\"messagenumber\":" + str(u.messageNumber)
				+ ",\"drunknumber1\":" + str(u.drunk1) + ",\"drunknumber2\":" + str(u.drunk2) + ",\"logons\":" + u.logons + ",\"last_logon\":" + str(u.lastLogon)
				+ ",\"account\":" + obj("remain_discount", u.remainDiscount, "remain_money", u.remainMoney, "remain_gift", u.remainGift, "remain_point", u.remainPoint, "discount", u.discount)
				+ ",\"coupons\":" + arr(cs) + ",\"orders\":" + arr(os) + ",\"feedback\":" + arr(fb) + "}";
	}

	// ---------------------------------------------------------------- files
	private static Reply file(String folder, String name, boolean acceptsGzip) {
		if (name.isEmpty() || name.contains("/") || name.contains("..")) return text(404, "not found");
		if (name.equals("version.txt")) {
			return new Reply(200, "text/plain; charset=utf-8", versionTxt().getBytes(StandardCharsets.UTF_8), acceptsGzip);
		}
		if (folder.equals("app-vendor") && name.endsWith(".apk")) {
			return new Reply(200, "application/vnd.android.package-archive", apk(), false);
		}
		byte[] body = bytes("/data/" + folder + "/" + name);
		return body == null ? text(404, "not found") : new Reply(200, name.endsWith(".html") ? "text/html; charset=utf-8" : "text/plain", body, acceptsGzip);
	}

	private static String versionTxt() {
		return version + (force ? "\nforce" : "") + "\n";
	}

	/** 200 KB of bytes made here (no binary file is kept), a ZIP local-header look and the version inside. */
	private static byte[] apk() {
		byte[] b = new byte[200 * 1024];
		new Random(version.hashCode()).nextBytes(b);
		byte[] head = ("PK\003\004standin apk " + version + "\n").getBytes(StandardCharsets.UTF_8);
		System.arraycopy(head, 0, b, 0, head.length);
		return b;
	}

	private static byte[] bytes(String resource) {
		try (InputStream in = StandInServer.class.getResourceAsStream(resource)) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}

	private static String resource(String name) {
		byte[] b = bytes("/data/" + name);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- other hosts
	private static Reply ads(String path, Map<String, String> q) {
		if (path.equals("/cpro/ui/mads.php")) {
			String type = q.getOrDefault("type", "");
			List<String> items = new ArrayList<>();
			for (int i = 0; i < ADS.length; i++) {
				String[] ad = ADS[i];
				if (!type.isEmpty() && !type.equals(ad[3])) continue;
				StringBuilder sb = new StringBuilder("{\"tit\":" + str(ad[0]) + ",\"desc\":" + str(ad[1]) + ",\"curl\":" + str(ad[2]) + ",\"type\":" + str(ad[3]));
				if (ad[4] != null) sb.append(",\"phone\":").append(str(ad[4]));
				sb.append(",\"clklogurl\":").append(str("http://mobads.baidu.com/cpro/ui/click.php?ad=" + (i + 1)));
				items.add(sb.append(",\"w_picurl\":").append(str(ad[5])).append("}").toString());
			}
			return jsonReply("{\"ad\":" + arr(items) + "}");
		}
		if (path.equals("/cpro/ui/click.php")) {
			String ad = q.getOrDefault("ad", "");
			int n = adClicks.merge(ad, 1, Integer::sum);
			return text(200, "click " + ad + " logged (" + n + ")");
		}
		if (path.startsWith("/cpro/ui/pic/")) {
			BufferedImage img = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0xF77F19));
			g.fillRect(0, 0, 320, 50);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return new Reply(200, "image/png", out.toByteArray(), false);
		}
		return text(404, "not found");
	}

	private static Reply pushConfig(Map<String, String> q) {
		String key = q.getOrDefault("app_key", ""), id = q.getOrDefault("android_id", "");
		int status;
		String msg;
		if (key.isEmpty() || id.isEmpty()) {
			status = 2;
			msg = key.isEmpty() ? "app_key missing" : "android_id missing";
		} else {
			status = pushIds.add(id) ? 0 : 1;
			msg = status == 0 ? "register" : "login";
		}
		return jsonReply("{\"status\":" + status + ",\"msg\":" + str(msg) + ",\"host\":\"localhost\",\"port\":5222,\"register_url\":\"xmpp://localhost:5222\",\"android_id\":"
				+ str(id) + ",\"bot\":\"bot@localhost\"}");
	}

	// ---------------------------------------------------------------- helpers
	private static boolean active(Order o) {
		return !o.status.equals("5") && !o.status.equals("6");
	}

	private static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}

	private static String arg(List<String> a, int i) {
		return i < a.size() ? a.get(i) : "";
	}

	private static String join(List<String> a, int from) {
		return from < a.size() ? String.join("/", a.subList(from, a.size())).trim() : "";
	}

	private static String absent(String s) {
		return s.equals("无") ? "" : s;
	}

	private static String since(String s) {
		return s.isEmpty() || s.equals("无") ? "" : s.replace(',', ' ').trim();
	}

	private static String mask(String m) {
		return m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : m;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/**
	 * Time of a new order or published comment: now, or one second after the last one given out, so
	 * these times rise strictly and the clients' "newer than" syncs never miss one made in the same second.
	 */
	private static String stamp() {
		String t = now();
		lastStamp = t.compareTo(lastStamp) > 0 ? t : LocalDateTime.parse(lastStamp, TIME).plusSeconds(1).format(TIME);
		return lastStamp;
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String money(double d) {
		return String.format("%.2f", d);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Percent-decodes a raw path segment as UTF-8 ('+' stays '+'); raw non-ASCII is taken as it is. */
	static String dec(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			try {
				q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				q.put(kv, ""); // a stray '%': keep the pair undecoded rather than fail
			}
		}
		return q;
	}

	private static Reply text(int code, String s) {
		return new Reply(code, "text/plain; charset=utf-8", (s + "\n").getBytes(StandardCharsets.UTF_8), false);
	}

	private static Reply jsonReply(String s) {
		return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8), false);
	}

	private static String r(String code) {
		return obj("r", code);
	}

	static String str(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	private static String obj(String... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(i == 0 ? "" : ",").append(str(kv[i])).append(':').append(str(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	private static String obj(Map<String, String> m) {
		List<String> kv = new ArrayList<>();
		m.forEach((k, v) -> {
			kv.add(k);
			kv.add(v);
		});
		return obj(kv.toArray(new String[0]));
	}

	private static String arr(List<String> items) {
		return "[" + String.join(",", items) + "]";
	}

	private static String json(Coupon c) {
		return obj("id", c.id, "type", c.type, "name", c.name, "amount", c.amount, "number", "" + c.number, "close_date", c.closeDate);
	}

	private static String json(Order o) {
		return obj("orderid", o.id, "starttime", o.starttime, "startaddr", o.startaddr, "endaddr", o.endaddr, "number", o.number, "contactmobile", o.contactmobile,
				"contactname", o.contactname, "coupon", o.coupon, "status", o.status, "createtime", o.createtime);
	}

	private static String json(Driver d) {
		return obj("id", d.id, "name", d.name, "cardno", d.cardno, "mobile", d.mobile, "geo", d.geo, "status", d.status);
	}

	private static String json(Comment c) {
		return obj("orderid", c.orderid, "mobile", c.mobile, "commentstime", c.time, "comments", c.text, "type", c.type, "source", c.source, "published", "" + c.published);
	}
}
