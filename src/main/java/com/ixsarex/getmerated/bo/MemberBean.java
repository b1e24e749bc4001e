/*
 * Gson maps the reply's Data object onto MemberData, whose three fields outside code can only
 * read.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

/**
 * A member's name and profile photo, from Members/Get.
 */
public class MemberBean {

    /**
     * Null when the reply lacks a Data key.
     */
    @SerializedName("Data")
    private MemberData data;

    public MemberData getData() {
        return data;
    }

    public static class MemberData {
        @SerializedName("UserName")
        private String userName;
        @SerializedName("ProfilePhotoURL")
        private String profilePhotoUrl;
        /**
         * A long, so a missing ProfilePhotoID key leaves it 0 rather than null.
         */
        @SerializedName("ProfilePhotoID")
        private long profilePhotoId;

        public String getUserName() {
            return userName;
        }

        public String getProfilePhotoUrl() {
            return profilePhotoUrl;
        }

        public long getProfilePhotoId() {
            return profilePhotoId;
        }
    }
}
