package com.ixsarex.getmerated.utils;

import android.content.res.Resources;

import com.ixsarex.getmerated.R;

/**
 * The server settings, read from the resources once in Application.onCreate.
 */
public class GMRApiConfigUtil {

    private static String apiUri;
    private static String sharedSecret;
    private static String serviceUrl;

    public static void init(Resources resources) {
        apiUri = resources.getString(R.string.gmr_api_uri);
        sharedSecret = resources.getString(R.string.gmr_shared_secret);
        serviceUrl = resources.getString(R.string.gmr_service_url);
    }

    /** The API base URL, ending in "/" */
    public static String GMRAPIURI() {
        return apiUri;
    }

    public static String GMRSHAREDSECRET() {
        return sharedSecret;
    }

    public static String GMR_SERVICE_URL() {
        return serviceUrl;
    }
}
