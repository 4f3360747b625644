/*
 * Feeds a RecyclerView that shows one offline question followed by its answers, as a single flat
 * list of rows. Positions below the question's message count are the question's own text, image or
 * voice messages. The next position is a bottom bar with counts and with follow, complain and
 * delete controls, and every later position is an answer. getItemViewType derives the row kind
 * from the position, onCreateViewHolder inflates a matching holder, onBindViewHolder fills it, and
 * each holder handles its own taps. Voice rows share one player and the adapter's
 * mCurrentPlayingPosition and mCurrentAnimationDrawable, so only one message plays and animates at
 * a time.
 */
package com.zalnolor.callcall.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.polites.android.GestureImageView;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.CallCallApp;
import com.zalnolor.callcall.activity.OfflineAnswerDetailActivity;
import com.zalnolor.callcall.activity.ProfileActivity;
import com.zalnolor.callcall.entity.OfflineAnswer;
import com.zalnolor.callcall.entity.OfflineAnswerSummary;
import com.zalnolor.callcall.entity.OfflineQuestion;
import com.zalnolor.callcall.entity.OfflineQuestionMessage;
import com.zalnolor.callcall.httpInterface.FileInterfaces;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.plugins.inputLayout.OnOptionSelectedListener;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.zalnolor.util.SystemUtil;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

import java.io.File;
import java.util.List;

