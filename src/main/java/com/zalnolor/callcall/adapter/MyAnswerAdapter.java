/*
 * Binds the signed-in user's answers to card views in a RecyclerView. Each card shows the question
 * title, a preview of the answer and that user's own avatar, plus up, reply and collect counts
 * drawn with FontAwesome glyphs. The constructor loads the icon typeface once, and the non-static
 * ViewHolder reads it and mContext from the adapter. onBindViewHolder stores the bound entity as
 * the item view's tag, and the holder's click handler reads that tag back to open the answer
 * detail screen.
 */
package com.zalnolor.callcall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.OfflineAnswerDetailActivity;
import com.zalnolor.callcall.entity.MyOfflineAnswer;
import com.zalnolor.callcall.util.CommonUtil;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

import java.util.List;

// adapter for the current user's offline answers
public class MyAnswerAdapter extends RecyclerView.Adapter<MyAnswerAdapter.ViewHolder> {

    /**
     * Used for Picasso loads, for reading the stored avatar and for starting the detail screen.
     * startActivity is called on it without a new-task flag, so the adapter is expected to be
     * built with an Activity.
     */
    Context mContext;
    private List<MyOfflineAnswer> mMyAnswerList;
    private Typeface mTypeface;

    public MyAnswerAdapter(Context context, List<MyOfflineAnswer> myOfflineAnswerList) {
        this.mContext = context;
        this.mMyAnswerList = myOfflineAnswerList;
        // Loaded once here and shared by every holder, so the icon characters in the count labels
        // render as glyphs.
        this.mTypeface = (new FontAwesome()).getTypeface(mContext);
    }

    @Override
    public MyAnswerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_my_answer_layout, parent, false);
        MyAnswerAdapter.ViewHolder vh = new MyAnswerAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyAnswerAdapter.ViewHolder holder, int position) {
        MyOfflineAnswer myOfflineAnswer = mMyAnswerList.get(position);

        // Each rebind of a recycled holder overwrites this tag, so the click handler sees the item
        // currently shown in that card.
        holder.itemView.setTag(myOfflineAnswer);

        String questionTitle;
        // When the topic is empty, the question summary's text is used instead, so an answer to an
        // untitled question still gets a title.
        if (myOfflineAnswer.getTopic().isEmpty()) {
            questionTitle = myOfflineAnswer.getQ_summary().getText();
        } else {
            questionTitle = myOfflineAnswer.getTopic();
        }
        holder.mOfflineQuestionTitle.setText(questionTitle);

        // The preview is a marker for each media kind the summary flags, image first and then
        // voice, followed by the text. A summary with both flags and text t becomes both markers
        // followed by t.
        String answerContent = "";
        if (myOfflineAnswer.getSummary().isImage())
            answerContent = answerContent + "[图片] ";
        if (myOfflineAnswer.getSummary().isVoice())
            answerContent = answerContent + "[语音] ";
        answerContent += myOfflineAnswer.getSummary().getText();
        holder.mAnswerContent.setText(answerContent);

        // the avatar shown is the current user's own avatar
        String userinfoAvatar = CommonUtil.getUserInfoAvatar(mContext);
        if (!userinfoAvatar.equals("") && !userinfoAvatar.startsWith("http://")) {
            userinfoAvatar = CommonUtil.FILE_URL_PREFIX + userinfoAvatar;
        }
        if (!userinfoAvatar.equals("")) {
            Picasso.with(mContext)
                    .load(userinfoAvatar)
                    .placeholder(R.drawable.default_student_avatar)
                    .error(R.drawable.default_student_avatar)
                    .into(holder.mAvatar);
        } else {
            // Loading the default through Picasso, rather than setting it directly, also replaces
            // any URL load still pending for this recycled ImageView.
            Picasso.with(mContext)
                    .load(R.drawable.default_student_avatar)
                    .placeholder(R.drawable.default_student_avatar)
                    .error(R.drawable.default_student_avatar)
                    .into(holder.mAvatar);
        }

        // Each label is the glyph character, a space and the number, for example the thumbs-up
        // glyph followed by " 3". The holder sets the icon typeface on these views.
        String upCount = FontAwesome.Icon.faw_thumbs_up.getCharacter() + " " + myOfflineAnswer.getUps();
        holder.mUpCount.setText(upCount);
        String commentsCount = FontAwesome.Icon.faw_comments.getCharacter() + " " + myOfflineAnswer.getReply();
        holder.mCommentsCount.setText(commentsCount);
        String favoriteCount = FontAwesome.Icon.faw_star.getCharacter() + " " + myOfflineAnswer.getCollect();
        holder.mFavoriteCount.setText(favoriteCount);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of failing.
        return mMyAnswerList == null ? 0 : mMyAnswerList.size();
    }

    // Provide a reference to the views for each data item
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView mOfflineQuestionTitle;
        public CircleImageView mAvatar;
        public TextView mAnswerContent;
        public TextView mUpCount;
        public TextView mCommentsCount;
        public TextView mFavoriteCount;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mOfflineQuestionTitle = (TextView) itemView.findViewById(R.id.offline_question_title);
            mAvatar = (CircleImageView) itemView.findViewById(R.id.avatar_image);
            mAnswerContent = (TextView) itemView.findViewById(R.id.answer_content);
            mUpCount = (TextView) itemView.findViewById(R.id.up_count);
            mUpCount.setTypeface(mTypeface);
            mCommentsCount = (TextView) itemView.findViewById(R.id.comments_count);
            mCommentsCount.setTypeface(mTypeface);
            mFavoriteCount = (TextView) itemView.findViewById(R.id.favorite_count);
            mFavoriteCount.setTypeface(mTypeface);
        }

        @Override
        public void onClick(View v) {
            // The tag is the MyOfflineAnswer set in onBindViewHolder. Its question id and answer
            // id go out as extras under these two string keys.
            MyOfflineAnswer answer = (MyOfflineAnswer) v.getTag();
            Intent intent = new Intent(mContext, OfflineAnswerDetailActivity.class);
            intent.putExtra("TAG_OFFLINE_QUESTION_ID", answer.getOffID());
            intent.putExtra("TAG_OFFLINE_ANSWER_ID", answer.getAnswerID());
            mContext.startActivity(intent);
        }
    }

}
