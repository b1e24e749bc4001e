package com.ixsarex.getmerated.parses;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorCodeJsonParse {

    /**
     * Reads the top-level "ErrorCode" of a server reply. A reply that is not a JSON object or has
     * no ErrorCode throws.
     */
    public static int errorCodeParse(String json) throws JSONException {
        return new JSONObject(json).getInt("ErrorCode");
    }
}