public class OfflineAnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType. Question message kinds come first, then the single
     * bottom bar (3), then answers (4). Value 0 is also the fallback for a message whose type is
     * not text, image or voice.
     */
    private final int ITEM_VIEW_TYPE_QUESTION_TEXT = 0;
    private final int ITEM_VIEW_TYPE_QUESTION_AUDIO = 1;
    private final int ITEM_VIEW_TYPE_QUESTION_IMAGE = 2;
    private final int ITEM_VIEW_TYPE_QUESTION_OTHER = 3;
    private final int ITEM_VIEW_TYPE_ANSWER = 4;

    private Context mContext;
    private OfflineQuestion mOfflineQuestion;
    private List<OfflineQuestionMessage> mOfflineQuestionMessageList;
    private List<OfflineAnswer> mOfflineAnswerList;

    /**
     * Player obtained from the application object and used by every voice row of this adapter;
     * each tap stops it first if it reports playing.
     */
    private CallCallAudioRecorder mAudioPlayer = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
    /**
     * Animation of the voice row that last started playback, kept so a tap on any row can stop it
     * and rewind it to its first frame.
     */
    private AnimationDrawable mCurrentAnimationDrawable;
    /**
     * Adapter position of the voice message chosen for playback, or -1 when none. Completion,
     * errors, a failed download or a second tap on the same row reset it to -1.
     */
    private int mCurrentPlayingPosition = -1;
    /**
     * Receives option code 6 from the complain button and 7 from the delete icon, each with null
     * arguments; those taps do nothing while it is unset.
     */
    private OnOptionSelectedListener mOnOptionSelectedListener;
    /**
     * FontAwesome typeface built once in the constructor and applied by holders to text views that
     * show icon glyphs.
     */
    private Typeface mTypeface;

    public void setOnOptionSelectedListener(OnOptionSelectedListener onOptionSelectedListener){
        mOnOptionSelectedListener = onOptionSelectedListener;
    }

    /**
     * The question must not be null, because its message list is read and kept here; that list
     * fixes how many leading rows are question messages. The answer list may be null, which
     * getItemCount treats as empty.
     */
    public OfflineAnswerListAdapter(Context context, OfflineQuestion offlineQuestion, List<OfflineAnswer> offlineAnswerList){
        mContext = context;
        mOfflineQuestion = offlineQuestion;
        mOfflineQuestionMessageList = mOfflineQuestion.getQuestionMsg();
        mOfflineAnswerList = offlineAnswerList;
        FontAwesome fontAwesome = new FontAwesome();
        mTypeface = fontAwesome.getTypeface(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each value getItemViewType can return has a case below, so holder is assigned for every
        // type the adapter produces.
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case ITEM_VIEW_TYPE_QUESTION_TEXT: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_text_layout, parent, false);
                holder = new TextViewHolder(view);
                break;
            }
            case ITEM_VIEW_TYPE_QUESTION_OTHER:{
                View view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_other_layout, parent, false);
                holder = new QuestionBottomViewHolder(view);
                break;
            }
            case ITEM_VIEW_TYPE_QUESTION_AUDIO:{
                View view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_audio_layout, parent, false);
                holder = new AudioViewHolder(view);
                break;
            }
            case ITEM_VIEW_TYPE_QUESTION_IMAGE:{
                View view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_image_layout, parent, false);
                holder = new ImageViewHolder(view);
                break;
            }
            case ITEM_VIEW_TYPE_ANSWER:{
                View view = LayoutInflater.from(mContext).inflate(R.layout.card_item_answer_layout, parent, false);
                holder = new AnswerViewHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Question rows come first, so for the three message kinds the position is used directly
        // as an index into the message list. The bottom bar reads only the question, and answer
        // rows convert the position themselves.
        switch (getItemViewType(position)){
            case ITEM_VIEW_TYPE_QUESTION_TEXT:{
                bindQuestionTextViewHolder((TextViewHolder)holder, mOfflineQuestion.getQuestionMsg().get(position));
                break;
            }
            case ITEM_VIEW_TYPE_QUESTION_IMAGE:{
                bindQuestionImageViewHolder((ImageViewHolder)holder, mOfflineQuestion.getQuestionMsg().get(position));
                break;
            }
            case ITEM_VIEW_TYPE_QUESTION_AUDIO:{
                bindQuestionAudioViewHolder((AudioViewHolder)holder,mOfflineQuestion.getQuestionMsg().get(position),position);
                break;
            }
            case ITEM_VIEW_TYPE_QUESTION_OTHER:{
                bindQuestionOtherViewHolder((QuestionBottomViewHolder)holder);
                break;
            }
            case ITEM_VIEW_TYPE_ANSWER:{
                bindAnswerViewHolder((AnswerViewHolder)holder, position);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at 0, the text kind, so a message whose type matches none of the three strings is
        // shown as text.
        int viewType = 0;
        if (position < mOfflineQuestionMessageList.size()) {
            String type = mOfflineQuestion.getQuestionMsg().get(position).getType();
            switch (type) {
                case "text":
                    viewType = ITEM_VIEW_TYPE_QUESTION_TEXT;
                    break;
                case "image":
                    viewType = ITEM_VIEW_TYPE_QUESTION_IMAGE;
                    break;
                case "voice":
                    viewType = ITEM_VIEW_TYPE_QUESTION_AUDIO;
                    break;
            }
        } else if (position == mOfflineQuestionMessageList.size()){
            viewType = ITEM_VIEW_TYPE_QUESTION_OTHER;
        } else {
            viewType = ITEM_VIEW_TYPE_ANSWER;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Messages plus answers plus one for the bottom bar, which is present even when both lists
        // are empty. No messages and no answers gives a count of 1, and position 0 then equals the
        // message count and becomes the bar.
        return (mOfflineQuestion == null ? 0 : mOfflineQuestion.getQuestionMsg().size()) +
                (mOfflineAnswerList == null? 0 : mOfflineAnswerList.size()) + 1;
    }

    private void bindAnswerViewHolder(AnswerViewHolder holder, int position) {
        // Skips the message rows and the bar: with 3 messages, position 4 maps to answer index 0
        // and position 5 to index 1.
        OfflineAnswer offlineAnswer = mOfflineAnswerList.get(position - mOfflineQuestionMessageList.size() - 1);
        OfflineAnswerSummary summary = offlineAnswer.getSummary();
        // Both tags carry the answer so the click handler can tell which answer a row or its
        // avatar belongs to, even after the holder has been reused.
        holder.itemView.setTag(offlineAnswer);
        holder.avatarImageView.setTag(offlineAnswer);
        holder.authorNameTextView.setText(offlineAnswer.getAuthorName());
        holder.followCountTextView.setText(String.valueOf(offlineAnswer.getUps()));
        // The image label and the audio label are prepended when the summary marks the answer as
        // having them, and the summary text follows.
        holder.answerTextView.setText((summary.isImage()? mContext.getString(R.string.offline_answer_list_image) : "") +
                (summary.isVoice()? mContext.getString(R.string.offline_answer_list_audio) : "") +
                summary.getText());
        holder.timeTextView.setText(CommonUtil.TimestampToString(mContext, offlineAnswer.getCreateTime()));
        // Collected answers draw the star in the app's primary color and the others in a fixed
        // color; both branches set it because holders are reused.
        if (offlineAnswer.isCollected())
            holder.favoriteTextView.setTextColor(mContext.getResources().getColor(R.color.callcall_primary_color));
        else
            holder.favoriteTextView.setTextColor(Color.parseColor("#727272"));

        //设置头像
        String authorAvatar = offlineAnswer.getAuthorAvatar();
        if (authorAvatar != null && !authorAvatar.isEmpty()) {
            if (!authorAvatar.startsWith("http://")) {
                authorAvatar = CommonUtil.FILE_URL_PREFIX + authorAvatar;
            }
            Picasso.with(mContext).load(authorAvatar)
                    .placeholder(R.drawable.default_student_avatar).error(R.drawable.default_student_avatar)
                    .into(holder.avatarImageView);
        }  else {
            // Cancelling first keeps a load started for this view's previous answer from landing
            // after the default avatar is set.
            Picasso.with(mContext).cancelRequest(holder.avatarImageView);
            holder.avatarImageView.setImageResource(R.drawable.default_student_avatar);
        }
    }

    private void bindQuestionOtherViewHolder(QuestionBottomViewHolder holder) {
        // The counts come from the cached question object, which the follow button updates in
        // place, so a rebind shows the adjusted watch count.
        holder.watchCountTextView.setText(String.valueOf(mOfflineQuestion.getWatch()));
        holder.replayCountTextView.setText(String.valueOf(mOfflineQuestion.getReply()));
        // Only the asker may delete the question.
        holder.DeleteTextview.setVisibility(CommonUtil.getUserId(mContext).equals(mOfflineQuestion.getAuthorID())
                ? View.VISIBLE : View.GONE);
        // The button label offers the opposite of the current state: unfollow when watched, follow
        // otherwise.
        if (mOfflineQuestion.isWatched())
            holder.followButton.setText(mContext.getString(R.string.offline_answer_list_unfollow));
        else
            holder.followButton.setText(mContext.getString(R.string.offline_answer_list_follow));
    }

    private void bindQuestionAudioViewHolder(final AudioViewHolder viewHolder, OfflineQuestionMessage questionMessage, int position) {
        //保存当前待播放的位置和音频文件路径
        viewHolder.itemView.setTag(R.id.tag_position, position);
        viewHolder.itemView.setTag(R.id.tag_object, questionMessage);
        //设置音频长度
        viewHolder.audioLengthTextView.setText(questionMessage.getTime() + mContext.getString(R.string.record_len_end));
        // Rewinding to the first frame on every bind clears an animation left running by the row
        // this reused holder showed before.
        viewHolder.mAudioAnimation.stop();
        viewHolder.mAudioAnimation.selectDrawable(0);
    }

    private void bindQuestionImageViewHolder(final ImageViewHolder viewHolder, OfflineQuestionMessage questionMessage) {
        String imagePath = questionMessage.getMsg();
        String orientation = questionMessage.getOrientation();
        // The tag holds the message so the click handler can open its image full screen.
        viewHolder.questionImageView.setTag(questionMessage);
        if(imagePath != null && !imagePath.isEmpty()) {
            if (!imagePath.startsWith("http://")) {
                imagePath = CommonUtil.FILE_URL_PREFIX + imagePath;
            }

            // Picasso's resizeDimen takes width and then height, so portrait images get the
            // max-height dimension as width and max-width as height. Any other orientation value,
            // including null, takes the else branch with the box unswapped.
            if("portrait".equals(orientation)){
                Picasso.with(mContext).load(imagePath).resizeDimen(R.dimen.message_image_maxH, R.dimen.message_image_maxW)
                        .placeholder(R.drawable.default_offline_pic).error(R.drawable.default_offline_pic)
                        .into(viewHolder.questionImageView);
            }
            else {
                Picasso.with(mContext).load(imagePath).resizeDimen(R.dimen.message_image_maxW, R.dimen.message_image_maxH)
                        .placeholder(R.drawable.default_offline_pic).error(R.drawable.default_offline_pic)
                        .into(viewHolder.questionImageView);
            }
        } else{
            // Cancelling keeps an earlier request for this reused view from replacing the default
            // picture.
            Picasso.with(mContext).cancelRequest(viewHolder.questionImageView);
            viewHolder.questionImageView.setImageResource(R.drawable.default_offline_pic);
        }
    }

    private void bindQuestionTextViewHolder(TextViewHolder holder, OfflineQuestionMessage questionMessage) {
        holder.questionTextView.setText(questionMessage.getMsg());
    }

    /**
     * Holder for an image message; tapping the picture opens it in a full-screen dialog.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView questionImageView;

        public ImageViewHolder(View itemView) {
            super(itemView);

            questionImageView = (ImageView)itemView.findViewById(R.id.image_imageview);
            questionImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            //在全屏dialog中显示图片
            OfflineQuestionMessage questionMessage = (OfflineQuestionMessage)view.getTag();
            // The dialog gets the raw stored path and adds the URL prefix itself when it is shown.
            new ImageGestureDialog(mContext, R.style.FullScreenDialog, questionMessage.getMsg()).show();
        }

        /**
         * Full-screen dialog holding a zoomable GestureImageView; a tap on the image closes it.
         */
        class ImageGestureDialog extends Dialog {

            String imagePath = null;
            GestureImageView gestureImageView;

            public ImageGestureDialog(Context context, int themeResId, String imagePath) {
                super(context, themeResId);
                this.imagePath = imagePath;
                // Layout and listeners are set up in the constructor, so the dialog is ready
                // before show() is called.
                initView();
            }

            private void initView() {
                this.setContentView(R.layout.dialog_image_detail);
                gestureImageView = (GestureImageView)this.findViewById(R.id.image_big);
                gestureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageGestureDialog.this.dismiss();
                    }
                });

                this.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Loading waits until the dialog is shown and uses the same prefix rule as
                        // the list; with a null or empty path no load is started. noFade draws the
                        // bitmap directly, without Picasso's fade-in.
                        if(imagePath != null && !imagePath.isEmpty()) {
                            if (!imagePath.startsWith("http://")) {
                                imagePath = CommonUtil.FILE_URL_PREFIX + imagePath;
                            }
                            Picasso.with(mContext).load(imagePath)
                                    .error(R.drawable.loading_error_placeholder)
                                    .noFade().into(gestureImageView);
                        }
                    }
                });
            }
        }
    }

    /**
     * Holder for a voice message. A tap stops whatever is playing. If the same row was the one
     * playing, the tap only clears the choice; otherwise it plays this row's clip from a local
     * cache file, downloading the file first when it is missing.
     */
    class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView audioPlayImageView;
        public AnimationDrawable mAudioAnimation;
        public TextView audioLengthTextView;

        /**
         * The three listeners belong to this holder and are handed to the player in play(), so
         * completion and errors rewind this holder's animation and release the shared playing
         * position.
         */
        MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mAudioAnimation.stop();
                mAudioAnimation.selectDrawable(0);
                mCurrentPlayingPosition = -1;
                mAudioPlayer.setPlayingStatus(false);
            }
        };

        MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Animation and playback start together, and only once the player has prepared the
                // file.
                mAudioAnimation.start();
                mp.start();
            }
        };

        MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mAudioAnimation.stop();
                mAudioAnimation.selectDrawable(0);
                //重置音频播放的位置
                mCurrentPlayingPosition = -1;
                mAudioPlayer.setPlayingStatus(false);
                // Returning false lets MediaPlayer go on to call the completion listener, which
                // repeats the same reset.
                return false;
            }
        };

        public AudioViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            audioPlayImageView = (ImageView)itemView.findViewById(R.id.audio_play_imageview);
            // The layout's image must hold an AnimationDrawable, since the cast fails otherwise;
            // its frames are the playing indicator.
            mAudioAnimation = (AnimationDrawable) audioPlayImageView.getDrawable();
            audioLengthTextView = (TextView)itemView.findViewById(R.id.audio_length_textview);
        }

        @Override
        public void onClick(View v) {
            // v is the item view, which bindQuestionAudioViewHolder tagged with the message and
            // its position.
            final OfflineQuestionMessage questionMessage = (OfflineQuestionMessage)v.getTag(R.id.tag_object);
            final int position = (int) v.getTag(R.id.tag_position);
            //如果当前有音频正在播放
            if(mAudioPlayer.isPlayerPlaying()){
                mAudioPlayer.stopAudio();
            }

            // Stopping the player and rewinding the last animated row both happen before the
            // toggle check, so tapping the playing row again simply stops it.
            if(mCurrentAnimationDrawable != null && mCurrentAnimationDrawable.isRunning()){
                mCurrentAnimationDrawable.stop();
                mCurrentAnimationDrawable.selectDrawable(0);
            }

            // Same row as the current choice: after the stop above, clearing the position is all
            // that toggling off needs.
            if(position == mCurrentPlayingPosition){
                mCurrentPlayingPosition = -1;
            } else {
                //记录当前正在播放的位置
                mCurrentPlayingPosition = position;
                // Only this row's animation is remembered here; it starts later, in onPrepared.
                mCurrentAnimationDrawable = mAudioAnimation;

                String audioPath = questionMessage.getMsg();
                // With no path, the row stays chosen without playing, so a second tap takes the
                // toggle-off branch.
                if(audioPath == null || audioPath.isEmpty())
                    return;

                if(!audioPath.startsWith("http://")){
                    audioPath = CommonUtil.FILE_URL_PREFIX + audioPath;
                }

                // The cache file name is the URL's last segment including its slash, appended to
                // the app's temp directory; for example, a URL ending in /voice/a1.amr maps to the
                // temp path followed by /a1.amr.
                String localAudioPath = SystemUtil.getTempPath(mContext, File.separator + "callcall") +
                        audioPath.substring(audioPath.lastIndexOf("/"));
                // A file cached by an earlier download is played straight away, with no network
                // request.
                if(new File(localAudioPath).exists()){
                    play(localAudioPath);
                }else{
                    //下载音频文件到本地，并播放
                    FileInterfaces mFileInterfaces = new FileInterfaces(mContext);
                    mFileInterfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
                        @Override
                        public void onRequestFinished(Object obj, String errinfo) {
                            // Playback starts only when the download reports no error and this row
                            // is still the one chosen. On error nothing is played and the row can
                            // be tapped again.
                            if(position != mCurrentPlayingPosition){
                                return;
                            }
                            if(errinfo == null){
                                String localAudioPath = (String)obj;
                                play(localAudioPath);
                            } else {
                                mCurrentPlayingPosition = -1;
                            }
                        }
                    });
                    // The download is asynchronous, and another tap can change
                    // mCurrentPlayingPosition before the callback runs, which is why the callback
                    // checks it.
                    mFileInterfaces.downloadSound(audioPath);
                }
            }
        }

        private void play(String localPath){
            // Passes this holder's three listeners, so the player's callbacks act on this row's
            // animation.
            mAudioPlayer.playAudio(localPath, mOnCompletionListener, mOnPreparedListener, mOnErrorListener, true);
        }
    }

    /**
     * Holder for a text message; binding only sets the message text.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView questionTextView;

        public TextViewHolder(View itemView) {
            super(itemView);
            questionTextView = (TextView)itemView.findViewById(R.id.text_textview);
        }
    }

    /**
     * Holder for the bar below the question. The watch, reply and delete glyphs are drawn with the
     * FontAwesome typeface, and the follow, complain and delete controls share one click handler
     * that branches on the view id.
     */
    class QuestionBottomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView watchIconTextView;
        public TextView watchCountTextView;
        public TextView replayIconTextView;
        public TextView replayCountTextView;
        public TextView DeleteTextview;
        private Button followButton;
        private Button complainButton;

        public QuestionBottomViewHolder(View itemView) {
            super(itemView);
            watchIconTextView = (TextView)itemView.findViewById(R.id.watch_icon_textview);
            watchIconTextView.setTypeface(mTypeface);
            watchIconTextView.setText(String.valueOf(FontAwesome.Icon.faw_eye.getCharacter()));
            replayIconTextView = (TextView)itemView.findViewById(R.id.reply_icon_textview);
            replayIconTextView.setTypeface(mTypeface);
            replayIconTextView.setText(String.valueOf(FontAwesome.Icon.faw_comments.getCharacter()));
            DeleteTextview = (TextView) itemView.findViewById(R.id.delete_textview);
            DeleteTextview.setTypeface(mTypeface);
            DeleteTextview.setText(String.valueOf(FontAwesome.Icon.faw_times_circle.getCharacter()));
            DeleteTextview.setOnClickListener(this);
            watchCountTextView = (TextView)itemView.findViewById(R.id.watch_count_textview);
            replayCountTextView = (TextView)itemView.findViewById(R.id.reply_count_textview);
            followButton = (Button)itemView.findViewById(R.id.follow_button);
            followButton.setOnClickListener(this);
            complainButton = (Button)itemView.findViewById(R.id.complain_button);
            complainButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.follow_button:{
                    // The request result is ignored: the cached question and the row change right
                    // away, without waiting for the server's reply.
                    OfflineInterfaces offlineInterfaces = new OfflineInterfaces(mContext);
                    offlineInterfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
                        @Override
                        public void onRequestFinished(Object obj, String errInfo) {
                            //do nothing
                        }
                    });
                    // A watched question is unwatched and its count drops by one; otherwise it is
                    // watched and the count rises by one. For example, a count of 5 becomes 6 on
                    // follow and returns to 5 on unfollow.
                    if(mOfflineQuestion.isWatched()){
                        offlineInterfaces.watchOfflineTopic(mOfflineQuestion.getOffID(), false);
                        //更新缓存中mOfflineQuestion的follow信息
                        mOfflineQuestion.setWatched(false);
                        mOfflineQuestion.setWatch(mOfflineQuestion.getWatch() - 1);
                        followButton.setText(mContext.getString(R.string.offline_answer_list_follow));
                        watchCountTextView.setText(String.valueOf(mOfflineQuestion.getWatch()));
                    } else {
                        offlineInterfaces.watchOfflineTopic(mOfflineQuestion.getOffID(), true);
                        //更新缓存中mOfflineQuestion的follow信息
                        mOfflineQuestion.setWatched(true);
                        mOfflineQuestion.setWatch(mOfflineQuestion.getWatch() + 1);
                        followButton.setText(mContext.getString(R.string.offline_answer_list_unfollow));
                        watchCountTextView.setText(String.valueOf(mOfflineQuestion.getWatch()));
                    }
                    break;
                }
                case R.id.complain_button:{
                    // Complain and delete are not handled here; they are forwarded by option code
                    // to the listener set by the owner.
                    if(mOnOptionSelectedListener != null)
                        mOnOptionSelectedListener.onOptionSelected(6, null, null);
                    break;
                }
                case R.id.delete_textview:{
                    if(mOnOptionSelectedListener != null)
                        mOnOptionSelectedListener.onOptionSelected(7, null, null);
                    break;
                }
            }
        }
    }

    /**
     * 离线问题回答列表的ItemView
     */
    class AnswerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * Holder for one answer row: tapping the whole row opens the answer detail screen, and
         * tapping the avatar opens the author's profile.
         */
        public CircleImageView avatarImageView;
        public TextView authorNameTextView;
        public TextView followCountTextView;
        public TextView answerTextView;
        public TextView timeTextView;
        public TextView favoriteTextView;

        public AnswerViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            // The avatar has its own click listener, so tapping it goes to the profile branch
            // instead of the row's default branch.
            avatarImageView = (CircleImageView)itemView.findViewById(R.id.avatar_imageview);
            avatarImageView.setOnClickListener(this);
            authorNameTextView = (TextView)itemView.findViewById(R.id.name_textview);
            followCountTextView = (TextView)itemView.findViewById(R.id.follow_count_textview);
            answerTextView = (TextView)itemView.findViewById(R.id.answer_message_textview);
            timeTextView = (TextView)itemView.findViewById(R.id.answer_time_textview);
            favoriteTextView = (TextView)itemView.findViewById(R.id.answer_favorite_textview);
            // The star glyph needs the icon typeface; its color is set per answer at bind time.
            favoriteTextView.setText(String.valueOf(FontAwesome.Icon.faw_star.getCharacter()));
            favoriteTextView.setTypeface(mTypeface);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.avatar_imageview:{
                    //跳转到用户的profile页面
                    OfflineAnswer answer = (OfflineAnswer)view.getTag();
                    // The answer comes from the avatar's tag, set in bindAnswerViewHolder.
                    Intent profileIntent = new Intent(mContext, ProfileActivity.class);
                    profileIntent.putExtra("TAG_USER_ID", answer.getAuthorID());
                    profileIntent.putExtra("TAG_USER_NICK", answer.getAuthorName());
                    profileIntent.putExtra("TAG_USER_AVATAR", answer.getAuthorAvatar());
                    mContext.startActivity(profileIntent);
                    break;
                }
                default:{
                    //跳转到回答详情页面
                    String offlineAnswerID = ((OfflineAnswer)view.getTag()).getAnswerID();
                    // Any other click comes from the row itself, whose tag also holds the answer.
                    // The detail screen receives the question topic, question id and answer id,
                    // plus a flag marking that it was opened from this list.
                    Intent intent = new Intent(mContext, OfflineAnswerDetailActivity.class);
                    intent.putExtra("TAG_OFFLINE_QUESTION_TOPIC", mOfflineQuestion.getTopic());
                    intent.putExtra("TAG_OFFLINE_QUESTION_ID", mOfflineQuestion.getOffID());
                    intent.putExtra("TAG_OFFLINE_ANSWER_ID", offlineAnswerID);
                    intent.putExtra("TAG_START_FROM_OFFLINE_ANSWER_LIST", true);
                    mContext.startActivity(intent);
                    break;
                }
            }
        }
    }
}
