/*
 * Gson builds this holder from the login or sign-up reply: Data carries the member's profile as
 * LoginData, which nests the SettingsData switches, and ErrorCode sits beside it. Unlike the other
 * reply beans, most profile fields and every settings switch have a setter, so the held copy can
 * be edited in place instead of being replaced by a new object. Fields absent from the JSON keep
 * Java defaults: null strings and objects, 0 numbers and false switches.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the login and sign-up calls. It is also kept in GMRAppPreferences as the current
 * member, so the settings edited on the device are stored with it.
 */
public class MemberLoginBean {

    /**
     * Null when the reply has no Data key; setData lets a held copy take a new LoginData
     * wholesale.
     */
    @SerializedName("Data")
    private LoginData data;

    /**
     * Stays 0 when the reply carries no ErrorCode key, so 0 alone cannot tell a reply without the
     * key from one that sent 0.
     */
    @SerializedName("ErrorCode")
    private int errorCode;

    /**
     * Returns the held LoginData itself, so edits made through it change this bean.
     */
    public LoginData getData() {
        return data;
    }

    /**
     * Replaces the whole profile, settings included, since SettingsData hangs off LoginData.
     */
    public void setData(LoginData data) {
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The key strings in the annotations, not the Java names, decide what Gson reads and writes,
     * so renaming a field is harmless while changing a key leaves that field at its default.
     */
    public static class LoginData {
        /**
         * MemberID has no setter, so once read it stays as the reply gave it, or 0 when the key is
         * absent.
         */
        @SerializedName("MemberID")
        private long memberID;
        @SerializedName("UserName")
        private String userName;
        /**
         * FirstName is read-only here as well, unlike the user name, e-mail address and phone
         * number below.
         */
        @SerializedName("FirstName")
        private String firstName;
        @SerializedName("EmailAddress")
        private String emailAddress;
        @SerializedName("PhoneNumber")
        private String phoneNumber;
        /**
         * BirthDate is kept as the raw string of the reply; nothing here parses or checks its
         * format.
         */
        @SerializedName("BirthDate")
        private String birthDate;
        /**
         * Gender is a free string too, with no fixed set of values enforced here.
         */
        @SerializedName("Gender")
        private String gender;
        @SerializedName("AboutMe")
        private String aboutMe;
        @SerializedName("Location")
        private String location;
        /**
         * ProfilePhotoID is a long that defaults to 0 when missing; ProfilePhotoURL beside it has
         * its own setter and changes on its own.
         */
        @SerializedName("ProfilePhotoID")
        private long profilePhotoID;
        @SerializedName("ProfilePhotoURL")
        private String profilePhotoURL;
        /**
         * CreditBalance is an int, so a missing key reads as 0 credits.
         */
        @SerializedName("CreditBalance")
        private int creditBalance;
        /**
         * Settings is null when the reply has no Settings object, so callers must check it before
         * reading any switch; setSettings can put a fresh SettingsData in its place.
         */
        @SerializedName("Settings")
        private SettingsData settings;

        /**
         * Returns the primitive, so a member read from a reply without MemberID gives 0, never
         * null.
         */
        public long getMemberID() {
            return memberID;
        }

        public String getUserName() {
            return userName;
        }

        /**
         * Setters only change this held copy; nothing here sends the change anywhere or stores it.
         */
        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getBirthDate() {
            return birthDate;
        }

        public void setBirthDate(String birthDate) {
            this.birthDate = birthDate;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getAboutMe() {
            return aboutMe;
        }

        public void setAboutMe(String aboutMe) {
            this.aboutMe = aboutMe;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public long getProfilePhotoID() {
            return profilePhotoID;
        }

        public void setProfilePhotoID(long profilePhotoID) {
            this.profilePhotoID = profilePhotoID;
        }

        public String getProfilePhotoURL() {
            return profilePhotoURL;
        }

        public void setProfilePhotoURL(String profilePhotoURL) {
            this.profilePhotoURL = profilePhotoURL;
        }

        public void setCreditBalance(int creditBalance) {
            this.creditBalance = creditBalance;
        }

        /**
         * Returns the live SettingsData, not a copy, so setting a switch on it changes this member
         * directly.
         */
        public SettingsData getSettings() {
            return settings;
        }

        public void setSettings(SettingsData settings) {
            this.settings = settings;
        }

        /**
         * The member's social connections and notification choices, all booleans.
         */
        public static class SettingsData {
            /**
             * The three connection flags come first; each is false when its key is missing, which
             * reads the same as a false sent by the reply.
             */
            @SerializedName("IsFbConnected")
            private boolean fbConnected;
            @SerializedName("IsTwConnected")
            private boolean twConnected;
            @SerializedName("IsIgConnected")
            private boolean igConnected;
            /**
             * Seven Notification switches and eight PushNotification switches follow; each has its
             * own key, so turning one on never changes its counterpart in the other set.
             */
            @SerializedName("NotificationChat")
            private boolean notificationChat;
            @SerializedName("NotificationFollowingPhotoQuestionPosts")
            private boolean notificationFollowingPhotoQuestionPosts;
            @SerializedName("NotificationFollows")
            private boolean notificationFollows;
            @SerializedName("NotificationMentions")
            private boolean notificationMentions;
            @SerializedName("NotificationPhotoComments")
            private boolean notificationPhotoComments;
            @SerializedName("NotificationPhotoCommentsYouCommented")
            private boolean notificationPhotoCommentsYouCommented;
            @SerializedName("NotificationPhotoRatings")
            private boolean notificationPhotoRatings;
            @SerializedName("PushNotificationChat")
            private boolean pushNotificationChat;
            @SerializedName("PushNotificationFollowingPhotoQuestionPosts")
            private boolean pushNotificationFollowingPhotoQuestionPosts;
            @SerializedName("PushNotificationFollows")
            private boolean pushNotificationFollows;
            /**
             * PushNotificationGeneral is the one push switch with no matching Notification key.
             */
            @SerializedName("PushNotificationGeneral")
            private boolean pushNotificationGeneral;
            @SerializedName("PushNotificationMentions")
            private boolean pushNotificationMentions;
            @SerializedName("PushNotificationPhotoComments")
            private boolean pushNotificationPhotoComments;
            @SerializedName("PushNotificationPhotoCommentsYouCommented")
            private boolean pushNotificationPhotoCommentsYouCommented;
            @SerializedName("PushNotificationPhotoRatings")
            private boolean pushNotificationPhotoRatings;

            /**
             * Boolean getters use the is prefix; Gson ignores them and reads and writes the fields
             * directly.
             */
            public boolean isFbConnected() {
                return fbConnected;
            }

            /**
             * Each setter changes only its own field of the held object; no other switch is
             * touched.
             */
            public void setFbConnected(boolean fbConnected) {
                this.fbConnected = fbConnected;
            }

            public boolean isTwConnected() {
                return twConnected;
            }

            public void setTwConnected(boolean twConnected) {
                this.twConnected = twConnected;
            }

            public boolean isIgConnected() {
                return igConnected;
            }

            public void setIgConnected(boolean igConnected) {
                this.igConnected = igConnected;
            }

            public boolean isNotificationChat() {
                return notificationChat;
            }

            public void setNotificationChat(boolean notificationChat) {
                this.notificationChat = notificationChat;
            }

            public boolean isNotificationFollowingPhotoQuestionPosts() {
                return notificationFollowingPhotoQuestionPosts;
            }

            public void setNotificationFollowingPhotoQuestionPosts(boolean notificationFollowingPhotoQuestionPosts) {
                this.notificationFollowingPhotoQuestionPosts = notificationFollowingPhotoQuestionPosts;
            }

            public boolean isNotificationFollows() {
                return notificationFollows;
            }

            public void setNotificationFollows(boolean notificationFollows) {
                this.notificationFollows = notificationFollows;
            }

            public boolean isNotificationMentions() {
                return notificationMentions;
            }

            public void setNotificationMentions(boolean notificationMentions) {
                this.notificationMentions = notificationMentions;
            }

            public boolean isNotificationPhotoComments() {
                return notificationPhotoComments;
            }

            public void setNotificationPhotoComments(boolean notificationPhotoComments) {
                this.notificationPhotoComments = notificationPhotoComments;
            }

            public boolean isNotificationPhotoCommentsYouCommented() {
                return notificationPhotoCommentsYouCommented;
            }

            public void setNotificationPhotoCommentsYouCommented(boolean notificationPhotoCommentsYouCommented) {
                this.notificationPhotoCommentsYouCommented = notificationPhotoCommentsYouCommented;
            }

            public boolean isNotificationPhotoRatings() {
                return notificationPhotoRatings;
            }

            public void setNotificationPhotoRatings(boolean notificationPhotoRatings) {
                this.notificationPhotoRatings = notificationPhotoRatings;
            }

            /**
             * The push switches start here; Gson fills them in whatever order the keys arrive,
             * matching by key alone.
             */
            public boolean isPushNotificationChat() {
                return pushNotificationChat;
            }

            public void setPushNotificationChat(boolean pushNotificationChat) {
                this.pushNotificationChat = pushNotificationChat;
            }

            public boolean isPushNotificationFollowingPhotoQuestionPosts() {
                return pushNotificationFollowingPhotoQuestionPosts;
            }

            public void setPushNotificationFollowingPhotoQuestionPosts(boolean pushNotificationFollowingPhotoQuestionPosts) {
                this.pushNotificationFollowingPhotoQuestionPosts = pushNotificationFollowingPhotoQuestionPosts;
            }

            public boolean isPushNotificationFollows() {
                return pushNotificationFollows;
            }

            public void setPushNotificationFollows(boolean pushNotificationFollows) {
                this.pushNotificationFollows = pushNotificationFollows;
            }

            public boolean isPushNotificationGeneral() {
                return pushNotificationGeneral;
            }

            public void setPushNotificationGeneral(boolean pushNotificationGeneral) {
                this.pushNotificationGeneral = pushNotificationGeneral;
            }

            public boolean isPushNotificationMentions() {
                return pushNotificationMentions;
            }

            public void setPushNotificationMentions(boolean pushNotificationMentions) {
                this.pushNotificationMentions = pushNotificationMentions;
            }

            public boolean isPushNotificationPhotoComments() {
                return pushNotificationPhotoComments;
            }

            public void setPushNotificationPhotoComments(boolean pushNotificationPhotoComments) {
                this.pushNotificationPhotoComments = pushNotificationPhotoComments;
            }

            public boolean isPushNotificationPhotoCommentsYouCommented() {
                return pushNotificationPhotoCommentsYouCommented;
            }

            public void setPushNotificationPhotoCommentsYouCommented(boolean pushNotificationPhotoCommentsYouCommented) {
                this.pushNotificationPhotoCommentsYouCommented = pushNotificationPhotoCommentsYouCommented;
            }

            public boolean isPushNotificationPhotoRatings() {
                return pushNotificationPhotoRatings;
            }

            public void setPushNotificationPhotoRatings(boolean pushNotificationPhotoRatings) {
                this.pushNotificationPhotoRatings = pushNotificationPhotoRatings;
            }
        }
    }
}
