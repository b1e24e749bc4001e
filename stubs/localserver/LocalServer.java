/*
 * Stands in for the app's own server (its JSON API under /API.svc/, the images it serves and the
 * .aspx pages the app opens), which can't be had here. It is not a rebuild of that server: it is a
 * small local replacement written from the app's own requests, keeping everything in memory (see
 * Store) and computing every answer from what earlier requests stored. Paths under /twitter/ and
 * /instagram/ go to SocialServices, the stand-ins for those services.
 * Start: java -cp <gson-2.8.5.jar>:<classes> localserver.LocalServer [port]   (port 8099 by default)
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP and routing. Paths are matched without regard to case and on any method; fields come from
 * the query, and from a JSON, form or multipart body. Sessions are found by sid and k (sk is not
 * required); an unknown session gets ErrorCode -100, a call that needs a logged-in member without
 * one gets -500. Answers are HTTP 200 with an ErrorCode, except unknown paths (404).
 */
public final class LocalServer implements HttpHandler {
	/**
	 * The one server of this process: start makes it on first call and returns it afterwards, and
	 * stop clears it so that a later start binds a port again.
	 */
	private static LocalServer running;
	private static final Pattern MENTION = Pattern.compile("@([A-Za-z0-9_.]+)");

	private final HttpServer http;
	private final ExecutorService pool;
	private final Gson gson = new Gson();
	private final Random random = new Random();
	/**
	 * Shared by every request; handle calls route only while holding this object's monitor, so
	 * Store's collections are read and changed by one request at a time.
	 */
	final Store store = new Store();
	private final SocialServices social = new SocialServices(store);

