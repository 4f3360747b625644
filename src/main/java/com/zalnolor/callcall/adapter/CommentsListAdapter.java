/*
 * Lists replies as comment rows. Each row shows an upvote count after a FontAwesome thumbs-up
 * glyph, the author's avatar and nickname, the message and the creation date. Tapping the avatar
 * opens ProfileActivity with the author's id, nickname and avatar as extras, and the reply reaches
 * the click handler through the avatar view's tag.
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
import com.zalnolor.callcall.activity.ProfileActivity;
import com.zalnolor.callcall.entity.OfflineReply;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentsListAdapter extends RecyclerView.Adapter<CommentsListAdapter.ViewHolder> {
    private List<OfflineReply> mCommentsList;
    Context mContext;

    public CommentsListAdapter(Context context, List<OfflineReply> commentsList)
    {
        mCommentsList = commentsList;
        mContext = context;
    }

    /**
     * 创建item视图的viewHolder
     */
    @Override
    public CommentsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_item, parent, false);
        CommentsListAdapter.ViewHolder vh = new CommentsListAdapter.ViewHolder(v);
        return vh;
    }

    /**
     * Set the data
     */
    @Override
    public void onBindViewHolder(CommentsListAdapter.ViewHolder holder, int position) {
        OfflineReply comment = mCommentsList.get(position);
        // The icon font is set on every bind so the glyph character renders as a thumbs-up icon
        // rather than plain text.
        Typeface font = new FontAwesome().getTypeface(mContext);
        holder.up_count.setTypeface(font);
        holder.up_count.setText(String.valueOf(FontAwesome.Icon.faw_thumbs_up.getCharacter()) + " " + comment.getUps());

        String avatarUriString = comment.getAuthorAvatar();
        // A relative avatar path gets CommonUtil.FILE_URL_PREFIX, so "a/b.png" becomes the prefix
        // followed by "a/b.png", while http and https URLs pass through unchanged. The avatar must
        // not be null, because equals is called on it.
        if(!avatarUriString.equals("") && !avatarUriString.startsWith("http://") && !avatarUriString.startsWith("https://"))
        {
            avatarUriString = CommonUtil.FILE_URL_PREFIX + avatarUriString;
        }

        // An empty avatar string loads the bundled default drawable, so a recycled row never keeps
        // the previous author's picture.
        if (!avatarUriString.equals("")) {
            Picasso.with(mContext)
                    .load(avatarUriString)
                    .placeholder(R.drawable.default_student_avatar)
                    .error(R.drawable.default_student_avatar)
                    .into(holder.avatar_image);
        } else
            Picasso.with(mContext)
                    .load(R.drawable.default_student_avatar)
                    .placeholder(R.drawable.default_student_avatar)
                    .error(R.drawable.default_student_avatar)
                    .into(holder.avatar_image);
        // The tag is reset on every bind, so ViewHolder.onClick opens the profile of the reply
        // currently shown in the row.
        holder.avatar_image.setTag(comment);
        holder.comment_content.setText(comment.getMsg());
        holder.user_nick.setText(comment.getAuthorNick());
        // The create time must be a decimal string of epoch milliseconds, or parseLong throws
        // NumberFormatException. The date is formatted in the device's default time zone and the
        // time of day is dropped.
        long time= Long.parseLong(comment.getCreateTime());
        Date fTimer = new Date(time);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(fTimer);
        holder.timespan.setText(date);
    }

    /**
     * @return The number of items in the dataset held by the adapter.
     */
    @Override
    public int getItemCount() {
        return mCommentsList == null ? 0 : mCommentsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView up_count;
        public TextView user_nick;
        public TextView timespan;
        public TextView comment_content;
        public TextView follow_count;
        public CircleImageView avatar_image;

        public ViewHolder(View itemView) {
            super(itemView);

            up_count = (TextView)itemView.findViewById(R.id.up_count);
            user_nick = (TextView)itemView.findViewById(R.id.user_nick);
            timespan = (TextView)itemView.findViewById(R.id.timespan);
            comment_content = (TextView)itemView.findViewById(R.id.comment_content);
            follow_count = (TextView)itemView.findViewById(R.id.follow_count);
            avatar_image = (CircleImageView)itemView.findViewById(R.id.avatar_image);
            // Only the avatar is clickable, and its tag holds the reply bound to it.
            avatar_image.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            OfflineReply comment = (OfflineReply) v.getTag();
            Intent intent = new Intent(mContext, ProfileActivity.class);
            // The author's id, nickname and unprefixed avatar string are passed as extras under
            // these string keys.
            intent.putExtra("TAG_USER_ID", comment.getAuthorID());
            intent.putExtra("TAG_USER_NICK", comment.getAuthorNick());
            intent.putExtra("TAG_USER_AVATAR", comment.getAuthorAvatar());
            mContext.startActivity(intent);
        }
    }
}
