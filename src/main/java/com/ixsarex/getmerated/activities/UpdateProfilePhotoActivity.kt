/*
 * Lets the user edit an existing photo's caption texts and sharing choices, then sends them to the
 * server in one request. The launching intent supplies the image path, photo id and current texts.
 * Toggling Facebook or Twitter sharing, or asking friends by email or SMS, only sets flags.
 * Facebook and Twitter sign-ins come back through onActivityResult, which turns on the matching
 * share flags and shows the unshare marker. After a successful update, or on back or cancel, the
 * edited texts go back to the caller as the activity result and the activity finishes.
 */
package com.ixsarex.getmerated.activities

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View

import com.dratanex.util.DeviceUtil
import com.ixsarex.getmerated.GetMeRatedFragmentActivity
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.api.models.UpdatePhotoObject
import com.ixsarex.getmerated.bo.PhotoDetailBean
import com.ixsarex.getmerated.utils.FacebookLogin
import com.ixsarex.getmerated.utils.TwitterLogin
import com.ixsarex.getmerated.utils.Util
import com.facebook.AccessToken
import com.facebook.CallbackManager

import kotlinx.android.synthetic.main.updateprofilephoto.*

class UpdateProfilePhotoActivity : GetMeRatedFragmentActivity() {

    private lateinit var callbackManager: CallbackManager
    private lateinit var facebookLogin: FacebookLogin
    // Set just before the Facebook login starts, so that onActivityResult treats the next result
    // that carries data as the Facebook one. It is saved and restored so this routing survives
    // recreation.
    private var isFacebookSignUp = false
    // The request in updatePhoto is built from the isShared* flags, not from these two.
    private var shouldShareToTwitter = false
    private var shouldShareToFacebook = false
    private var imgPath: String? = ""
    // Stays -1 when the intent has no "photo_id", and is passed unchanged to the update call.
    private var photoId: Long = -1
    private var isFriendAskedViaEmail = false
    private var isFriendAskedViaSMS = false
    private var isSharedToFacebook = false
    private var isSharedToTwitter = false
    private var isSharedToInstagram = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.updateprofilephoto)

        // getStringExtra can return null, which is why imgPath is nullable.
        imgPath = intent.getStringExtra("ownpic_path");
        photoId = intent.getLongExtra("photo_id", -1)

        whos_photo.setText(intent.getStringExtra("ownpic_adjective"));
        question.setText(intent.getStringExtra("ownpic_question"));
        blurb.setText(intent.getStringExtra("ownpic_desc"));

        // Action Bar
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        init()
        initFaceBook()
    }

    private fun initFaceBook() {
        callbackManager = CallbackManager.Factory.create()
        facebookLogin = FacebookLogin(this, FacebookLogin.FacebookEntranceState.LOGIN)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // Only the Facebook routing flag is kept; the other fields go back to their defaults when
        // the activity is recreated.
        outState?.also { it.putBoolean("facebook", isFacebookSignUp) }
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState?.also { isFacebookSignUp = it.getBoolean("facebook") }
    }

    private fun init() {
        myphoto.setImageDrawable(Drawable.createFromPath(imgPath))

        // Read from the same array as the dialog items, so the tapped index i picks the matching
        // label.
        val whosList = resources.getStringArray(R.array.whos_photo_string_array)
        whos_photo.setOnClickListener {
            AlertDialog.Builder(this)
                    .setItems(R.array.whos_photo_string_array) { _, i -> whos_photo.setText(whosList[i]) }
                    .show()
        }

        update.setOnClickListener { updatePhoto() }
        cancel.setOnClickListener { onBackPressed() }

        share_facebook.setButtonText(R.string.share_facebook)
        share_facebook.setOnClickListener {
            // The visibility of unshare_fb is the on/off state of Facebook sharing. When it is
            // visible, a tap turns sharing off. Otherwise the tap starts a login, and sharing
            // turns on only later, in onActivityResult.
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
            // Same toggle pattern as Facebook, with unshare_tw as the state marker.
            if (unshare_tw.visibility == View.VISIBLE) {
                unshare_tw.visibility = View.GONE
                shouldShareToTwitter = false
                isSharedToTwitter = false
            } else {
                if (!TwitterLogin.isConnected()) {
                    // Twitter sign-in, handled in onActivityResult with request code 12
                    val intent = Intent(this, TwitterWebViewActivity::class.java)
                    startActivityForResult(intent, 12)
                } else {
                    // Already signed in: sharing is on, as after a successful sign-in result.
                    shouldShareToTwitter = true
                    isSharedToTwitter = true
                    unshare_tw.visibility = View.VISIBLE
                }
            }
        }

        ask_friends_button.setButtonText(R.string.ask_friends)

        // Dialog index 0 opens email and index 1 opens SMS. Each flag is set as soon as the app is
        // launched, whether or not the user actually sends anything.
        ask_friends_button.setOnClickListener {
            AlertDialog.Builder(this)
                    .setTitle(R.string.select_option)
                    .setItems(R.array.photo_post_ask) { _, i ->
                        when (i) {
                            0 -> {
                                DeviceUtil.sendEmail(this@UpdateProfilePhotoActivity, null)
                                isFriendAskedViaEmail = true
                            }
                            1 -> {
                                DeviceUtil.sendSMS(this@UpdateProfilePhotoActivity, null)
                                isFriendAskedViaSMS = true
                            }
                        }
                    }
                    .create().show()
        }

        // Initial state comes from the layout's starting visibility. INVISIBLE matches neither
        // branch, so the flag keeps its false default.
        when (unshare_fb.visibility) {
            View.VISIBLE -> shouldShareToFacebook = true
            View.GONE -> shouldShareToFacebook = false
        }

        when (unshare_tw.visibility) {
            View.VISIBLE -> shouldShareToTwitter = true
            View.GONE -> shouldShareToTwitter = false
        }
    }

    // Returns the current texts with RESULT_OK even when no update was sent or the update failed.
    private fun openPhotoDetail() {
        Util.hideKeyboard(this)
        val returnIntent = Intent()
        returnIntent.putExtra("ownpic_adjective", whos_photo.text.toString());
        returnIntent.putExtra("ownpic_question", question.text.toString());
        returnIntent.putExtra("ownpic_desc", blurb.text.toString());
        setResult(RESULT_OK, returnIntent);
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook branch is checked first, so while the flag is set, any result with data
        // lands here, even request code 12. A null data leaves the flag set for the next result.
        if (isFacebookSignUp && data != null) {
            val accessToken = AccessToken.getCurrentAccessToken()
            // Sharing turns on, and the result is forwarded to callbackManager, only when a
            // current, unexpired token exists. The flag is cleared in either case.
            if (accessToken != null && !accessToken.isExpired) {
                callbackManager.onActivityResult(requestCode, resultCode, data)
                shouldShareToFacebook = true
                unshare_fb.visibility = View.VISIBLE
                isSharedToFacebook = true
            }
            isFacebookSignUp = false
        } else if (requestCode == 12) {
            // A cancelled or failed Twitter sign-in leaves sharing off.
            if (resultCode == Activity.RESULT_OK) {
                shouldShareToTwitter = true
                isSharedToTwitter = true
                unshare_tw.visibility = View.VISIBLE
            }
        }
    }

    // Back does not simply finish; it returns the edited texts to the caller as a result.
    override fun onBackPressed() {
        openPhotoDetail()
    }

    private fun updatePhoto() {
        Util.showProgressDialog(this)
        // Arguments are positional, so their order must match UpdatePhotoObject's constructor. The
        // rating type is always VOTE, with the two fixed label strings.
        val postObject = UpdatePhotoObject(
                whos_photo.text.toString(),
                isSharedToFacebook,
                isSharedToTwitter,
                PhotoDetailBean.RatingType.VOTE.value,
                question.text.toString(),
                isFriendAskedViaSMS,
                blurb.text.toString(),
                isSharedToInstagram,
                isFriendAskedViaEmail,
                "Like",
                "Dislike"
        )
        // doAfterTerminate closes the progress dialog after both success and error. errorCode 0
        // shows the success toast and finishes through openPhotoDetail. Any other code, or a
        // failed call, shows the retry toast and keeps the screen open.
        apiService.updatePhoto(photoId, postObject)
                .doAfterTerminate { Util.closeProgressDialog() }
                .subscribe({ updateProfilePhotoResponse ->
                    when (updateProfilePhotoResponse.errorCode) {
                        0 -> {
                            Util.showToast(this, getString(R.string.update_photo_success))
                            openPhotoDetail()
                        }
                        else -> {
                            Util.showToast(this, getString(R.string.error_try_again))
                        }
                    }
                }, {
                    Util.showToast(this, getString(R.string.error_try_again))
                })
    }
}
