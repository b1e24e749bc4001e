/*
 * Stands in for Twitter and Instagram, which can't be reached here: the parts of their sign-in and
 * APIs that the app calls, Twitter's through twitter4j (twitter4j.properties points it at
 * /twitter/ on this server) and Instagram's through InstagramLogin (the instagram_api_uri setting
 * points it at /instagram/). It is not a rebuild of either service: a sign-in page signs a new
 * account of its own in at once, and no signature is checked. Tokens, codes, accounts and tweets
 * are kept in Store.
 */
package localserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers the paths under twitter/ and instagram/: a form-encoded or JSON answer, a redirect (URI)
 * to the app's callback, or a profile picture.
 */
final class SocialServices {
	private static final Pattern PICTURE = Pattern.compile("\\w+/profile_images/(\\d+)(_\\w+)?\\.png");
	private final Store store;

	SocialServices(Store store) {
		this.store = store;
	}

	Object answer(LocalServer.Req r, String path) {
		path = path.replaceFirst("/+$", "");
		String base = "http://" + r.host + "/" + path.substring(0, path.indexOf('/') + 1);
		switch (path) {
			// Twitter's OAuth 1.0a: request token, the sign-in page, access token
			case "twitter/oauth/request_token": {
				Store.Grant grant = new Store.Grant();
				String token = Store.token();
				grant.callback = r.s("oauth_callback");
				store.grants.put(token, grant);
				return "oauth_token=" + token + "&oauth_token_secret=" + Store.token() + "&oauth_callback_confirmed=true";
			}
			case "twitter/oauth/authenticate":
			case "twitter/oauth/authorize": {
				Store.Grant grant = grant(r.s("oauth_token"));
				grant.account = store.newAccount("twitter");
				grant.verifier = Store.token();
				return URI.create(grant.callback + "?oauth_token=" + r.s("oauth_token") + "&oauth_verifier=" + grant.verifier);
			}
			case "twitter/oauth/access_token": {
				Store.Grant grant = grant(r.s("oauth_token"));
				if (grant.verifier == null || !grant.verifier.equals(r.s("oauth_verifier"))) {
					throw new LocalServer.Fail(-1, 401);
				}
				store.grants.remove(r.s("oauth_token"));
				Store.Account account = granted(grant.account);
				return "oauth_token=" + account.token + "&oauth_token_secret=" + account.secret + "&user_id=" + account.id
						+ "&screen_name=" + account.name;
			}
			// Twitter's REST API, as the signed-in account
			case "twitter/1.1/users/show.json": {
				signedIn(r);
				Store.Account account = store.accounts.get(r.l("user_id"));
				if (account == null) {
					throw new LocalServer.Fail(-1, 404);
				}
				return user(base, account);
			}
			case "twitter/1.1/statuses/update.json": {
				Store.Account account = signedIn(r);
				long id = store.nextId();
				store.record("Tweet", "ID", String.valueOf(id), "UserID", String.valueOf(account.id), "Text", r.s("status", ""));
				return LocalServer.obj("id", id, "id_str", String.valueOf(id), "text", r.s("status", ""), "created_at",
						twitterDate(), "user", user(base, account));
			}
			// Instagram's OAuth: the sign-in page, and the code traded for a token and the user
			case "instagram/oauth/authorize": {
				Store.Grant grant = new Store.Grant();
				String code = Store.token();
				grant.callback = r.s("redirect_uri");
				grant.account = store.newAccount("instagram");
				store.grants.put(code, grant);
				return URI.create(grant.callback + "?code=" + code);
			}
			case "instagram/oauth/access_token": {
				Store.Grant grant = grant(r.s("code"));
				if (grant.account == null || !r.s("redirect_uri", "").equals(grant.callback)) {
					throw new LocalServer.Fail(-1, 400);
				}
				store.grants.remove(r.s("code"));
				Store.Account account = granted(grant.account);
				return LocalServer.obj("access_token", account.token, "user", LocalServer.obj("id", String.valueOf(account.id),
						"username", account.name, "full_name", account.fullName, "profile_picture", picture(base, account),
						"bio", account.about, "website", ""));
			}
			default: {
				// A profile picture, in any of Twitter's sizes: one colour for each account
				Matcher picture = PICTURE.matcher(path);
				Store.Account account = picture.matches() ? store.accounts.get(Long.parseLong(picture.group(1))) : null;
				if (account == null) {
					throw new LocalServer.Fail(-1, 404);
				}
				BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
				Graphics graphics = image.getGraphics();
				graphics.setColor(Color.getHSBColor(account.id * 0.29f, 0.6f, 0.8f));
				graphics.fillRect(0, 0, 48, 48);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				try {
					ImageIO.write(image, "png", png);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				return png.toByteArray();
			}
		}
	}

	private Store.Grant grant(String token) {
		Store.Grant grant = token != null ? store.grants.get(token) : null;
		if (grant == null) {
			throw new LocalServer.Fail(-1, 401);
		}
		return grant;
	}

	/** The account, with the access token that it gives the app (the same one on each sign-in). */
	private Store.Account granted(Store.Account account) {
		if (account.token == null) {
			account.token = Store.token();
			account.secret = Store.token();
			store.granted.put(account.token, account);
		}
		return account;
	}

	/** The account whose access token signs the request. */
	private Store.Account signedIn(LocalServer.Req r) {
		Store.Account account = store.granted.get(r.s("oauth_token", ""));
		if (account == null) {
			throw new LocalServer.Fail(-1, 401);
		}
		return account;
	}

	private static String picture(String base, Store.Account account) {
		return base + "profile_images/" + account.id + ".png";
	}

	private static Map<String, Object> user(String base, Store.Account account) {
		String normal = base + "profile_images/" + account.id + "_normal.png";
		return LocalServer.obj("id", account.id, "id_str", String.valueOf(account.id), "screen_name", account.name, "name",
				account.fullName, "description", account.about, "location", account.location, "profile_image_url", normal,
				"profile_image_url_https", normal);
	}

	private static String twitterDate() {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
