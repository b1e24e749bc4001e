/*
 * Part of the local replacement for the app's own server (see LocalServer): its data, in memory.
 */
package localserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Sessions, members, photos, comments, follows, blocks, activity, chats, images, and the records of
 * what was sent that nothing reads back (reports, purchases, invites, feedback).
 */
final class Store {
	/** The server's app version and the lowest one it still serves; both below the app's 2.5.6. */
	static final String VERSION = "2.5.0", FORCE_UPDATE_VERSION = "1.0.0";
	static final int START_CREDITS = 5, CHAT_COST = 1, PROFILE_POINTS = 50, INVITE_POINTS = 20, ASK_FRIEND_POINTS = 10;
	static final long CHAT_LIFETIME = 24L * 3600 * 1000;
	/** The ErrorCode of a credits purchase: recorded, but no payment can be verified, so nothing is credited. */
	static final int PURCHASE_NOT_VERIFIED = -1201;
	/** The member settings the app sends as 0/1 and reads back as booleans. */
	static final String[] SETTINGS = { "NotificationChat", "NotificationFollowingPhotoQuestionPosts", "NotificationFollows",
			"NotificationMentions", "NotificationPhotoComments", "NotificationPhotoCommentsYouCommented",
			"NotificationPhotoRatings", "PushNotificationChat", "PushNotificationFollowingPhotoQuestionPosts",
			"PushNotificationFollows", "PushNotificationGeneral", "PushNotificationMentions", "PushNotificationPhotoComments",
			"PushNotificationPhotoCommentsYouCommented", "PushNotificationPhotoRatings" };

	static final class Session {
		String key, secret, id, device, version, pushId;
		Member member;
	}

	static final class Member {
		long id, profilePhotoId, seenFeedId;
		String userName, email = "", password = "", firstName = "", phone = "", birthDate = "", gender = "", aboutMe = "",
				location = "", facebook, twitter, instagram, updated;
		int credits = START_CREDITS, score;
		boolean profileScored;
		final Map<String, Boolean> settings = new LinkedHashMap<>();
		final Set<Long> blocked = new HashSet<>();
	}

	static final class Photo {
		long id;
		Member owner;
		String image, created, updated, question = "", adjective = "", description = "", yesText = "", noText = "";
		int ratingType;
		final Map<Long, Integer> votes = new LinkedHashMap<>();
		final Set<Long> viewers = new HashSet<>();
	}

	static final class Comment {
		long id;
		Photo photo;
		Member author;
		String text, image, created;
		final Set<Long> likes = new HashSet<>();
	}

	static final class Follow {
		long id;
		Member follower, followee;
	}

	/** One activity item; member is the one it is about (the photo owner, the one followed), if any. */
	static final class Feed {
		long id;
		int type;
		Member creator, member;
		Photo photo;
		Comment comment;
		String text, created, setting;
	}

	static final class Chat {
		long id, touched;
		Member requester, member;
		int status;
		String created, updated;
		final List<Message> messages = new ArrayList<>();
		final Map<Long, Long> read = new HashMap<>();
		final Set<Long> deletedBy = new HashSet<>();
	}

	static final class Message {
		long id;
		Member author;
		String text, image, created;
	}

	/** An account of Twitter's or Instagram's stand-in (SocialServices), and the access token it gave the app. */
	static final class Account {
		long id;
		String name, fullName, about, location, token, secret;
	}

	/** A sign-in under way there: the app's callback, who signed in, and Twitter's verifier. */
	static final class Grant {
		String callback, verifier;
		Account account;
	}

	private long lastId;
	final Map<String, Session> sessions = new HashMap<>();
	final Map<Long, Member> members = new LinkedHashMap<>();
	final Map<Long, Photo> photos = new LinkedHashMap<>();
	final Map<Long, Comment> comments = new LinkedHashMap<>();
	final List<Follow> follows = new ArrayList<>();
	final List<Feed> feeds = new ArrayList<>();
	final Map<Long, Chat> chats = new LinkedHashMap<>();
	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	/** What the app sent that nothing reads back: reports, purchases, invites, feedback, tweets. */
	final List<Map<String, String>> records = new ArrayList<>();
	final Map<Long, Account> accounts = new HashMap<>();
	/** Twitter's request tokens and Instagram's codes, to their sign-ins; the access tokens, to their accounts. */
	final Map<String, Grant> grants = new HashMap<>();
	final Map<String, Account> granted = new HashMap<>();

	long nextId() {
		return ++lastId;
	}

	static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	static String token() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	/** A new account of the Twitter or Instagram stand-in, named after its id. */
	Account newAccount(String network) {
		Account account = new Account();
		account.id = nextId();
		account.name = network.substring(0, 2) + "user" + account.id;
		account.fullName = network + " user " + account.id;
		account.about = "Photos of " + account.fullName;
		account.location = "localhost";
		accounts.put(account.id, account);
		return account;
	}

	Session newSession(String device, String version) {
		Session session = new Session();
		session.key = token();
		session.secret = token();
		session.id = token();
		session.device = device;
		session.version = version;
		sessions.put(session.id, session);
		return session;
	}

	Member newMember(String userName) {
		Member member = new Member();
		member.id = nextId();
		member.userName = userName != null ? userName : "member" + member.id;
		member.updated = now();
		for (String setting : SETTINGS) {
			member.settings.put(setting, true);
		}
		members.put(member.id, member);
		return member;
	}

