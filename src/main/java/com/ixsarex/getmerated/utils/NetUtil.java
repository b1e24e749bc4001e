package com.ixsarex.getmerated.utils;

import com.ixsarex.getmerated.GMRApplication;

public class NetUtil {

    /**
     * ServiceUtil.isConnectInternet with the application context, for callers without one.
     */
    public static boolean checkInternetConnection() {
        return ServiceUtil.isConnectInternet(GMRApplication.getInstance());
    }
}
