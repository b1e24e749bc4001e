package com.ixsarex.getmerated.parses;

import com.dratanex.util.LogIt;

import org.json.JSONException;

public class LogoutJsonParse {

    /**
     * Returns the ErrorCode of the Members/Logout reply: 0 on success, -100 for a session the
     * server no longer knows. A missing or unreadable reply gives -1.
     */
    public static int logoutParse(String json) {
        if (json == null) {
            return -1;
        }
        try {
            return ErrorCodeJsonParse.errorCodeParse(json);
        } catch (JSONException e) {
            LogIt.e(LogoutJsonParse.class, e, e.getMessage());
            return -1;
        }
    }
}
