/*
 * Gson fills this reply holder from JSON: the outer object carries the payload and an error code,
 * and the nested UserData holds four text fields that outside code can only read.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

/**
 * A member's about-me fields, from Members/Get.
 */
public class AboutMeBean {

    /**
     * Stays null when the reply has no Data key, so check it before reading any field.
     */
    @SerializedName("Data")
    private UserData data;

    @SerializedName("ErrorCode")
    private int errorCode;

    public UserData getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static class UserData {
        @SerializedName("BirthDate")
        private String birthDate;
        @SerializedName("AboutMe")
        private String aboutMe;
        @SerializedName("Location")
        private String location;
        @SerializedName("ProfileURL")
        private String profileURL;

        public String getBirthDate() {
            return birthDate;
        }

        public String getAboutMe() {
            return aboutMe;
        }

        public String getLocation() {
            return location;
        }

        public String getProfileURL() {
            return profileURL;
        }
    }
}
