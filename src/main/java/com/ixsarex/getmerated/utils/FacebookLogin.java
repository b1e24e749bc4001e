/*
 * Drives Facebook SDK login, profile fetch, feed posting and app invites for one screen. Once
 * registerFacebookCallback attaches a callback to the shared LoginManager, a successful login
 * fetches the profile, stores the token and non-empty fields through Util.putDataFacebook and
 * notifies the optional listener. On a SIGNUP entrance a changed profile picture is downloaded to
 * a temp JPEG, uploaded under a fresh GUID, then described by a metadata post reusing that GUID
 * and the image size kept in fields. The picture URL is stored only when the metadata post returns
 * data, so any failure in that chain retries on the next sign-up login.
 */
package com.ixsarex.getmerated.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratanex.util.FileSystemUtil;
import com.dratanex.util.ImageDownloader;
import com.dratanex.util.LogIt;
import com.dratanex.util.UIUtil;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.PhotoDetailBean;
import com.ixsarex.getmerated.bo.ScorePoints;
import com.ixsarex.getmerated.net.GMRApi;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin {

    /**
     * Decides whether a successful login may start the profile-picture upload; saveUserInfo allows
     * it only for SIGNUP.
     */
    public enum FacebookEntranceState {
        LOGIN,
        SIGNUP
    }

    /**
     * Used for resources, logging, toasts, stored data and the error alert; when it is a finishing
     * Activity the metadata failure alert is skipped.
     */
    private final Context mContext;
    /**
     * Profile fields are filled by the Graph response and never reset, so on a repeated login with
     * this instance a field missing from the response keeps its earlier value; empty strings are
     * not saved.
     */
    private String mUsernameTxt = "";
    private String mUserId = "";
    private String mLocationTxt = "";
    private String mAboutTxt = "";
    private String mEmailTxt = "";
    private String mGenderTxt = "";
    private String mBirthTxt = "";
    /**
     * Size of the downloaded bitmap, read before it is recycled and sent as the crop size in the
     * metadata post.
     */
    private int mImgHeight;
    private int mImgWidth;
    /**
     * Path of the temp JPEG that the upload task encodes to base64.
     */
    private String mImgPath;
    /**
     * Generated in the upload task and reused by the metadata task, so both requests refer to the
     * same photo.
     */
    private String mGuid;
    /**
     * Built in saveUserInfo from the user id, and stored as the known profile image only after the
     * metadata post succeeds.
     */
    private String mImgUrl;

    /**
     * Loaded from resources in the constructor; only the first publish entry is checked by
     * hasUserPublishPermissions.
     */
    private List<String> readPermissionsForFacebook;
    private List<String> publishPermissionsForFacebook;
    /**
     * Sent as the fields parameter of the profile Graph request.
     */
    private String fieldsFromFacebookAccount;

    public interface FacebookLoginListener {
        void successFacebookLogin();
    }

    /**
     * Called only after a non-null profile response; it may stay unset.
     */
    @Nullable
    private FacebookLoginListener listener;

    private FacebookEntranceState entranceState;

    /**
     * Reads the permission lists and the field string at once, so resources must be reachable
     * through the given context.
     */
    public FacebookLogin(Context context, FacebookEntranceState entranceState) {
        this.mContext = context;
        this.entranceState = entranceState;

        initializePermissions(mContext);
        LogIt.d(mContext, "FacebookLogin is initialized from " + entranceState.toString() + " activity");
    }

    /**
     * May be set after the callback is registered, as long as it comes before the profile
     * response, because the Graph lambda reads the field only then.
     */
    public void setFacebookLoginListener(FacebookLoginListener listener){
        this.listener = listener;
    }

    private void initializePermissions(Context context) {
        readPermissionsForFacebook = Arrays.asList(context.getResources().getStringArray(R.array.facebook_read_permissions));
        publishPermissionsForFacebook = Arrays.asList(context.getResources().getStringArray(R.array.facebook_publish_permissions));
        fieldsFromFacebookAccount = context.getResources().getString(R.string.fb_fields_for_profile);
    }

    /***
     * Perform login using Facebook read permissions only
     * @param activity
     */
    public void performLogin(Activity activity) {
        // The result arrives only in the callback added by registerFacebookCallback; without it
        // the profile is never fetched.
        LoginManager.getInstance().logInWithReadPermissions(activity, readPermissionsForFacebook);
    }

    /***
     * Perform login using only publish permissions
     * @param activity
     */
    public void performLoginWithPublishPermissions(Activity activity) {
        // This login goes through the same LoginManager callback, so a success here also fetches
        // and saves the profile.
        LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermissionsForFacebook);
    }

    /**
     * True only if a current token exists and grants the first publish permission from the
     * resource array; the other entries are not checked.
     */
    public boolean hasUserPublishPermissions() {
        return AccessToken.getCurrentAccessToken() != null
                && AccessToken.getCurrentAccessToken().getPermissions().contains(publishPermissionsForFacebook.get(0));
    }

    /**
     * Perform logout from Facebook and clear local Facebook data
     */
    public void performLogout() {
        Util.clearDataFacebook(mContext);
        LoginManager.getInstance().logOut();
    }

    /**
     * Registering callback for Facebook SDK
     * @param callbackManager
     */
    public void registerFacebookCallback(CallbackManager callbackManager) {
        // The callback is attached to the shared LoginManager instance and handles the result of
        // either login method.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                LogIt.d(mContext, "In FacebookCallback onSuccess: loginResult.getAccessToken: " + loginResult.getAccessToken());
                // The profile is requested asynchronously, and the lambda below runs when the
                // Graph response returns.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        (object, response) -> {
                            if (object != null) {
                                try {
                                    // Each key is read only if present, so absent optional fields
                                    // keep their current value.
                                    if (object.has("id")) {
                                        mUserId = object.getString("id");
                                    }
                                    if (object.has("first_name")) {
                                        mUsernameTxt = object.getString("first_name");
                                    }
                                    if (object.has("birthday")) {
                                        mBirthTxt = object.getString("birthday");
                                    }
                                    if (object.has("gender")) {
                                        mGenderTxt = object.getString("gender");
                                    }
                                    if (object.has("email")) {
                                        mEmailTxt = object.getString("email");
                                    }
                                    if (object.has("about")) {
                                        mAboutTxt = object.getString("about");
                                    }
                                    // Location is a nested object, and only its name is kept.
                                    if (object.has("location")) {
                                        mLocationTxt = object
                                                .getJSONObject("location")
                                                .getString("name");
                                    }
                                } catch (JSONException e) {
                                    // A malformed field stops the remaining reads, but the finally
                                    // block still saves whatever was parsed.
                                    LogIt.e(mContext, e, e.getMessage());
                                } finally {
                                    // Runs after a parse error too: the token is stored, non-empty
                                    // fields are saved and the listener is told of success.
                                    String token = loginResult.getAccessToken()
                                            .getToken();
                                    // write info
                                    Util.putDataFacebook(mContext,
                                            "facebook_token", token);
                                    saveUserInfo();
                                    // OK
                                    if (listener != null) {
                                        listener.successFacebookLogin();
                                    }
                                }
                            } else {
                                // With no profile object nothing is saved and the listener is not
                                // called.
                                LogIt.e(mContext, "Facebook response object == null");
                                Toast.makeText(mContext, "Please, try again", Toast.LENGTH_SHORT).show();
                            }
                        });

                // The fields parameter limits the response to the resource list and must be set
                // before executeAsync starts the request.
                Bundle parameters = new Bundle();
                parameters.putString("fields", fieldsFromFacebookAccount);
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                LogIt.v(mContext, "In FacebookCallback onCancel()");
                // A cancelled login drops any current token so the SDK holds no session.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                LogIt.e(mContext, "Error in FacebookCallback: " + exception.toString(), exception);
                // Only authorization failures end the current session; other errors are just
                // logged.
                if ((exception instanceof FacebookAuthorizationException)) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
            }
        });
    }

    /**
     * Runs after ImageDownloader fetches the profile picture: it saves the picture as a
     * full-quality JPEG temp file, records its size and starts the upload chain.
     */
    private ImageDownloader.ImageDownloadListener downloaderListener = new ImageDownloader.ImageDownloadListener() {
        @Override
        public void onImageDownloadComplete(Bitmap img) {
            File fOut = FileSystemUtil.createTempFile("crop_getmerated_camera.jpg",
                    "TEMP_MEDIA");
            // Path and size are captured before the bitmap is recycled in the finally block.
            mImgPath = fOut.getAbsolutePath();
            mImgHeight = img.getHeight();
            mImgWidth = img.getWidth();

            try {
                FileOutputStream out = new FileOutputStream(fOut);
                if (out != null && img != null) {
                    img.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    LogIt.d(mContext, "Picture saved");
                }
                out.flush();
                out.close();
                // Started only after the file is flushed and closed, so the upload reads a
                // complete file; an IOException skips the upload.
                new UploadPhotoAsyncTask().execute();
            } catch (IOException e) {
                e.printStackTrace();
                LogIt.e(mContext, e, e.getMessage());
            } finally {
                // The bitmap is no longer needed once compressed, whether or not writing
                // succeeded.
                img.recycle();
            }

        }

        @Override
        public void onImageDowloadError(String error) {
            // A failed download ends the chain with the stored image URL unchanged, so a later
            // sign-up login tries again.
            LogIt.e(mContext, error);
        }
    };

    /**
     * Second step of the upload chain: posts crop and vote metadata that refers to the uploaded
     * file through mGuid.
     */
    private class PostMetaDataAsyncTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // The session id, key and session key from preferences go in the query string.
            String dataUrl = GMRApiConfigUtil.GMRAPIURI();
            dataUrl += "Photos/AddMetaCache";
            dataUrl = dataUrl
                    + "?sid="
                    + GMRApplication.getPreferences().getSessionId()
                    + "&k="
                    + GMRApplication.getPreferences().getKey()
                    + "&sk="
                    + GMRApplication.getPreferences().getSessionKey();

            String[] uploadPhotoJsonSet = null;

            try {
                JSONObject jsonobj = new JSONObject();

                // The crop covers the whole picture: origin 0,0 plus the downloaded size, so a
                // 960x720 download sends CropWidth 960 and CropHeight 720.
                jsonobj.put("CropWidth", mImgWidth);
                jsonobj.put("CropHeight", mImgHeight);

                jsonobj.put("CropX1", 0);
                jsonobj.put("CropY1", 0);

                // Fixed defaults: no sharing, no question or description, and vote labels Like and
                // Dislike.
                jsonobj.put("PossessiveAdjective", "my");
                jsonobj.put("YesVoteText", "Like");
                jsonobj.put("FriendAskedEmail", false);
                jsonobj.put("IGShare", false);
                jsonobj.put("Question", "");
                jsonobj.put("NoVoteText", "Dislike");
                jsonobj.put("Description", "");
                jsonobj.put("GUID", mGuid);
                jsonobj.put("FriendAskedSMS", false);
                jsonobj.put("FBShare", false);
                jsonobj.put("TWShare", false);
                jsonobj.put("RatingType", 0);

                // Any exception leaves the result null, which onPostExecute treats as failure.
                uploadPhotoJsonSet = ImageUtil.postUserPhotoMetaData(dataUrl, jsonobj);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return uploadPhotoJsonSet;
        }

        @Override
        protected void onPostExecute(String[] result) {

            if (result == null || result.length == 0) {
                // The sign-up screen has usually finished by now; a finished one can't show the
                // alert.
                if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
                    DialogUtil.createAlertDialog(mContext, R.string.generic_error_title,
                            R.string.error_try_again);
                }
            } else {
                // Storing the URL marks this picture as uploaded, so saveUserInfo skips the
                // download while the URL stays the same.
                Util.putDataFacebook(mContext, "facebook_profile_image", mImgUrl);
            }

        }

    }

    /**
     * First step of the chain: uploads the temp JPEG as base64 and, on result 0, starts the
     * metadata task.
     */
    private class UploadPhotoAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(final Void... params) {

            // Stays -1 when encoding or the upload throws, so no metadata is posted.
            int errCode = -1;
            // The query string carries the session key, id, key and fixed lat and lon values.
            String dataUrl = GMRApiConfigUtil.GMRAPIURI();

            dataUrl += "Photos/AddFileCache";
            dataUrl = dataUrl
                    + "?sk="
                    + GMRApplication.getPreferences().getSessionKey()
                    + "&sid="
                    + GMRApplication.getPreferences().getSessionId()
                    + "&k="
                    + GMRApplication.getPreferences().getKey()
                    + "&lat=45&lon=45";

            // A new GUID is made for each upload; it is set before PostMetaDataAsyncTask reads it,
            // because that task starts only from onPostExecute.
            mGuid = UUID.randomUUID().toString();
            try {
                final String base64 = Util.encodeImageToString(mImgPath);
                errCode = ImageUtil.uploadUserPhoto(dataUrl, mGuid, base64);
            } catch (Exception ex) {
                LogIt.e(mContext, ex, ex.getMessage());
            }
            return errCode;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            // Any nonzero code, including -1, ends the chain without an alert.
            if (result == 0) {
                new PostMetaDataAsyncTask().execute();
            }
        }
    }

    /**
     * Called from the Graph callback: saves each non-empty profile field and, for sign-up, decides
     * whether to fetch the picture.
     */
    private void saveUserInfo() {

        if (!TextUtils.isEmpty(mUsernameTxt)) {
            Util.putDataFacebook(mContext, "facebook_username", mUsernameTxt);
        }
        if (!TextUtils.isEmpty(mEmailTxt)) {
            Util.putDataFacebook(mContext, "facebook_email", mEmailTxt);
        }
        if (!TextUtils.isEmpty(mBirthTxt)) {
            Util.putDataFacebook(mContext, "facebook_birth", mBirthTxt);
        }
        if (!TextUtils.isEmpty(mAboutTxt)) {
            Util.putDataFacebook(mContext, "facebook_about", mAboutTxt);
        }
        if (!TextUtils.isEmpty(mGenderTxt)) {
            Util.putDataFacebook(mContext, "facebook_gender", mGenderTxt);
        }
        if (!TextUtils.isEmpty(mLocationTxt)) {
            Util.putDataFacebook(mContext, "facebook_location", mLocationTxt);
        }

        // Without an id no picture URL is built and no download starts.
        if (!TextUtils.isEmpty(mUserId)) {

            mImgUrl = String.format(
                    "https://graph.facebook.com/%1$s/picture?width=1200&height=1200",
                    mUserId);

            String oldImgUrl = Util.getDataFacebook(mContext,
                    "facebook_profile_image");

            // Downloads only on sign-up and only when the URL differs from the stored one; id 42
            // yields the same URL each time, so once the metadata post stores it, later sign-ups
            // skip the download.
            if (!TextUtils.isEmpty(mImgUrl) && !TextUtils.equals(oldImgUrl, mImgUrl) && entranceState == FacebookEntranceState.SIGNUP) {
                new ImageDownloader(downloaderListener).execute(mImgUrl);
            }
        }

    }

    /***
     * Start posting data on a Facebook 'Wall'
     *
     * @param photoDetail
     * @param context
     */
    public void postFacebookComment(Context context, PhotoDetailBean.PhotoData photoDetail) {

        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        // Without publish_actions the method only logs, showing no dialog and posting nothing.
        if (currentAccessToken != null && currentAccessToken.getPermissions().contains("publish_actions")) {

            // Dismissed in the response callback whether the post succeeded or not.
            final ProgressDialog progress = DialogUtil.showProgressDialog(context, R.string.loading);

            Bundle params = new Bundle();
            // The description fills the resource template with the possessive adjective and the
            // question joined by a space, so "my" and "new haircut?" give "my new haircut?".
            params.putString("description", String.format(context.getString(R.string.feeds_photo_detail_share_facebook_content),
                    photoDetail.getPossessiveAdjective() + " " + photoDetail.getQuestion()));
            params.putString("link", photoDetail.getShareURL());

            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed", params, HttpMethod.POST,
                    response -> {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        // Any non-null response is handled as a sent post.
                        if (response != null && !response.equals("")) {
                            LogIt.d(context, "Facebook post completed");
                            UIUtil.alert(context, "", context.getString(R.string.feeds_photo_detail_share_facebook_sent));
                            Answers.getInstance().logShare(new ShareEvent()
                                    .putMethod("Facebook")
                                    .putContentName(String.format(context.getString(R.string.feeds_photo_detail_share_facebook_content),
                                            photoDetail.getPossessiveAdjective() + " " + photoDetail.getQuestion()))
                                    .putContentType("photo")
                                    .putContentId(photoDetail.getShareURL()));
                            // Marks the current user's settings as connected to Facebook after a
                            // sent post; the flag is only set here, never cleared.
                            if (!GMRApplication.getCurrentUser().getData().getSettings().isFbConnected()) {
                                GMRApplication.getCurrentUser().getData().getSettings().setFbConnected(true);
                            }
                        } else {
                            LogIt.w(context, "Facebook response is empty");
                            DialogUtil.createAlertDialog(context, "",
                                    context.getString(R.string.feeds_photo_detail_share_facebook_failed));
                        }
                    }).executeAsync();
        } else {
            LogIt.d(context, "User doesn't have publish_actions permission on Facebook");
        }
    }



    /**
     * Shows the Facebook app-invite dialog only when the SDK reports it can, otherwise does
     * nothing; a completed invite is reported to the server, whose reply goes to facebookListener.
     */
    public void sendRequestDialog(Activity activity, CallbackManager callbackManager,
                                  Response.Listener<JSONObject> facebookListener) {
        String appLinkUrl = mContext.getString(R.string.fb_appLinkUrl);
        String previewImageUrl = mContext.getString(R.string.fb_previewImageUrl);

        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog appInviteDialog = new AppInviteDialog(activity);

            // The callback is tied to the given CallbackManager, which must receive the activity's
            // results for it to fire.
            appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    LogIt.d(mContext, "Invitation sent successfully!");
                    // A didComplete of 1 means the invite was sent; any other value is logged as
                    // cancelled.
                    int didComplete = result.getData().getInt("didComplete");
                    if (didComplete == 1) {
                        LogIt.d(mContext, "FB Invite request sent");
                        Answers.getInstance().logInvite(new InviteEvent().putMethod("FB Invite request sent"));

                        // Within this branch RequestID is always "1", and UIDs stays null, which
                        // Gson leaves out by default, so the body is {"RequestID":"1"}.
                        FBInviteObject fbInviteObject = new FBInviteObject();
                        fbInviteObject.setmRequestId(String.valueOf(didComplete));

                        Gson gson = new Gson();
                        String json = gson.toJson(fbInviteObject);
                        JSONObject jsonObject = null;
                        try {
                            // The Gson output is parsed again because postJsonObject is given a
                            // JSONObject.
                            jsonObject = new JSONObject(json);

                            GMRApi.getInstance().postJsonObject("Invite/Facebook/InviteAppRequests",
                                    null,
                                    jsonObject,
                                    facebookListener,
                                    new FacebookErrorListener());
                        } catch (JSONException e) {
                            LogIt.e(mContext, e, e.getMessage());
                        }
                    } else {
                        LogIt.d(mContext, "FB Invite request cancelled");
                    }
                }
                @Override
                public void onCancel() {
                    LogIt.d(mContext, "Invitation cancel!");
                }

                @Override
                public void onError(FacebookException e) {
                    // Errors are only logged with their cause, and the server is not called.
                    LogIt.d(mContext, "Error Invitation!", String.valueOf(e.getCause()));
                }
            });

            appInviteDialog.show(content);
        }
    }

    /**
     * Request body for the invite report; the SerializedName values set the JSON keys.
     */
    public class FBInviteObject {
        @SerializedName("RequestID")
        private String mRequestId;
        @SerializedName("UIDs")
        private List<String> mUids;

        public String getmRequestId() {
            return mRequestId;
        }

        public void setmRequestId(String mRequestId) {
            this.mRequestId = mRequestId;
        }

        public List<String> getmUids() {
            return mUids;
        }

        public void setmUids(List<String> mUids) {
            this.mUids = mUids;
        }
    }

    /**
     * Logs Volley errors from the invite report; no message reaches the user.
     */
    public class FacebookErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogIt.e(FacebookLogin.class, error.getCause(), error.getMessage());
        }
    }

    /***
     * Handles the server response to a Facebook invite and shows the earned score points
     */
    public class FacebookListener implements Response.Listener<JSONObject> {

        /**
         * Shadows the outer mContext, so text, toast and animation use the context passed here.
         */
        private Context mContext;
        private TextView mScoreView;

        public FacebookListener(Context context,
                                TextView scoreView) {
            mContext = context;
            mScoreView = scoreView;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Parses the reply as ScorePoints: error code 0 with points above 0 shows the points,
            // and 0 points means the invite was already sent.
            if (!TextUtils.isEmpty(response.toString())) {
                Gson gson = new Gson();
                ScorePoints scorePoints = gson.fromJson(response.toString(), ScorePoints.class);
                if (scorePoints.getErrorCode() == 0) {
                    if (scorePoints.getScorePoints() > 0) {
                        // For 10 points the resource template is filled with "10".
                        mScoreView.setText(String.format(mContext.getText(R.string.feeds_invite_score_points).toString(),
                                String.valueOf(scorePoints.getScorePoints())));
                        // Animation configuring
                        Animation animationFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.score_point_fade_anim);
                        // Hides the view once the fade finishes, so the points show only briefly.
                        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mScoreView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // Running animation and displaying points
                        mScoreView.startAnimation(animationFadeIn);
                        // Made visible right after the animation starts so the view can be seen
                        // during the fade.
                        mScoreView.setVisibility(View.VISIBLE);
                    } else {
                        String toastText = mContext.getString(R.string.facebook_invite_already_sent);
                        Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
                        LogIt.w(mContext, "Not displaying score view, as score points are equals to 0");
                    }
                } else {
                    // A nonzero error code is only logged, with nothing shown to the user.
                    LogIt.e(mContext, "Facebook Friends Invite error, ErrorCode: ", scorePoints.getErrorCode());
                }
            } else {
                LogIt.e(mContext, "Can't parse empty response from the server");
            }
        }
    }

}
