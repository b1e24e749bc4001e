/*
 * Keeps a chat history and shows it as a RecyclerView list in which each date header comes before
 * the messages of that date. Each add call appends to chatItems, rebuilds chatRows through
 * replaceToDateItems and refreshes the whole list; received messages are also recorded in
 * receivedMessages. getItemViewType tells rows apart by whether a row is a String header or a
 * recorded received message, and onCreateViewHolder picks the matching holder and layout. Holders
 * load avatars and attached photos with Glide and wire taps to open a photo preview or a profile
 * screen.
 */
package com.ixsarex.getmerated.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dratanex.util.LogIt
import com.ixsarex.getmerated.GMRApplication
import com.ixsarex.getmerated.R
import com.ixsarex.getmerated.activities.HomeScreenActivity
import com.ixsarex.getmerated.activities.OtherProfileActivity
import com.ixsarex.getmerated.activities.ProfileHeadPreviewActivity
import com.ixsarex.getmerated.bo.ChatObject

/**
 * context is used to inflate rows, to make Glide requests and to start activities when an image is
 * tapped.
 */
class ChatAdapter(private val context: Context) : RecyclerView.Adapter<ChatAdapter.ChatItemHolder>() {

    /**
     * Messages in arrival order; chatRows is rebuilt from this list on every add.
     */
    private val chatItems = ArrayList<ChatObject.ChatItem>()
    /**
     * These are the rows actually displayed: each String is a date header and each ChatItem is a
     * message. RecyclerView positions index into this list.
     */
    private val chatRows = ArrayList<Any>()

    /**
     * Messages shown with the received-message layout. The messages themselves are kept, not their
     * rows, so they keep that layout wherever a rebuild puts them.
     */
    private val receivedMessages = HashSet<Any>()

    companion object {
        private val TYPE_SENT = 0
        private val TYPE_RECEIVED = 1
        private val TYPE_DATE = -2
        private val TYPE_MAX_COUNT = TYPE_RECEIVED + 1
    }

    /**
     * Sent messages are not added to receivedMessages, so getItemViewType gives them TYPE_SENT.
     * chatRows is cleared first because replaceToDateItems only appends to it.
     */
    fun addSentMessage(message: ChatObject.ChatItem) {
        chatItems.add(message)
        chatRows.clear()
        replaceToDateItems()
        notifyDataSetChanged()
    }

    /**
     * Recording the message after the rebuild is fine, since the set is only read when rows are
     * bound after notifyDataSetChanged. Lookups rely on ChatItem's equals and hashCode.
     */
    fun addReceivedMessage(message: ChatObject.ChatItem) {
        chatItems.add(message)
        chatRows.clear()
        replaceToDateItems()
        receivedMessages.add(message)
        notifyDataSetChanged()
    }

    // Fills missing dates from the previous message, then lists each date header followed by its messages
    private fun replaceToDateItems() {
        // The walk goes in order, so a run of undated messages all take the date of the last dated
        // message before them. The ChatItem objects themselves are changed. An undated first
        // message gets "", which later becomes a header with empty text.
        chatItems.forEachIndexed { index, message ->
            if (message.createDate.isNullOrEmpty() && index > 0) {
                message.createDate = chatItems[index - 1].createDate

            } else if (message.createDate.isNullOrEmpty() && index == 0) {
                message.createDate = ""
            }
        }
        // LinkedHashMap keeps the groups in first-seen order. The key is the text before the first
        // space, so a createDate of "A B" goes under header "A". Messages with the same key are
        // gathered under one header even if other dates fall between them.
        val groupedByDate = chatItems.groupByTo(LinkedHashMap<String, MutableList<ChatObject.ChatItem>>()) {
            it.createDate.split(" ").first()
        }
        // Each group adds its header string and then its messages. For example, items keyed A, A,
        // B become the rows A, message, message, B, message.
        groupedByDate.map { (key, value) ->
            chatRows.add(key)
            chatRows.addAll(value)
        }
    }

    /**
     * Resets all three collections together, so the adapter behaves as if newly created.
     */
    fun clear() {
        LogIt.d(this, "Delete all contacts from list")
        chatItems.clear()
        chatRows.clear()
        receivedMessages.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return chatRows.size
    }

