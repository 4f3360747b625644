/*
 * Shows the messages of one OfflineQuestion as text, voice or image rows, with getItemViewType
 * mapping each message's type string to one of three holders. Voice rows share a single player
 * from CallCallApp. The adapter fields mCurrentPlayingPosition and mCurrentAnimationDrawable
 * record which row was chosen last, so a tap on any voice row first stops the current clip and its
 * animation. A voice file is played from a temp-folder copy named after the URL's last segment and
 * is downloaded through FileInterfaces when that copy is missing. Tapping an image row opens a
 * full-screen zoomable dialog.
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
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.CallCallApp;
import com.zalnolor.callcall.entity.OfflineQuestion;
import com.zalnolor.callcall.entity.OfflineQuestionMessage;
import com.zalnolor.callcall.httpInterface.FileInterfaces;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.zalnolor.util.SystemUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class OfflineQuestionDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The three view-type values returned by getItemViewType and switched on in onCreateViewHolder
     * and onBindViewHolder; they must stay distinct.
     */
    private final int ITEM_VIEW_TYPE_TEXT = 0;
    private final int ITEM_VIEW_TYPE_AUDIO = 1;
    private final int ITEM_VIEW_TYPE_IMAGE = 2;
    /**
     * One player instance from the app object, shared by every voice row of this adapter; at most
     * one clip is started at a time because each tap stops it first.
     */
    private CallCallAudioRecorder mAudioPlayer = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
    /**
     * Animation of the row chosen last, kept at adapter level so a tap on another row can stop it
     * and reset it to frame 0.
     */
    private AnimationDrawable mCurrentAnimationDrawable = null;
    /**
     * Adapter position of the chosen voice row, -1 for none; completion, error, a failed download
     * or a second tap on the same row set it back to -1.
     */
    private int  mCurrentPlayingPosition = -1;

    private List<OfflineQuestionMessage> mOfflineQuestionMessageList = null;
    private Context mContext = null;

    public OfflineQuestionDetailAdapter(Context context, OfflineQuestion offlineQuestion){
        mContext = context;
        // offlineQuestion must not be null; a null message list shows as zero rows.
        mOfflineQuestionMessageList = offlineQuestion.getQuestionMsg();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        // viewType always comes from getItemViewType, which returns only these three values, so
        // viewHolder is never left null.
        switch (viewType){
            case ITEM_VIEW_TYPE_TEXT:
                view =  LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_text_layout,viewGroup,false);
                viewHolder = new TextViewHolder(view);
                break;
            case ITEM_VIEW_TYPE_AUDIO:
                view =  LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_audio_layout, viewGroup, false);
                viewHolder = new AudioViewHolder(view);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                view =  LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_image_layout, viewGroup, false);
                viewHolder = new ImageViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        OfflineQuestionMessage offlineQuestionMessage = mOfflineQuestionMessageList.get(i);
        // The type is derived again from the position, so it always matches the holder class
        // RecyclerView created for it and the casts hold.
        switch (getItemViewType(i)){
            case ITEM_VIEW_TYPE_TEXT:
                bindTextViewHolder((TextViewHolder)viewHolder,offlineQuestionMessage);
                break;
            case ITEM_VIEW_TYPE_AUDIO:
                bindAudioViewHolder((AudioViewHolder)viewHolder,offlineQuestionMessage,i);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                bindImageViewHolder((ImageViewHolder)viewHolder,offlineQuestionMessage);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int result = -1;
        String type = mOfflineQuestionMessageList.get(position).getType();
        // Unknown types fall back to the text layout, so a "video" message shows its raw msg as
        // text; a null type throws NullPointerException.
        switch (type){
            case "text":
                result = ITEM_VIEW_TYPE_TEXT;
                break;
            case "voice":
                result = ITEM_VIEW_TYPE_AUDIO;
                break;
            case "image":
                result = ITEM_VIEW_TYPE_IMAGE;
                break;
            default:
                result = ITEM_VIEW_TYPE_TEXT;
                break;
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return ((mOfflineQuestionMessageList==null)?0:mOfflineQuestionMessageList.size());
    }

    class TextViewHolder extends RecyclerView.ViewHolder{

        public TextView questionTextView = null;

        public TextViewHolder(View itemView) {
            super(itemView);
            questionTextView = (TextView)itemView.findViewById(R.id.text_textview);
        }
    }

    class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ImageView audioPlayImageView = null;
        public AnimationDrawable mAudioAnimation = null;
        public TextView audioLengthTextView = null;

        public AudioViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable; bindAudioViewHolder stores the position and message as
            // keyed tags on this same itemView.
            itemView.setOnClickListener(this);
            audioPlayImageView = (ImageView)itemView.findViewById(R.id.audio_play_imageview);
            // The play icon's drawable must be an AnimationDrawable, otherwise this cast throws
            // ClassCastException when the holder is created.
            mAudioAnimation = (AnimationDrawable)audioPlayImageView.getDrawable();
            audioLengthTextView = (TextView)itemView.findViewById(R.id.audio_length_textview);
        }

        @Override
        public void onClick(View v) {
            OfflineQuestionMessage offlineQuestionMessage = (OfflineQuestionMessage)v.getTag(R.id.tag_object);
            final int position = (Integer)v.getTag(R.id.tag_position);

            // Any clip is stopped first, whether it came from this row or another, so only one can
            // sound at a time.
            if(mAudioPlayer.isPlayerPlaying()) {
                mAudioPlayer.stopAudio();
            }

            // The previous row's animation is stopped and reset to its first frame before the new
            // state is decided.
            if((mCurrentAnimationDrawable!=null) && mCurrentAnimationDrawable.isRunning()){
                mCurrentAnimationDrawable.stop();
                mCurrentAnimationDrawable.selectDrawable(0);
            }

            // Tapping the item that is already playing just stops it
            if(position==mCurrentPlayingPosition){
                mCurrentPlayingPosition = -1;
            }else {
                mCurrentPlayingPosition = position;
                // The row is marked chosen before its audio exists; the animation itself starts
                // only in onPrepared.
                mCurrentAnimationDrawable = mAudioAnimation;
                String audioPath = offlineQuestionMessage.getMsg();
                // With an empty path the row stays chosen though nothing plays, so the next tap on
                // it counts as a stop.
                if(audioPath==null || audioPath.isEmpty()){
                    return;
                }
                if(!audioPath.startsWith("http://")){
                    audioPath = CommonUtil.FILE_URL_PREFIX + audioPath;
                }
                // The cache file is the temp path SystemUtil gives for "/callcall" plus the URL's
                // last segment with its slash; a URL ending "/v/abc.amr" maps to that path +
                // "/abc.amr".
                String localAudioPath = SystemUtil.getTempPath(mContext, "/callcall") + audioPath.substring(audioPath.lastIndexOf("/"));
                if(new File(localAudioPath).exists()){
                    play(localAudioPath);
                }else {
                    // On success the callback gets the local file path as obj and a null errInfo;
                    // the final position captured above is compared with the current choice when
                    // the callback runs.
                    FileInterfaces mFileInterfaces = new FileInterfaces(mContext);
                    mFileInterfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
                        @Override
                        public void onRequestFinished(Object obj, String errInfo) {
                            // Only the row still chosen plays. A failed download plays nothing
                            // and frees the row for another tap.
                            if(position != mCurrentPlayingPosition) {
                                return;
                            }
                            if(errInfo==null) {
                                String localAudioPath = (String)obj;
                                play(localAudioPath);
                            } else {
                                mCurrentPlayingPosition = -1;
                            }
                        }
                    });
                    mFileInterfaces.downloadSound(audioPath);
                }
            }
        }

        private void play(String localAudioPath){
            // Hands this holder's three listeners to the shared player so that end, start and
            // error update this row's animation and the adapter state.
            mAudioPlayer.playAudio(localAudioPath,mOnCompletionListener,mOnPreparedListener,mOnErrorListener,true);
        }

        MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resets the icon to frame 0 and clears the choice so the next tap on this row
                // plays again, then tells the shared player it has stopped.
                mAudioAnimation.stop();
                mAudioAnimation.selectDrawable(0);
                mCurrentPlayingPosition = -1;
                mAudioPlayer.setPlayingStatus(false);
            }
        };

        MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The animation starts together with playback, so the icon only moves once the
                // sound is ready.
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
                // Returning false makes MediaPlayer also call the completion listener, which
                // repeats the same reset.
                return false;
            }
        };
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView questionImageView = null;

        public ImageViewHolder(View itemView) {
            super(itemView);
            questionImageView = (ImageView)itemView.findViewById(R.id.image_imageview);
            questionImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is the message set by bindImageViewHolder for this holder.
            OfflineQuestionMessage offlineQuestionMessage = (OfflineQuestionMessage)v.getTag();
            // The raw msg path is passed on; the dialog adds the URL prefix itself when it is
            // shown.
            ImageGestureDialog gestureDialog = new ImageGestureDialog(mContext,R.style.FullScreenDialog,offlineQuestionMessage.getMsg());
            gestureDialog.show();
        }

        class ImageGestureDialog extends Dialog{
            GestureImageView gestureImageView = null;
            String imagePath = null;

            public ImageGestureDialog(Context context, int theme, String path) {
                super(context, theme);
                imagePath = path;
                // The content view and listeners are set up in the constructor, before show can
                // run.
                initView();
            }

            private void initView(){
                setContentView(R.layout.dialog_image_detail);
                gestureImageView = (GestureImageView)findViewById(R.id.image_big);
                gestureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                // Loading starts only once the dialog is shown; an empty path leaves the view
                // empty, and a failed load shows loading_error_placeholder without a fade.
                this.setOnShowListener(new OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if((imagePath!=null) && (!imagePath.isEmpty()) ){
                            if(!imagePath.startsWith("http://")){
                                imagePath = CommonUtil.FILE_URL_PREFIX + imagePath;
                            }
                            Picasso.with(mContext).load(imagePath).error(R.drawable.loading_error_placeholder).noFade().into(gestureImageView);
                        }
                    }
                });
            }
        }
    }

    private void bindTextViewHolder(TextViewHolder textViewHolder,OfflineQuestionMessage offlineQuestionMessage){
        // Text messages show msg exactly as received.
        textViewHolder.questionTextView.setText(offlineQuestionMessage.getMsg());
    }

    private void bindAudioViewHolder(AudioViewHolder audioViewHolder,OfflineQuestionMessage offlineQuestionMessage,int position){
        // Keyed tags are used because AudioViewHolder.onClick reads both position and message from
        // itemView.
        audioViewHolder.itemView.setTag(R.id.tag_position,position);
        audioViewHolder.itemView.setTag(R.id.tag_object,offlineQuestionMessage);
        // The length text is the message time followed by a localized unit suffix.
        audioViewHolder.audioLengthTextView.setText(offlineQuestionMessage.getTime()+mContext.getString(R.string.record_len_end));
        // Every bind resets the icon to frame 0, so a recycled holder never shows a playing
        // animation it did not start.
        audioViewHolder.mAudioAnimation.stop();
        audioViewHolder.mAudioAnimation.selectDrawable(0);
    }

    private void bindImageViewHolder(ImageViewHolder imageViewHolder,OfflineQuestionMessage offlineQuestionMessage){
        String imagePath = offlineQuestionMessage.getMsg();
        String orientation = offlineQuestionMessage.getOrientation();
        imageViewHolder.questionImageView.setTag(offlineQuestionMessage);
        if((imagePath!=null) && (!imagePath.isEmpty()) ){
            if(!imagePath.startsWith("http://")){
                imagePath = CommonUtil.FILE_URL_PREFIX + imagePath;
            }
            // Portrait images get the two dimension resources in swapped order, which swaps the
            // target width and height given to Picasso.
            if("portrait".equals(orientation)) {
                Picasso.with(mContext).load(imagePath).resizeDimen(R.dimen.message_image_maxH,R.dimen.message_image_maxW).placeholder(R.drawable.default_offline_pic).error(R.drawable.default_offline_pic).into(imageViewHolder.questionImageView);
            }else {
                Picasso.with(mContext).load(imagePath).resizeDimen(R.dimen.message_image_maxW,R.dimen.message_image_maxH).placeholder(R.drawable.default_offline_pic).error(R.drawable.default_offline_pic).into(imageViewHolder.questionImageView);
            }
        }else {
            // Cancelling first stops an earlier load for this recycled holder from replacing the
            // default picture.
            Picasso.with(mContext).cancelRequest(imageViewHolder.questionImageView);
            imageViewHolder.questionImageView.setImageResource(R.drawable.default_offline_pic);
        }
    }
}
