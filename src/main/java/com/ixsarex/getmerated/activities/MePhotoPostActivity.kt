/*
 * Shows a picked or cropped photo and lets the user label whose photo it is, toggle Facebook and
 * Twitter sharing, and ask friends by email or SMS before posting. onCreate reads the image path
 * and crop rectangle from the launching Intent, then builds the UI in init and prepares Facebook
 * login in initFaceBook. Click handlers and onActivityResult keep the share flags in step with the
 * visibility of the unshare_fb and unshare_tw markers. postPhoto uploads the full image under a
 * new id, then posts the metadata under that same id, and goes to the home screen when the
 * result's error code is 0.
 */
package com.ixsarex.getmerated.activities

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View

import com.dratanex.util.DeviceUtil
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.ixsarex.getmerated.GetMeRatedFragmentActivity
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.api.models.PostPhotoObject
import com.ixsarex.getmerated.api.models.UploadPhotoObject
import com.ixsarex.getmerated.bo.PhotoDetailBean
import com.ixsarex.getmerated.utils.FacebookLogin
import com.ixsarex.getmerated.utils.TwitterLogin
import com.ixsarex.getmerated.utils.Util
import com.facebook.AccessToken
import com.facebook.CallbackManager

import kotlinx.android.synthetic.main.me_photo_post.*

import java.util.UUID

