/*
 * Binds a list of a user's offline answers to card views in a RecyclerView and sends taps on each
 * card to other screens. onCreateViewHolder inflates a card and builds a ViewHolder, which looks
 * up the card's child views and registers itself as their click listener. onBindViewHolder then
 * fills those views from the list entry and stores that entry as the tag of the card, the avatar
 * and the question title. onClick reads the entity back from the tag of the tapped view, so clicks
 * depend on the binding step having run. The FontAwesome typeface is loaded once in the adapter's
 * constructor and shared by every holder.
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
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.OfflineAnswerDetailActivity;
import com.zalnolor.callcall.activity.OfflineAnswerListActivity;
import com.zalnolor.callcall.activity.ProfileActivity;
import com.zalnolor.callcall.entity.UserOfflineAnswer;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

import java.util.List;

public class UserOfflineAnswerAdapter extends RecyclerView.Adapter<UserOfflineAnswerAdapter.ViewHolder> {
    private List<UserOfflineAnswer> mMyAnswerList;
    Context mContext;
    private Typeface mTypeface;

    /**
     * An inner, not static, class, so it can read the adapter's mContext and mTypeface; the
     * adapter constructor sets mTypeface before any holder exists, so the count views always get
     * the icon font.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mOfflineQuestionTitle;
        public CircleImageView mAvatar;
        public TextView mAnswerContent;
        public TextView mUpCount;
        public TextView mCommentsCount;
        public TextView mFavoriteCount;

        public ViewHolder(View cardView) {
            super(cardView);
            // The card, the title and the avatar share this one listener, and onClick tells them
            // apart by view id.
            cardView.setOnClickListener(this);
            mOfflineQuestionTitle = (TextView) cardView.findViewById(R.id.offline_question_title);
            mOfflineQuestionTitle.setOnClickListener(this);
            mAvatar = (CircleImageView) cardView.findViewById(R.id.avatar_image);
            mAvatar.setOnClickListener(this);
            mAnswerContent = (TextView) cardView.findViewById(R.id.answer_content);
            mUpCount = (TextView) cardView.findViewById(R.id.up_count);
            // Each count is shown as an icon glyph followed by a number, so these views need the
            // icon font to draw the glyph.
            mUpCount.setTypeface(mTypeface);
            mCommentsCount = (TextView) cardView.findViewById(R.id.comments_count);
            mCommentsCount.setTypeface(mTypeface);
            mFavoriteCount = (TextView) cardView.findViewById(R.id.favorite_count);
            mFavoriteCount.setTypeface(mTypeface);
        }

        @Override
        public void onClick(View v) {
            UserOfflineAnswer items;
            Intent intent;

            // The avatar opens the author's profile and the title opens the question's answer
            // list. Any other tap on the card falls to the default case and opens this answer's
            // detail screen.
            switch (v.getId()) {
                case R.id.avatar_image:
                    // The tag is the entity set in onBindViewHolder for the current position, so a
                    // recycled holder always opens the item it currently shows.
                    items = (UserOfflineAnswer) v.getTag();
                    intent = new Intent(mContext, ProfileActivity.class);
                    intent.putExtra("TAG_USER_ID", items.getAuthorID());
                    intent.putExtra("TAG_USER_NICK", items.getAuthorName());
                    intent.putExtra("TAG_USER_AVATAR", items.getAuthorAvatar());
                    mContext.startActivity(intent);
                    break;
                case R.id.offline_question_title:
                    items = (UserOfflineAnswer) v.getTag();
                    intent = new Intent(mContext, OfflineAnswerListActivity.class);
                    intent.putExtra("TAG_OFFLINE_QUESTION_ID", items.getOffID());
                    intent.putExtra("TAG_OFFLINE_QUESTION_TOPIC", items.getTopic());
                    mContext.startActivity(intent);
                    break;
                default:
                    items = (UserOfflineAnswer) v.getTag();
                    intent = new Intent(mContext, OfflineAnswerDetailActivity.class);
                    intent.putExtra("TAG_OFFLINE_QUESTION_TOPIC", items.getTopic());
                    intent.putExtra("TAG_OFFLINE_QUESTION_ID", items.getOffID());
                    intent.putExtra("TAG_OFFLINE_ANSWER_ID", items.getAnswerID());
                    mContext.startActivity(intent);
            }
        }
    }

    public UserOfflineAnswerAdapter(Context context, List<UserOfflineAnswer> myAnswerList) {
        mContext = context;
        mMyAnswerList = myAnswerList;
        // Built once here rather than once per holder; each ViewHolder constructor reuses it.
        mTypeface = new FontAwesome().getTypeface(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_my_answer_layout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserOfflineAnswer answer = mMyAnswerList.get(position);
        // All three clickable views get the tag because onClick reads the entity from whichever
        // view was tapped.
        holder.itemView.setTag(answer);
        holder.mAvatar.setTag(answer);
        holder.mOfflineQuestionTitle.setTag(answer);

        if(answer.getTopic() != null){
            // An empty topic falls back to the text of the question summary; a null topic leaves
            // the title text unchanged.
            String s = answer.getTopic().isEmpty() ? answer.getQ_summary().getText() : answer.getTopic();
            holder.mOfflineQuestionTitle.setText(s);
        }

        // Starts empty and gets a fixed marker for each attachment kind, image first and then
        // voice, before the summary text; an answer with both gets both markers.
        String answerContent = "";
        if(answer.getSummary().isImage()){
            answerContent += "[图片] ";
        }
        if(answer.getSummary().isVoice()){
            answerContent += "[语音] ";
        }
        answerContent += answer.getSummary().getText();
        holder.mAnswerContent.setText(answerContent);

        String avatarUriString = answer.getAuthorAvatar();
        // A path that is not already an http URL is treated as relative to the server and gets the
        // file URL prefix; an empty path stays empty so it takes the default branch below.
        if(!avatarUriString.equals("") && !avatarUriString.startsWith("http://")){
            avatarUriString = CommonUtil.FILE_URL_PREFIX + avatarUriString;
        }
        if(!avatarUriString.equals("")){
            Picasso.with(mContext)
                    .load(avatarUriString)
                    .placeholder(R.drawable.default_student_avatar)
                    .error(R.drawable.default_student_avatar)
                    .into(holder.mAvatar);
        } else {
            // Loading the default drawable through Picasso, instead of setting it directly, also
            // replaces any earlier request still bound to this recycled avatar view.
            Picasso.with(mContext)
                    .load(R.drawable.default_student_avatar)
                    .placeholder(R.drawable.default_student_avatar)
                    .error(R.drawable.default_student_avatar)
                    .into(holder.mAvatar);
        }

        // Glyph, a space, then the count; for 12 ups the view shows the thumbs-up icon followed by
        // "12".
        String up = FontAwesome.Icon.faw_thumbs_up.getCharacter() + " " + answer.getUps();
        holder.mUpCount.setText(up);

        String comments = FontAwesome.Icon.faw_comments.getCharacter() + " " + answer.getReply();
        holder.mCommentsCount.setText(comments);

        String favorit = FontAwesome.Icon.faw_star.getCharacter() + " " + answer.getCollect();
        holder.mFavoriteCount.setText(favorit);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return mMyAnswerList == null ? 0 : mMyAnswerList.size();
    }
}
