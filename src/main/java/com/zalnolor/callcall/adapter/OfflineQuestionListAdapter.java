/*
 * Binds a list of offline questions to question cards in a RecyclerView and turns taps into
 * navigation. onCreateViewHolder inflates a card, and its holder looks up the views once and sets
 * the icon-font glyphs. onBindViewHolder then fills those views from the question at each
 * position: it picks either an image-plus-text layout or a text-only layout, and fills up to five
 * tag slots. The bound question is stored as the view tag of both the card and the avatar. The
 * holder's onClick reads that tag back, so a card must be bound before a tap on it can be handled.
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

/**
 * 离线问题列表的适配器类
 */
public class OfflineQuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context mContext;
    /**
     * Held by reference, so entries the caller changes show up here once the adapter is notified;
     * getItemCount treats a null list as empty.
     */
    private List<OfflineQuestion> mOfflineQuestionList;
    private Typeface mTypeface;

    public OfflineQuestionListAdapter(Context context, List<OfflineQuestion> offlineQuestionList){
        this.mContext = context;
        this.mOfflineQuestionList = offlineQuestionList;
        // The icon font is built once per adapter and shared by every holder, which sets it on the
        // quote, eye and comments glyph views.
        mTypeface = new FontAwesome().getTypeface(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.card_item_question_layout, parent, false);
        return new  ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns an ItemViewHolder for every view type.
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        OfflineQuestion question = mOfflineQuestionList.get(position);
        // The summary must be non-null, since its image, orientation, voice and text are read
        // below without a check.
        OfflineQuestionSummary summary = question.getQuestionSummary();
        List<String> tag = question.getTag();
        String grade = question.getGrade();
        String subject = question.getSubject();
        String avatarpath = question.getAuthorAvatar();
        String imagePath = summary.getImage();
        String orientation = summary.getOrientation();
        String audioPath = summary.getVoice();

        // The card and the avatar both carry the question as their view tag, and onClick reads it
        // back instead of looking up a position. Both tags are therefore set on every bind, so a
        // recycled card opens the question it now shows.
        itemViewHolder.itemView.setTag(question);

        itemViewHolder.avatarImageView.setTag(question);

        itemViewHolder.titleTextView.setText(question.getTopic());
        // Counts are turned into strings first, because setText with an int would be read as a
        // string resource id.
        itemViewHolder.watchCountTextView.setText(String.valueOf(question.getWatch()));
        itemViewHolder.replayCountTextView.setText(String.valueOf( question.getReply()));

        // A non-empty image path picks the rich layout: the image and the quote decoration are
        // shown beside the summary text, plus the audio marker when there is a voice clip.
        if(imagePath != null && !imagePath.isEmpty()){
            itemViewHolder.questionImageView.setVisibility(View.VISIBLE);
            itemViewHolder.decorationTextView.setVisibility(View.VISIBLE);

            itemViewHolder.questionTextView.setText(summary.getText());

            if(!imagePath.startsWith("http://")){
                imagePath = CommonUtil.FILE_URL_PREFIX + imagePath;
            }
            //按预定的图片宽高进行缩放
            if("portrait".equals(orientation)){
                // For "portrait" the target width comes from message_image_maxH and the height
                // from message_image_maxW, the reverse of the other branch. The same default
                // picture serves as both placeholder and error image.
                Picasso.with(mContext).load(imagePath).resizeDimen(R.dimen.message_image_maxH, R.dimen.message_image_maxW)
                        .placeholder(R.drawable.default_offline_pic).error(R.drawable.default_offline_pic)
                        .into(itemViewHolder.questionImageView);
            }else{
                // Any orientation other than exactly "portrait", null included, resizes to width
                // message_image_maxW by height message_image_maxH.
                Picasso.with(mContext).load(imagePath).resizeDimen(R.dimen.message_image_maxW, R.dimen.message_image_maxH)
                        .placeholder(R.drawable.default_offline_pic).error(R.drawable.default_offline_pic)
                        .into(itemViewHolder.questionImageView);
            }

            if(audioPath == null || audioPath.isEmpty()){
                // INVISIBLE keeps the marker's space in the layout, unlike the GONE used in the
                // text-only branch.
                itemViewHolder.questionAudioView.setVisibility(View.INVISIBLE);
            }else{
                itemViewHolder.questionAudioView.setVisibility(View.VISIBLE);
            }
        }else{
            // Without an image, all three media views are removed from the layout. A voice clip is
            // then signalled only by the text prefix below.
            itemViewHolder.questionImageView.setVisibility(View.GONE);
            itemViewHolder.decorationTextView.setVisibility(View.GONE);
            itemViewHolder.questionAudioView.setVisibility(View.GONE);

            if(audioPath != null && !audioPath.isEmpty()){
                // The audio label string is prepended directly to the summary text, with nothing
                // added between them.
                itemViewHolder.questionTextView.setText(mContext.getString(R.string.offline_question_list_audio) + summary.getText());
            }else{
                itemViewHolder.questionTextView.setText(summary.getText());
            }
        }

        // The avatar path follows the same relative-path rule as the question image.
        if(avatarpath != null && !avatarpath.isEmpty()) {
            if(!avatarpath.startsWith("http://")){
                avatarpath = CommonUtil.FILE_URL_PREFIX + avatarpath;
            }
            Picasso.with(mContext).load(avatarpath).placeholder(R.drawable.default_student_avatar).error(R.drawable.default_student_avatar).into(itemViewHolder.avatarImageView);
        }else{
            // Cancelling first keeps a Picasso load started for an earlier binding of this
            // recycled view from later replacing the default avatar.
            Picasso.with(mContext).cancelRequest(itemViewHolder.avatarImageView);
            itemViewHolder.avatarImageView.setImageResource(R.drawable.default_student_avatar);
        }

        // Tags are gathered in display order: grade, then subject, then the question's own tags. A
        // null or empty grade or subject is skipped.
        List<String> tagList = new ArrayList<>();
        if(grade != null && !grade.isEmpty()){
            tagList.add(grade);
        }

        if(subject != null && !subject.isEmpty()){
            tagList.add(subject);
        }

        // getTag() must return a non-null list here, because addAll throws NullPointerException on
        // a null argument.
        tagList.addAll(tag);

        if(!tagList.isEmpty()) {

            // Only as many slots as exist are filled. With five slots and the tags [grade,
            // subject, a, b, c, d], the first five are shown and d is dropped.
            for (int i = 0; i < Math.min(tagList.size(), itemViewHolder.TagTextViewList.size()); i++) {
                itemViewHolder.TagTextViewList.get(i).setText(tagList.get(i));
                itemViewHolder.TagTextViewList.get(i).setVisibility(View.VISIBLE);
            }

            // Slots left over from a longer earlier binding are cleared and hidden. For example,
            // two tags leave slots 2, 3 and 4 GONE.
            if(tagList.size() < itemViewHolder.TagTextViewList.size()){
                for (int i = tagList.size(); i < itemViewHolder.TagTextViewList.size(); i++) {
                    itemViewHolder.TagTextViewList.get(i).setText(null);
                    itemViewHolder.TagTextViewList.get(i).setVisibility(View.GONE);
                }
            }
        }else{
            // With no tags at all, every slot is hidden.
            for(int i = 0; i < itemViewHolder.TagTextViewList.size(); i++){
                itemViewHolder.TagTextViewList.get(i).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return mOfflineQuestionList == null? 0 : mOfflineQuestionList.size();
    }

    /**
     * 列表项的ViewHolder类，保存RecyclerView的列表项的控件引用
     */
    class ItemViewHolder  extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public CircleImageView avatarImageView;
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

        /**
         * Tag slots in display order: grade, subject, then three custom slots. onBindViewHolder
         * fills them by index, so this order decides which tag lands in which view.
         */
        public List<TextView> TagTextViewList = new ArrayList<>();

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The whole card listens for taps; onClick handles them in its default branch.
            itemView.setOnClickListener(this);

            gradeTagTextView = (TextView) itemView.findViewById(R.id.grade_tag_textview);
            subjectTagTextView = (TextView) itemView.findViewById(R.id.subject_tag_textview);
            customTag1TextView = (TextView) itemView.findViewById(R.id.custom_tag1_textview);
            customTag2TextView = (TextView) itemView.findViewById(R.id.custom_tag2_textview);
            customTag3TextView = (TextView) itemView.findViewById(R.id.custom_tag3_textview);
            titleTextView = (TextView)itemView.findViewById(R.id.title_textview);
            questionTextView = (TextView)itemView.findViewById(R.id.question_text_textview);
            decorationTextView = (TextView)itemView.findViewById(R.id.decoration_textview);
            // The glyphs are set once per holder rather than on each bind, because they do not
            // depend on the bound question.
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

            questionImageView = (ImageView)itemView.findViewById(R.id.question_image_imageview);
            questionAudioView = (ImageView)itemView.findViewById(R.id.question_audio_imageview);

            avatarImageView = (CircleImageView) itemView.findViewById(R.id.avatar_imageview);
            // Giving the avatar its own listener lets a tap on it open the profile instead of the
            // answer list.
            avatarImageView.setOnClickListener(this);

            // These additions fix the slot order that onBindViewHolder relies on.
            TagTextViewList.add(gradeTagTextView);
            TagTextViewList.add(subjectTagTextView);
            TagTextViewList.add(customTag1TextView);
            TagTextViewList.add(customTag2TextView);
            TagTextViewList.add(customTag3TextView);

        }

        @Override
        public void onClick(View v) {
            // Both listeners point at this holder. The avatar id selects the profile screen; any
            // other view, which can only be the card, opens the answer list.
            switch (v.getId()) {
                case R.id.avatar_imageview: {
                    OfflineQuestion question = (OfflineQuestion) v.getTag();
                    Intent intent = new Intent(mContext, ProfileActivity.class);
                    // The author's id, nickname and avatar path go to ProfileActivity under these
                    // keys. The avatar is passed as stored, without the file URL prefix added
                    // during binding.
                    intent.putExtra("TAG_USER_ID", question.getAuthorID());
                    intent.putExtra("TAG_USER_NICK", question.getAuthorName());
                    intent.putExtra("TAG_USER_AVATAR", question.getAuthorAvatar());
                    mContext.startActivity(intent);
                    break;
                }
                default: {
                    OfflineQuestion question = (OfflineQuestion) v.getTag();
                    Intent intent = new Intent(mContext, OfflineAnswerListActivity.class);
                    // The answer list is opened with the question's id and topic, both read from
                    // the question tagged during binding.
                    intent.putExtra("TAG_OFFLINE_QUESTION_ID", question.getOffID());
                    intent.putExtra("TAG_OFFLINE_QUESTION_TOPIC", question.getTopic());
                    mContext.startActivity(intent);
                }
            }
        }
    }
}
