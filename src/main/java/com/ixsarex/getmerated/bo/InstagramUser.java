/*
 * Gson target for a reply holding an access token and a user object with bio, full name, id,
 * picture link, username and website. Unlike the other beans here, the keys are lower-case snake
 * case, matched exactly through @SerializedName.
 */
package com.ixsarex.getmerated.bo;

import com.google.gson.annotations.SerializedName;

public class InstagramUser
{
    /**
     * Null when the reply lacks access_token; GMRAppPreferences keeps an Instagram token as a
     * String, so this value fits setInstagramAccessToken directly.
     */
    @SerializedName("access_token")
    private String   mAccessToken;
    @SerializedName("user")
    private UserInfo mUser;

    public String getAccessToken()
    {
        return mAccessToken;
    }

    public void setAccessToken(String AccessToken)
    {
        this.mAccessToken = AccessToken;
    }

    public UserInfo getUser()
    {
        return mUser;
    }

    public void setUser(UserInfo User)
    {
        this.mUser = User;
    }

    public class UserInfo
    {
        @SerializedName("bio")
        private String mBio;
        @SerializedName("full_name")
        private String mFullName;
        /**
         * The id arrives as a String, while GMRAppPreferences stores the Instagram user id as a
         * long, so moving it there needs a parse such as Long.parseLong, which throws on
         * non-numeric text.
         */
        @SerializedName("id")
        private String mId;
        @SerializedName("profile_picture")
        private String mProfilePicture;
        @SerializedName("username")
        private String mUserName;
        @SerializedName("website")
        private String mWebSite;

        public String getUserName()
        {
            return mUserName;
        }

        public void setUserName(String UserName)
        {
            this.mUserName = UserName;
        }

        public String getBio()
        {
            return mBio;
        }

        public void setBio(String Bio)
        {
            this.mBio = Bio;
        }

        public String getWebSite()
        {
            return mWebSite;
        }

        public void setWebSite(String WebSite)
        {
            this.mWebSite = WebSite;
        }

        public String getProfilePicture()
        {
            return mProfilePicture;
        }

        public void setProfilePicture(String ProfilePicture)
        {
            this.mProfilePicture = ProfilePicture;
        }

        public String getFullName()
        {
            return mFullName;
        }

        public void setFullName(String FullName)
        {
            this.mFullName = FullName;
        }

        public String getId()
        {
            return mId;
        }

        public void setId(String Id)
        {
            this.mId = Id;
        }
    }
}
