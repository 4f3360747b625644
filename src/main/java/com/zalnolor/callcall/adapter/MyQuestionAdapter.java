/*
 * Binds the user's offline questions to card views in a RecyclerView. Each card shows the topic,
 * an optional image sized by its orientation, the author's avatar, a voice indicator, up to five
 * tag chips and watch and reply counts. Holders are recycled, so onBindViewHolder resets in every
 * branch each view it controls, either cancelling Picasso loads or hiding unused chips. The
 * non-static ViewHolder shares the adapter's context and FontAwesome typeface, sets the fixed icon
 * glyphs once and gathers the tag views into an ordered list. Its click listener reads the entity
 * back from the item view's tag to open that question's answer list.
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

import com.google.gson.Gson;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.OfflineAnswerListActivity;
import com.zalnolor.callcall.entity.OfflineQuestion;
import com.zalnolor.callcall.entity.OfflineQuestionSummary;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

import java.util.ArrayList;
import java.util.List;

// adapter for the current user's offline questions
public class MyQuestionAdapter extends RecyclerView.Adapter<MyQuestionAdapter.ViewHolder> {

    /**
     * Used for Picasso loads and as the origin of the answer-list intent.
     */
    Context mContext;
    private List<OfflineQuestion> mMyOfflineQuestionList;
    private Typeface mTypeface;

    public MyQuestionAdapter(Context context, List<OfflineQuestion> myOfflineQuestionList) {
        this.mContext = context;
        this.mMyOfflineQuestionList = myOfflineQuestionList;
        // Loaded once and applied by each holder to its three icon views.
        this.mTypeface = (new FontAwesome()).getTypeface(mContext);
    }

    @Override
    public MyQuestionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_question_layout, parent, false);
        MyQuestionAdapter.ViewHolder vh = new MyQuestionAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyQuestionAdapter.ViewHolder holder, int position) {
        // ready all info
        OfflineQuestion offlineQuestion = mMyOfflineQuestionList.get(position);
        // The summary supplies the image path, orientation and voice fields used below; the
        // question object supplies everything else.
        OfflineQuestionSummary offlineQuestionSummary = offlineQuestion.getQuestionSummary();
        List<String> tagList = offlineQuestion.getTag();
        String gradeString = offlineQuestion.getGrade();
        String subjectString = offlineQuestion.getSubject();
        String watchString = String.valueOf(offlineQuestion.getWatch());
        String replyString = String.valueOf(offlineQuestion.getReply());
        String topicString = offlineQuestion.getTopic();
        offlineQuestionSummary.getText();
        String imageUrl = offlineQuestionSummary.getImage();
        String orientation = offlineQuestionSummary.getOrientation();
        String voiceUrl = offlineQuestionSummary.getVoice();

        // The click listener reads this tag, so it must be set on every bind for a recycled card
        // to open the right question.
        holder.itemView.setTag(offlineQuestion);

        // set question title
        holder.questionTextView.setText(topicString);

        // set image
        String imageFullUrl;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            if (imageUrl.startsWith("http://")) {
                imageFullUrl = imageUrl;
            } else {
                imageFullUrl = CommonUtil.FILE_URL_PREFIX + imageUrl;
            }
            // For "portrait" the two dimension resources swap roles: width takes
            // message_image_maxH, height takes message_image_maxW, and the placeholder is header.
            // Any other orientation, null included, takes the second branch.
            if ("portrait".equals(orientation)) {
                Picasso.with(mContext)
                        .load(imageFullUrl)
                        .resizeDimen(R.dimen.message_image_maxH, R.dimen.message_image_maxW)
                        .placeholder(R.drawable.header)
                        .error(R.drawable.header)
                        .into(holder.questionImageView);
            } else {
                Picasso.with(mContext)
                        .load(imageFullUrl)
                        .resizeDimen(R.dimen.message_image_maxW, R.dimen.message_image_maxH)
                        .placeholder(R.drawable.default_offline_pic)
                        .error(R.drawable.default_offline_pic)
                        .into(holder.questionImageView);
            }
        } else {
            // Cancelling first stops a load still pending from this holder's earlier bind from
            // later replacing the default picture.
            Picasso.with(mContext).cancelRequest(holder.questionImageView);
            holder.questionImageView.setImageResource(R.drawable.default_offline_pic);
        }

        // set avatar
        String avatarUrl = offlineQuestion.getAuthorAvatar();
        String avatarFullUrl;
        // Follows the same URL rule as the question image, with the student avatar as placeholder
        // and fallback.
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            if (avatarUrl.startsWith("http://")) {
                avatarFullUrl = avatarUrl;
            } else {
                avatarFullUrl = CommonUtil.FILE_URL_PREFIX + avatarUrl;
            }
            Picasso.with(mContext)
                    .load(avatarFullUrl)
                    .placeholder(R.drawable.default_student_avatar)
                    .error(R.drawable.default_student_avatar)
                    .into(holder.avatarImageView);
        } else {
            // As with the image, the pending load is cancelled before the default is set, so an
            // old avatar cannot appear on a reused card.
            Picasso.with(mContext).cancelRequest(holder.avatarImageView);
            holder.avatarImageView.setImageResource(R.drawable.default_student_avatar);
        }

        // set audio play button
        if(voiceUrl == null || voiceUrl.isEmpty()){
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            holder.questionAudioView.setVisibility(View.INVISIBLE);
        } else {
            holder.questionAudioView.setVisibility(View.VISIBLE);
        }

        // set name string
        holder.authorNameTextView.setText(offlineQuestion.getAuthorName());

        // set tags
        List<String> tagStringList = new ArrayList<>();
        // Chips are filled in the order grade, subject, then the question's own tags. For example,
        // grade G, an empty subject and tags [a, b] give [G, a, b].
        if (gradeString != null && !gradeString.isEmpty()) {
            tagStringList.add(gradeString);
        }
        if (subjectString != null && !subjectString.isEmpty()) {
            tagStringList.add(subjectString);
        }
        tagStringList.addAll(tagList);
        if (!tagStringList.isEmpty()) {
            // Only as many entries as there are slots are shown. With a grade, a subject and four
            // tags, the list has six entries and the last tag is dropped.
            for(int i = 0; i < Math.min(tagStringList.size(), holder.TagTextViewList.size()); i++) {
                holder.TagTextViewList.get(i).setText(tagStringList.get(i));
                holder.TagTextViewList.get(i).setVisibility(View.VISIBLE);
            }
            // Slots past the end of the list are cleared and hidden, so a recycled card keeps no
            // chips from an earlier question. With [G, a, b], slots 3 and 4 (zero based) go GONE.
            if (tagStringList.size() < holder.TagTextViewList.size()) {
                for(int i = tagStringList.size(); i < holder.TagTextViewList.size(); i++) {
                    holder.TagTextViewList.get(i).setText(null);
                    holder.TagTextViewList.get(i).setVisibility(View.GONE);
                }
            }
        } else {
            // With no entries, every chip is hidden; any old text stays but cannot be seen.
            for(int i = 0; i < holder.TagTextViewList.size(); i++) {
                holder.TagTextViewList.get(i).setVisibility(View.GONE);
            }
        }

        // set watch and reply
        if (watchString != null && !watchString.isEmpty()) {
            holder.watchCountTextView.setText(watchString);
        } else {
            holder.watchCountTextView.setText("0");
        }
        if (replyString != null && !replyString.isEmpty()) {
            holder.replayCountTextView.setText(replyString);
        } else {
            holder.replayCountTextView.setText("0");
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind is attempted.
        return mMyOfflineQuestionList == null ? 0 : mMyOfflineQuestionList.size();
    }

    // Provide a reference to the views for each data item
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView authorNameTextView, gradeTagTextView, subjectTagTextView, customTag1TextView,
                customTag2TextView, customTag3TextView, questionTextView, decorationTextView,
                watchIconTextView, replayIconTextView, watchCountTextView, replayCountTextView;
        public List<TextView> TagTextViewList = new ArrayList<TextView>();
        public ImageView questionImageView, questionAudioView;
        public CircleImageView avatarImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Set once per holder. The question comes from the view tag, not a captured position,
            // so it still matches after the holder is rebound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // jump to OfflineAnswerListActivity
                    OfflineQuestion offlineQuestion = (OfflineQuestion) v.getTag();
                    Intent intent = new Intent(mContext, OfflineAnswerListActivity.class);
                    // The question's id and title, the extras OfflineAnswerListActivity reads.
                    intent.putExtra("TAG_OFFLINE_QUESTION_ID", offlineQuestion.getOffID());
                    intent.putExtra("TAG_OFFLINE_QUESTION_TOPIC", offlineQuestion.getTopic());
                    mContext.startActivity(intent);
                }
            });
            authorNameTextView = (TextView) itemView.findViewById(R.id.name_textview);
            gradeTagTextView = (TextView) itemView.findViewById(R.id.grade_tag_textview);
            subjectTagTextView = (TextView) itemView.findViewById(R.id.subject_tag_textview);
            customTag1TextView = (TextView) itemView.findViewById(R.id.custom_tag1_textview);
            customTag2TextView = (TextView) itemView.findViewById(R.id.custom_tag2_textview);
            customTag3TextView = (TextView) itemView.findViewById(R.id.custom_tag3_textview);
            questionTextView = (TextView) itemView.findViewById(R.id.question_text_textview);
            decorationTextView = (TextView) itemView.findViewById(R.id.decoration_textview);
            // The three icon views get their typeface and glyph here, because these are the same
            // on every card and onBindViewHolder never changes them.
            decorationTextView.setTypeface(mTypeface);
            decorationTextView.setText(String.valueOf(FontAwesome.Icon.faw_quote_right.getCharacter()));
            watchIconTextView = (TextView) itemView.findViewById(R.id.watch_icon_textview);
            watchIconTextView.setTypeface(mTypeface);
            watchIconTextView.setText(String.valueOf(FontAwesome.Icon.faw_eye.getCharacter()));
            replayIconTextView = (TextView) itemView.findViewById(R.id.reply_icon_textview);
            replayIconTextView.setTypeface(mTypeface);
            replayIconTextView.setText(String.valueOf(FontAwesome.Icon.faw_comments.getCharacter()));
            watchCountTextView = (TextView) itemView.findViewById(R.id.watch_count_textview);
            replayCountTextView = (TextView) itemView.findViewById(R.id.reply_count_textview);
            questionImageView = (ImageView) itemView.findViewById(R.id.question_image_imageview);
            questionAudioView = (ImageView) itemView.findViewById(R.id.question_audio_imageview);
            avatarImageView = (CircleImageView) itemView.findViewById(R.id.avatar_imageview);

            // This order (grade, subject, then custom 1 to 3) is the slot order that
            // onBindViewHolder fills, so grade and subject go into their own views whenever they
            // are present.
            TagTextViewList.add(gradeTagTextView);
            TagTextViewList.add(subjectTagTextView);
            TagTextViewList.add(customTag1TextView);
            TagTextViewList.add(customTag2TextView);
            TagTextViewList.add(customTag3TextView);
        }
    }
}
