/*
 * Decides what should happen when the user wants to chat with another member, and runs the network
 * calls and dialogs for each case. Either createSendChatRequestDialog overload stores the member
 * and asks the server for chat status with Chat/GetStatus. chatStatusListener then accepts a
 * pending incoming request, warns about an outgoing one, opens an existing chat, or shows the
 * request dialog. Pressing OK in that dialog posts Chat/SendRequest, and SendRequestListener turns
 * the reply code into a toast, a no-credit dialog or a blocked-user alert. The last member and
 * message are kept in static fields so resendLastChatRequest can repeat the send from any
 * instance.
 */
package com.ixsarex.getmerated.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.activities.CreditsActivity;
import com.ixsarex.getmerated.activities.FeedsChatWithEachOtherActivity;
import com.ixsarex.getmerated.activities.WebViewActivity;
import com.ixsarex.getmerated.bo.ChatRequestBean;
import com.ixsarex.getmerated.bo.ChatStatusObject;
import com.ixsarex.getmerated.bo.SettingsObject;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.parses.ErrorCodeJsonParse;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRequest {

    /**
     * Written by chatStatusListener just before Chat/AcceptRequest is posted, and read by
     * addChatListener to open that session once the accept succeeds.
     */
    private long mChatSessionId;
    /**
     * Set by both createSendChatRequestDialog overloads and used for the send request and the chat
     * screen extras. The one-argument overload leaves mUserName as it was, so it may be null or
     * name an earlier member.
     */
    private long mMemberId;
    private String mUserName;
    private Activity mContext;
    /**
     * Static so resendLastChatRequest on a different instance still sends to the member of the last
     * OK press.
     */
    private static long mLastMemberId;
    /**
     * Written together with mLastMemberId on each OK press and null before the first one in the
     * process.
     */
    private static String mLastMessageText;

    public ChatRequest(Activity context) {
        this.mContext = context;
    }

    /**
     * Builds the dialog but does not show it; chatStatusListener calls show(). The OK button runs
     * the whole send path, and the reply is handled by SendRequestListener with isResend false.
     */
    public AlertDialog buildChatRequestDialogFragment() {
        LinearLayout content = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.request_dialog_layout,
                null);
        final EditText editText = (EditText) content.findViewById(R.id.edit_text);
        editText.setVerticalScrollBarEnabled(true);

        editText.requestFocus();
        // Posting showSoftInput to the EditText delays it until the current focus change has been
        // handled, so the keyboard request is not lost.
        editText.setOnFocusChangeListener((view, hasFocus) -> editText.post(() -> {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
        ));

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.feeds_chat_chatrequest_title);
        builder.setView(content);

        builder.setPositiveButton(R.string.alert_dialog_ok, (dialog, id) -> {
            dialog.dismiss();
            JSONObject jsonObject = new JSONObject();
            try {
                String message = editText.getText().toString().trim();
                // Blank or whitespace-only input falls back to the hint, so a user who types "   "
                // sends the hint text as the message.
                if (message.isEmpty()) {
                    message = editText.getHint().toString();
                }
                jsonObject.put("Message", message);
                // Stored before the request goes out, so resendLastChatRequest can repeat it even
                // if this send fails.
                mLastMemberId = mMemberId;
                mLastMessageText = message;
                // For member 42 the extra query is "&fr=1&mid=42" and the body is {"Message":
                // text}.
                GMRApi.getInstance().postJsonObject("Chat/SendRequest", "&fr=1&mid=" + String.valueOf(mMemberId), jsonObject,
                        new SendRequestListener(false), sendRequestErrorListener);
            } catch (JSONException e) {
                LogIt.e(ChatRequest.class, e, e.getMessage());
            }
        });

        builder.setNegativeButton(R.string.alert_dialog_cancel, (dialog, id) -> dialog.dismiss());

        final AlertDialog dialog = builder.create();
        // The button colour and the keyboard are set here because the dialog's buttons and window
        // only exist once it is being shown.
        dialog.setOnShowListener(dialogInterface -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.colorPrimary));

            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        });
        // Asks the window to keep the soft keyboard visible as soon as the dialog appears,
        // alongside the focus-based requests above.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    /**
     * Opens the chat screen for the given session.
     *
     * @param chatSessionId
     */
    private void openChat(long chatSessionId) {
        Intent intent = new Intent(mContext, FeedsChatWithEachOtherActivity.class);
        intent.putExtra("chat_sessionid", chatSessionId);
        intent.putExtra("member_id", mMemberId);
        intent.putExtra("member_name", mUserName);
        // FLAG_ACTIVITY_CLEAR_TOP means that if the chat screen is already in the back stack, the
        // activities above it are cleared instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /**
     * Both overloads send the same status request with fcr=1. Their only difference is whether
     * mUserName is updated, and the outcome arrives in chatStatusListener.
     */
    public void createSendChatRequestDialog(long memberId, String name) {
        mMemberId = memberId;
        mUserName = name;

        GMRApi.getInstance().getGsonRequest("Chat/GetStatus", "&mid=" + memberId + "&fcr=1", ChatStatusObject.class,
                chatStatusListener, chatStatusErrorListener);
    }

    public void createSendChatRequestDialog(long memberId) {
        mMemberId = memberId;

        GMRApi.getInstance().getGsonRequest("Chat/GetStatus", "&mid=" + memberId + "&fcr=1", ChatStatusObject.class,
                chatStatusListener, chatStatusErrorListener);
    }

    /**
     * Static, so every instance and both send paths share one listener that only logs the failure.
     */
    private static Response.ErrorListener sendRequestErrorListener = error -> LogIt.e(ChatRequest.class, error.getCause(), error.getMessage());

    /**
     * Sends the last chat request again with the stored member id and message.
     */
    public void resendLastChatRequest(Context context) {

        LogIt.d("ChatRquest", "resending Last Chat Request");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Message", mLastMessageText);
            GMRApi.getInstance().postJsonObject("Chat/SendRequest", "&fr=1&mid=" + String.valueOf(mLastMemberId), jsonObject,
                    new SendRequestListener(true), sendRequestErrorListener);
        } catch (JSONException e) {
            LogIt.e(ChatRequest.class, e, e.getMessage());
        }
    }


    /**
     * Handles Chat/SendRequest replies. isResend only changes which toast is shown for code 0.
     */
    private class SendRequestListener implements Response.Listener<JSONObject> {
        private boolean isResend;

        public SendRequestListener(boolean isResend) {
            this.isResend = isResend;
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            ChatRequestBean chatRequest = new Gson().fromJson(jsonObject.toString(), ChatRequestBean.class);
            LogIt.d("SendRequestListener", "chatRequest success Code" + chatRequest.getErrorCode());

            if (chatRequest != null) {
                int errorCode = chatRequest.getErrorCode();

                // The code branches only when checkCodeError returns false. Codes other than 0,
                // -1200 and -700 produce no feedback here.
                if (!GMRResponseUtil.checkCodeError(errorCode, mContext)) {
                    if (errorCode == 0) {

                        if (!isResend) {
                            Toast.makeText(mContext, R.string.feeds_chat_chatrequest_sent, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, R.string.feeds_credit_added, Toast.LENGTH_SHORT).show();
                        }

                    } else if (errorCode == -1200) {
                        //not enough credit

                        showNoCreditDialog();

                    } else if (errorCode == -700) {
                        DialogUtil.createAlertDialog(mContext, null, mContext.getString(R.string.blocked_user_dialog));
                    }
                }
            }
        }
    }

    private Response.ErrorListener chatStatusErrorListener = error -> LogIt.e(ChatRequest.class, error.getCause(), error.getMessage());

    private Response.Listener<ChatStatusObject> chatStatusListener = new Response.Listener<ChatStatusObject>() {
        @Override
        public void onResponse(ChatStatusObject chatStatusObject) {
            if (chatStatusObject != null) {
                if (!GMRResponseUtil.checkCodeError(chatStatusObject.getErrorCode(), mContext)) {
                    // Decision by status code and session id. For status 0 with session 77 where
                    // this user is not the requester, the app accepts session 77. For status 0
                    // with session 77 where this user is the requester, it shows the
                    // already-requested alert. For status 1 with session 77, it opens chat 77. Any
                    // other case, such as session 0, shows the request dialog.
                    if (chatStatusObject.getStatusCode() == 0 && chatStatusObject.getChatSessionID() != 0 && !chatStatusObject.isIsRequester()) {
                        mChatSessionId = chatStatusObject.getChatSessionID();
                        GMRApi.getInstance().postJsonObject("Chat/AcceptRequest", "&csid=" + chatStatusObject.getChatSessionID(), new JSONObject(),
                                addChatListener, addChatErrorListener);

                    } else if (chatStatusObject.getStatusCode() == 0 && chatStatusObject.getChatSessionID() != 0 && chatStatusObject.isIsRequester()) {
                        //Have been requested, can't request
                        DialogUtil.createAlertDialog(mContext, "", mContext.getString(R.string.feeds_chat_haverequest_alert));

                    } else if (chatStatusObject.getStatusCode() == 1 && chatStatusObject.getChatSessionID() != 0) {
                        //Have a chat already
                        //Open chat activity
                        openChat(chatStatusObject.getChatSessionID());

                    } else {
                        //Show send request dialog
                        buildChatRequestDialogFragment().show();
                    }
                }
            } else {
                LogIt.e(ChatRequest.class, "server response is null");
            }
        }
    };

    /**
     * Accept failures are logged at debug level only, so the user sees nothing.
     */
    private Response.ErrorListener addChatErrorListener = error -> LogIt.d(ChatRequest.class, error.getCause(), error.getMessage());

    private Response.Listener<JSONObject> addChatListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            // Opens the chat stored in mChatSessionId only when the parsed error code is 0. A
            // non-zero code is logged only when checkCodeError returns true.
            if (!TextUtils.isEmpty(jsonObject.toString())) {
                int errorCode = 0;
                try {
                    errorCode = ErrorCodeJsonParse.errorCodeParse(jsonObject.toString());
                    if (errorCode == 0) {
                        openChat(mChatSessionId);

                    } else if (GMRResponseUtil.checkCodeError(errorCode, mContext)) {
                        LogIt.e(ChatRequest.class, "ErrorCode not 0, can't add new chat");
                    }
                } catch (JSONException e) {
                    LogIt.d(ChatRequest.class, e, e);
                }
            }
        }
    };

    /**
     * Opens the credits web page in WebViewActivity, with the stored preferences and the app
     * version as the query values.
     */
    private void goToEarnCreditPage() {

        Intent earnCreditIntent = new Intent(mContext, WebViewActivity.class);
        // The key, session key, session id and version are inserted as they are.
        String earnCreditUrl = String.format(GMRApiConfigUtil.GMRAPIURI() + "Credits.aspx?k=%s&sk=%s&sid=%s&v=%s",
                GMRApplication.getPreferences().getKey(),
                GMRApplication.getPreferences().getSessionKey(),
                GMRApplication.getPreferences().getSessionId(),
                AppUtil.getAppVersion());
        earnCreditIntent.putExtra("url", earnCreditUrl);
        mContext.startActivity(earnCreditIntent);

    }

    private void goToCreditsActivity() {

        Intent credits = new Intent(mContext, CreditsActivity.class);
        mContext.startActivity(credits);
    }

    /**
     * Three buttons: buy opens CreditsActivity, earn opens the web credits page, and later
     * dismisses. The buy and earn buttons leave the dialog open behind the new screen.
     */
    private void showNoCreditDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View layout = mContext.getLayoutInflater().inflate(R.layout.dialog_no_credit, null);
        builder.setTitle(R.string.feeds_chat_notenough_alert_message);
        builder.setView(layout);
        AlertDialog noCreditDialog = builder.create();

        layout.findViewById(R.id.btn_buy_credit).setOnClickListener(v -> goToCreditsActivity());
        layout.findViewById(R.id.btn_ear_credit).setOnClickListener(v -> goToEarnCreditPage());
        layout.findViewById(R.id.btn_later).setOnClickListener(v -> noCreditDialog.dismiss());

        noCreditDialog.show();

    }

    static class ViewHolder {
        TextView title, price;
    }

    /**
     * Lists the products from the stored app settings, read once when the adapter is built. The
     * item id is simply the position.
     */
    private static class ProductListAdapter extends BaseAdapter {
        private List<SettingsObject.SettingsProducts> mList;
        LayoutInflater mInflater;

        public ProductListAdapter(Context context) {
            mList = GMRApplication.getPreferences().getAppSettings().getProducts();

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh holder is filled only for newly inflated rows. Recycled rows replace it with
            // the holder saved in their tag, which avoids repeated findViewById calls.
            ViewHolder viewHolder = new ViewHolder();

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.setting_product_cell, parent, false);

                viewHolder.title = (TextView) convertView.findViewById(R.id.textViewName);
                viewHolder.price = (TextView) convertView.findViewById(R.id.textViewPrice);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SettingsObject.SettingsProducts products = (SettingsObject.SettingsProducts) getItem(position);

            viewHolder.title.setText(products.getFullDesc());
            // The price is shown with a "$" prefix and no formatting, so a price of 4.99 shows as
            // "$4.99".
            viewHolder.price.setText("$" + products.getPrice());

            return convertView;
        }
    }

}
