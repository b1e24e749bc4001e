/*
 * A one-to-one chat screen takes the other member and the chat session id from the launching
 * intent, polls the server for that session's messages on a Handler timer, and posts typed text or
 * an attached picture to it. The picture is chosen in PhotoActivity, comes back through
 * onActivityResult into pic_path and hasCommentPic, and is encoded on a background thread before
 * sending. Each return to the foreground asks for the chat status, and that reply starts polling.
 * Sending stops polling and the send reply restarts it, while onStop stops it. chatList holds the
 * server's last message list, and the adapter draws it together with rows added locally when a
 * message is sent. The menu deletes the session or toggles blocking of the member.
 */
package com.ixsarex.getmerated.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.dratanex.util.LogIt;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.GetMeRatedFragmentActivity;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.adapters.ChatAdapter;
import com.ixsarex.getmerated.bo.ChatObject;
import com.ixsarex.getmerated.bo.ChatStatusObject;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.bo.SettingsObject;
import com.ixsarex.getmerated.net.GMRApi;
import com.ixsarex.getmerated.net.GMRResponseUtil;
import com.ixsarex.getmerated.parses.ErrorCodeJsonParse;
import com.ixsarex.getmerated.utils.ChatRequest;
import com.ixsarex.getmerated.utils.DialogUtil;
import com.ixsarex.getmerated.utils.GMRApiConfigUtil;
import com.ixsarex.getmerated.utils.ImageUtil;
import com.ixsarex.getmerated.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedsChatWithEachOtherActivity extends GetMeRatedFragmentActivity {

    private TextView userName, userOnlineState;
    private RecyclerView recyclerView;
    private ImageView cameraButton, sendButton;
    private EditText messageEditText;
    private Toolbar toolbar;
    private String memberName, pic_path, mMemberProfileUrl;
    private ImageUtil imageUtil;
    private long memberId, chatSessionId;
    private ImageView commentPic;
    private AlertDialog alertDialog;
    private ChatRequest chatRequest;
    private final Handler timerHandler = new Handler();
    /**
     * hasCommentPic is set by setCommentPic and cleared only by enableChatInput when a send reply
     * or send failure arrives; while it is true the send button goes through CompressPicAsync
     * instead of sendChatMessage.
     */
    private boolean hasCommentPic, isBlocked;
    /**
     * Holds the list last received from Chat/Sessions/GetMessages; it is replaced as a whole,
     * never appended to, and its last message id decides whether a poll redraws.
     */
    private List<ChatObject.ChatItem> chatList = new ArrayList<>();
    private ChatAdapter adapter;
    private int CAMERAREQUEST_CODE = 2;
    /**
     * Poll interval in milliseconds: 10 * 1000 = 10000 by default; onCreate replaces it with the
     * server-side chat timer, given in seconds, so a setting of 15 gives 15000.
     */
    private long TIMER_DELAY = 10 * 1000l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras that are absent read as 0 or null; photoId is only logged.
        long photoId = getIntent().getLongExtra("photo_id", 0);
        memberId = getIntent().getLongExtra("member_id", 0);
        memberName = getIntent().getStringExtra("member_name");
        chatSessionId = getIntent().getLongExtra("chat_sessionid", 0);
        mMemberProfileUrl = getIntent().getStringExtra("member_profile_url");
        // The blocked flag comes from local storage, not the server, and picks both the menu title
        // and whether BlockUserAsyncTask calls Block or UnBlock.
        isBlocked = Util.getChatBlockedByMemberId(this, memberId);

        imageUtil = new ImageUtil();
        Util.log("photoid:" + photoId + "&mMemberId:" + memberId + "&memberName:" + memberName
                + "&chatSessionId:" + chatSessionId);

        setContentView(R.layout.chat_activity);

        SettingsObject appSettings = GMRApplication.getPreferences().getAppSettings();
        // Only a positive timer setting overrides the default; a missing settings object or a
        // value of zero keeps 10 seconds.
        if (appSettings != null && appSettings.getChatTimer() > 0) {
            LogIt.d(this, "Setting chat refresh time to " +
                    appSettings.getChatTimer() + " seconds");
            TIMER_DELAY = appSettings.getChatTimer() * 1000;
        }

        // init runs after setContentView because every findViewById in it needs the inflated
        // layout.
        init();
    }

    private void init() {
        userName = (TextView) findViewById(R.id.toolbar_user_name);
        userOnlineState = (TextView) findViewById(R.id.toolbar_online_state);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        cameraButton = (ImageView) findViewById(R.id.post_camera);
        sendButton = (ImageView) findViewById(R.id.send);
        messageEditText = (EditText) findViewById(R.id.message_text);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        commentPic = (ImageView) findViewById(R.id.comment_pic);

        // Whenever the list's bounds change, for example when the keyboard resizes the screen, the
        // view scrolls toward the end so the newest messages stay visible.
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                recyclerView.smoothScrollToPosition(chatList.size()));

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // unused
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // unused
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The red send icon marks that there is text to send; clearing the field turns it
                // back to the plain icon.
                if (!TextUtils.isEmpty(s.toString())) {
                    sendButton.setImageDrawable(ContextCompat.getDrawable(FeedsChatWithEachOtherActivity.this,
                            R.drawable.ic_send_red));
                } else {
                    sendButton.setImageDrawable(ContextCompat.getDrawable(FeedsChatWithEachOtherActivity.this,
                            R.drawable.ic_send));
                }
            }
        });

        userName.setOnClickListener((v) -> openUserProfile());
        userName.setText(memberName);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener((v) -> onBackPressed());

        cameraButton.setOnClickListener((v) -> chooseUploadPhotoType());

        // Polling is stopped before sending so a poll reply cannot redraw the list in the middle
        // of a send; each send path restarts it once it finishes or gives up.
        sendButton.setOnClickListener((v) -> {
            removeMsgLoop();
            sendButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_send));
            if (hasCommentPic) {
                new CompressPicAsync().execute();
            } else {
                sendChatMessage();
            }
        });
    }

    /**
     * The dialog's items come from picture_chooser: index 0 asks PhotoActivity for the camera and
     * index 1 for images, and any other index adds neither flag. The result returns to
     * onActivityResult under CAMERAREQUEST_CODE.
     */
    private void chooseUploadPhotoType() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_option)
                .setItems(R.array.picture_chooser, (dialog, which) -> {
                    Intent intent = new Intent(this, PhotoActivity.class);
                    switch (which) {
                        case 0:
                            intent.putExtra("take_from_camera", true);
                            break;
                        case 1:
                            intent.putExtra("take_from_iamges", true);
                            break;
                    }
                    intent.putExtra("photo_comment_pic", true);
                    startActivityForResult(intent, CAMERAREQUEST_CODE);
                })
                .setOnCancelListener((dialog) -> dialog.dismiss())
                .create()
                .show();
    }

    private void openUserProfile() {
        Intent intent = new Intent(this, OtherProfileActivity.class);
        intent.putExtra("member_id", memberId);
        startActivity(intent);
    }

    /**
     * Every return to the foreground checks the chat status, and the reply to that check starts
     * polling again after onStop ended it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateChatStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissAlertDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The open chat's member id is stored while the screen is visible and reset to 0 in
        // onStop.
        GMRApplication.getPreferences().setChatActivityMemberId(memberId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GMRApplication.getPreferences().setChatActivityMemberId(0L);
        // Stopping the loop here means no message requests are sent while the screen is not
        // visible.
        removeMsgLoop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown, so the title follows the current isBlocked value, which
        // BlockUserAsyncTask updates.
        menu.findItem(R.id.block_user).setTitle(isBlocked
                ? R.string.menu_unblock_user_title
                : R.string.menu_block_user_title);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            case R.id.delete_chat:
                showDeleteAlert();
                break;
            case R.id.block_user:
                // Block or unblock goes through a background task because the network call in
                // ImageUtil.blockUser runs in doInBackground.
                runOnUiThread(() -> new BlockUserAsyncTask().execute());
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * A failed status request goes to the message error listener, which only logs, so on that path
     * polling does not start until a message is sent.
     */
    private void updateChatStatus() {
        GMRApi.getInstance().getGsonRequest("Chat/GetStatus",
                "&mid=" + memberId + "&fcr=1", ChatStatusObject.class,
                chatStatusListener, getChatMessagesErrorListener);
    }

    /**
     * A null reply or an error code reported by checkCodeError stops here, so polling is not
     * started. Status -1 or -2 shows the expiry dialog only while the activity is active. Polling
     * then starts at once whatever the status was.
     */
    private final Response.Listener<ChatStatusObject> chatStatusListener = (response) -> {
        if (response == null || GMRResponseUtil.checkCodeError(response.getErrorCode(), FeedsChatWithEachOtherActivity.this)) {
            return;
        }

        int chatStatusCode = response.getStatusCode();
        LogIt.i(this, "Chat status: ", chatStatusCode);
        if ((chatStatusCode == -2 || chatStatusCode == -1) && isActive()) {
            showChatExpiredDialog();
        }
        startMsgLoop(false);
    };

    private void showChatExpiredDialog() {
        // The dialog is kept in alertDialog so onDestroy can dismiss it; a second call replaces
        // the reference, and only the latest dialog is dismissed there.
        chatRequest = new ChatRequest(this);
        alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.feeds_chat_expired_alert)
                .setPositiveButton(R.string.feeds_chat_expired_alert_request,
                        (dialog, which) -> {
                            // The positive button opens ChatRequest's dialog to ask this member
                            // for a new chat.
                            chatRequest.createSendChatRequestDialog(memberId, memberName);
                        })
                .create();
        alertDialog.show();
    }

    private void showDeleteAlert() {
        AlertDialog.Builder build = new AlertDialog.Builder(FeedsChatWithEachOtherActivity.this);
        build.setMessage(R.string.feeds_chat_deletechat_alert_message);
        // The positive button, labelled with the cancel string, only closes the dialog; deletion
        // is wired to the negative button.
        build.setPositiveButton(R.string.feeds_chat_deletechat_alert_cancel, null);
        build.setNegativeButton(R.string.feeds_chat_deletechat_alert_delete, (dialog, which) -> deleteChatMessages());
        build.create().show();
    }

    private void deleteChatMessages() {
        // The progress dialog opened here is closed by both the success and the error listener.
        Util.showProgressDialog(FeedsChatWithEachOtherActivity.this);
        GMRApi.getInstance().postJsonObject("Chat/Delete",
                "&csid=" + chatSessionId, new JSONObject(),
                deleteChatListener, deleteChatErrorListener);
    }

    /**
     * The chat counts as deleted only if the reply parses to error code 0 and checkCodeError
     * reports nothing. Then the local list and the adapter are emptied and the screen closes;
     * every other outcome is logged and the screen stays open.
     */
    private Response.Listener<JSONObject> deleteChatListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Util.closeProgressDialog();
            if (!TextUtils.isEmpty(response.toString())) {
                try {
                    int errorCode = ErrorCodeJsonParse.errorCodeParse(response.toString());
                    if (!GMRResponseUtil.checkCodeError(errorCode, FeedsChatWithEachOtherActivity.this)
                            && errorCode == 0) {
                        chatList.clear();
                        if (adapter != null) {
                            adapter.clear();
                        }
                        finish();
                    } else {
                        LogIt.e(FeedsChatWithEachOtherActivity.this, "Error deleting chat");
                    }
                } catch (JSONException e) {
                    LogIt.e(FeedsChatWithEachOtherActivity.this, e, e.getMessage());
                }
            } else {
                LogIt.e(FeedsChatWithEachOtherActivity.this, "Can't delete chat, response was empty");
            }

        }
    };

    private Response.ErrorListener deleteChatErrorListener = error -> {
        Util.closeProgressDialog();
        LogIt.e(this, error.getCause(), error.getMessage());
    };

    /**
     * Rebuilds the rows from chatList. An item whose member id equals the signed-in user's id is
     * shown as sent, with that user's name and photo; every other item is shown as received, with
     * the name and profile URL from the intent. The adapter is created lazily when the first data
     * or send arrives.
     */
    private void updateUI() {
        MemberLoginBean currentUser = GMRApplication.getCurrentUser();

        if (recyclerView.getAdapter() == null) {
            adapter = new ChatAdapter(this);
            recyclerView.setAdapter(adapter);
        }

        if (!chatList.isEmpty()) {
            // Clearing first also drops the rows that were added locally on send, since the server
            // list now holds the sent messages.
            adapter.clear();
            for (ChatObject.ChatItem chatItem : chatList) {
                if (currentUser.getData().getMemberID() == chatItem.getMemberId()) {
                    chatItem.setUserName(currentUser.getData().getUserName());
                    chatItem.setProfilePhotoUrl(currentUser.getData().getProfilePhotoURL());
                    adapter.addSentMessage(chatItem);
                } else {
                    chatItem.setUserName(memberName);
                    chatItem.setProfilePhotoUrl(mMemberProfileUrl);
                    adapter.addReceivedMessage(chatItem);
                }
            }
            recyclerView.scrollToPosition(chatList.size() - 1);
        } else {
            // An empty list leaves the existing rows in place and only asks the adapter to redraw.
            adapter.notifyDataSetChanged();
        }
    }

    private void getChatMessages() {
        GMRApi.getInstance().getGsonRequest("Chat/Sessions/GetMessages",
                "&csid=" + chatSessionId, ChatObject.class,
                getChatMessagesListener, getChatMessagesErrorListener);
    }

    /**
     * Chat status -1 or -2 stops the poll loop, but the messages in the same reply are still
     * drawn.
     */
    private Response.Listener<ChatObject> getChatMessagesListener = response -> {
        if (response == null || response.getData() == null) {
            LogIt.e(this, "Error retrieving the chats from the server");
            return;
        }

        if (GMRResponseUtil.checkCodeError(response.getErrorCode(), FeedsChatWithEachOtherActivity.this)) {
            return;
        }

        LogIt.i(this, "Chat status: ", response.getStatusCode());
        if (response.getStatusCode() == -2 || response.getStatusCode() == -1) {
            removeMsgLoop();
        }

        // Skip the redraw when the newest message id equals the newest id already shown. An empty
        // reply goes on to updateUI, which keeps the rows shown.
        if (!chatList.isEmpty() && !response.getData().isEmpty() &&
                chatList.get(chatList.size() - 1).getMessageId() ==
                        response.getData().get(response.getData().size() - 1).getMessageId()) {
            LogIt.d(this, "Not updating chat yet, there has been no changes");
            return;
        }

        // The list reference becomes the server's list itself, so later comparisons use the ids
        // from this reply.
        chatList = response.getData();
        updateUI();
    };

    private Response.ErrorListener getChatMessagesErrorListener = error ->
            LogIt.e(this, error.getCause(), error.getMessage());

    /**
     * The runnable queues its next run before fetching, so a fetch happens once every TIMER_DELAY
     * until removeMsgLoop removes it; a failed fetch only logs and does not end the loop.
     */
    private final Runnable mTimerTaskForUpdateMessage = new Runnable() {
        @Override
        public void run() {
            timerHandler.postDelayed(this, TIMER_DELAY);
            getChatMessages();
        }
    };

    /**
     * Both send listeners call this, so the field is enabled again and the picture flag is cleared
     * whether the send succeeded or failed.
     */
    private void enableChatInput() {
        messageEditText.setEnabled(true);
        hasCommentPic = false;
    }

    /**
     * Sending a message with a picture.
     */
    private void sendPicMessage(String encodedPic) {
        // Either the text or the encoded picture must be present; text alone with an empty picture
        // would still pass this check.
        String message = messageEditText.getText().toString();
        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(encodedPic)) {
            LogIt.w(this, "Can't send pic message, content is empty");
            return;
        }

        messageEditText.clearFocus();
        messageEditText.setText("");
        // The field stays disabled until a send reply or error arrives, which blocks a second send
        // while the picture is uploading.
        messageEditText.setEnabled(false);

        commentPic.setImageBitmap(null);
        // The preview is cleared at once, but pic_path keeps the old path until setCommentPic sets
        // another one.
        commentPic.setVisibility(View.GONE);

        if (recyclerView.getAdapter() == null) {
            adapter = new ChatAdapter(this);
            recyclerView.setAdapter(adapter);
        }

        MemberLoginBean currentUser = GMRApplication.getCurrentUser();
        // The row is added before the server confirms it and is flagged as just sent; the next
        // poll whose last message id differs replaces it with the server's rows.
        ChatObject.ChatItem newChatItem = new ChatObject().getNewChatItem();
        newChatItem.setMessage(message);
        newChatItem.setMemberId(currentUser.getData().getMemberID());
        newChatItem.setProfilePhotoUrl(currentUser.getData().getProfilePhotoURL());
        newChatItem.setUserName(currentUser.getData().getUserName());
        newChatItem.setJustSent(true);
        adapter.addSentMessage(newChatItem);

        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("Message", message);
            // FileStream carries the picture encoded by Util.encodeImageToString in
            // CompressPicAsync.
            jsonMessage.put("FileStream", encodedPic);
            jsonMessage.put("Source", String.valueOf(3));
            GMRApi.getInstance().postJsonObject("Chat/Sessions/AddMessage",
                    "&csid=" + chatSessionId, jsonMessage,
                    sendChatMessageListener, sendChatmessageErrorListener);
        } catch (JSONException e) {
            LogIt.e(this, e, e.getMessage());
        }

        // Each picture send that gets this far is recorded as an Answers content view event, even
        // if building the JSON failed.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("FeedsChatWithEachOtherActivity: Load new photo to conversation")
                .putContentType("Comment with photo"));
    }

    private void removeMsgLoop() {
        // Removing callbacks when none are queued does nothing, so this can be called at any time
        // before posting again.
        timerHandler.removeCallbacks(mTimerTaskForUpdateMessage);
    }

    /**
     * Sending a message without a pic
     */
    private void sendChatMessage() {
        String message = messageEditText.getText().toString();
        // With no text nothing is sent, and the polling that the send button stopped resumes only
        // after a full TIMER_DELAY.
        if (TextUtils.isEmpty(message)) {
            startMsgLoop(true);
            return;
        }

        messageEditText.clearFocus();
        // Unlike the picture path, the field stays enabled, so another text can be typed while
        // this one is posting.
        messageEditText.setText("");

        if (recyclerView.getAdapter() == null) {
            adapter = new ChatAdapter(this);
            recyclerView.setAdapter(adapter);
        }

        MemberLoginBean currentUser = GMRApplication.getCurrentUser();
        ChatObject.ChatItem newChatItem = new ChatObject().getNewChatItem();
        newChatItem.setMessage(message);
        newChatItem.setMemberId(currentUser.getData().getMemberID());
        newChatItem.setProfilePhotoUrl(currentUser.getData().getProfilePhotoURL());
        newChatItem.setUserName(currentUser.getData().getUserName());
        newChatItem.setJustSent(true);
        adapter.addSentMessage(newChatItem);

        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("Message", message);
            jsonMessage.put("Source", String.valueOf(3));
            GMRApi.getInstance().postJsonObject("Chat/Sessions/AddMessage",
                    "&csid=" + chatSessionId, jsonMessage,
                    sendChatMessageListener, sendChatmessageErrorListener);
        } catch (JSONException e) {
            LogIt.e(this, e, e.getMessage());
        }
    }

    /**
     * Input is enabled again before any check, so it happens on every reply. An empty reply
     * returns before startMsgLoop, which leaves polling stopped until the next status check or
     * send.
     */
    private Response.Listener<JSONObject> sendChatMessageListener = (response) -> {
        enableChatInput();
        if (TextUtils.isEmpty(response.toString())) {
            LogIt.e(this, "Error sending message, response was empty");
            return;
        }

        try {
            int errorCode = ErrorCodeJsonParse.errorCodeParse(response.toString());
            if (GMRResponseUtil.checkCodeError(errorCode, FeedsChatWithEachOtherActivity.this)) {
                return;
            }

            // Any nonzero code is logged. The codes -1303 and -1302 reopen the expiry dialog,
            // -1306 shows a notice about a pending chat request, and -700 shows the blocked-user
            // message; other codes only log.
            if(errorCode != 0) {
                LogIt.w(FeedsChatWithEachOtherActivity.class, "Chat state error code is: ", errorCode);
                if (errorCode == -1303 || errorCode == -1302) {
                    showChatExpiredDialog();
                } else if (errorCode == -1306) {
                    DialogUtil.createAlertDialog(FeedsChatWithEachOtherActivity.this,
                            R.string.feeds_chat_chatrequest_title,
                            R.string.feeds_chat_pending_request_sent);
                } else if (errorCode == -700) {
                    DialogUtil.createAlertDialog(FeedsChatWithEachOtherActivity.this,
                            R.string.generic_error_title,
                            R.string.feeds_chat_user_blocked_error_message);
                }

                LogIt.e(FeedsChatWithEachOtherActivity.this, "Error sending message, errorCode:",
                        String.valueOf(errorCode));
            }

            // Reached for code 0 and for every nonzero code, so polling restarts at once and the
            // sent message shows up from the server.
            startMsgLoop(false);
        } catch (JSONException e) {
            // A reply that cannot be parsed does not restart polling.
            LogIt.e(this, "Error sending message");
        }
    };

    /**
     * A network failure re-enables input and restarts polling; the row added locally stays until a
     * poll returns a different last message and redraws.
     */
    private Response.ErrorListener sendChatmessageErrorListener = error -> {
        enableChatInput();
        startMsgLoop(false);
        LogIt.e(this, error.getCause(), error.getMessage());
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.log("feeds photo detail activity result");
        int ATRESULT_CODE = 3;
        // The result code is checked before the request code, so any child screen that returns 3
        // inserts a name, whatever request started it. A picture is taken only from the camera
        // request with RESULT_OK.
        if (resultCode == ATRESULT_CODE) {
            String username = data.getStringExtra("at_username");
            insertAtName(username);
            Util.log("at show");
        } else if (requestCode == CAMERAREQUEST_CODE && resultCode == RESULT_OK) {
            setCommentPic(data);
            Util.log("post comment pic");
        }
    }

    /**
     * Inserts the text at the cursor. With text "hi" and the cursor at 2 the index equals the
     * length, so the text is appended. With the cursor at 0 it goes in front. A selection start of
     * -1 also appends.
     */
    private void insertAtName(String comment) {
        int index = messageEditText.getSelectionStart();
        Editable edit = messageEditText.getEditableText();
        if (index < 0 || index >= edit.length()) {
            edit.append(comment);
        } else {
            edit.insert(index, comment);
        }
    }

    private void setCommentPic(Intent data) {
        sendButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_send_red));
        // The path under screen_shot_img is kept for CompressPicAsync, which reads the full file
        // when the message is sent.
        pic_path = data.getStringExtra("screen_shot_img");
        Util.log("pic path:" + pic_path);
        hasCommentPic = true;
        commentPic.setVisibility(View.VISIBLE);
        // Only the preview is decoded here, sampled down toward 100 by 100 to keep memory low; the
        // send path encodes the original file.
        Bitmap bitmap = imageUtil.decodeSampledBitmapFromResource(pic_path, 100, 100);
        commentPic.setImageBitmap(bitmap);
    }

    /**
     * Removing first keeps at most one pending run, so repeated calls never stack polling loops.
     * The flag picks between a fetch after TIMER_DELAY and a fetch queued at once.
     */
    private void startMsgLoop(boolean isDelayed) {
        removeMsgLoop();
        if (isDelayed) {
            timerHandler.postDelayed(mTimerTaskForUpdateMessage, TIMER_DELAY);
        } else {
            timerHandler.post(mTimerTaskForUpdateMessage);
        }
    }

    /**
     * Encodes the chosen picture off the main thread under a progress dialog. An exception cancels
     * the task and returns null, which onCancelled passes on to onPostExecute.
     */
    private class CompressPicAsync extends AsyncTask<Void,Void,String> {
        @Override
        protected String doInBackground(Void... params) {
            String encodePic = null;
            try {
                // Reads pic_path as set by setCommentPic; the field is not cleared after a send.
                encodePic = Util.encodeImageToString(pic_path);
            } catch (Exception e) {
                LogIt.e(FeedsChatWithEachOtherActivity.this, e, e.getMessage());
                cancel(true);
            }
            return encodePic;
        }

        @Override
        protected void onPreExecute() {
            Util.showProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(String result) {
            Util.closeProgressDialog();
            // An empty or null result aborts the send, and the typed text stays in the field; the
            // poll that the send stopped starts again.
            if (!TextUtils.isEmpty(result)) {
                runOnUiThread(() -> sendPicMessage(result));
            } else {
                LogIt.e(FeedsChatWithEachOtherActivity.this,
                        "There was a problem encoding the picture, aborting message");
                startMsgLoop(false);
            }
        }

        /**
         * A failed encoding cancels the task, which skips onPostExecute; it is handled the same way.
         */
        @Override
        protected void onCancelled(String result) {
            onPostExecute(result);
        }
    }

    /**
     * Blocks or unblocks the member on a background thread, depending on isBlocked at the moment
     * the task runs. The request URL carries the member id and the session id, key and session key
     * from preferences as query parameters. The integer that ImageUtil.blockUser returns drives
     * the result handling on the main thread.
     */
    private class BlockUserAsyncTask extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected void onPreExecute() {
            Util.showProgressDialog(FeedsChatWithEachOtherActivity.this);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String apiURI = GMRApiConfigUtil.GMRAPIURI();
            return ImageUtil.blockUser(apiURI + "Members/"
                    + (isBlocked ? "UnBlock" : "Block") + "/" + memberId
                    + "?sid=" + GMRApplication.getPreferences().getSessionId()
                    + "&k=" + GMRApplication.getPreferences().getKey()
                    + "&sk=" + GMRApplication.getPreferences().getSessionKey());
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == -1) { // This means there was a network error
                // On -1 only a toast is shown; isBlocked and the stored flag keep their values.
                Util.showToast(FeedsChatWithEachOtherActivity.this,
                        getResources().getString(R.string.no_network_error_message));
            } else {
                // The message is picked from the state before the toggle, so it reports the action
                // just done, with the member's name formatted in.
                Util.showToast(FeedsChatWithEachOtherActivity.this,
                        String.format(getResources().getString(isBlocked
                                        ? R.string.user_unblocked_successfully
                                        : R.string.user_blocked_successfully),
                                memberName));
                // A result of -710 forces the blocked state, so a block request stays blocked and
                // an unblock request also ends as blocked. Any other result flips the flag: false
                // with result 0 becomes true.
                isBlocked = result == -710 ? true : !isBlocked;
                // Storing the flag locally lets the next onCreate read it back through
                // Util.getChatBlockedByMemberId.
                Util.putChatBlockedByMemberId(FeedsChatWithEachOtherActivity.this,
                        memberId, isBlocked);
            }

            // The progress dialog opened in onPreExecute is closed after both branches.
            Util.closeProgressDialog();
        }
    }
}