	Member byName(String name) {
		for (Member member : members.values()) {
			if (member.userName.equalsIgnoreCase(name) || member.email.equalsIgnoreCase(name)) {
				return member;
			}
		}
		return null;
	}

	/** The member whose outside account (Facebook, Twitter or Instagram) the token stands for. */
	Member byAccount(String network, String token) {
		for (Member member : members.values()) {
			if (token.equals(account(member, network))) {
				return member;
			}
		}
		return null;
	}

	static String account(Member member, String network) {
		return network.equals("facebook") ? member.facebook : network.equals("twitter") ? member.twitter : member.instagram;
	}

	static void link(Member member, String network, String token) {
		if (network.equals("facebook")) {
			member.facebook = token;
		} else if (network.equals("twitter")) {
			member.twitter = token;
		} else {
			member.instagram = token;
		}
	}

	String saveImage(byte[] bytes) {
		String name = "i" + nextId();
		images.put(name, bytes);
		return name;
	}

	Follow follow(Member follower, Member followee) {
		for (Follow follow : follows) {
			if (follow.follower == follower && follow.followee == followee) {
				return follow;
			}
		}
		return null;
	}

	int followers(Member member) {
		int count = 0;
		for (Follow follow : follows) {
			count += follow.followee == member ? 1 : 0;
		}
		return count;
	}

	int following(Member member) {
		int count = 0;
		for (Follow follow : follows) {
			count += follow.follower == member ? 1 : 0;
		}
		return count;
	}

	List<Photo> photosOf(Member member) {
		List<Photo> list = new ArrayList<>();
		for (Photo photo : photos.values()) {
			if (photo.owner == member) {
				list.add(0, photo);
			}
		}
		return list;
	}

	int commentsCount(Photo photo) {
		int count = 0;
		for (Comment comment : comments.values()) {
			count += comment.photo == photo ? 1 : 0;
		}
		return count;
	}

	static int yesVotes(Photo photo) {
		int count = 0;
		for (int vote : photo.votes.values()) {
			count += vote == 1 ? 1 : 0;
		}
		return count;
	}

	/** The responses a member's photos received: votes and comments by others. */
	int responses(Member member) {
		int count = 0;
		for (Photo photo : photosOf(member)) {
			count += photo.votes.size();
		}
		for (Comment comment : comments.values()) {
			count += comment.photo.owner == member && comment.author != member ? 1 : 0;
		}
		return count;
	}

	void addFeed(int type, Member creator, Member member, Photo photo, Comment comment, String text, String setting) {
		if (member == creator) {
			return;
		}
		Feed feed = new Feed();
		feed.id = nextId();
		feed.type = type;
		feed.creator = creator;
		feed.member = member;
		feed.photo = photo;
		feed.comment = comment;
		feed.text = text;
		feed.setting = setting;
		feed.created = now();
		feeds.add(0, feed);
	}

	/** The notifications of a member, newest first: items about them, and new photos of those they follow. */
	List<Feed> notifications(Member me) {
		List<Feed> list = new ArrayList<>();
		for (Feed feed : feeds) {
			boolean mine = feed.type == 11 ? feed.creator != me && follow(me, feed.creator) != null : feed.member == me;
			if (mine && me.settings.get(feed.setting) && (feed.photo == null || photos.containsKey(feed.photo.id))) {
				list.add(feed);
			}
		}
		return list;
	}

	/** The status the app reads: 0 requested, 1 active, -1 expired, -2 ended by a delete. */
	static int status(Chat chat, long now) {
		return chat.status == 1 && now - chat.touched > CHAT_LIFETIME ? -1 : chat.status;
	}

	static Member other(Chat chat, Member me) {
		return chat.requester == me ? chat.member : chat.requester;
	}

	/** The latest chat between two members that the first has not deleted, or null. */
	Chat chatBetween(Member me, Member other) {
		Chat found = null;
		for (Chat chat : chats.values()) {
			if (other(chat, me) == other && (chat.requester == me || chat.member == me) && !chat.deletedBy.contains(me.id)) {
				found = chat;
			}
		}
		return found;
	}

	static int unread(Chat chat, Member me) {
		long read = chat.read.containsKey(me.id) ? chat.read.get(me.id) : 0;
		int count = 0;
		for (Message message : chat.messages) {
			count += message.author != me && message.id > read ? 1 : 0;
		}
		return count;
	}

	Message addMessage(Chat chat, Member author, String text, String image) {
		Message message = new Message();
		message.id = nextId();
		message.author = author;
		message.text = text != null ? text : "";
		message.image = image;
		message.created = now();
		chat.messages.add(message);
		chat.read.put(author.id, message.id);
		chat.updated = message.created;
		chat.touched = System.currentTimeMillis();
		return message;
	}

	/** The chats a member takes part in and has not deleted, oldest first. */
	List<Chat> chatsOf(Member me) {
		List<Chat> list = new ArrayList<>();
		for (Chat chat : chats.values()) {
			if ((chat.requester == me || chat.member == me) && !chat.deletedBy.contains(me.id)) {
				list.add(chat);
			}
		}
		return list;
	}

	void record(String kind, String... keysAndValues) {
		Map<String, String> record = new LinkedHashMap<>();
		record.put("Kind", kind);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			record.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		record.put("CreateDate", now());
		records.add(record);
	}
}
