/*
 * Shows personal messages of the types watchTopic, answer, upAnswer and reply as cards, and opens
 * the matching screen on tap. onBindViewHolder reads the message's detail, which carries the other
 * user's nickname and avatar, the topic, and a question or answer summary. It picks the
 * description and content text by the message type string. The message is tagged on the content
 * area and its detail on the avatar; onClick reads those tags to choose between the answer list,
 * the answer detail and the user's profile.
 */
package com.zalnolor.callcall.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.OfflineAnswerDetailActivity;
import com.zalnolor.callcall.activity.OfflineAnswerListActivity;
import com.zalnolor.callcall.activity.ProfileActivity;
import com.zalnolor.callcall.entity.OfflineAnswerSummary;
import com.zalnolor.callcall.entity.OfflineMessage;
import com.zalnolor.callcall.entity.OfflineMessageDetail;
import com.zalnolor.callcall.entity.OfflineQuestionSummary;
import com.zalnolor.callcall.util.CommonUtil;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

import java.util.List;

/**
 * 个人消息列表的适配器
 */
public class PersonalMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;

    /**
     * Held by reference; getItemCount treats null as an empty list.
     */
    private List<OfflineMessage> mOfflineMessageList;

    public PersonalMessageAdapter(Context context, List<OfflineMessage> offlineMessageList){
        this.mContext = context;
        this.mOfflineMessageList = offlineMessageList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.card_item_circle_layout, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
        OfflineMessage message = mOfflineMessageList.get(position);
        // The detail must be non-null. Either summary may be null, as long as the type that reads
        // it gets a non-null one.
        OfflineMessageDetail messageDetail = message.getDetail();
        OfflineQuestionSummary questionSummary = messageDetail.getQuestionSummary();
        OfflineAnswerSummary answerSummary = messageDetail.getSummary();

        // Two different tags are set: the whole message on the content area, whose type drives
        // navigation, and only the detail on the avatar, which carries the user id. Both are
        // refreshed on every bind for recycled views.
        itemViewHolder.contentView.setTag(message);
        itemViewHolder.followerImageView.setTag(messageDetail);
        // The raw timestamp is formatted into display text by CommonUtil.TimestampToString.
        itemViewHolder.timeTextView.setText(CommonUtil.TimestampToString(mContext, message.getTime()));
        String avatarpath = messageDetail.getAvatar();
        if(avatarpath != null && !avatarpath.isEmpty()){
            if(!avatarpath.startsWith("http://")){
                avatarpath = CommonUtil.FILE_URL_PREFIX + avatarpath;
            }
            Picasso.with(mContext).load(avatarpath).placeholder(R.drawable.default_student_avatar).error(R.drawable.default_student_avatar).into(itemViewHolder.followerImageView);
        }else{
            // Cancelling first keeps a pending load from an earlier binding of this recycled view
            // from overwriting the default avatar.
            Picasso.with(mContext).cancelRequest(itemViewHolder.followerImageView);
            itemViewHolder.followerImageView.setImageResource(R.drawable.default_student_avatar);
        }
        // The question image is shown only when there is a summary with a non-empty image path.
        // Every type except watchTopic hides it again in the switch, so only watchTopic cards keep
        // it visible.
        if(questionSummary != null){
            String questionImagePath = questionSummary.getImage();
            if(questionImagePath != null && !questionImagePath.isEmpty()){
                itemViewHolder.contentImageView.setVisibility(View.VISIBLE);
                // After prefixing, the image is resized to content_image_width by
                // content_image_heigth and center-cropped, so it fills that box and any overflow
                // is cut off.
                if(!questionImagePath.startsWith("http://")){
                    questionImagePath = CommonUtil.FILE_URL_PREFIX + questionImagePath;
                }
                //按预定的图片宽高进行缩放
                Picasso.with(mContext).load(questionImagePath).resizeDimen(R.dimen.content_image_width, R.dimen.content_image_heigth).centerCrop()
                        .placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(itemViewHolder.contentImageView);
            }else{
                itemViewHolder.contentImageView.setVisibility(View.GONE);
            }
        }else{
            itemViewHolder.contentImageView.setVisibility(View.GONE);
        }
        // Types are matched as exact strings, and only these four values set the description,
        // title and content views.
        switch (message.getType()){
            case "watchTopic":{
                itemViewHolder.descriptionTextView.setText(messageDetail.getNick() + mContext.getString(R.string.personal_message_watch_question));
                itemViewHolder.titleTextView.setText(messageDetail.getTopic());
                if(questionSummary != null){
                    // A non-empty voice path on the question adds the audio label in front of the
                    // question text.
                    if(questionSummary.getVoice() != null && !questionSummary.getVoice().isEmpty()){
                        itemViewHolder.contentTextView.setText(mContext.getString(R.string.personal_message_audio) + questionSummary.getText());
                    }else{
                        itemViewHolder.contentTextView.setText(questionSummary.getText());
                    }
                }else{
                    // A missing summary clears the content view rather than leaving it unchanged.
                    itemViewHolder.contentTextView.setText("");
                }
                break;
            }

            case "answer":{
                // The answer-based types read answerSummary, so it must be non-null for them.
                itemViewHolder.contentImageView.setVisibility(View.GONE);
                itemViewHolder.descriptionTextView.setText(messageDetail.getNick() + mContext.getString(R.string.personal_message_add_answer));
                itemViewHolder.titleTextView.setText(messageDetail.getTopic());
                // The content is the image label, then the audio label, then the answer text, with
                // each label present only if its flag is set. For example, an answer with both an
                // image and a voice clip reads imageLabel + audioLabel + text.
                itemViewHolder.contentTextView.setText((answerSummary.isImage() ? mContext.getString(R.string.personal_message_image) : "") +
                                                       (answerSummary.isVoice() ? mContext.getString(R.string.personal_message_audio) : "") +
                                                        answerSummary.getText());
                break;
            }

            case "upAnswer":{
                itemViewHolder.contentImageView.setVisibility(View.GONE);
                // This is the same as the answer case except for the description string.
                itemViewHolder.descriptionTextView.setText(messageDetail.getNick() + mContext.getString(R.string.personal_message_agree_answer));
                itemViewHolder.titleTextView.setText(messageDetail.getTopic());
                itemViewHolder.contentTextView.setText((answerSummary.isImage() ? mContext.getString(R.string.personal_message_image) : "") +
                                                       (answerSummary.isVoice() ? mContext.getString(R.string.personal_message_audio) : "") +
                                                        answerSummary.getText());
                break;
            }
            case "reply":{
                itemViewHolder.contentImageView.setVisibility(View.GONE);
                // This matches the two cases above apart from its description string, so a change
                // to the content format belongs in all three.
                itemViewHolder.descriptionTextView.setText(messageDetail.getNick() + mContext.getString(R.string.personal_message_add_comment));
                itemViewHolder.titleTextView.setText(messageDetail.getTopic());
                itemViewHolder.contentTextView.setText(
                                                       (answerSummary.isImage() ? mContext.getString(R.string.personal_message_image) : "") +
                                                       (answerSummary.isVoice() ? mContext.getString(R.string.personal_message_audio) : "") +
                                                       answerSummary.getText());
                break;
            }

        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mOfflineMessageList == null ? 0 : mOfflineMessageList.size();
    }

    /**
     * 列表项的ViewHolder类，保存RecyclerView的列表项的控件引用
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView descriptionTextView;
        public TextView titleTextView;
        public TextView contentTextView;
        public TextView timeTextView;
        public ImageView contentImageView;
        public CircleImageView followerImageView;
        public View contentView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // Only the content area and the avatar get listeners, so onClick only ever sees these
            // two ids.
            contentView = itemView.findViewById(R.id.content_layout);
            contentView.setOnClickListener(this);
            followerImageView = (CircleImageView)itemView.findViewById(R.id.follower_imageview);
            followerImageView.setOnClickListener(this);
            contentImageView = (ImageView)itemView.findViewById(R.id.content_imageview);
            descriptionTextView = (TextView) itemView.findViewById(R.id.description_textview);
            titleTextView = (TextView)itemView.findViewById(R.id.title_textview);
            contentTextView = (TextView)itemView.findViewById(R.id.content_textview);
            timeTextView = (TextView)itemView.findViewById(R.id.time_textview);

        }

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.content_layout:{
                    OfflineMessage offlineMessage = (OfflineMessage)v.getTag();
                    // The type strings match those in onBindViewHolder; any other type opens
                    // nothing.
                    switch (offlineMessage.getType()) {
                        case "watchTopic": {
                            //给定离线问题的ID和话题名称，打开离线回答列表Activity
                            Intent intent = new Intent(mContext, OfflineAnswerListActivity.class);
                            intent.putExtra("TAG_OFFLINE_QUESTION_ID", offlineMessage.getDetail().getOffID());
                            intent.putExtra("TAG_OFFLINE_QUESTION_TOPIC", offlineMessage.getDetail().getTopic());
                            mContext.startActivity(intent);
                            break;
                        }

                        case "answer":
                        case "upAnswer":
                        // All three answer-based types open the detail of one answer, identified
                        // by the question id together with the answer id.
                        case "reply":{
                            //给定离线问题的话题、问题ID和回答ID，打开离线回答详情Activity
                            Intent intent = new Intent(mContext, OfflineAnswerDetailActivity.class);
                            intent.putExtra("TAG_OFFLINE_QUESTION_TOPIC", offlineMessage.getDetail().getTopic());
                            intent.putExtra("TAG_OFFLINE_QUESTION_ID", offlineMessage.getDetail().getOffID());
                            intent.putExtra("TAG_OFFLINE_ANSWER_ID", offlineMessage.getDetail().getAnswerID());
                            mContext.startActivity(intent);
                            break;
                        }

                    }
                    break;
                }

                case R.id.follower_imageview:{
                    // The profile is built from the detail tagged on the avatar. Its avatar path
                    // is passed as stored, without the URL prefix.
                    OfflineMessageDetail offlineMessageDetail = (OfflineMessageDetail)v.getTag();
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("TAG_USER_ID", offlineMessageDetail.getUserID());
                    intent.putExtra("TAG_USER_NICK", offlineMessageDetail.getNick());
                    intent.putExtra("TAG_USER_AVATAR", offlineMessageDetail.getAvatar());
                    mContext.startActivity(intent);
                    break;
                }

            }

        }
    }
}
