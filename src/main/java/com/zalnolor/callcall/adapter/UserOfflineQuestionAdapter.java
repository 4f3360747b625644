/*
 * Binds a user's offline questions to question cards in a RecyclerView and opens related screens
 * on tap. Each ViewHolder finds the card's child views, sets the fixed icon glyphs once, and
 * collects the five tag views into an ordered list. onBindViewHolder fills one card from an
 * OfflineQuestion: text, counts, an optional image with an audio marker, the avatar and up to five
 * tags. It also stores that question as the tag of the card and the avatar. onClick reads the
 * question back from the tapped view's tag, and the FontAwesome typeface created in the adapter
 * constructor is shared by every holder.
 */
package com.zalnolor.callcall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.OfflineAnswerListActivity;
import com.zalnolor.callcall.activity.ProfileActivity;
import com.zalnolor.callcall.entity.OfflineQuestion;
import com.zalnolor.callcall.entity.OfflineQuestionSummary;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class UserOfflineQuestionAdapter extends RecyclerView.Adapter<UserOfflineQuestionAdapter.ViewHolder> {
    private List<OfflineQuestion> mMyOfflineQuestionList;
    private Context mContext;
    private Typeface mTypeface;

    /**
     * An inner class, so it reads the adapter's mContext and mTypeface; mTypeface is set in the
     * adapter constructor before any holder is built.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView gradeTagTextView;
        public TextView subjectTagTextView;
        public TextView customTag1TextView;
        public TextView customTag2TextView;
        public TextView customTag3TextView;
        public TextView titleTextView;
        public TextView questionTextView;
        public TextView decorationTextView;
        public TextView watchIconTextView;
        public TextView replayIconTextView;
        public TextView watchCountTextView;
        public TextView replayCountTextView;
        public ImageView questionImageView;
        public ImageView questionAudioView;
        public CircleImageView avatarImageView;
        /**
         * The order is grade, subject, then the three custom slots. onBindViewHolder fills these
         * positions in sequence, so the first tag shown always lands in the grade view.
         */
        public List<TextView> TagTextViewList;

        public ViewHolder(View itemView) {
            super(itemView);
            TagTextViewList = new ArrayList<>();
            itemView.setOnClickListener(this);
            gradeTagTextView = (TextView)itemView.findViewById(R.id.grade_tag_textview);
            subjectTagTextView = (TextView)itemView.findViewById(R.id.subject_tag_textview);
            customTag1TextView = (TextView)itemView.findViewById(R.id.custom_tag1_textview);
            customTag2TextView = (TextView)itemView.findViewById(R.id.custom_tag2_textview);
            customTag3TextView = (TextView)itemView.findViewById(R.id.custom_tag3_textview);
            titleTextView = (TextView)itemView.findViewById(R.id.title_textview);
            questionTextView = (TextView)itemView.findViewById(R.id.question_text_textview);
            decorationTextView = (TextView)itemView.findViewById(R.id.decoration_textview);
            // The quote, eye and comments icons never change from item to item, so they are set
            // once here instead of on every bind.
            decorationTextView.setTypeface(mTypeface);
            decorationTextView.setText(String.valueOf(FontAwesome.Icon.faw_quote_right.getCharacter()));
            watchIconTextView  = (TextView) itemView.findViewById(R.id.watch_icon_textview);
            watchIconTextView.setTypeface(mTypeface);
            watchIconTextView.setText(String.valueOf(FontAwesome.Icon.faw_eye.getCharacter()));
            replayIconTextView = (TextView) itemView.findViewById(R.id.reply_icon_textview);
            replayIconTextView.setTypeface(mTypeface);
            replayIconTextView.setText(String.valueOf(FontAwesome.Icon.faw_comments.getCharacter()));

            watchCountTextView = (TextView) itemView.findViewById(R.id.watch_count_textview);
            replayCountTextView = (TextView) itemView.findViewById(R.id.reply_count_textview);
            questionImageView = (ImageView) itemView.findViewById(R.id.question_image_imageview);
            questionAudioView = (ImageView) itemView.findViewById(R.id.question_audio_imageview);
            avatarImageView = (CircleImageView)itemView.findViewById(R.id.avatar_imageview);
            // Only the card and the avatar are registered, and onClick tells them apart by id.
            avatarImageView.setOnClickListener(this);

            TagTextViewList.add(gradeTagTextView);
            TagTextViewList.add(subjectTagTextView);
            TagTextViewList.add(customTag1TextView);
            TagTextViewList.add(customTag2TextView);
            TagTextViewList.add(customTag3TextView);
        }

        @Override
        public void onClick(View v) {
            OfflineQuestion items;
            Intent intent;
            // An avatar tap opens the author's profile; a tap on the card opens the question's
            // answer list with its id and topic.
            switch (v.getId()) {
                case  R.id.avatar_imageview:
                    // The tag is the question bound in onBindViewHolder, so a recycled holder
                    // always opens the item it currently shows.
                    items = (OfflineQuestion) v.getTag();
                    intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("TAG_USER_ID", items.getAuthorID());
                    intent.putExtra("TAG_USER_NICK", items.getAuthorName());
                    intent.putExtra("TAG_USER_AVATAR", items.getAuthorAvatar());
                    mContext.startActivity(intent);
                    break;
                default:
                    items = (OfflineQuestion) v.getTag();
                    intent = new Intent(mContext, OfflineAnswerListActivity.class);
                    intent.putExtra("TAG_OFFLINE_QUESTION_ID", items.getOffID());
                    intent.putExtra("TAG_OFFLINE_QUESTION_TOPIC", items.getTopic());
                    mContext.startActivity(intent);
            }
        }
    }

    public UserOfflineQuestionAdapter(Context context, List<OfflineQuestion> questionList){
        mContext = context;
        mMyOfflineQuestionList = questionList;
        mTypeface = new FontAwesome().getTypeface(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_question_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OfflineQuestion question = mMyOfflineQuestionList.get(position);
        OfflineQuestionSummary summary = question.getQuestionSummary();
        List<String> tag = question.getTag();
        String grade = question.getGrade();
        String subject = question.getSubject();
        String avatarPath = question.getAuthorAvatar();
        String imagePath = summary.getImage();
        String orientation = summary.getOrientation();
        String audioPath = summary.getVoice();

        holder.itemView.setTag(question);
        holder.avatarImageView.setTag(question);
        holder.titleTextView.setText(question.getTopic());
        holder.questionTextView.setText(summary.getText());
        holder.watchCountTextView.setText(String.valueOf(question.getWatch()));
        holder.replayCountTextView.setText(String.valueOf(question.getReply()));
        // With no image, the image, the quote decoration and the audio marker are all hidden, so
        // the audio marker only ever appears alongside an image.
        if(imagePath == null || imagePath.isEmpty()){//没有图片
            holder.questionImageView.setVisibility(View.GONE);
            holder.decorationTextView.setVisibility(View.GONE);
            holder.questionAudioView.setVisibility(View.GONE);
        }else{
            holder.questionImageView.setVisibility(View.VISIBLE);
            holder.decorationTextView.setVisibility(View.VISIBLE);
            // A relative path gets the file URL prefix; a full http URL is used as it is.
            if(!imagePath.startsWith("http://")){
                imagePath = CommonUtil.FILE_URL_PREFIX + imagePath;
            }

            // resizeDimen takes width then height, so a portrait image takes its width from the
            // max-height dimension and its height from the max-width one, the reverse of the other
            // branch. Any orientation other than "portrait", including null, goes to the other
            // branch, which also uses a different placeholder.
            if("portrait".equals(orientation)){
                Picasso.with(mContext).load(imagePath)
                        .resizeDimen(R.dimen.message_image_maxH,R.dimen.message_image_maxW)
                        .placeholder(R.drawable.header)
                        .error(R.drawable.header)
                        .into(holder.questionImageView);
            }else{
                Picasso.with(mContext)
                        .load(imagePath)
                        .resizeDimen(R.dimen.message_image_maxW,R.dimen.message_image_maxH)
                        .placeholder(R.drawable.default_offline_pic)
                        .error(R.drawable.default_offline_pic)
                        .into(holder.questionImageView);
            }
            if(audioPath == null || audioPath.isEmpty()){//没有语音
                // INVISIBLE rather than GONE keeps the marker's space in the layout when the
                // question has an image but no voice.
                holder.questionAudioView.setVisibility(View.INVISIBLE);
            }else{
                holder.questionAudioView.setVisibility(View.VISIBLE);
            }
        }
        if(avatarPath == null || avatarPath.isEmpty()){//头像不存在，设置默认头像
            // Cancelling first stops a pending load for the item previously bound to this recycled
            // view from overwriting the default avatar when it finishes.
            Picasso.with(mContext).cancelRequest(holder.avatarImageView);
            holder.avatarImageView.setImageResource(R.drawable.default_student_avatar);
        }else{
            if(!avatarPath.startsWith("http://")){//网络头像
                avatarPath = CommonUtil.FILE_URL_PREFIX + avatarPath;
            }

            Picasso.with(mContext)
                    .load(avatarPath)
                    .placeholder(R.drawable.default_student_avatar)
                    .error(R.drawable.default_student_avatar)
                    .into(holder.avatarImageView);
        }
        //筛选显示标签
        List<String> tagList = new ArrayList<>();
        // Grade and subject come first, each only when non-empty, followed by the question's own
        // tags in their order.
        if(grade != null && !grade.isEmpty()){
            tagList.add(grade);
        }
        if(subject != null && !subject.isEmpty()){
            tagList.add(subject);
        }
        tagList.addAll(tag);

        if(!tagList.isEmpty()){
            // Copies as many tags as there are views, so entries past the fifth are dropped. For
            // example, grade "G", an empty subject and tags ["a"] give ["G","a"], which fill views
            // 0 and 1.
            for(int i = 0;i< Math.min(tagList.size(),holder.TagTextViewList.size());i++){
                holder.TagTextViewList.get(i).setText(tagList.get(i));
                holder.TagTextViewList.get(i).setVisibility(View.VISIBLE);
            }
            // Views past the last tag are cleared and hidden so a recycled holder shows no tags
            // from its previous item; in the example, views 2 to 4 are hidden.
            if(tagList.size()<holder.TagTextViewList.size()){
                for(int i = tagList.size(); i < holder.TagTextViewList.size(); i++){
                    holder.TagTextViewList.get(i).setText(null);
                    holder.TagTextViewList.get(i).setVisibility(View.GONE);
                }
            }
        }
        else{
            // With no tags at all, every tag view is hidden; its old text is kept but not shown.
            for(int i = 0; i < holder.TagTextViewList.size(); i++){
                holder.TagTextViewList.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount(){
        // A null list counts as empty, so no rows are shown.
        return mMyOfflineQuestionList == null ? 0:mMyOfflineQuestionList.size();
    }

}
