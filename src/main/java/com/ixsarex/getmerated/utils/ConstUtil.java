package com.ixsarex.getmerated.utils;

public class ConstUtil {

    /**
     * Matches a whole e-mail address.
     */
    public static final String EMAIL_MATCHER = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";

    /**
     * Matches a user name that is NOT allowed: one holding any character other than letters,
     * digits and underscores. The callers reject the name when this matches.
     */
    public static final String USERNAME_MATCHER = ".*[^A-Za-z0-9_].*";
}
