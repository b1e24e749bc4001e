package com.ixsarex.getmerated.parses;

import com.dratanex.util.LogIt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixsarex.getmerated.bo.AtShowingBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Parses the Members/Following/GetBefore reply into the list shown for @-mentions.
 */
public class AtShowingJsonParse {

    /**
     * ErrorCode of the last reply parsed or requested: 0 is success, -1 a failed request or an
     * unreadable reply.
     */
    public static int ERRORCODE = -1;

    private static final Type LIST_TYPE = new TypeToken<ArrayList<AtShowingBean>>() {}.getType();

    /**
     * Sets ERRORCODE from the reply and returns its "Data" members, or an empty list.
     */
    public static ArrayList<AtShowingBean> atShowingParse(String json) {
        ArrayList<AtShowingBean> list = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            ERRORCODE = root.getInt("ErrorCode");
            JSONArray data = root.optJSONArray("Data");
            if (data != null) {
                list = new Gson().fromJson(data.toString(), LIST_TYPE);
            }
        } catch (JSONException e) {
            LogIt.e(AtShowingJsonParse.class, e, e.getMessage());
            ERRORCODE = -1;
        }
        return list;
    }
}
