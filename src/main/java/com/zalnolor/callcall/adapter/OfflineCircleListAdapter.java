/*
 * Turns a feed of OfflineCircle events into clickable cards, one card layout per event, each
 * showing the actor's avatar, an action line, the topic, a content preview, an optional question
 * image and the event time. onBindViewHolder fills a card and stores the bound OfflineCircle as
 * the tag of the content area and the avatar. ItemViewHolder.onClick reads that tag back to open
 * either the actor's profile or a question or answer screen. The adapter keeps the caller's list
 * reference rather than a copy, so later changes to that list appear once RecyclerView is
 * notified.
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
import com.zalnolor.callcall.entity.OfflineCircle;
import com.zalnolor.callcall.entity.OfflineQuestionSummary;
import com.zalnolor.callcall.util.CommonUtil;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

import java.util.List;

public class OfflineCircleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list as passed in; a null list is allowed and shows as zero items through
     * getItemCount.
     */
    private List<OfflineCircle> mOfflineCircleList = null;
    /**
     * Used for inflation, string lookup, Picasso and startActivity; the intents in onClick add no
     * new-task flag, so this needs to be an Activity context.
     */
    private Context mContext = null;

    public OfflineCircleListAdapter(Context context,List<OfflineCircle> offlineCircles){
        mContext = context;
        mOfflineCircleList = offlineCircles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing the
        // parent still lets the layout params from the XML apply.
        View view =  LayoutInflater.from(mContext).inflate(R.layout.card_item_circle_layout, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast always holds because onCreateViewHolder creates only ItemViewHolder, whatever
        // the view type.
        ItemViewHolder mViewHolder = (ItemViewHolder) viewHolder;
        OfflineCircle offlineCircle = mOfflineCircleList.get(i);
        OfflineQuestionSummary questionSummary = offlineCircle.getQuestionSummary();
        OfflineAnswerSummary answerSummary = offlineCircle.getSummary();
        // Tags are reset on every bind because holders are recycled; the click handler relies on
        // them to know which event a tapped row shows.
        mViewHolder.contentView.setTag(offlineCircle);
        mViewHolder.followerImageView.setTag(offlineCircle);

        mViewHolder.timeTextView.setText(CommonUtil.TimestampToString(mContext,offlineCircle.getTime()));

        String avatarPath = offlineCircle.getUserInfo().getAvatar();
        // With no avatar, any pending Picasso load is cancelled first so an older load for a
        // recycled holder cannot later replace the default image.
        if(avatarPath==null || avatarPath.isEmpty()){
            Picasso.with(mContext).cancelRequest(mViewHolder.followerImageView);
            mViewHolder.followerImageView.setImageResource(R.drawable.default_student_avatar);
        }else {
            if(!avatarPath.startsWith("http://") && !avatarPath.startsWith("https://")){
                avatarPath = CommonUtil.FILE_URL_PREFIX + avatarPath;
            }
            Picasso.with(mContext).load(avatarPath).placeholder(R.drawable.default_student_avatar).error(R.drawable.default_student_avatar).into(mViewHolder.followerImageView);
        }

        // The image view is shown only when the question summary has an image and is set GONE
        // otherwise, so a recycled row never keeps an earlier picture.
        if(questionSummary!=null){
            String imagePath = questionSummary.getImage();
            if(imagePath==null || imagePath.isEmpty()){
                mViewHolder.contentImageView.setVisibility(View.GONE);
            }else {
                mViewHolder.contentImageView.setVisibility(View.VISIBLE);
                if(!imagePath.startsWith("http://")){
                    imagePath = CommonUtil.FILE_URL_PREFIX + imagePath;
                }
                // The image is resized to the content image dimensions and centre-cropped;
                // ic_launcher stands in while loading and on failure.
                Picasso.with(mContext).load(imagePath)
                                      .resizeDimen(R.dimen.content_image_width,R.dimen.content_image_heigth).centerCrop()
                                      .placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(mViewHolder.contentImageView);
            }
        }else {
            mViewHolder.contentImageView.setVisibility(View.GONE);
        }
        // The type string picks the wording. A type outside these four sets none of the three text
        // views, so a recycled row keeps its old text, and a null type throws NullPointerException
        // because Java switches on strings through hashCode.
        switch (offlineCircle.getType()){
            case "topic":
                // The action line is the actor's nick followed by a localized suffix, for example
                // nick "Li" plus the "added a question" string.
                mViewHolder.descriptionTextView.setText(offlineCircle.getUserInfo().getNick()+mContext.getString(R.string.offline_circle_list_add_question));
                mViewHolder.titleTextView.setText(offlineCircle.getTopic());
                if(questionSummary!=null){
                    // A question with a non-empty voice value gets the audio label in front of its
                    // text; a missing summary clears the content text.
                    if( (questionSummary.getVoice()!=null)&&(!questionSummary.getVoice().isEmpty()) ){
                        mViewHolder.contentTextView.setText(mContext.getString(R.string.offline_circle_list_audio)+questionSummary.getText());
                    }else {
                        mViewHolder.contentTextView.setText(questionSummary.getText());
                    }
                }else {
                    mViewHolder.contentTextView.setText("");
                }
                break;
            case "watchTopic":
                mViewHolder.descriptionTextView.setText(offlineCircle.getUserInfo().getNick()+mContext.getString(R.string.offline_circle_list_watch_question));
                mViewHolder.titleTextView.setText(offlineCircle.getTopic());
                if(questionSummary!=null){
                    if( (questionSummary.getVoice()!=null)&&(!questionSummary.getVoice().isEmpty()) ){
                        mViewHolder.contentTextView.setText(mContext.getString(R.string.offline_circle_list_audio)+questionSummary.getText());
                    }else {
                        mViewHolder.contentTextView.setText(questionSummary.getText());
                    }
                }else {
                    mViewHolder.contentTextView.setText("");
                }
                break;
            case "answer":
                // Answer events always hide the image, even when the question summary above made
                // it visible.
                mViewHolder.contentImageView.setVisibility(View.GONE);
                mViewHolder.descriptionTextView.setText(offlineCircle.getUserInfo().getNick()+mContext.getString(R.string.offline_circle_list_add_answer));
                mViewHolder.titleTextView.setText(offlineCircle.getTopic());
                // The preview is built as image label, then audio label, then text; with isImage
                // true and isVoice false it becomes image label + text. answerSummary must not be
                // null here.
                mViewHolder.contentTextView.setText((answerSummary.isImage()?mContext.getString(R.string.offline_circle_list_image):"")+(answerSummary.isVoice()?mContext.getString(R.string.offline_circle_list_audio):"")+answerSummary.getText());
                break;
            case "upAnswer":
                mViewHolder.contentImageView.setVisibility(View.GONE);
                mViewHolder.descriptionTextView.setText(offlineCircle.getUserInfo().getNick()+mContext.getString(R.string.offline_circle_list_agree_answer));
                mViewHolder.titleTextView.setText(offlineCircle.getTopic());
                mViewHolder.contentTextView.setText((answerSummary.isImage()?mContext.getString(R.string.offline_circle_list_image):"")+(answerSummary.isVoice()?mContext.getString(R.string.offline_circle_list_audio):"")+answerSummary.getText());
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty instead of throwing.
        return ((mOfflineCircleList==null)?0:mOfflineCircleList.size());
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public CircleImageView followerImageView = null;
        public ImageView contentImageView = null;
        public TextView descriptionTextView = null;
        public TextView titleTextView = null;
        public TextView contentTextView = null;
        public TextView timeTextView = null;
        public View contentView = null;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Only the content area and the avatar get the listener, and both share this holder's
            // onClick, which tells them apart by view id.
            contentView = itemView.findViewById(R.id.content_layout);
            contentView.setOnClickListener(this);
            followerImageView = (CircleImageView)itemView.findViewById(R.id.follower_imageview);
            followerImageView.setOnClickListener(this);
            contentImageView = (ImageView)itemView.findViewById(R.id.content_imageview);
            descriptionTextView = (TextView)itemView.findViewById(R.id.description_textview);
            titleTextView = (TextView)itemView.findViewById(R.id.title_textview);
            contentTextView = (TextView)itemView.findViewById(R.id.content_textview);
            timeTextView = (TextView)itemView.findViewById(R.id.time_textview);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.follower_imageview:
                    // The tag is the OfflineCircle stored during the last bind of this holder.
                    OfflineCircle offlineCircle = (OfflineCircle) v.getTag();
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    // The profile screen receives the actor's id, nick and raw avatar path; the
                    // avatar path is passed without the URL prefix.
                    intent.putExtra("TAG_USER_ID",offlineCircle.getUserInfo().getUserID());
                    intent.putExtra("TAG_USER_NICK",offlineCircle.getUserInfo().getNick());
                    intent.putExtra("TAG_USER_AVATAR",offlineCircle.getUserInfo().getAvatar());
                    mContext.startActivity(intent);
                    break;
                case R.id.content_layout:
                    OfflineCircle offlineCircleTopic = (OfflineCircle) v.getTag();
                    // Question events open the answer list for the question's OffID, and answer
                    // events open the single answer with both ids. Any other type starts nothing.
                    switch (offlineCircleTopic.getType()){
                        case "topic":
                        case "watchTopic":
                            Intent intentQuestionDetail = new Intent(mContext,OfflineAnswerListActivity.class);
                            intentQuestionDetail.putExtra("TAG_OFFLINE_QUESTION_ID",offlineCircleTopic.getOffID());
                            intentQuestionDetail.putExtra("TAG_OFFLINE_QUESTION_TOPIC",offlineCircleTopic.getTopic());
                            mContext.startActivity(intentQuestionDetail);
                            break;
                        case "answer":
                        case "upAnswer":
                            Intent intentAnswerDetail = new Intent(mContext,OfflineAnswerDetailActivity.class);
                            intentAnswerDetail.putExtra("TAG_OFFLINE_QUESTION_TOPIC",offlineCircleTopic.getTopic());
                            intentAnswerDetail.putExtra("TAG_OFFLINE_QUESTION_ID",offlineCircleTopic.getOffID());
                            intentAnswerDetail.putExtra("TAG_OFFLINE_ANSWER_ID",offlineCircleTopic.getAnswerID());
                            mContext.startActivity(intentAnswerDetail);
                            break;
                    }
            }
        }
    }
}
