package com.ixsarex.getmerated.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.TwitterWebViewActivity;
import com.ixsarex.getmerated.bo.PhotoDetailBean;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter account state and sharing. The access token and secret are the ones TwitterWebViewActivity
 * stores after the sign-in.
 */
public class TwitterLogin {

    /**
     * True when both the access token and its secret are stored.
     */
    public static boolean isConnected() {
        return !TextUtils.isEmpty(GMRApplication.getPreferences().getTwitterAccessToken())
                && !TextUtils.isEmpty(GMRApplication.getPreferences().getTwitterAccessTokenSecret());
    }

    /**
     * Tweets the photo's question with its share link, as the stored Twitter user. Must be started
     * on the UI thread; a failure is shown as a toast.
     */
    public static class ShareOnTwitterAsync extends AsyncTask<Void, Void, Boolean> {

        private final Activity mActivity;
        private final String mStatus;

        public ShareOnTwitterAsync(Activity activity, PhotoDetailBean.PhotoData photoData) {
            mActivity = activity;
            mStatus = String.format(activity.getString(R.string.feeds_photo_detail_share_sms_content),
                    photoData.getPossessiveAdjective() + " " + photoData.getQuestion(),
                    photoData.getShareURL());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
            // The stored access token was issued for the consumer pair that TwitterWebViewActivity
            // signs in with.
            configurationBuilder.setOAuthConsumerKey(TwitterWebViewActivity.TWITTER_CONSUMER_KEY);
            configurationBuilder.setOAuthConsumerSecret(TwitterWebViewActivity.TWITTER_CONSUMER_SECRET);
            configurationBuilder.setOAuthAccessToken(GMRApplication.getPreferences().getTwitterAccessToken());
            configurationBuilder.setOAuthAccessTokenSecret(GMRApplication.getPreferences().getTwitterAccessTokenSecret());
            Twitter twitter = new TwitterFactory(configurationBuilder.build()).getInstance();
            try {
                twitter.updateStatus(mStatus);
                return true;
            } catch (TwitterException e) {
                LogIt.e(TwitterLogin.class, e, e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            if (sent) {
                LogIt.d(TwitterLogin.class, "Tweet sent");
            } else {
                Toast.makeText(mActivity, R.string.twitter_photo_detail_cannot_send_tweet, Toast.LENGTH_LONG).show();
            }
        }
    }
}