class MePhotoPostActivity : GetMeRatedFragmentActivity()  {
    private var imgPath: String? = null
    private var cropPath: String? = null
    private var cropWidth: Int = 0
    private var cropHeight: Int = 0
    private var cropTopLeftX: Int = 0
    private var cropTopLeftY: Int = 0
    private var guid: String = ""
    /**
     * True only between starting a Facebook login from the share button and the next
     * onActivityResult, so that result is handled as a Facebook login.
     */
    private var isFacebookSignUp = false
    /**
     * These isShared flags, not the shouldShare ones, are what postPhoto puts in the post and
     * passes on to the home screen.
     */
    private var isSharedToFacebook = false
    private var isSharedToTwitter = false
    private var isSharedToInstagram = false
    private lateinit var facebookLogin: FacebookLogin
    private lateinit var callbackManager: CallbackManager
    private var isFriendAskedViaEmail = false
    private var isFriendAskedViaSMS = false
    private var shouldShareToTwitter = false
    private var shouldShareToFacebook = false
    private var isFromCamera: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.me_photo_post)
        imgPath = intent.getStringExtra("file_name")
        cropPath = intent.getStringExtra("screen_shot_img")
        cropWidth = intent.getIntExtra("screenshot_width", 0)
        cropHeight = intent.getIntExtra("screenshot_height", 0)
        // Missing crop extras all default to 0.
        cropTopLeftX = intent.getIntExtra("top_left_corner_x", 0)
        cropTopLeftY = intent.getIntExtra("top_left_corner_y", 0)
        isFromCamera = intent.getBooleanExtra("is_photo_from_camera", false)

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // init must run before initFaceBook only because the click listeners it sets read
        // facebookLogin lazily, and a click cannot arrive before onCreate returns.
        init()
        initFaceBook()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // The pending-login marker is saved so a recreated activity still sends the incoming login
        // result down the Facebook branch.
        outState?.putBoolean("facebook", isFacebookSignUp)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null) {
            isFacebookSignUp = savedInstanceState.getBoolean("facebook")
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook branch ignores requestCode and runs whenever a login is pending and data is
        // present; the Twitter branch is reached only when this one is skipped.
        if (isFacebookSignUp && data != null) {
            val accesstoken = AccessToken.getCurrentAccessToken()
            // Sharing turns on only with a current, unexpired token, so a cancelled or failed
            // login leaves it off while the marker below is still cleared.
            if (accesstoken != null && !accesstoken.isExpired) {
                callbackManager.onActivityResult(requestCode, resultCode, data)
                shouldShareToFacebook = true
                unshare_fb.visibility = View.VISIBLE
                isSharedToFacebook = true
            }
            isFacebookSignUp = false
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // 12 is the request code used when opening the Twitter login screen
            shouldShareToTwitter = true
            isSharedToTwitter = true
            unshare_tw.visibility = View.VISIBLE
        }
    }

    private fun initFaceBook() {
        callbackManager = CallbackManager.Factory.create()
        facebookLogin = FacebookLogin(this, FacebookLogin.FacebookEntranceState.LOGIN)
    }

    private fun init() {
        // Prefers the cropped screenshot for display, but postPhoto always uploads imgPath.
        myphoto.setImageDrawable(Drawable.createFromPath(if (cropPath == null) imgPath else cropPath))
        val whosList = resources.getStringArray(R.array.whos_photo_string_array)
        // Defaults to the first entry; the dialog below replaces it with the entry at the tapped
        // index.
        whos_photo.setText(whosList[0])
        whos_photo.setOnClickListener {
            AlertDialog.Builder(this).setItems(R.array.whos_photo_string_array) { _, which ->
                whos_photo.setText(whosList[which])
            }.show()
        }
        post.setOnClickListener { postPhoto() }
        cancel.setOnClickListener { onBackPressed() }
        share_facebook.setButtonText(R.string.share_facebook)
        share_facebook.setOnClickListener {
            // A visible unshare marker means sharing is on, so a tap turns it off; otherwise a tap
            // starts a Facebook login that onActivityResult finishes.
            if (unshare_fb.visibility == View.VISIBLE) {
                unshare_fb.visibility = View.GONE
                shouldShareToFacebook = false
                isSharedToFacebook = false
            } else {
                isFacebookSignUp = true
                facebookLogin.performLogin(this)
            }
        }
        share_twitter.setButtonText(R.string.share_twitter)
        share_twitter.setOnClickListener {
            if (unshare_tw.visibility == View.VISIBLE) {
                unshare_tw.visibility = View.GONE
                shouldShareToTwitter = false
                isSharedToTwitter = false
            } else if (!TwitterLogin.isConnected()) {
                val intent = Intent(this, TwitterWebViewActivity::class.java)
                startActivityForResult(intent, 12)
            } else {
                shouldShareToTwitter = true
                isSharedToTwitter = true
                unshare_tw.visibility = View.VISIBLE
            }
        }
        ask_friends_button.setButtonText(R.string.ask_friends)
        ask_friends_button.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(R.string.select_option)
                .setItems(R.array.photo_post_ask
                ) { _, which ->
                    when (which) {
                        0->{
                            DeviceUtil.sendEmail(this, null)
                            isFriendAskedViaEmail = true
                        }
                        1->{
                            DeviceUtil.sendSMS(this, null)
                            isFriendAskedViaSMS = true
                        }
                        else->{

                        }
                    }
                }.create().show()
        }
        // Sync the share flags with the current visibility of the unshare buttons
        when (unshare_fb.visibility) {
            View.VISIBLE -> shouldShareToFacebook = true
            View.GONE -> shouldShareToFacebook = false
        }
        when (unshare_tw.visibility) {
            View.VISIBLE -> shouldShareToTwitter = true
            View.GONE -> shouldShareToTwitter = false
        }
    }

    private fun postPhoto() {
        Util.showProgressDialog(this)
        // A fresh id is made on every post attempt and links the image upload to the metadata post
        // below.
        guid = UUID.randomUUID().toString()
        // The crop rectangle defaults to all zeros when the Intent lacked those extras; "Like" and
        // "Dislike" are fixed literals passed positionally.
        val mPost = PostPhotoObject(
            cropWidth,
            cropHeight,
            cropTopLeftX,
            cropTopLeftY,
            whos_photo.text.toString(),
            "Like",
            isFriendAskedViaEmail,
            isSharedToInstagram,
            question.text.toString(),
            "Dislike",
            blurb.text.toString(),
            guid,
            isFriendAskedViaSMS,
            isSharedToFacebook,
            isSharedToTwitter,
            PhotoDetailBean.RatingType.VOTE.value
        )
        Answers.getInstance().logCustom(CustomEvent("Real-time photo").putCustomAttribute("isFromCamera", isFromCamera.toString()))
        // flatMap sends the post only after the upload emits, so an upload error skips the post
        // and goes to the error handler; doAfterTerminate closes the progress dialog after either
        // success or error.
        apiService.uploadPhoto(UploadPhotoObject(this.guid, Util.encodeImageToString(imgPath)))
            .flatMap {apiService.postPhoto(mPost)}
            .doAfterTerminate { Util.closeProgressDialog() }
            .subscribe({ photoResult ->
                Answers.getInstance().logCustom(CustomEvent("Post photo result").putCustomAttribute("ErrorCode", photoResult!!.errorCode.toString()))
                when (photoResult.errorCode) {
                    // Only error code 0 counts as success; CLEAR_TOP with SINGLE_TOP reuses an
                    // existing home screen and passes the share choices and new photo id to it.
                    0->{
                        val homeIntent = Intent(this, HomeScreenActivity::class.java)
                        homeIntent.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        homeIntent.putExtra("do_fb_share", isSharedToFacebook)
                        homeIntent.putExtra("do_twitter_share", isSharedToTwitter)
                        homeIntent.putExtra("photo_id", photoResult.newId.toString())
                        startActivity(homeIntent)
                        overridePendingTransition(
                            R.anim.down_slide_in, R.anim.down_slide_out
                        )

                    }
                    else->{
                        // A non-zero code from the server gets the same toast as a network or
                        // stream error.
                        Util.showToast(this, getString(R.string.error_try_again))
                    }
                }
            }, {
                Util.showToast(this, getString(R.string.error_try_again))
            })
    }


}
