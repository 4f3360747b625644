/*
 * Binds a list of OfflineFollower records to card rows, each showing a nick, an intro and a
 * circular avatar. Tapping a card opens ProfileActivity with that follower's id, nick and avatar.
 * The follower travels from onBindViewHolder to the holder's click handler as the itemView tag.
 */
package com.zalnolor.callcall.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.ProfileActivity;
import com.zalnolor.callcall.entity.OfflineFollower;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

import java.util.List;

public class FollowerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<OfflineFollower> mOfflineFollowerList;

    public FollowerListAdapter(Context context, List<OfflineFollower> list) {
        mContext = context;
        mOfflineFollowerList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent so layout params apply, but not attached, because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_item_follower_layout, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;

        OfflineFollower follower = mOfflineFollowerList.get(position);
        // The tag lets ItemViewHolder.onClick find this row's follower after the view is recycled.
        viewHolder.itemView.setTag(follower);
        viewHolder.NameTextView.setText(follower.getNick());
        viewHolder.SignatureTextView.setText(follower.getIntro());
        String avatarPath = follower.getAvatar();
        if (avatarPath != null && !avatarPath.isEmpty()) {
            // Paths with either scheme are loaded as given, and any other path is treated as
            // relative to CommonUtil.FILE_URL_PREFIX.
            if (!avatarPath.startsWith("http://") && !avatarPath.startsWith("https://")) {
                avatarPath = CommonUtil.FILE_URL_PREFIX + avatarPath;
            }
            Picasso.with(mContext)
                    .load(avatarPath)
                    .placeholder(R.drawable.default_student_avatar)
                    .error(R.drawable.default_student_avatar)
                    .into(viewHolder.avatarImageView);
        } else {
            // Cancelling first stops a still-running load for the row's previous follower from
            // replacing the default image once it finishes.
            Picasso.with(mContext).cancelRequest(viewHolder.avatarImageView);
            viewHolder.avatarImageView.setImageResource(R.drawable.default_student_avatar);
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows an empty RecyclerView instead of throwing.
        return mOfflineFollowerList == null ? 0 : mOfflineFollowerList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CircleImageView avatarImageView;
        public TextView NameTextView;
        public TextView SignatureTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.itemView.setOnClickListener(this);

            NameTextView = (TextView) itemView.findViewById(R.id.name_textview);
            SignatureTextView = (TextView) itemView.findViewById(R.id.signature_textview);
            avatarImageView = (CircleImageView) itemView.findViewById(R.id.avatar_imageview);
        }

        @Override
        public void onClick(View v) {
            OfflineFollower follower = (OfflineFollower) v.getTag();
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra("TAG_USER_ID", follower.getUserID());
            intent.putExtra("TAG_USER_NICK", follower.getNick());
            // The stored avatar path is passed as it is, without the prefix added for display.
            intent.putExtra("TAG_USER_AVATAR", follower.getAvatar());
            mContext.startActivity(intent);
        }
    }
}
