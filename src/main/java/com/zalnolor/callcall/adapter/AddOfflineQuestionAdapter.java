/*
 * Shows the messages of an offline question in a RecyclerView, picking one of three row layouts
 * from each message's type string and binding its text, a voice clip's length, or an image loaded
 * from a local file. Each row's view carries tags with its position, and audio and image rows also
 * carry the message, so the holders' click handlers can find what they were last bound to. All
 * audio rows share one player taken from the app object, plus one adapter-wide record of the
 * playing position and running animation, so a click stops whatever is playing before it starts or
 * toggles a clip. Long clicks on any row report the row's position to an optional listener, and a
 * click on an image row opens a full-screen zoomable dialog showing the same file.
 */
package com.zalnolor.callcall.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.polites.android.GestureImageView;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.CallCallApp;
import com.zalnolor.callcall.entity.OfflineQuestionMessage;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AddOfflineQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values are what getItemViewType returns and what onCreateViewHolder and
     * onBindViewHolder switch on, so the three must stay distinct and in step.
     */
    private final int ITEM_VIEW_TYPE_TEXT = 0;
    private final int ITEM_VIEW_TYPE_AUDIO = 1;
    private final int ITEM_VIEW_TYPE_IMAGE = 2;
    private Context mContext;
    private List<OfflineQuestionMessage> mOfflineQuestionMessageList;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * One player instance for the whole app, so isPlayerPlaying in a click handler reflects audio
     * started from any row.
     */
    private CallCallAudioRecorder mAudioPlayer = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
    /**
     * The animation of the row that was last started, kept here so a click on a different row can
     * stop it.
     */
    private AnimationDrawable mCurrentAnimationDrawable;

    /**
     * A value of -1 means no row is playing. It is set when a row starts and reset to -1 on a
     * second click of the same row, on completion or on error.
     */
    private int mCurrentPlayingPosition = -1;

    public AddOfflineQuestionAdapter(Context context, List<OfflineQuestionMessage> offlineQuestionMessageList)
    {
        mContext = context;
        mOfflineQuestionMessageList = offlineQuestionMessageList;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener)
    {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only ever returns 0, 1 or 2, so one of the branches below always assigns
        // a holder.
        RecyclerView.ViewHolder holder = null;
        switch(viewType)
        {
            case ITEM_VIEW_TYPE_TEXT:
            {
                View view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_text_layout, parent, false);
                holder = new TextViewHolder(view);
            }
            break;
            case ITEM_VIEW_TYPE_AUDIO:
            {
                View view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_audio_layout, parent, false);
                holder =  new AudioViewHolder(view);
            }
            break;
            case ITEM_VIEW_TYPE_IMAGE:
            {
                View view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_image_layout, parent, false);
                holder =  new ImageViewHolder(view);
            }
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OfflineQuestionMessage msg = mOfflineQuestionMessageList.get(position);

        // The type is derived again from the same message, so each cast matches the holder class
        // that onCreateViewHolder built for this type.
        switch(getItemViewType(position))
        {
            case ITEM_VIEW_TYPE_TEXT:
            {
                TextViewHolder textViewHolder = (TextViewHolder)holder;

                bindTextViewHolder(textViewHolder, msg, position);
            }
            break;
            case ITEM_VIEW_TYPE_AUDIO:
            {
                AudioViewHolder audioViewHolder = (AudioViewHolder)holder;

                bindAudioViewHolder(audioViewHolder, msg, position);

            }
            break;
            case ITEM_VIEW_TYPE_IMAGE:
            {
                ImageViewHolder imageViewHolder = (ImageViewHolder)holder;

                bindImageViewHolder(imageViewHolder, msg, position);
            }
            break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Any type string other than the three listed keeps the default 0 and is drawn as a text
        // row, so "video" would show as text. A null type throws from the string switch.
        int result = 0;
        OfflineQuestionMessage message = mOfflineQuestionMessageList.get(position);
        switch(message.getType())
        {
            case "text":
                result = ITEM_VIEW_TYPE_TEXT;
                break;
            case "voice":
                result = ITEM_VIEW_TYPE_AUDIO;
                break;
            case "image":
                result = ITEM_VIEW_TYPE_IMAGE;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter shows no rows.
        return mOfflineQuestionMessageList == null ? 0 : mOfflineQuestionMessageList.size();
    }

    private void bindTextViewHolder(TextViewHolder textViewHolder, OfflineQuestionMessage msg, int position)
    {
        // This row uses the untagged setTag, which is what TextViewHolder.onLongClick reads, while
        // audio and image rows use the keyed tags.
        textViewHolder.itemView.setTag(position);
        textViewHolder.questionTextView.setText(msg.getMsg());
    }

    private void bindAudioViewHolder(AudioViewHolder audioViewHolder, OfflineQuestionMessage msg, int position)
    {
        audioViewHolder.itemView.setTag(R.id.tag_position, position);
        audioViewHolder.itemView.setTag(R.id.tag_object, msg);

        // The label is the message's time with a string-resource suffix appended.
        audioViewHolder.audioLengthTextView.setText(msg.getTime()+mContext.getString(R.string.record_len_end));
        //If this view holder has been recycled while the audio is being played
        //stop it
        audioViewHolder.mAudioAnimation.stop();
        // Frame 0 is the idle icon, so a recycled row does not stay frozen on a mid-animation
        // frame.
        audioViewHolder.mAudioAnimation.selectDrawable(0);
    }

    private void bindImageViewHolder(ImageViewHolder imageViewHolder, OfflineQuestionMessage msg, int position)
    {
        String imagePath = msg.getLocalPath();
        String orientation = msg.getOrientation();

        imageViewHolder.itemView.setTag(R.id.tag_position, position);
        imageViewHolder.itemView.setTag(R.id.tag_object, msg);

        // A null or empty path and a missing file both end in the placeholder. The pending Picasso
        // request is cancelled first, so an older load for this recycled view cannot replace the
        // placeholder later.
        if(imagePath != null && !imagePath.isEmpty())
        {
            File imageFile = new File(imagePath);
            if(imageFile.exists())
            {
                // resizeDimen takes width then height, so portrait images get maxH as width and
                // maxW as height, and landscape gets the reverse.
                if("portrait".equals(orientation))
                {
                    Picasso.with(mContext)
                            .load(imageFile)
                            .resizeDimen(R.dimen.message_image_maxH, R.dimen.message_image_maxW)
                            .placeholder(R.drawable.default_offline_pic)
                            .error(R.drawable.default_offline_pic)
                            .into(imageViewHolder.questionImageView);
                }
                else {
                    Picasso.with(mContext)
                            .load(imageFile)
                            .resizeDimen(R.dimen.message_image_maxW, R.dimen.message_image_maxH)
                            .placeholder(R.drawable.default_offline_pic)
                            .error(R.drawable.default_offline_pic)
                            .into(imageViewHolder.questionImageView);
                }
            }
            else
            {
                Picasso.with(mContext).cancelRequest(imageViewHolder.questionImageView);
                imageViewHolder.questionImageView.setImageResource(R.drawable.default_offline_pic);
            }
        }
        else {
            Picasso.with(mContext).cancelRequest(imageViewHolder.questionImageView);
            imageViewHolder.questionImageView.setImageResource(R.drawable.default_offline_pic);
        }
    }

    /**
     * Every holder in this adapter calls this with null as the object, so only the position is
     * useful.
     */
    public interface OnItemLongClickListener
    {
        void onItemLongClick(int position, Object object);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView questionImageView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            questionImageView = (ImageView)itemView.findViewById(R.id.image_imageview);
        }

        @Override
        public void onClick(View v) {
            // The message comes from the keyed tag set in bindImageViewHolder, so it is the one
            // bound most recently.
            OfflineQuestionMessage message = (OfflineQuestionMessage)v.getTag(R.id.tag_object);

            ImageGestureDialog dialog = new ImageGestureDialog(mContext, R.style.FullScreenDialog, message.getLocalPath());
            dialog.show();
        }

        @Override
        public boolean onLongClick(View v) {
            if(mOnItemLongClickListener != null)
            {
                // The position is read from the keyed tag that bindImageViewHolder set.
                mOnItemLongClickListener.onItemLongClick((int)v.getTag(R.id.tag_position), null);
            }
            return true;
        }

        class ImageGestureDialog extends Dialog
        {
            /**
             * The zoomable view looked up from dialog_image_detail. Tapping it dismisses the
             * dialog.
             */
            GestureImageView gestureImageView;

            String imagePath = null;

            public ImageGestureDialog(Context context, int themeResId, String imagePath)
            {
                super(context, themeResId);

                this.imagePath = imagePath;

                // The layout is set in the constructor, so gestureImageView exists before show()
                // fires the show listener.
                initView();
            }

            private void initView()
            {
                setContentView(R.layout.dialog_image_detail);
                gestureImageView = (GestureImageView) findViewById(R.id.image_big);

                gestureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                // The image is only loaded once the dialog is showing. With a null or empty path
                // or a missing file nothing is loaded, and the layout's own content stays in
                // place.
                setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (imagePath != null && !imagePath.isEmpty()) {
                            File imageFile = new File(imagePath);
                            //If the image file already exists
                            if (imageFile.exists()) {
                                Picasso.with(mContext)
                                        .load(imageFile)
                                        .error(R.drawable.loading_error_placeholder)
                                        .noFade()
                                        .into(gestureImageView);
                            }
                        }
                    }
                });
            }
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView questionTextView;

        public TextViewHolder(View itemView) {
            super(itemView);
            itemView.setOnLongClickListener(this);
            questionTextView = (TextView)itemView.findViewById(R.id.text_textview);
        }

        @Override
        public boolean onLongClick(View v) {
            if(mOnItemLongClickListener != null)
            {
                // The row was tagged with a bare Integer by bindTextViewHolder, so the untyped
                // getTag is unboxed here.
                mOnItemLongClickListener.onItemLongClick((int)v.getTag(), null);
            }
            return true;
        }
    }

    class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView audioPlayImageView;
        public TextView audioLengthTextView;
        public AnimationDrawable mAudioAnimation;

        public AudioViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            audioPlayImageView = (ImageView)itemView.findViewById(R.id.audio_play_imageview);
            // The play icon's drawable must be an AnimationDrawable or this cast throws. The
            // holder keeps it for its playback callbacks.
            mAudioAnimation = (AnimationDrawable)audioPlayImageView.getDrawable();
            audioLengthTextView = (TextView)itemView.findViewById(R.id.audio_length_textview);
        }

        @Override
        public void onClick(View v) {
            OfflineQuestionMessage message = (OfflineQuestionMessage)v.getTag(R.id.tag_object);
            // Example: row 2 is playing and row 5 is clicked, so audio and row 2's animation stop
            // and row 5 starts. Clicking row 5 again stops it and sets the position back to -1, so
            // a second click works as a toggle.
            int position = (int)v.getTag(R.id.tag_position);

            //If the player is playing something...
            if(mAudioPlayer.isPlayerPlaying())
            {
                //Stop any media player's playing
                mAudioPlayer.stopAudio();
            }

            //Stop any animation that is playing
            if(mCurrentAnimationDrawable != null && mCurrentAnimationDrawable.isRunning())
            {
                // Frame 0 is restored so the stopped row shows its idle icon.
                mCurrentAnimationDrawable.stop();
                mCurrentAnimationDrawable.selectDrawable(0);
            }

            //If we've clicked the same view, stop playing
            if(position == mCurrentPlayingPosition)
            {
                //Reset the current playing position
                mCurrentPlayingPosition = -1;
            }
            //Else start playing
            else
            {
                mCurrentPlayingPosition = position;
                // The position and animation are recorded before playback, so a later click on any
                // row can stop this one even while it is still preparing.
                mCurrentAnimationDrawable = this.mAudioAnimation;

                String audioPath = message.getLocalPath();
                // With no path, the position is still recorded but nothing plays, so the next
                // click on this row only resets it to -1.
                if(audioPath != null && !audioPath.isEmpty())
                {
                    play(audioPath);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(mOnItemLongClickListener != null)
            {
                mOnItemLongClickListener.onItemLongClick((int)v.getTag(R.id.tag_position), null);
            }
            return true;
        }

        private void play(String audioPath)
        {
            // The listeners passed here belong to this holder, so the callbacks animate and reset
            // this row's drawable.
            mAudioPlayer.playAudio(audioPath, mOnCompletionListener, mOnPreparedListener, mOnErrorListener, true);
        }

        MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //Stop animation playing
                mAudioAnimation.stop();
                // The shared position and the player's status are cleared, so the next click on
                // any row is treated as a fresh start.
                mAudioAnimation.selectDrawable(0);
                //Reset the playing position
                mCurrentPlayingPosition = -1;
                //Reset the playing status
                mAudioPlayer.setPlayingStatus(false);
            }
        };

        /**
         * The animation starts only when the player is prepared, so it runs together with the
         * sound rather than during loading.
         */
        MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //Start the animation
                mAudioAnimation.start();
                //Play the audio
                mp.start();
            }
        };

        MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //Stop animation playing
                mAudioAnimation.stop();
                // This resets the same state as completion, so a failed clip leaves the row idle
                // and the position back at -1.
                mAudioAnimation.selectDrawable(0);
                //Reset the playing position
                mCurrentPlayingPosition = -1;
                //Reset the playing status
                mAudioPlayer.setPlayingStatus(false);

                //Return false to make the player call onCompletion
                return false;
            }
        };
    }
}
