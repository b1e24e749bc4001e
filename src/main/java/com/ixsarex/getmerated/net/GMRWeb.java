/*
 * Holds format templates for full web addresses that callers complete with String.format, filling
 * the %s placeholders in the order they appear. SCORE_URL, for example, takes key, session key,
 * session id, member id and version, while ABOUT_URL and NEED_HELP_URL take only the version and
 * SUPPORT_URL has no placeholder.
 */
package com.ixsarex.getmerated.net;

public class GMRWeb {

	public static final String EARN_SUBSCRIBTION_URL = "https://api.photoscore.example/API.svc/Store/Credits/Purchase/Android?k=%s&sk=%s&sid=%s";
	public static final String OTHER_STUFF_URL = "https://api.photoscore.example/Leaderboard.aspx?k=%s&sk=%s&sid=%s&v=%s&s=3";
	public static final String CHECK_FOR_SUBSCRIBTION = "https://api.photoscore.example/API.svc/Settings/Get?k=%s&sk=%s&sid=%s&s=3&v=%s";

	public static final String CREDITS_URL = "https://api.photoscore.example/Credits.aspx?k=%s&sk=%s&sid=%s&s=3&v=%s";
	public static final String SCORE_URL = "https://api.photoscore.example/Score.aspx?k=%s&sk=%s&sid=%s&mid=%s&s=3&v=%s";
	public static final String EARN_CREDITS_URL = "https://api.photoscore.example/Credits.aspx?k=%s&sk=%s&sid=%s&v=%s";

	public static final String FEEDBACK_URL = "https://api.photoscore.example/Feedback.aspx?k=%s&sk=%s&sid=%s&s=3&v=%s";
	public final static String ABOUT_URL = "http://api.photoscore.example/About.aspx?s=3&v=%s";
	public final static String NEED_HELP_URL = "http://api.photoscore.example/Feedback.aspx?s=3&v=%s";
	public static final String SUPPORT_URL = "http://support.helpdesk.example/";

}
