/*
 * Runs the invite screen, which has Facebook, address book and Instagram buttons, and drives each
 * invite flow. Facebook needs a network connection, sets isFacebookSignUp so that the next
 * activity result goes to the Facebook CallbackManager, then either shows the request dialog or
 * asks for publish permissions. Instagram opens a web invite page when an access token is stored;
 * otherwise it starts the auth activity with request code 11. That result is exchanged through
 * InstagramLogin, whose success listener opens the same invite page. isFacebookSignUp is kept in
 * the saved instance state, so the routing of results survives recreation.
 */
package com.ixsarex.getmerated.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratanex.util.LogIt;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragment;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.FeedsAddressActivity;
import com.ixsarex.getmerated.activities.InstagramAuthActivity;
import com.ixsarex.getmerated.activities.WebViewActivity;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.utils.FacebookLogin;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.InstagramLogin;
import com.ixsarex.getmerated.utils.NetUtil;
import com.ixsarex.getmerated.widget.CustomButton;
import com.facebook.CallbackManager;

public class InviteFragment extends GetMeRatedFragment {
    /**
     * The view that shows the score
     */
    private TextView mScoreView;

    /**
     * Looked up in initComponents, so these stay null until onCreateView has run.
     */
    private CustomButton mFacebook, mAddressBook, mInstagram;

    /**
     * Created in initFacebookLogin and given both to sendRequestDialog and to onActivityResult, so
     * the dialog and its result go through the same instance.
     */
    private CallbackManager callbackManager;