    override fun onBindViewHolder(holder: ChatItemHolder, position: Int) {
        holder.bind(chatRows[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatItemHolder {
        val holder: ChatItemHolder
        val inflater = LayoutInflater.from(context)
        // TYPE_SENT and any unrecognised type fall through to the self-message layout.
        when (viewType) {
            TYPE_RECEIVED -> {
                val view = inflater.inflate(R.layout.feeds_chat_others_item, parent, false)
                holder = ChatOtherItemHolder(view)
            }
            TYPE_DATE -> {
                val view = inflater.inflate(R.layout.date_head_layout, parent, false)
                holder = ChatDateItemHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.feeds_chat_self_item, parent, false)
                holder = ChatSelfItemHolder(view)
            }
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // The String check must come first, because headers are Strings and are never in
        // receivedMessages. Any message not recorded as received is shown as sent.
        return if (chatRows[position] is String) {
            TYPE_DATE
        } else if (receivedMessages.contains(chatRows[position])) {
            TYPE_RECEIVED
        } else
            TYPE_SENT
    }

    /**
     * bind takes Any because chatRows mixes headers and messages. Each subclass ignores rows of
     * the type it does not draw.
     */
    abstract inner class ChatItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(chatItem: Any)
    }

    private inner class ChatOtherItemHolder(itemView: View) : ChatItemHolder(itemView) {
        private val userPic: ImageView = itemView.findViewById<View>(R.id.userpic) as ImageView
        private val chatMessage: TextView = itemView.findViewById<View>(R.id.message) as TextView
        private val messagePic: ImageView = itemView.findViewById<View>(R.id.message_pic) as ImageView

        init {
            itemView.tag = this
        }

        /**
         * Every visibility and click listener is set on each bind, because holders are recycled
         * and would otherwise keep the previous message's state.
         */
        override fun bind(chatItem: Any) {
            if (chatItem is ChatObject.ChatItem) {
                if (!TextUtils.isEmpty(chatItem.message)) {
                    chatMessage.visibility = View.VISIBLE
                    chatMessage.text = chatItem.message
                } else {
                    chatMessage.visibility = View.GONE
                }
                Glide.with(context).load(chatItem.profilePhotoUrl).apply(RequestOptions.circleCropTransform()).into(userPic)
                if (!TextUtils.isEmpty(chatItem.messagePhotoUrl)) {
                    Glide.with(context).load(chatItem.messagePhotoUrl).into(messagePic)
                    messagePic.visibility = View.VISIBLE
                    messagePic.setOnClickListener(MessagePicClickListener(chatItem.messagePhotoUrl))
                } else {
                    messagePic.visibility = View.GONE
                }
                userPic.setOnClickListener(UserPicClickListener(chatItem))
            }
        }
    }

    private inner class ChatSelfItemHolder(itemView: View) : ChatItemHolder(itemView) {
        private val userPic: ImageView = itemView.findViewById<View>(R.id.userpic) as ImageView
        private val chatMessage: TextView = itemView.findViewById<View>(R.id.message) as TextView
        private val messagePic: ImageView = itemView.findViewById<View>(R.id.message_pic) as ImageView
        private val sentPicIndicator: ImageView = itemView.findViewById<View>(R.id.check_sent) as ImageView
        private val deliveredPicIndicator: ImageView = itemView.findViewById<View>(R.id.check_delivered) as ImageView

        init {
            itemView.tag = this
        }

        override fun bind(chatItem: Any) {
            if (chatItem is ChatObject.ChatItem) {
                // A just-sent message hides the delivered check. sentPicIndicator is never changed
                // here, so it keeps whatever the layout sets.
                if (chatItem.isJustSent)
                    deliveredPicIndicator.visibility = View.GONE
                else
                    deliveredPicIndicator.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(chatItem.message)) {
                    chatMessage.visibility = View.VISIBLE
                    chatMessage.text = chatItem.message
                } else {
                    chatMessage.visibility = View.GONE
                }
                Glide.with(context).load(chatItem.profilePhotoUrl).apply(RequestOptions.circleCropTransform()).into(userPic)
                if (!TextUtils.isEmpty(chatItem.messagePhotoUrl)) {
                    messagePic.visibility = View.VISIBLE
                    Glide.with(context).load(chatItem.messagePhotoUrl).into(messagePic)
                    messagePic.setOnClickListener(MessagePicClickListener(chatItem.messagePhotoUrl))
                } else {
                    messagePic.visibility = View.GONE
                }
                userPic.setOnClickListener(UserPicClickListener(chatItem))
            }
        }
    }

    private inner class ChatDateItemHolder(itemView: View) : ChatItemHolder(itemView) {
        private val textDate: TextView = itemView.findViewById<View>(R.id.text_date) as TextView

        /**
         * Only header rows reach this holder, since TYPE_DATE is returned for String rows alone.
         */
        override fun bind(chatItem: Any) {
            if (chatItem is String) {
                textDate.text = chatItem
            }
        }
    }

    private inner class MessagePicClickListener(private val photoUrl: String) : View.OnClickListener {

        /**
         * Opens the preview screen with the attached photo's URL in the "profile_photo_url" extra.
         */
        override fun onClick(v: View) {
            val intent = Intent(context, ProfileHeadPreviewActivity::class.java)
            intent.putExtra("profile_photo_url", photoUrl)
            context.startActivity(intent)
        }
    }

    private inner class UserPicClickListener(private val message: ChatObject.ChatItem) : View.OnClickListener {
        override fun onClick(v: View) {
            // Tapping one's own avatar opens HomeScreenActivity with "other_profile" set and the
            // member id. Tapping any other member's avatar opens OtherProfileActivity with only
            // the member id.
            if (GMRApplication.getCurrentUser().data.memberID == message.memberId) {
                val intent = Intent(context, HomeScreenActivity::class.java)
                intent.putExtra("other_profile", true)
                intent.putExtra("member_id", message.memberId)
                context.startActivity(intent)
            } else {
                val intent = Intent(context, OtherProfileActivity::class.java)
                intent.putExtra("member_id", message.memberId)
                context.startActivity(intent)
            }
        }
    }

}
