/*
 * RecyclerView adapter that shows offline answer messages as text, voice or image cards.
 * getItemViewType maps each message's type string to a view type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder sends each holder to a bind method that stores the
 * position and message as view tags. The holders' click handlers read those tags. A long click
 * reports the position to the optional listener, a voice click toggles playback through the
 * app-wide recorder, and an image click opens a full-screen zoomable dialog.
 * mCurrentPlayingPosition and mCurrentAnimationDrawable live on the adapter, so every voice holder
 * sees the same playback state.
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
import com.zalnolor.callcall.entity.OfflineAnswerMessage;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 呼呼，用来填充脱机回复的适配器
 */

public class AddOfflineAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int ITEM_VIEW_TYPE_TEXT = 0;
    private final int ITEM_VIEW_TYPE_AUDIO = 1;
    private final int ITEM_VIEW_TYPE_IMAGE = 2;
    private Context mContext;
    /**
     * Animation of the voice card whose playback was last started by a click; each click stops it
     * and resets it before anything else plays, so at most one icon is animated.
     */
    private AnimationDrawable mCurrentAnimationDrawable;
    /**
     * Position of the voice card currently playing, or -1 when none. The completion and error
     * listeners reset it to -1, and it decides whether a click starts or stops playback.
     */
    private int mCurrentPlayingPosition;
    /**
     * Taken from the application singleton, so its playing status is shared with any other code
     * that uses the same recorder.
     */
    private CallCallAudioRecorder mAudioPlayer;
    private List<OfflineAnswerMessage> mOfflineAnswerMessageList;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * The list is kept by reference, and a null list is allowed because getItemCount then reports
     * 0 items.
     */
    public AddOfflineAnswerAdapter(Context context, List<OfflineAnswerMessage> offlineAnswerMessages) {
        mAudioPlayer = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
        mCurrentPlayingPosition = -1;
        mContext = context;
        mOfflineAnswerMessageList = offlineAnswerMessages;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;

        // The type must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (mOfflineAnswerMessageList.get(position).getType()) {
            case "text":
                itemViewType = ITEM_VIEW_TYPE_TEXT;
                break;
            case "voice":
                itemViewType = ITEM_VIEW_TYPE_AUDIO;
                break;
            case "image":
                itemViewType = ITEM_VIEW_TYPE_IMAGE;
                break;
            // Unknown type strings are rendered as text cards, so a type such as "video" gets
            // ITEM_VIEW_TYPE_TEXT.
            default:
                itemViewType = ITEM_VIEW_TYPE_TEXT;
        }

        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType only comes from getItemViewType, so one of the three cases matches and the
        // holder is not left null.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case ITEM_VIEW_TYPE_TEXT:
                view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_text_layout, parent, false);
                viewHolder = new TextViewHolder(view);
                break;
            case ITEM_VIEW_TYPE_AUDIO:
                view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_audio_layout, parent, false);
                viewHolder = new AudioViewHolder(view);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_image_layout, parent, false);
                viewHolder = new ImageViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OfflineAnswerMessage promptMessage = mOfflineAnswerMessageList.get(position);
        // The view type is computed the same way as in onCreateViewHolder, so each cast matches
        // the holder class created for this type.
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_TEXT:
                bindTextViewHolder((TextViewHolder) holder, promptMessage, position);
                break;
            case ITEM_VIEW_TYPE_AUDIO:
                bindAudioViewHolder((AudioViewHolder) holder, promptMessage, position);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                bindImageViewHolder((ImageViewHolder) holder, promptMessage, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mOfflineAnswerMessageList == null ? 0 : mOfflineAnswerMessageList.size();
    }

    private void bindTextViewHolder(TextViewHolder textViewHolder, OfflineAnswerMessage offlineAnswerMessage, int position) {
        // Text cards store the position as the plain tag, not under R.id.tag_position;
        // TextViewHolder.onLongClick reads it with getTag(), so both must change together.
        textViewHolder.itemView.setTag(position);
        textViewHolder.answerTextView.setText(offlineAnswerMessage.getMsg());
    }

    private void bindAudioViewHolder(AudioViewHolder audioViewHolder, OfflineAnswerMessage offlineAnswerMessage, int position) {
        // Keyed tags let the holder's click handlers find the message and its current position
        // without keeping them in fields.
        audioViewHolder.itemView.setTag(R.id.tag_position, position);
        audioViewHolder.itemView.setTag(R.id.tag_object, offlineAnswerMessage);
        // Shows the message's time followed by the record_len_end string, for example 5 followed
        // by that suffix.
        audioViewHolder.audioLengthTextView.setText(offlineAnswerMessage.getTime() + mContext.getString(R.string.record_len_end));
        // A recycled holder may still be running the animation from an earlier item, so it is
        // stopped and reset to the first frame.
        audioViewHolder.mAudioAnimation.stop();
        audioViewHolder.mAudioAnimation.selectDrawable(0);
    }

    private void bindImageViewHolder(ImageViewHolder imageViewHolder, OfflineAnswerMessage offlineAnswerMessage, int position) {
        String imageLocalPath = offlineAnswerMessage.getLocalPath();
        String orientation = offlineAnswerMessage.getOrientation();
        imageViewHolder.itemView.setTag(R.id.tag_position, position);
        imageViewHolder.itemView.setTag(R.id.tag_object, offlineAnswerMessage);
        if (imageLocalPath == null || imageLocalPath.isEmpty()) {
            // Cancelling any pending Picasso load stops a recycled view from later receiving the
            // image of the item it showed before.
            Picasso.with(mContext).cancelRequest(imageViewHolder.answerImageView);
            imageViewHolder.answerImageView.setImageResource(R.drawable.default_offline_pic);
        } else {
            File image = new File(imageLocalPath);
            if (image.exists()) {
                // resizeDimen takes the width resource first. A portrait image therefore gets
                // message_image_maxH as width and maxW as height, while any other orientation
                // value, including null, uses maxW by maxH.
                if ("portrait".equals(orientation)) {
                    Picasso.with(mContext).load(image).resizeDimen(R.dimen.message_image_maxH, R.dimen
                            .message_image_maxW).placeholder(R.drawable.default_offline_pic)
                            .error(R.drawable.default_offline_pic).into(imageViewHolder
                            .answerImageView);
                } else {
                    Picasso.with(mContext).load(image).resizeDimen(R.dimen.message_image_maxW, R.dimen
                            .message_image_maxH).placeholder(R.drawable.default_offline_pic)
                            .error(R.drawable.default_offline_pic).into(imageViewHolder
                            .answerImageView);
                }
            } else {
                // The path is set but the file is gone, which is handled the same way as an empty
                // path.
                Picasso.with(mContext).cancelRequest(imageViewHolder.answerImageView);
                imageViewHolder.answerImageView.setImageResource(R.drawable.default_offline_pic);
            }
        }
    }

    /**
     * Receives the adapter position of the long-pressed card; all three holders pass null as
     * dataObject.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(int position, Object dataObject);
    }

    class TextViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView answerTextView;

        public TextViewHolder(View itemView) {
            super(itemView);
            itemView.setOnLongClickListener(this);
            answerTextView = (TextView) itemView.findViewById(R.id.text_textview);
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                // Unboxes the Integer position stored by bindTextViewHolder.
                mOnItemLongClickListener.onItemLongClick((int) v.getTag(), null);
            }
            return true;
        }
    }

    class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        public ImageView audioPlayImageView;
        public TextView audioLengthTextView;
        public AnimationDrawable mAudioAnimation;

        public AudioViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            audioPlayImageView = (ImageView) itemView.findViewById(R.id.audio_play_imageview);
            // The image view's drawable in the voice layout must be an AnimationDrawable, or this
            // cast throws ClassCastException.
            mAudioAnimation = (AnimationDrawable) audioPlayImageView.getDrawable();
            audioLengthTextView = (TextView) itemView.findViewById(R.id.audio_length_textview);
        }

        @Override
        public void onClick(View v) {
            OfflineAnswerMessage offlineAnswerMessage = (OfflineAnswerMessage) v.getTag
                    (R.id.tag_object);
            int position = (int) v.getTag(R.id.tag_position);
            // Stops whatever is playing, which may belong to another card, before deciding what
            // this click does.
            if (mAudioPlayer.isPlayerPlaying()) {
                mAudioPlayer.stopAudio();
            }
            if (mCurrentAnimationDrawable != null && mCurrentAnimationDrawable.isRunning()) {
                mCurrentAnimationDrawable.stop();
                mCurrentAnimationDrawable.selectDrawable(0);
            }
            // Clicking the card that is playing acts as stop. For example, clicking card 2 plays
            // it and sets the position to 2; clicking it again stops it and sets -1; clicking card
            // 4 instead stops card 2 and plays card 4.
            if (position == mCurrentPlayingPosition) {
                mCurrentPlayingPosition = -1;
            } else {
                mCurrentPlayingPosition = position;
                mCurrentAnimationDrawable = mAudioAnimation;

                String audioLocalPath = offlineAnswerMessage.getLocalPath();
                // With an empty path the position and animation are still recorded, but nothing
                // plays and the animation never starts, because onPrepared is not called.
                if (audioLocalPath != null && !audioLocalPath.isEmpty()) {
                    play(audioLocalPath);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemLongClick((int) v.getTag(R.id.tag_position), null);
            }
            return true;
        }

        /**
         * Each holder has its own listeners, so they reset this holder's animation, clear the
         * shared position and tell the recorder it is no longer playing.
         */
        MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer
                .OnCompletionListener() {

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
                // The animation starts only once the player is prepared, so it begins together
                // with the sound rather than at the click.
                mAudioAnimation.start();
                mp.start();
            }
        };

        MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mAudioAnimation.stop();
                mAudioAnimation.selectDrawable(0);
                mCurrentPlayingPosition = -1;
                mAudioPlayer.setPlayingStatus(false);
                // Returning false tells MediaPlayer the error was not handled, so it then also
                // calls the completion listener.
                return false;
            }
        };

        private void play(String path) {
            mAudioPlayer.playAudio(path, mOnCompletionListener, mOnPreparedListener,
                    mOnErrorListener, true);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView answerImageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            answerImageView = (ImageView) itemView.findViewById(R.id.image_imageview);
        }

        @Override
        public void onClick(View v) {
            OfflineAnswerMessage offlineAnswerMessage = (OfflineAnswerMessage) v.getTag(R.id.tag_object);
            // The path may be null or point to a missing file; the dialog then opens with no image
            // loaded.
            new ImageGestureDialog(mContext, R.style.FullScreenDialog, offlineAnswerMessage.getLocalPath()).show();
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemLongClick((int) v.getTag(R.id.tag_position), null);
            }
            return true;
        }

        /**
         * Full-screen dialog for one image; the constructor calls initView, so the layout and
         * listeners are in place before show() is called.
         */
        class ImageGestureDialog extends Dialog {
            GestureImageView gestureImageView;
            String imagePath = null;

            public ImageGestureDialog(Context context, int theme, String imagePath) {
                super(context, theme);
                this.imagePath = imagePath;

                initView();
            }

            private void initView() {
                setContentView(R.layout.dialog_image_detail);
                gestureImageView = (GestureImageView) findViewById(R.id.image_big);

                // Tapping the zoomable image closes the dialog.
                gestureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                // The image is loaded only when the dialog is shown. It uses noFade, and a
                // decoding failure shows loading_error_placeholder, while a missing file leaves
                // the view empty.
                setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (imagePath != null && !imagePath.isEmpty()) {
                            File f = new File(imagePath);
                            if (f.exists()) {
                                Picasso.with(mContext).load(f).error(R.drawable.loading_error_placeholder).noFade().into(gestureImageView);
                            }
                        }
                    }
                });
            }
        }
    }
}