    private FacebookLogin mFacebookLogin;
    /**
     * Runs after the Instagram token exchange; only a non-null member with error code 0 goes on to
     * the invite page, and any other reply is only logged.
     */
    private final Response.Listener<MemberLoginBean> instagramLoginListener = new Response.Listener<MemberLoginBean>() {

        @Override
        public void onResponse(MemberLoginBean member) {
            if (member != null && member.getErrorCode() == 0) {
                openInstagramInviteActivity();
            } else {
                LogIt.e(InviteFragment.class, "Can't finish Instagram Login, user is null, or error code != 0");
            }
        }
    };
    /**
     * A failed Instagram login is only logged, and the user stays on this screen.
     */
    private final Response.ErrorListener instagramLoginErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogIt.e(InviteFragment.class, error.getCause(), error.getMessage());
        }
    };

    // This is for detect if user came back from FB for publish stream permission
    private boolean isFacebookSignUp = false;

    /**
     * The Facebook flag is checked first, so while it is set every result goes to callbackManager,
     * even one with code 11; the flag clears after that one result. Only when it is unset does
     * code 11, which openInstagramLoginActivity uses, reach executeInstagram.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFacebookSignUp) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            isFacebookSignUp = false;
        } else if (requestCode == 11) {
            executeInstagram(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.feeds_invite, container, false);
        initComponents(rootView);
        initFacebookLogin();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the flag written in onSaveInstanceState, so a Facebook result that arrives
        // after recreation is still routed to callbackManager.
        if (savedInstanceState != null) {
            isFacebookSignUp = savedInstanceState.getBoolean("facebook");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("facebook", isFacebookSignUp);
        super.onSaveInstanceState(outState);
    }


    /**
     * Sets the button labels and click handlers and keeps mScoreView, which is later passed to
     * FacebookLogin's listener.
     */
    private void initComponents(View rootView) {
        mFacebook = (CustomButton) rootView.findViewById(R.id.from_facebook);
        mAddressBook = (CustomButton) rootView.findViewById(R.id.from_addressbook);
        mInstagram = (CustomButton) rootView.findViewById(R.id.from_instagram);

        mFacebook.setButtonText(R.string.from_facebook_text);
        mInstagram.setButtonText(R.string.from_instagram_text);
        mAddressBook.setButtonText(R.string.from_address_book_text);

        mScoreView = (TextView) rootView.findViewById(R.id.score_view);

        mFacebook.setOnClickListener(new FacebookClickListener());
        mAddressBook.setOnClickListener(new AddressBookClickListener());
        mInstagram.setOnClickListener(new InstagramClickListener());
    }

    /**
     * Logs an Answers invite event and a user trace before it checks the network, so taps with no
     * connection are counted too.
     */
    private final class FacebookClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            final InviteEvent customEvent =
                    new InviteEvent().putMethod("Invite Friends - Clicked Facebook Button");
            Answers.getInstance().logInvite(customEvent);

            LogIt.user(InviteFragment.this, "User clicked in invite FB friends");
            // Check for internet connection
            if (NetUtil.checkInternetConnection()) {
                // Set before either branch, because both leave for Facebook and come back through
                // onActivityResult.
                isFacebookSignUp = true;

                // When publish permissions are already granted, the request dialog opens right
                // away; otherwise the permission login runs instead of the dialog.
                if (mFacebookLogin.hasUserPublishPermissions()) {
                    mFacebookLogin.sendRequestDialog(getActivity(), callbackManager,
                            mFacebookLogin.new FacebookListener(getActivity(), mScoreView));
                } else {
                    mFacebookLogin.performLoginWithPublishPermissions(getActivity());
                }
            } else {
                createAlertDialog(R.string.invite_error_title, R.string.facebook_invite_no_network_message);
            }
        }
    }

    private final class AddressBookClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LogIt.user(getActivity(), "User clicked in AddressBook Invite");
            startActivity(new Intent(getActivity(), FeedsAddressActivity.class));
        }
    }

    private final class InstagramClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            final InviteEvent customEvent =
                    new InviteEvent().putMethod("Invite Friends - Clicked Instagram Button");
            Answers.getInstance().logInvite(customEvent);

            LogIt.user(getActivity(), "User clicked in Instagram Invite");

            if (NetUtil.checkInternetConnection()) {
                instagramInvite();
            } else {
                createAlertDialog(R.string.invite_error_title, R.string.instagram_invite_no_network_message);
            }
        }
    }

    /**
     * Null data is only logged. Otherwise the instagram_request_token extra from the auth activity
     * is exchanged through InstagramLogin, and the two listener fields decide what happens next.
     */
    private void executeInstagram(Intent data) {
        if (data == null) {
            LogIt.e(InviteFragment.class, "Instagram invite intent is null");
        } else {
            final String requestToken = data.getStringExtra("instagram_request_token");
            final InstagramLogin instagramLogin = new InstagramLogin.Builder().requestToken(requestToken)
                    .loginListener(instagramLoginListener).errorListener(instagramLoginErrorListener).Build();

            instagramLogin.doInstagramAuthenticationForLogin();
        }
    }

    private void instagramInvite() {
        final String instagramToken = GMRApplication.getPreferences().getInstagramAccessToken();
        // A non-empty stored token skips login; a null or empty token launches the auth activity.
        if (!TextUtils.isEmpty(instagramToken)) {
            LogIt.d(getActivity(), "User has been already connected with Instagram account");
            openInstagramInviteActivity();
        } else {
            LogIt.d(getActivity(), "Instagram account not connected, launching login");
            openInstagramLoginActivity();
        }
    }

    private void openInstagramInviteActivity() {
        final Intent invite = new Intent(getActivity(), WebViewActivity.class);
        // The %s slots are filled in order with the app version, key, session key and session id
        // from preferences, appended after the API base URI with s=4 as given.
        invite.putExtra("url", String.format(GMRApiConfigUtil.GMRAPIURI() + "InviteInstagram.aspx?s=4&v=%s&k=%s&sk=%s&sid=%s",
                GMRApplication.getPreferences().getAppVersion(),
                GMRApplication.getPreferences().getKey(), GMRApplication.getPreferences().getSessionKey(),
                GMRApplication.getPreferences().getSessionId()));
        startActivity(invite);
        // Applies the slide-up transition to the activity that was just started.
        getActivity().overridePendingTransition(R.anim.up_slide_in, R.anim.up_slide_out);
    }

    private void openInstagramLoginActivity() {
        final Intent instagramAuth = new Intent(getActivity(), InstagramAuthActivity.class);
        // Request code 11 is the value that onActivityResult checks to send the result to
        // executeInstagram.
        startActivityForResult(instagramAuth, 11);
        getActivity().overridePendingTransition(R.anim.up_slide_in, R.anim.up_slide_out);
    }

    /**
     * Facebook stuff
     */

    private void initFacebookLogin() {
        // Called from onCreateView, so each new view gets a fresh callbackManager and a
        // FacebookLogin in LOGIN state.
        callbackManager = CallbackManager.Factory.create();
        mFacebookLogin = new FacebookLogin(getContext(), FacebookLogin.FacebookEntranceState.LOGIN);
    }

}