	public static void main(String[] args) {
		// The port comes from the first argument or is 8099; what is printed is the port actually
		// bound, so an argument of 0 prints the port the system chose.
		System.out.println("Local server on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8099).port());
	}

	/** Starts the server in this process, or returns the one already running. */
	public static synchronized LocalServer start(int port) {
		// A second call with a different port still returns the server already running on its
		// first port.
		if (running == null) {
			running = new LocalServer(port);
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			// stop(0) waits for no exchange to finish, and shutdownNow interrupts the handler
			// threads; clearing running lets start create a new server.
			running.http.stop(0);
			running.pool.shutdownNow();
			running = null;
		}
	}

	public int port() {
		// Read from the bound address rather than kept from the constructor, so a requested port
		// of 0 reports the real port.
		return http.getAddress().getPort();
	}

	private LocalServer(int port) {
		try {
			// create binds at once, with a backlog of 0 meaning the system default; a bind
			// failure, such as a port in use, leaves start as an UncheckedIOException.
			http = HttpServer.create(new InetSocketAddress(port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// A cached pool gives each concurrent exchange a thread; marking them daemon keeps them
		// from holding the JVM open on their own.
		pool = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "localserver");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(pool);
		// One context at the root receives every path and method; all dispatch happens in route.
		http.createContext("/", this);
		http.start();
	}

	/** An answer other than success: the ErrorCode the app reads, and the HTTP status. */
	static final class Fail extends RuntimeException {
		/**
		 * code is the ErrorCode written in the JSON body; status is the HTTP status, 200 unless
		 * the second constructor is used.
		 */
		final int code, status;

		Fail(int code) {
			this(code, 200);
		}

		Fail(int code, int status) {
			// Suppression and stack traces are turned off, since a Fail is only an answer thrown
			// from route and turned into JSON in handle.
			super("ErrorCode " + code, null, false, false);
			this.code = code;
			this.status = status;
		}
	}

	/** One request: its path, and every query, form, JSON or multipart field under one case-free name. */
	static final class Req {
		/**
		 * path has its leading slashes and any API.svc/ prefix removed but keeps its case; host is
		 * used to build the image and web URLs sent back.
		 */
		final String path, host;
		final boolean api;
		/**
		 * The case-free order makes "UserName" and "username" one key; sources are read in order
		 * query, OAuth header, body, so a later one overwrites an earlier value.
		 */
		final Map<String, String> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		/**
		 * Multipart parts that are taken as files, in body order; image uses only the first.
		 */
		final List<byte[]> files = new ArrayList<>();
		/**
		 * A non-empty body of any type other than multipart, JSON or form, kept for image to read.
		 */
		byte[] raw;
		/**
		 * Both are set by route after the session check; me stays null on open routes and on
		 * sessions where no member has logged in.
		 */
		Store.Session session;
		Store.Member me;

		Req(HttpExchange exchange) throws IOException {
			// For "/API.svc/Photos/Get/12" this gives "API.svc/Photos/Get/12", api becomes true,
			// and substring(8) drops the eight characters of "API.svc/" to leave "Photos/Get/12".
			String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
			api = path.toLowerCase(Locale.ROOT).startsWith("api.svc/");
			this.path = api ? path.substring(8) : path;
			String host = exchange.getRequestHeaders().getFirst("Host");
			// Without a Host header the URLs fall back to localhost and the port the request
			// arrived on.
			this.host = host != null ? host : "localhost:" + exchange.getLocalAddress().getPort();
			form(exchange.getRequestURI().getRawQuery());
			// OAuth 1.0a's parameters (Twitter's stand-in), percent-encoded in the Authorization header
			String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
			if (auth.startsWith("OAuth ")) {
				// For OAuth oauth_token="a%2Bb", oauth_nonce="x" the quotes and spaces go and
				// commas become &, giving "oauth_token=a%2Bb&oauth_nonce=x", which form then
				// splits and percent-decodes.
				form(auth.substring(6).replaceAll("[\"\\s]", "").replace(',', '&'));
			}
			byte[] body = read(exchange.getRequestBody());
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			String lower = type.toLowerCase(Locale.ROOT);
			// With an empty body only the query and header fields are kept.
			if (body.length == 0) {
				return;
			}
			if (lower.startsWith("multipart/")) {
				// From "multipart/form-data; boundary=abc" this builds "--abc", the line that
				// separates parts; without boundary= the regex leaves the header unchanged and
				// that whole text becomes the separator.
				multipart(body, "--" + type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (lower.contains("json") || body[0] == '{') {
				// A top-level array or malformed text throws a runtime exception here, which
				// handle answers with HTTP 500.
				JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
				for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
					JsonElement value = entry.getValue();
					if (!value.isJsonNull()) {
						// Primitives become their text, so 5 becomes "5" and true becomes "true";
						// arrays and objects are kept as JSON text, and JSON null leaves the field
						// absent.
						fields.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
					}
				}
			} else if (lower.contains("x-www-form-urlencoded")) {
				form(new String(body, StandardCharsets.UTF_8));
			} else {
				raw = body;
			}
		}

		private void form(String text) {
			if (text == null) {
				return;
			}
			// A pair without = or with an empty name is skipped, so "a=1&b&=2" yields only a; an
			// empty value after = is kept.
			for (String pair : text.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					fields.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
				}
			}
		}

		private void multipart(byte[] body, String boundary) {
			// ISO-8859-1 maps each byte to one char and back, so binary file content survives the
			// split and the getBytes below byte for byte.
			for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				// The blank line ends a part's headers; pieces without one, such as the preamble
				// and the closing "--" after the last boundary, are skipped.
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split).toLowerCase(Locale.ROOT);
				// Drops the CRLF that belongs to the next boundary line, not to the content.
				String content = part.substring(split + 4).replaceFirst("\r\n$", "");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				// Matched on the header text before lowering, so the field name keeps its case.
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
				// Because && binds tighter than ||, a part is a file when it has a filename, or a
				// content type that is not text, or no name; only the rest become UTF-8 text
				// fields.
				if (head.contains("filename=") || head.contains("content-type:") && !head.contains("text/") || !name.find()) {
					files.add(bytes);
				} else {
					fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		/**
		 * URLDecoder also turns + into a space; text with a broken escape such as "%zz" throws
		 * IllegalArgumentException and is then returned undecoded.
		 */
		private static String decode(String text) {
			try {
				return URLDecoder.decode(text, "UTF-8");
			} catch (IllegalArgumentException | IOException e) {
				return text;
			}
		}

		/**
		 * Gives null for an absent field; most routes use the two-argument form to avoid that.
		 */
		String s(String key) {
			return fields.get(key);
		}

		String s(String key, String absent) {
			String value = fields.get(key);
			return value != null ? value : absent;
		}

		/**
		 * An absent field (the NullPointerException from trim), a blank one or non-numeric text
		 * all give 0, which the routes read as "not sent", as in before <= 0.
		 */
		long l(String key) {
			try {
				return Long.parseLong(fields.get(key).trim());
			} catch (RuntimeException e) {
				return 0;
			}
		}

		/**
		 * Only an absent field gives the default; a field that is present but not a number gives
		 * 0, and values beyond the int range are truncated by the cast.
		 */
		int i(String key, int absent) {
			return fields.containsKey(key) ? (int) l(key) : absent;
		}
	}

	/**
	 * Copies the stream to its end in 8 KB reads; read returns -1 at the end, which stops the
	 * loop.
	 */
	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// The JSON answer is the default; the branches below change the status or type for
		// redirects, images, pages and failures.
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			Req req = new Req(exchange);
			Object result;
			// Parsing the request happens outside the lock; only routing, which reads and changes
			// the store, is serialized.
			synchronized (store) {
				result = route(req);
			}
			// The result's type chooses the answer: a URI becomes a 302 with an empty body, bytes
			// an image, a String an HTML page, and anything else Gson's JSON.
			if (result instanceof URI) {
				status = 302;
				out = new byte[0];
				exchange.getResponseHeaders().set("Location", result.toString());
			} else if (result instanceof byte[]) {
				out = (byte[]) result;
				// The first byte picks the type: 0x89 as in the PNG signature, 'G' as in "GIF8",
				// and anything else, including an empty array, is sent as JPEG.
				type = out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : out.length > 0 && out[0] == 'G' ? "image/gif" : "image/jpeg";
			} else if (result instanceof String) {
				out = ((String) result).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				out = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail fail) {
			status = fail.status;
			out = gson.toJson(obj("ErrorCode", fail.code)).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = gson.toJson(obj("ErrorCode", -1, "Message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Cache-Control", "no-store");
		// With a length of 0 HttpServer uses chunked encoding, so redirects and empty images still
		// send no bytes.
		exchange.sendResponseHeaders(status, out.length);
		// Closing the body stream completes the exchange.
		try (OutputStream body = exchange.getResponseBody()) {
			body.write(out);
		}
	}

	private Object route(Req r) {
		String path = r.path.toLowerCase(Locale.ROOT);
		if (!r.api && (path.startsWith("twitter/") || path.startsWith("instagram/"))) {
			return social.answer(r, path);
		}
		if (path.endsWith(".aspx")) {
			// For "help/Credits.aspx" the lowered path is "help/credits.aspx" and the name passed
			// is "credits": the text after the last slash without its five-character ".aspx".
			return page(r, path.substring(path.lastIndexOf('/') + 1, path.length() - 5));
		}
		if (path.startsWith("images/")) {
			// For "images/42_sq.jpg" the size suffix and the extension are removed to look up
			// "42"; since the path was lowered, the key looked up is lower case.
			byte[] image = store.images.get(path.substring(7).replaceAll("_(sq|mt|pr|st)", "").replaceFirst("\\..*$", ""));
			if (image == null) {
				throw new Fail(-1, 404);
			}
			return image;
		}
		long id = 0;
		// Trailing slashes go first, so "photos/get/12/" gives route "photos/get" and id 12;
		// routes without a trailing number keep id 0.
		String route = path.replaceFirst("/+$", "");
		Matcher numbered = Pattern.compile("(.*)/(\\d+)").matcher(route);
		if (numbered.matches()) {
			route = numbered.group(1);
			id = Long.parseLong(numbered.group(2));
		}
		// These routes need no session; members/get is open only when no sid is sent, and with one
		// the session is checked like any other.
		boolean open = route.equals("session/add") || route.equals("getversion") || route.equals("settings/get")
				|| route.equals("members/get") && r.s("sid") == null;
		if (!open) {
			// Every other route needs a known sid with the matching key, else -100; r.me can still
			// be null, and routes that need a member get -500 from me.
			r.session = session(r);
			if (r.session == null) {
				throw new Fail(-100);
			}
			r.me = r.session.member;
		}
		// Taken once so every status computed in this request uses the same instant.
		long now = System.currentTimeMillis();
		switch (route) {
			case "session/add": {
				Store.Session session = store.newSession(r.s("did"), r.s("v"));
				return obj("ErrorCode", 0, "SecureKey", session.key, "SessionID", session.id, "SessionPassword", session.secret,
						"Latitude", 0.0, "Longitude", 0.0, "AppSettings", obj("LiveActivityFeedDelay", 5, "LiveActivityFeedTimer", 30,
								"LivePhotoFeedDelay", 5, "LivePhotoFeedTimer", 30, "NotificationTimer", 30));
			}
			case "getversion":
				return obj("Version", Store.VERSION, "ForceUpdateVersion", Store.FORCE_UPDATE_VERSION, "Message", "");
			case "settings/get":
				return settings(r);
			case "pushnotifications/android/register":
				// The device id sent in did is kept on the session as its push id.
				r.session.pushId = r.s("did");
				return ok();

			// Members
			case "members/login/getmerated": {
				// An unknown name and a wrong password both give -500; a missing p is null and
				// never equals a password.
				Store.Member member = store.byName(r.s("u", ""));
				if (member == null || !member.password.equals(r.s("p"))) {
					throw new Fail(-500);
				}
				return login(r, member);
			}
			case "facebook/login":
			case "twitter/login":
			case "instagram/login": {
				// The network is the first path segment, so "twitter/login" gives "twitter".
				String network = route.substring(0, route.indexOf('/')), token = token(r);
				Store.Member member = store.byAccount(network, token);
				if (member == null) {
					// An account new here joins the member signed in on this session, or a new one.
					member = r.me != null ? r.me : store.newMember(null);
					// Records the token on the member so later logins with it find this member
					// through byAccount.
					Store.link(member, network, token);
				}
				return login(r, member);
			}
			case "members/add": {
				// Missing fields become empty strings, so they fail the checks below (-602, -604,
				// -606, in that order) instead of throwing.
				String name = r.s("UserName", ""), email = r.s("EmailAddress", ""), password = r.s("Password", "");
				checkName(name, null);
				checkEmail(email, null);
				if (password.length() < 6) {
					throw new Fail(-606);
				}
				Store.Member member = store.newMember(name);
				member.email = email;
				member.password = password;
				return login(r, member);
			}
			case "members/update": {
				Store.Member me = me(r);
				// A name is checked only when sent and an email only when non-empty; passing me
				// lets the member keep their own current name and email.
				if (r.s("UserName") != null) {
					checkName(r.s("UserName"), me);
				}
				if (!r.s("EmailAddress", "").isEmpty()) {
					checkEmail(r.s("EmailAddress"), me);
				}
				me.userName = r.s("UserName", me.userName);
				me.email = r.s("EmailAddress", me.email);
				me.birthDate = r.s("BirthDate", me.birthDate);
				me.gender = r.s("Gender", me.gender);
				me.location = r.s("Location", me.location);
				me.aboutMe = r.s("AboutMe", me.aboutMe);
				me.phone = r.s("PhoneNumber", me.phone);
				me.updated = Store.now();
				int points = 0;
				// The profile points are given once per member, only on the registration flow, and
				// only when the four fields joined are not all empty.
				if ("1".equals(r.s("isRegFlow")) && !me.profileScored && !(me.aboutMe + me.location + me.birthDate + me.gender).isEmpty()) {
					me.profileScored = true;
					points = Store.PROFILE_POINTS;
					me.score += points;
				}
				return ok("ScorePoints", points);
			}
			case "members/logout":
				// Later calls with this sid find no session and get -100.
				store.sessions.remove(r.session.id);
				return ok();
			case "members/changepassword": {
				Store.Member me = me(r);
				// A wrong old password and a new one under six characters both give -606.
				if (!me.password.equals(r.s("op")) || r.s("np", "").length() < 6) {
					throw new Fail(-606);
				}
				me.password = r.s("np");
				return ok();
			}
			case "members/settings/update": {
				Store.Member me = me(r);
				for (String key : Store.SETTINGS) {
					if (r.s(key) != null) {
						// A value of "0" or "false" in any case stores false and any other sent
						// value true; settings that are not sent stay as they were.
						me.settings.put(key, !r.s(key).equals("0") && !r.s(key).equalsIgnoreCase("false"));
					}
				}
				return ok();
			}
			case "members/get": {
				// An unknown id, or none at all (0), gives -500.
				Store.Member member = member(id);
				return ok("Data", obj("MemberID", member.id, "UserName", member.userName, "FirstName", member.firstName,
						"ProfilePhotoID", member.profilePhotoId, "ProfilePhotoURL", profileUrl(r, member), "BirthDate", member.birthDate,
						"AboutMe", member.aboutMe, "Location", member.location, "Gender", member.gender));
			}
			case "members/stats/get": {
				Store.Member member = member(id);
				// The credit balance is shown only to the member asking about themselves; others
				// see 0.
				return ok("Data", obj("MemberID", member.id, "PhotosCount", store.photosOf(member).size(),
						"FollowersCount", store.followers(member), "FollowingCount", store.following(member),
						"IsBlocked", r.me != null && r.me.blocked.contains(member.id), "IsFollowing", isFollowing(r, member),
						"TotalResponseCount", store.responses(member), "CreditBalance", member == r.me ? member.credits : 0,
						"UpdateDate", member.updated));
			}
			case "members/stats/getnotificationcount": {
				Store.Member me = me(r);
				int count = 0, messages = 0, requests = 0;
				String first = "", requestDate = "";
				for (Store.Feed feed : store.notifications(me)) {
					// Feeds above the last seen id count as new; first ends as the creation date
					// of the last new feed the loop meets.
					if (feed.id > me.seenFeedId) {
						count++;
						first = feed.created;
					}
				}
				for (Store.Chat chat : store.chatsOf(me)) {
					int status = Store.status(chat, now);
					// Pending requests (status 0) count only where this member is the one asked;
					// accepted chats (status 1) add their unread messages.
					if (status == 0 && chat.member == me) {
						requests++;
						requestDate = chat.created;
					} else if (status == 1) {
						messages += Store.unread(chat, me);
					}
				}
				return ok("Version", Store.VERSION, "Data", obj("NotificationCount", String.valueOf(count), "FirstNotificationDate", first,
						"ChatStats", obj("NewMessageCount", messages, "NewRequestCount", requests, "RequestDate", requestDate)));
			}
			case "members/follow": {
				Store.Member me = me(r), member = member(id);
				// A member who has blocked the caller can't be followed, -700.
				if (member.blocked.contains(me.id)) {
					throw new Fail(-700);
				}
				// Following oneself, or someone already followed, changes nothing and still
				// answers success.
				if (member != me && store.follow(me, member) == null) {
					Store.Follow follow = new Store.Follow();
					follow.id = store.nextId();
					follow.follower = me;
					follow.followee = member;
					store.follows.add(follow);
					store.addFeed(4, me, member, null, null, "started following you", "NotificationFollows");
				}
				return ok();
			}
			case "members/unfollow":
				// When there is no follow, follow gives null and removing it changes nothing.
				store.follows.remove(store.follow(me(r), member(id)));
				return ok();
			case "members/block":
				// add reports false when the member is already blocked, which answers -710.
				if (!me(r).blocked.add(member(id).id)) {
					throw new Fail(-710);
				}
				return ok();
			case "members/unblock":
				me(r).blocked.remove(member(id).id);
				return ok();
			case "members/followers/getbefore":
			case "members/following/getbefore": {
				Store.Member member = member(id);
				// One loop serves both lists: followers are the followers of follows whose
				// followee is the member, following the followees of follows the member made.
				boolean followers = route.contains("followers");
				long before = r.l("before");
				List<Object> data = new ArrayList<>();
				// Walks follows from the end of the list and stops at count, 20 by default; with
				// before=50 and count=2 it returns the two last-added follows whose id is below
				// 50.
				for (int i = store.follows.size() - 1; i >= 0 && data.size() < r.i("count", 20); i--) {
					Store.Follow follow = store.follows.get(i);
					Store.Member other = followers ? follow.follower : follow.followee;
					if ((followers ? follow.followee : follow.follower) == member && (before <= 0 || follow.id < before)) {
						data.add(obj("FollowID", follow.id, "MemberID", other.id, "UserName", other.userName,
								"ProfilePhotoURL", profileUrl(r, other), "PhotosCount", store.photosOf(other).size(),
								"ResponseCount", store.responses(other), "IsFollowing", isFollowing(r, other)));
					}
				}
				return ok("Data", data);
			}
			case "members/search": {
				List<Store.Member> found = new ArrayList<>();
				for (Store.Member member : store.members.values()) {
					// Every search term must appear in the name text, and the caller is never
					// listed.
					if (member != r.me && matches(member.userName + " " + member.firstName, r.s("search"))) {
						found.add(member);
					}
				}
				// after is a row offset, not an id: with 25 matches, after=20 and count 20, end is
				// 25 and rows 21 to 25 are sent; an after past the end sends nothing and echoes
				// after.
				int after = (int) r.l("after"), end = Math.min(found.size(), after + r.i("count", 20));
				List<Object> data = new ArrayList<>();
				for (int i = after; i < end; i++) {
					Store.Member member = found.get(i);
					data.add(obj("RowNumber", i + 1, "MemberID", member.id, "UserName", member.userName,
							"ProfilePhotoURL", profileUrl(r, member), "IsFollowing", isFollowing(r, member)));
				}
				return ok("Data", data, "LastRowNumber", Math.max(after, end), "TotalResultsCount", found.size());
			}
			case "members/setprofilephoto": {
				// ownPhoto answers -400 for an unknown photo and -401 for someone else's.
				Store.Photo photo = ownPhoto(r, id);
				photo.owner.profilePhotoId = photo.id;
				return ok();
			}
			case "facebook/connect":
			case "twitter/connect":
			case "instagram/connect":
			case "facebook/disconnect":
			case "twitter/disconnect":
			case "instagram/disconnect": {
				String network = route.substring(0, route.indexOf('/'));
				Store.Member me = me(r);
				// Connecting takes the token, disconnecting passes null to clear the link.
				String token = route.endsWith("/connect") ? token(r) : null;
				Store.Member other = token != null ? store.byAccount(network, token) : null;
				if (other != null) {
					// A token already held by another member is first removed from them, so each
					// token stays with one member.
					Store.link(other, network, null);
				}
				Store.link(me, network, token);
				return ok();
			}

			// Photos
			case "photos/livefeed/getlatest":
			case "photos/livefeed/getbefore":
				// getlatest and getbefore differ only in the cursor fields photoPage reads.
				return photoPage(r, newest(null, null));
			case "photos/following/getlatest":
			case "photos/following/getbefore":
				return photoPage(r, newest(null, me(r)));
			case "photos/memberfeed/getbefore":
				return photoPage(r, newest(member(id), null));
			case "photos/popularfeed/get": {
				List<Store.Photo> list = newest(null, null);
				// The sort is stable, so photos with equal response counts keep their newest-first
				// order.
				Collections.sort(list, (a, b) -> responses(b) - responses(a));
				return photoPage(r, list);
			}
			case "photos/random/get": {
				List<Store.Photo> list = new ArrayList<>();
				for (Store.Photo photo : store.photos.values()) {
					// The caller's own photos and photos they have already voted on are left out.
					if (photo.owner != r.me && (r.me == null || !photo.votes.containsKey(r.me.id))) {
						list.add(photo);
					}
				}
				Collections.shuffle(list, random);
				// The random screen reads a Data array as holding a photo: with none, no Data.
				return list.isEmpty() ? ok() : photoList(r, list, 0, list.size());
			}
			case "photos/search": {
				List<Store.Photo> list = new ArrayList<>();
				for (Store.Photo photo : newest(null, null)) {
					if (matches(photo.question + " " + photo.description + " " + photo.adjective + " " + photo.owner.userName, r.s("search"))) {
						list.add(photo);
					}
				}
				// after is an offset into the results here, clamped to their size.
				return photoList(r, list, (int) Math.min(r.l("after"), list.size()), list.size());
			}
			case "photos/get": {
				// The app tells of a deleted photo only when its -400 comes with Data.
				if (!store.photos.containsKey(id)) {
					// Returned rather than thrown, because a Fail carries only its ErrorCode and
					// no Data.
					return obj("ErrorCode", -400, "Data", obj());
				}
				Store.Photo photo = photo(id);
				if (r.me != null) {
					// Each member who opens the photo is added to viewers, which UniqueViews
					// counts.
					photo.viewers.add(r.me.id);
				}
				return ok("Data", photo(r, photo));
			}
			case "photos/stats/get":
				// The same fields as photos/get, without recording a view or answering -400 with
				// Data.
				return ok("Data", photo(r, photo(id)));
			case "photos/vote": {
				Store.Member me = me(r);
				Store.Photo photo = photo(id);
				// A block by the owner is checked before voting on one's own photo, so such a
				// member gets -700 rather than -401.
				if (photo.owner.blocked.contains(me.id)) {
					throw new Fail(-700);
				}
				if (photo.owner == me) {
					throw new Fail(-401);
				}
				// A later vote replaces the member's earlier one; vote defaults to 1, and only a
				// vote of 1 notifies the owner.
				photo.votes.put(me.id, r.i("vote", 1));
				photo.updated = Store.now();
				if (r.i("vote", 1) == 1) {
					store.addFeed(3, me, photo.owner, photo, null, "likes your photo", "NotificationPhotoRatings");
				}
				return ok();
			}
			case "photos/report/add":
				// Arguments run left to right, so an unknown photo gives -400 before a missing
				// login gives -500.
				store.record("PhotoReport", "PhotoID", String.valueOf(photo(id).id), "ReasonID", r.s("reasonid"),
						"MemberID", String.valueOf(me(r).id));
				return ok();
			case "photos/delete": {
				Store.Photo photo = ownPhoto(r, id);
				store.photos.remove(photo.id);
				// The photo's comments go with it; its feeds stay, but the live feed skips feeds
				// whose photo is gone.
				store.comments.values().removeIf(comment -> comment.photo == photo);
				if (photo.owner.profilePhotoId == photo.id) {
					photo.owner.profilePhotoId = 0;
				}
				return ok();
			}
			case "photos/update": {
				Store.Photo photo = ownPhoto(r, id);
				describe(photo, r);
				// The share and ask-a-friend fields are only recorded.
				store.record("PhotoUpdate", "PhotoID", String.valueOf(photo.id), "FBShare", r.s("FBShare", ""), "TWShare",
						r.s("TWShare", ""), "FriendAskedEmail", r.s("FriendAskedEmail", ""), "FriendAskedSMS", r.s("FriendAskedSMS", ""));
				return ok("NewID", photo.id);
			}
			case "photos/addfilecache": {
				// Called only to require a logged-in member.
				me(r);
				byte[] image = image(r);
				if (image == null) {
					throw new Fail(-400);
				}
				// Step one of an upload: the image waits under its GUID (or "" when none is sent)
				// until photos/addmetacache names the same GUID.
				store.uploads.put(r.s("GUID", ""), image);
				return ok("NewID", 0);
			}
			case "photos/addmetacache": {
				Store.Member me = me(r);
				// remove makes each upload usable once; a second call with the same GUID gets
				// -400.
				byte[] image = store.uploads.remove(r.s("GUID", ""));
				if (image == null) {
					throw new Fail(-400);
				}
				Store.Photo photo = new Store.Photo();
				photo.id = store.nextId();
				photo.owner = me;
				photo.image = store.saveImage(image);
				photo.created = Store.now();
				describe(photo, r);
				store.photos.put(photo.id, photo);
				// A member's first photo becomes their profile photo when none is set.
				if (me.profilePhotoId == 0) {
					me.profilePhotoId = photo.id;
				}
				store.addFeed(11, me, null, photo, null, "posted a new photo", "NotificationFollowingPhotoQuestionPosts");
				return ok("NewID", photo.id);
			}

			// Comments
			case "photos/comments/getrange": {
				Store.Photo photo = photo(id);
				// start skips that many of the photo's comments and count limits the rest, no
				// limit when 0 or less: with start 2 and count 1 only the third comment is sent.
				int start = r.i("start", 0), count = r.i("count", 0), index = 0;
				List<Object> data = new ArrayList<>();
				for (Store.Comment comment : store.comments.values()) {
					// index advances only for this photo's comments, because the && stops before
					// it for others.
					if (comment.photo == photo && index++ >= start && (count <= 0 || data.size() < count)) {
						data.add(obj("PhotoCommentID", comment.id, "PhotoID", photo.id, "Comment", comment.text,
								"CommentPhotoURL", comment.image != null ? url(r, comment.image) : null, "CreateDate", comment.created,
								"LikeCount", comment.likes.size(), "IsLiked", r.me != null && comment.likes.contains(r.me.id),
								"Member", memberInfo(r, comment.author)));
					}
				}
				return ok("Data", data);
			}
			case "photos/comments/add": {
				Store.Member me = me(r);
				Store.Photo photo = photo(id);
				if (photo.owner.blocked.contains(me.id)) {
					throw new Fail(-700);
				}
				byte[] image = image(r);
				Store.Comment comment = new Store.Comment();
				comment.id = store.nextId();
				comment.photo = photo;
				comment.author = me;
				// The text comes from Comment, else Message, else Text, else stays empty.
				comment.text = r.s("Comment", r.s("Message", r.s("Text", "")));
				comment.image = image != null ? store.saveImage(image) : null;
				comment.created = Store.now();
				store.comments.put(comment.id, comment);
				// A photo comment is feed type 5 with empty text; a text comment is type 6 with
				// the text quoted.
				store.addFeed(image != null ? 5 : 6, me, photo.owner, photo, comment, image != null ? "" : "commented: " + comment.text,
						"NotificationPhotoComments");
				// Each @name that is a member other than the photo owner, already told above, gets
				// a mention feed; unknown names are skipped.
				for (Matcher mention = MENTION.matcher(comment.text); mention.find(); ) {
					Store.Member member = store.byName(mention.group(1));
					if (member != null && member != photo.owner) {
						store.addFeed(9, me, member, photo, comment, "mentioned you: " + comment.text, "NotificationMentions");
					}
				}
				return ok("PhotoCommentID", comment.id);
			}
			case "photos/comments/delete": {
				Store.Member me = me(r);
				Store.Comment comment = comment(id);
				// The comment's author or the photo's owner may delete it.
				if (comment.author != me && comment.photo.owner != me) {
					throw new Fail(-401);
				}
				store.comments.remove(comment.id);
				return ok();
			}
			case "photos/comments/like":
			case "photos/comments/unlike": {
				Store.Member me = me(r);
				Store.Comment comment = comment(id);
				if (comment.author.blocked.contains(me.id)) {
					throw new Fail(-700);
				}
				// like and unlike change a set of member ids, so repeating either changes nothing.
				if (route.endsWith("/like")) {
					comment.likes.add(me.id);
				} else {
					comment.likes.remove(me.id);
				}
				return ok();
			}

			// Notifications and activity
			case "notifications/getlatest":
			case "notifications/getbefore": {
				Store.Member me = me(r);
				List<Store.Feed> list = store.notifications(me);
				// With reset=1 the first feed in the list becomes seen; Math.max keeps the mark
				// from moving back.
				if ("1".equals(r.s("reset")) && !list.isEmpty()) {
					me.seenFeedId = Math.max(me.seenFeedId, list.get(0).id);
				}
				return feedPage(r, list);
			}
			case "activity/livefeed/everyone/getbefore":
			case "activity/livefeed/following/getbefore": {
				Store.Member me = route.contains("following") ? me(r) : null;
				List<Store.Feed> list = new ArrayList<>();
				for (Store.Feed feed : store.feeds) {
					// The following feed keeps feeds made by members the caller follows, and both
					// feeds skip feeds whose photo was deleted.
					if ((me == null || store.follow(me, feed.creator) != null) && (feed.photo == null || store.photos.containsKey(feed.photo.id))) {
						list.add(feed);
					}
				}
				return feedPage(r, list);
			}

			// Chat
			case "chat/sessions/get": {
				Store.Member me = me(r);
				List<Store.Chat> list = store.chatsOf(me);
				// Chats with the newest last message come first; message and chat ids all come
				// from store.nextId, so they compare on one scale.
				Collections.sort(list, (a, b) -> Long.compare(lastMessage(b), lastMessage(a)));
				List<Object> data = new ArrayList<>();
				String requestDate = "";
				for (Store.Chat chat : list) {
					int status = Store.status(chat, now);
					data.add(obj("ChatSessionID", chat.id, "IsRequester", chat.requester == me, "StatusCode", status,
							"UpdateDate", chat.updated, "NewMessageCount", Store.unread(chat, me), "Member", memberInfo(r, Store.other(chat, me))));
					// RequestDate is the latest creation date among requests still pending that
					// were sent to this member.
					if (status == 0 && chat.member == me && chat.created.compareTo(requestDate) > 0) {
						requestDate = chat.created;
					}
				}
				return ok("Data", data, "RequestDate", requestDate);
			}
			case "chat/getstatus": {
				Store.Member me = me(r), member = member(r.l("mid"));
				Store.Chat chat = store.chatBetween(me, member);
				// StatusCode is -1 when the two members have no chat.
				return ok("MemberID", member.id, "ChatSessionID", chat != null ? chat.id : 0, "StatusCode", chat != null ? Store.status(chat, now) : -1,
						"IsRequester", chat != null && chat.requester == me);
			}
			case "chat/sendrequest": {
				Store.Member me = me(r), member = member(r.l("mid"));
				if (member.blocked.contains(me.id)) {
					throw new Fail(-700);
				}
				Store.Chat chat = store.chatBetween(me, member);
				// With no chat (status below 0) a new request costs CHAT_COST credits and carries
				// the first message; with a request still pending from the other member, sending
				// one back accepts it; otherwise nothing changes.
				int status = chat != null ? Store.status(chat, now) : -1;
				boolean autoAccepted = status == 0 && chat.requester == member;
				if (status < 0) {
					if (me.credits < Store.CHAT_COST) {
						throw new Fail(-1200);
					}
					me.credits -= Store.CHAT_COST;
					chat = new Store.Chat();
					chat.id = store.nextId();
					chat.requester = me;
					chat.member = member;
					chat.created = Store.now();
					store.chats.put(chat.id, chat);
					store.addMessage(chat, me, r.s("Message"), null);
				} else if (autoAccepted) {
					accept(chat, me);
				}
				return ok("ChatSessionID", chat.id, "MemberID", member.id, "CreditBalance", me.credits, "CreditCost", Store.CHAT_COST,
						"IsNewRequest", status < 0, "IsAutoAccepted", autoAccepted, "IsRequester", chat.requester == me);
			}
			case "chat/acceptrequest": {
				Store.Member me = me(r);
				Store.Chat chat = chat(r, me);
				int status = Store.status(chat, now);
				// No chat gives -1302, one's own pending request -1306, and an already accepted
				// chat is answered with success unchanged.
				if (status < 0) {
					throw new Fail(-1302);
				}
				if (status == 0) {
					if (chat.requester == me) {
						throw new Fail(-1306);
					}
					accept(chat, me);
				}
				return ok();
			}
			case "chat/sessions/getmessages": {
				Store.Member me = me(r);
				Store.Chat chat = chat(r, me);
				List<Object> data = new ArrayList<>();
				for (Store.Message message : chat.messages) {
					data.add(obj("MessageID", message.id, "MemberID", message.author.id, "Message", message.text,
							"MessagePhotoURL", message.image != null ? url(r, message.image) : null, "PhotoTypeID", message.image != null ? 1 : 0,
							"CreateDate", message.created));
				}
				// Marks everything up to the last message as read for this member, which unread
				// reads.
				chat.read.put(me.id, lastMessage(chat));
				return ok("StatusCode", Store.status(chat, now), "UpdateDate", chat.updated, "Data", data);
			}
			case "chat/sessions/addmessage": {
				Store.Member me = me(r);
				Store.Chat chat = chat(r, me);
				if (Store.other(chat, me).blocked.contains(me.id)) {
					throw new Fail(-700);
				}
				int status = Store.status(chat, now);
				if (status != 1) {
					// Only accepted chats take messages: pending gives -1306, status -1 gives
					// -1302, any other -1303.
					throw new Fail(status == 0 ? -1306 : status == -1 ? -1302 : -1303);
				}
				byte[] image = image(r);
				store.addMessage(chat, me, r.s("Message"), image != null ? store.saveImage(image) : null);
				return ok();
			}
			case "chat/delete": {
				Store.Member me = me(r);
				Store.Chat chat = chat(r, me);
				// The chat is marked deleted with status -2 for both members, and deletedBy
				// records who deleted it.
				chat.deletedBy.add(me.id);
				chat.status = -2;
				return ok();
			}

			// Invites and credits
			case "invite/facebook/inviteapprequests": {
				Store.Member me = me(r);
				store.record("FacebookInvite", "MemberID", String.valueOf(me.id), "RequestID", r.s("RequestID"), "UIDs", r.s("UIDs"));
				// The invite points are added on every call.
				me.score += Store.INVITE_POINTS;
				return ok("ScorePoints", Store.INVITE_POINTS);
			}
			case "store/credits/purchase/android": {
				// Recorded only: no payment can be verified here, so nothing is credited.
				Store.Member me = me(r);
				store.record("Purchase", "MemberID", String.valueOf(me.id), "Data", r.s("Data"), "Signature", r.s("Signature"));
				// No credits are added; the ErrorCode tells the app the purchase was not verified.
				return obj("ErrorCode", Store.PURCHASE_NOT_VERIFIED, "Credits", 0, "CreditBalance", me.credits, "UpdateDate", Store.now());
			}
			default:
				// An API route that matches none of the cases gives ErrorCode -1 with HTTP 404.
				throw new Fail(-1, 404);
		}
	}

	private Store.Session session(Req r) {
		Store.Session session = r.s("sid") != null ? store.sessions.get(r.s("sid")) : null;
		// The session must exist and its key must match k, ignoring case.
		return session != null && session.key.equalsIgnoreCase(r.s("k", "")) ? session : null;
	}

	/**
	 * -500 when the session has no logged-in member.
	 */
	private static Store.Member me(Req r) {
		if (r.me == null) {
			throw new Fail(-500);
		}
		return r.me;
	}

	private Store.Member member(long id) {
		Store.Member member = store.members.get(id);
		if (member == null) {
			throw new Fail(-500);
		}
		return member;
	}

	private Store.Photo photo(long id) {
		Store.Photo photo = store.photos.get(id);
		if (photo == null) {
			throw new Fail(-400);
		}
		return photo;
	}

	private Store.Photo ownPhoto(Req r, long id) {
		Store.Photo photo = photo(id);
		if (photo.owner != me(r)) {
			throw new Fail(-401);
		}
		return photo;
	}

	private Store.Comment comment(long id) {
		Store.Comment comment = store.comments.get(id);
		if (comment == null) {
			throw new Fail(-400);
		}
		return comment;
	}

	private Store.Chat chat(Req r, Store.Member me) {
		Store.Chat chat = store.chats.get(r.l("csid"));
		// Because && binds tighter than ||, -1301 means the chat is unknown or the caller is
		// neither its requester nor its requested member.
		if (chat == null || chat.requester != me && chat.member != me) {
			throw new Fail(-1301);
		}
		return chat;
	}

	private static long lastMessage(Store.Chat chat) {
		// A chat without messages sorts by its own id.
		return chat.messages.isEmpty() ? chat.id : chat.messages.get(chat.messages.size() - 1).id;
	}

	private void accept(Store.Chat chat, Store.Member me) {
		chat.status = 1;
		// touched is kept in milliseconds, updated as Store.now's date text.
		chat.touched = System.currentTimeMillis();
		chat.updated = Store.now();
		store.addFeed(15, me, chat.requester, null, null, "accepted your chat request", "NotificationChat");
	}

	private static String token(Req r) {
		// The token comes from token, else access_token; an empty or missing one gives -500.
		String token = r.s("token", r.s("access_token", ""));
		if (token.isEmpty()) {
			throw new Fail(-500);
		}
		return token;
	}

	private void checkName(String name, Store.Member self) {
		// The format is checked before uniqueness: 3 to 30 letters, digits, underscores or dots,
		// else -602; a name taken by another member, ignoring case, gives -601.
		if (!name.matches("[A-Za-z0-9_.]{3,30}")) {
			throw new Fail(-602);
		}
		for (Store.Member member : store.members.values()) {
			if (member != self && member.userName.equalsIgnoreCase(name)) {
				throw new Fail(-601);
			}
		}
	}

	private void checkEmail(String email, Store.Member self) {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail(-604);
		}
		for (Store.Member member : store.members.values()) {
			if (member != self && member.email.equalsIgnoreCase(email)) {
				throw new Fail(-603);
			}
		}
	}

	private static boolean matches(String text, String search) {
		// Each whitespace-separated term must be contained, ignoring case: "an ph" matches "Anne
		// photo"; an empty search splits into one empty term, which every text contains.
		for (String term : (search != null ? search : "").toLowerCase(Locale.ROOT).split("\\s+")) {
			if (!text.toLowerCase(Locale.ROOT).contains(term)) {
				return false;
			}
		}
		return true;
	}

	private boolean isFollowing(Req r, Store.Member member) {
		return r.me != null && store.follow(r.me, member) != null;
	}

	private Object login(Req r, Store.Member member) {
		// Binding the member to the session makes every later request with this sid act as them.
		r.session.member = member;
		// A copy of the member's settings, so the connection flags added below aren't stored with
		// them.
		Map<String, Object> settings = new LinkedHashMap<>(member.settings);
		settings.put("IsFbConnected", member.facebook != null);
		settings.put("IsTwConnected", member.twitter != null);
		settings.put("IsIgConnected", member.instagram != null);
		return ok("Data", obj("MemberID", member.id, "UserName", member.userName, "FirstName", member.firstName,
				"EmailAddress", member.email, "PhoneNumber", member.phone, "BirthDate", member.birthDate, "Gender", member.gender,
				"AboutMe", member.aboutMe, "Location", member.location, "ProfilePhotoID", member.profilePhotoId,
				"ProfilePhotoURL", profileUrl(r, member), "CreditBalance", member.credits, "Settings", settings));
	}

	private Object settings(Req r) {
		List<Object> products = new ArrayList<>();
		// Prices and credit amounts are paired by index: the first product is 40 credits for
		// $0.99, and each product id ends with its credit amount.
		String[] prices = { "0.99", "1.99", "3.99", "14.99", "29.99" };
		int[] credits = { 40, 90, 200, 800, 2000 };
		for (int i = 0; i < credits.length; i++) {
			products.add(obj("ProductID", "com.ixsarex.getmerated.credits." + credits[i], "Desc", credits[i] + " credits",
					"FullDesc", credits[i] + " credits for chat requests", "Price", "$" + prices[i]));
		}
		// The web URL is built from the request's Host, so it points back at this server.
		return obj("AskFriendEmailSubjectText", "What do you think?", "AskFriendEmailBodyText", "Tell me what you think of my photo.",
				"AskFriendSMSText", "Tell me what you think of my photo.", "AskFriendScorePoints", Store.ASK_FRIEND_POINTS,
				"InviteScorePoints", Store.INVITE_POINTS, "ChatTimer", 5, "ForceLogout", false, "Products", products,
				"WebURL", "http://" + r.host + "/");
	}

	private static void describe(Store.Photo photo, Req r) {
		// Each field changes only when sent; a RatingType that is sent but not a number becomes 0.
		photo.question = r.s("Question", photo.question);
		photo.adjective = r.s("PossessiveAdjective", photo.adjective);
		photo.description = r.s("Description", photo.description);
		photo.yesText = r.s("YesVoteText", photo.yesText);
		photo.noText = r.s("NoVoteText", photo.noText);
		photo.ratingType = r.i("RatingType", photo.ratingType);
		photo.updated = Store.now();
	}

	/** The image a request carries: a Base64 field, a multipart file, or the raw body. */
	private static byte[] image(Req r) {
		// Base64 fields come first, in this key order; the MIME decoder skips line breaks in the
		// text, and text that is not Base64 throws, answered with HTTP 500.
		for (String key : new String[] { "FileStream", "Image", "Photo", "Picture", "File" }) {
			if (!r.s(key, "").isEmpty()) {
				return Base64.getMimeDecoder().decode(r.s(key));
			}
		}
		if (!r.files.isEmpty()) {
			return r.files.get(0);
		}
		// A raw body starting like a JPEG, PNG or GIF is returned as is, and null when there is no
		// raw body; any other raw body is read as Base64 text.
		if (r.raw == null || r.raw[0] == (byte) 0xFF || r.raw[0] == (byte) 0x89 || r.raw[0] == 'G') {
			return r.raw;
		}
		return Base64.getMimeDecoder().decode(new String(r.raw, StandardCharsets.ISO_8859_1));
	}

	/** Photos newest first: all, those of one member, or those of the members one follows. */
	private List<Store.Photo> newest(Store.Member owner, Store.Member follower) {
		List<Store.Photo> list = new ArrayList<>();
		for (Store.Photo photo : store.photos.values()) {
			if ((owner == null || photo.owner == owner) && (follower == null || store.follow(follower, photo.owner) != null)) {
				// Inserting at the front reverses the store's iteration order.
				list.add(0, photo);
			}
		}
		return list;
	}

	private int responses(Store.Photo photo) {
		// A photo's responses are its votes plus its comments.
		return photo.votes.size() + store.commentsCount(photo);
	}

	/** A page of photos before (older or lower than) or after the photo whose id the app sends. */
	private Object photoPage(Req r, List<Store.Photo> list) {
		long before = r.l("before"), after = r.l("after");
		// With photo ids [9, 7, 4], before=7 starts at index 2 and sends [4]; after=7 ends at
		// index 1 and sends [9].
		int from = before > 0 ? position(list, before, true) : 0;
		return photoList(r, list, from, after > 0 ? position(list, after, false) : list.size());
	}

	private static int position(List<Store.Photo> list, long id, boolean past) {
		int newer = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id == id) {
				return past ? i + 1 : i;
			}
			// A cursor photo that is gone is placed by counting the photos with a larger id:
			// before=8 starts at index 1 and sends [7, 4].
			newer += list.get(i).id > id ? 1 : 0;
		}
		return newer;
	}

	private Object photoList(Req r, List<Store.Photo> list, int from, int to) {
		List<Object> data = new ArrayList<>();
		// At most count photos, 20 by default; TotalResultsCount is the whole list, not the page.
		for (int i = from; i < to && data.size() < r.i("count", 20); i++) {
			data.add(photo(r, list.get(i)));
		}
		return ok("Data", data, "TotalResultsCount", list.size());
	}

	/** Every photo field the app reads, from feeds, detail, stats, search and random alike. */
	private Map<String, Object> photo(Req r, Store.Photo photo) {
		// Yes votes are counted by Store.yesVotes and the rest are No: with 3 yes of 4 votes,
		// NoVoteCount is 1 and AverageRating 0.75.
		int yes = Store.yesVotes(photo), count = photo.votes.size();
		Integer mine = r.me != null ? photo.votes.get(r.me.id) : null;
		String url = url(r, photo.image);
		return obj("PhotoID", photo.id, "MemberID", photo.owner.id, "Member", memberInfo(r, photo.owner), "PhotoURL", url,
				"ShareURL", url, "CreateDate", photo.created, "UpdateDate", photo.updated, "Question", photo.question,
				"PossessiveAdjective", photo.adjective, "Description", photo.description, "YesVoteText", photo.yesText,
				"NoVoteText", photo.noText, "RatingType", photo.ratingType, "Source", 3, "SharingOptionID", 0, "Latitude", 0.0,
				"Longitude", 0.0, "CommentsCount", store.commentsCount(photo), "YesVoteCount", yes, "NoVoteCount", count - yes,
				"RatingCount", count, "RatingSum", yes, "AverageRating", count > 0 ? (double) yes / count : 0.0,
				"MyVote", mine != null ? mine : 0, "MyRating", mine != null ? mine : 0, "IsMuted", false,
				"UniqueViews", photo.viewers.size());
	}

	private Map<String, Object> memberInfo(Req r, Store.Member member) {
		// The short member form used inside photos, comments and chats.
		return obj("MemberID", member.id, "UserName", member.userName, "ProfilePhotoURL", profileUrl(r, member));
	}

	private String profileUrl(Req r, Store.Member member) {
		// The profile URL is empty when the profile photo is unset or deleted.
		Store.Photo photo = store.photos.get(member.profilePhotoId);
		return photo != null ? url(r, photo.image) : "";
	}

	private static String url(Req r, String image) {
		// Points at this server's images route, which strips "API.svc/", the case and the ".jpg"
		// again.
		return "http://" + r.host + "/API.svc/Images/" + image + ".jpg";
	}

	private Object feedPage(Req r, List<Store.Feed> list) {
		long before = r.l("before");
		List<Object> data = new ArrayList<>();
		for (Store.Feed feed : list) {
			// Scanning goes on past count but adds nothing more.
			if ((before <= 0 || feed.id < before) && data.size() < r.i("count", 20)) {
				// The member shown is the photo's owner, else the feed's member, else its creator.
				Store.Member member = feed.photo != null ? feed.photo.owner : feed.member != null ? feed.member : feed.creator;
				data.add(obj("FeedID", feed.id, "FeedTypeID", feed.type, "CreateDate", feed.created, "Text", feed.text,
						"CreatorMemberID", feed.creator.id, "CreatorUserName", feed.creator.userName,
						"CreatorProfilePhotoURL", profileUrl(r, feed.creator), "MemberID", member.id, "UserName", member.userName,
						"PhotoID", feed.photo != null ? feed.photo.id : 0, "PhotoURL", feed.photo != null ? url(r, feed.photo.image) : null,
						"PhotoRatingType", feed.photo != null ? feed.photo.ratingType : 0,
						"PhotoCommentID", feed.comment != null ? feed.comment.id : 0));
			}
		}
		return ok("Data", data);
	}

	/** The site pages the app opens in its web views, with the in-app links they offer. */
	private String page(Req r, String name) {
		// Pages accept sid and k like the API but don't require them; without a valid session me
		// is null.
		Store.Session session = session(r);
		Store.Member me = session != null ? session.member : null;
		switch (name) {
			case "credits":
				return html("Credits", (me != null ? "<p>Your balance: " + me.credits + " credits. A chat request costs "
						+ Store.CHAT_COST + ".</p>" : "<p>Log in to see your credits.</p>")
						+ "<p><a href=\"gmr://gmr.crd\">Buy credits</a></p><p><a href=\"http://gmr.adb\">Invite friends</a></p>"
						+ "<p><a href=\"http://gmr.set\">Settings</a></p>");
			case "score": {
				// mid picks the member shown; without it the logged-in member is shown.
				Store.Member member = r.l("mid") > 0 ? store.members.get(r.l("mid")) : me;
				return html("Score", member == null ? "<p>No member.</p>" : "<p>@" + esc(member.userName) + ": " + member.score
						+ " points, " + store.responses(member) + " responses, " + store.photosOf(member).size() + " photos.</p>");
			}
			case "feedback": {
				// With text sent, the feedback is recorded; otherwise the form repeats the session
				// fields as hidden inputs so the GET it submits still carries them.
				if (!r.s("text", "").trim().isEmpty()) {
					store.record("Feedback", "MemberID", me != null ? String.valueOf(me.id) : "", "Text", r.s("text"), "Version", r.s("v"));
					return html("Feedback", "<p>Thank you for your feedback.</p>");
				}
				StringBuilder form = new StringBuilder("<form method=\"get\">");
				for (String key : new String[] { "k", "sk", "sid", "s", "v" }) {
					if (r.s(key) != null) {
						form.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(esc(r.s(key))).append("\">");
					}
				}
				return html("Feedback", form.append("<textarea name=\"text\"></textarea><button>Send</button></form>").toString());
			}
			case "about":
				return html("About", "<p>App version " + esc(r.s("v", "")) + ", server version " + Store.VERSION + ".</p><p>"
						+ store.members.size() + " members, " + store.photos.size() + " photos.</p>");
			case "termsofservice":
				return html("Terms of Service", "<p>Members rate and comment on the photos that others post. Post only your own "
						+ "photos, and nothing hurtful. Flagged photos are reviewed and may be removed.</p>");
			case "inviteinstagram":
				// com=inv records an invite; any other call only shows the invite text.
				if ("inv".equals(r.s("com"))) {
					store.record("InstagramInvite", "InstagramID", r.s("id"), "Comment", r.s("comment"), "Timestamp", r.s("ts"),
							"MemberID", me != null ? String.valueOf(me.id) : "");
					return html("Invite", "<p>Invite sent.</p>");
				}
				return html("Invite", "<p>Invite your Instagram friends to rate your photos.</p>"
						+ (me != null ? "<p>Your score: " + me.score + " points.</p>" : ""));
			default:
				throw new Fail(-1, 404);
		}
	}

	private static String html(String title, String body) {
		// The title is not escaped.
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>";
	}

	private static String esc(String text) {
		// & is replaced first so the entities made by the later replacements are not escaped
		// again; enough for element text and double-quoted attribute values.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		// Arguments alternate key and value; the LinkedHashMap keeps them in order in the JSON.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static Map<String, Object> ok(Object... keysAndValues) {
		// ErrorCode 0 comes first; a caller's own ErrorCode key replaces its value but keeps that
		// position.
		Map<String, Object> map = obj("ErrorCode", 0);
		map.putAll(obj(keysAndValues));
		return map;
	}
}
