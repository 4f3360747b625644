/*
 * Shows a chat conversation in a RecyclerView. Each message gets one of two row layouts, chosen by
 * comparing its sender with the current user id, and its row shows text, a voice bubble or an
 * image thumbnail. Voice playback goes through one player taken from the app object, while
 * currentPlayPos and anim record which bubble is playing. A tap or Replay starts or stops audio,
 * and the three player callbacks start, stop and rewind that bubble's animation. Tapping an image
 * opens a full-screen viewer, tapping a failed-send mark asks the hosting AskActivity to resend,
 * and tapping an avatar opens a profile screen.
 */
package com.zalnolor.callcall.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.polites.android.GestureImageView;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.AskActivity;
import com.zalnolor.callcall.activity.CallCallApp;
import com.zalnolor.callcall.activity.ProfileActivity;
import com.zalnolor.callcall.entity.ImageEntity;
import com.zalnolor.callcall.entity.MessageItem;
import com.zalnolor.callcall.httpInterface.FileInterfaces;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.plugins.inputLayout.SoundInfo;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.zalnolor.util.NLog;
import com.zalnolor.util.SystemUtil;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

import java.io.File;
import java.util.List;

public class MessageListViewAdapter extends RecyclerView.Adapter<MessageListViewAdapter.ViewHolder>{

    /**
     * The caller's list is held directly, so row positions and the positions captured by the click
     * listeners index into whatever that list holds when they run.
     */
    private List<MessageItem> mMsgList;

    /**
     * Used for layouts, screen size, the user id lookups and starting activities. The send-failure
     * listener casts it to AskActivity, so that listener needs the adapter to be built with that
     * activity.
     */
    private Context mContext;

    /**
     * The animation of the bubble that was tapped last, which the player callbacks stop or start.
     */
    AnimationDrawable anim,send_anim;
    /**
     * Position of the message chosen for playback, or -1 when none is. A tap sets it, and a second
     * tap on the same row, playback completion or a player error resets it to -1.
     */
    int currentPlayPos = -1;

    /**
     * An empty string means there is no avatar URL, in which case updateViewAndBindData loads the
     * bundled default drawable instead. The setters only change these fields, so rows already on
     * screen keep old values until they are rebound.
     */
    private String mTeacherAvatarUrl = "";
    private String mStudentAvatarUrl = "";

    private String mTeacherName = "";
    private String mTeacherLevel = "";
    /**
     * Passed to the profile screen when the other side's avatar is tapped.
     */
    private String mTeacherUid = "";

    /**
     * Shared with the rest of the app through the app object; both playSound overloads do nothing
     * when it is null.
     */
    CallCallAudioRecorder player;

    public MessageListViewAdapter(Context context, List<MessageItem> msgList) {
        mContext = context;
        mMsgList = msgList;
        player = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
    }

    public void setTeacherName(String teacherName) {
        this.mTeacherName = teacherName;
    }

    public void setTeacherLevel(String teacherLevel) {
        this.mTeacherLevel = teacherLevel;
    }

    public void setTeacherAvatarUrl(String avatarUrl) {
        this.mTeacherAvatarUrl = avatarUrl;
    }

    public void setStudentAvatarUrl(String avatarUrl) {
        this.mStudentAvatarUrl = avatarUrl;
    }

    public void setTeacherUid(String uid) {
        this.mTeacherUid = uid;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView message;
        public RelativeLayout sound;
        public TextView sound_len;
        public ImageView image;
        public CircleImageView avatar;

        public TextView teacherName;
        public RatingBar ratingBar;

        public ImageView sendIndicator;

        /**
         * The root id tells which layout was inflated: student_item means the current user's
         * layout (type 0), and anything else means the other side's (type 1). The two layouts use
         * different ids for the text, sound and avatar views but the same ids for sound length,
         * image and send indicator. teacherName and ratingBar are looked up only for type 1 and
         * stay null otherwise, so only code paths with sendBy 1 may touch them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            int type;

            if (R.id.student_item == itemView.getId()) {
                type = 0;
            } else
                type = 1;

            message = (TextView) itemView.findViewById(type == 0 ? R.id.my_text_message : R.id.you_text_message);
            // The text bubble may grow to a fixed fraction of the screen width, and the same
            // fraction is the upper bound of the voice bubble width in updateViewAndBindData.
            message.setMaxWidth((int)(SystemUtil.getScreenInfo(mContext).screenWidth * CommonUtil.MESSAGE_VIEW_MAX_LEN_PER));
            sound = (RelativeLayout) itemView.findViewById(type == 0 ? R.id.my_sound_message : R.id.you_sound_message);
            sound.setMinimumWidth((int)(SystemUtil.getScreenInfo(mContext).screenWidth * CommonUtil.MESSAGE_VIEW_SOUND_MINI_LEN_PER));
            sound_len = (TextView) itemView.findViewById(R.id.sound_len);
            image = (ImageView) itemView.findViewById(R.id.image);
            avatar = (CircleImageView) itemView.findViewById(type == 0 ? R.id.student_avatar : R.id.teacher_avatar);

            if (1 == type) {
                teacherName = (TextView)itemView.findViewById(R.id.teacher);
                ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            }

            // Each new holder starts with its sound animation stopped.
            ((AnimationDrawable) ((ImageView)sound.findViewById(R.id.soundimg)).getDrawable()).stop();

            sendIndicator = (ImageView) itemView.findViewById(R.id.send_indicator);
        }
    }

    /**
     * View types returned by getItemViewType and read by onCreateViewHolder to choose the layout.
     */
    final int TYPE_ME = 0;
    final int TYPE_OTHER = 1;

    /**
     * A message whose sender equals the current user id, ignoring case, is TYPE_ME, while a
     * missing sender or any other id is TYPE_OTHER. A null item falls back to the adapter's
     * default type, 0, which equals TYPE_ME.
     */
    @Override
    public int getItemViewType(int pos) {
        MessageItem item = mMsgList.get(pos);

        if(null == item) {
            return super.getItemViewType(pos);
        } else {
            String fromWho = item.getFrom();
            if ((null == fromWho) || !fromWho.equalsIgnoreCase(CommonUtil.getUserId(mContext))) {
                return TYPE_OTHER;
            } else {
                return TYPE_ME;
            }
        }
    }

    @Override
    public MessageListViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;

        // TYPE_ME inflates the student layout, whose root id the ViewHolder constructor checks to
        // find its views.
        if (TYPE_ME == viewType) {
            layoutId = R.layout.message_list_student_item;
        } else {
            layoutId = R.layout.message_list_teacher_item;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    /**
     * The listeners are created again on every bind and keep the position as it was at that
     * moment, so a row that moves without being rebound still acts on its old position.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MessageItem item = mMsgList.get(position);

        // 保存消息到Item中
        holder.itemView.setTag(item);

        // 绑定语音、图片及发送失败指示按钮的点击事件
        SoundClickListener soundListener = new SoundClickListener(position);
        ImageClickListener imageListener = new ImageClickListener(position);
        SendIndicatorClickListener sendIndicatorListener = new SendIndicatorClickListener(position);

        holder.sound.setOnClickListener(soundListener);
        holder.image.setOnClickListener(imageListener);
        holder.sendIndicator.setOnClickListener(sendIndicatorListener);

        String fromWho = mMsgList.get(position).getFrom();
        int sendBy;



        // This is the same sender test as getItemViewType. Only rows sent by the current user
        // refresh the failed-send mark; other rows leave its visibility as the layout or a
        // previous bind set it.
        if ((null != fromWho) && fromWho.equalsIgnoreCase(CommonUtil.getUserId(mContext))) {
            sendBy = 0; // 本人发送

            // 刷新发送消息失败的按钮状态
            updateSendIndicatorStatus(holder, item.getStatus());
        } else {
            sendBy = 1; // 对方发送
        }

        // 根据发送方显示头像并绑定数据
        updateViewAndBindData(holder, item, sendBy);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null == mMsgList) ? 0 : mMsgList.size();
    }

    /**
     * Plays again the message at currentPlayPos with the given speaker choice, and does nothing
     * when no row is chosen. It does not change anim, so the animation callbacks still act on the
     * bubble tapped last.
     */
    public void Replay(boolean blEarOn){
        if (currentPlayPos<0 || currentPlayPos>mMsgList.size()-1) return;
        NLog.e("nan", "soundclick" + currentPlayPos);
        SoundInfo sInfo = (SoundInfo)mMsgList.get(currentPlayPos).getObject();
        String type = mMsgList.get(currentPlayPos).getType();
        // release current player if playing
        if (player != null && player.isPlayerPlaying()) {
            player.stopAudio();
        }
        // stop current animation if running
        if (anim != null && anim.isRunning()) {
            anim.stop();
            anim.selectDrawable(0);
        }

        // An empty local file path means the audio has not been downloaded yet.
        if (type.equals("voice")) {
            String path = sInfo.getFilePath();
            NLog.e("nan", " " + path);
            if ("".equals(path)) {
                path = sInfo.getUploadPath();
                if (!path.startsWith("http://"))
                    path = CommonUtil.FILE_URL_PREFIX + sInfo.getUploadPath();
                NLog.e("nan", " " + path);
                FileInterfaces down = new FileInterfaces(mContext);
                final SoundInfo downloading = sInfo;
                final int downloadPos = currentPlayPos;
                down.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
                    @Override
                    public void onRequestFinished(Object responseObj, String errorDescription) {
                        if (null == errorDescription) {
                            String path = (String) responseObj;
                            // The path goes to the bubble the download was started for; it plays
                            // only if that bubble is still the one chosen.
                            downloading.setFilePath(path);
                            if (currentPlayPos == downloadPos) {
                                playSound(path,blEarOn);
                            }
                        } else {
                            // On failure the user sees a download error toast and nothing plays,
                            // while currentPlayPos still holds the chosen row.
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.download_error),
                                    Toast.LENGTH_LONG).show();
                            NLog.e("download", errorDescription);
                        }
                    }
                });
                down.downloadSound(path);
            } else {
                playSound(path,blEarOn);
            }
        }
    }

    /**
     * Toggles playback for its row. Whatever is playing is stopped first; a tap on the chosen row
     * then only clears the choice, while a tap on another row chooses it and plays its voice,
     * downloading it first when needed. Non-voice rows become chosen, but nothing plays.
     */
    class SoundClickListener implements View.OnClickListener{

        private int position;

        SoundClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            NLog.e("nan", "soundclick" + position);
            SoundInfo sInfo = (SoundInfo)mMsgList.get(position).getObject();
            String type = mMsgList.get(position).getType();

            // release current player if playing
            if (player != null && player.isPlayerPlaying()) {
                player.stopAudio();
            }
            // stop current animation if running
            if (anim != null && anim.isRunning()) {
                anim.stop();
                anim.selectDrawable(0);
            }

            if (currentPlayPos == position) {
                // clicking the item being played only stops it
                currentPlayPos = -1;
                NLog.e("ZHU", "currentPlayPos=" + currentPlayPos);
            } else {
                currentPlayPos = position;
                NLog.e("ZHU", "currentPlayPos=" + currentPlayPos);
                if (type.equals("voice")) {
                    // The tapped bubble's animation becomes the one the player callbacks drive, so
                    // it has to be set before playSound.
                    anim=(AnimationDrawable) ((ImageView)v.findViewById(R.id.soundimg)).getDrawable();
                    String path = sInfo.getFilePath();
                    NLog.e("nan", " " + path);
                    if ("".equals(path)) {
                        path = sInfo.getUploadPath();
                        if (!path.startsWith("http://"))
                            path = CommonUtil.FILE_URL_PREFIX + sInfo.getUploadPath();
                        NLog.e("nan", " " + path);
                        FileInterfaces down = new FileInterfaces(mContext);
                        down.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
                            @Override
                            public void onRequestFinished(Object responseObj, String errorDescription) {
                                if (null == errorDescription) {
                                    String path = (String) responseObj;
                                    // The downloaded path is stored in the item, so later taps
                                    // play the local file without downloading again. The sound
                                    // plays as soon as it arrives, without checking
                                    // currentPlayPos.
                                    SoundInfo s = (SoundInfo) mMsgList.get(position).getObject();
                                    s.setFilePath(path);
                                    mMsgList.get(position).setObject(s);
                                    // The one-argument overload passes true for blEarOn.
                                    playSound(path);
                                } else {
                                    Toast.makeText(mContext,
                                            mContext.getString(R.string.download_error),
                                            Toast.LENGTH_LONG).show();
                                    NLog.e("download", errorDescription);
                                }
                            }
                        });
                        down.downloadSound(path);
                    } else {
                        playSound(path);
                    }
                }
            }
        }
    }

    /**
     * Opens the message's image full-screen in a dialog; tapping the picture closes it.
     */
    class ImageClickListener implements View.OnClickListener{

        private int position;

        ImageClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            final ImageEntity imgInfo = (ImageEntity) mMsgList.get(position).getObject();

            final Dialog ImageDialog = new Dialog(mContext, R.style.FullScreenDialog);
            ImageDialog.setContentView(R.layout.dialog_image_detail);

            final GestureImageView pic = (GestureImageView)ImageDialog.findViewById(R.id.image_big);
            pic.setClickable(true);
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageDialog.dismiss();
                }
            });

            // The picture is loaded once the dialog is showing, and a non-empty local path wins
            // over the upload path. If that local file is missing, nothing is loaded, and a null
            // ImageEntity also leaves the dialog empty.
            ImageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (imgInfo != null) {
                        if (!imgInfo.getLocalPath().isEmpty()) {
                            File imgFile = new File(imgInfo.getLocalPath());
                            if (imgFile.exists() && imgFile.isFile()) {
                                Picasso.with(mContext)
                                        .load(imgFile)
                                        .error(R.drawable.loading_error_placeholder)
                                        .noFade()
                                        .into(pic);
                            }
                        } else {
                            String path = imgInfo.getUploadPath();
                            if (!path.startsWith("http://"))
                                path = CommonUtil.FILE_URL_PREFIX + imgInfo.getUploadPath();

                            Picasso.with(mContext)
                                    .load(path)
                                    .error(R.drawable.loading_error_placeholder)
                                    .noFade()
                                    .into(pic);
                        }
                    }
                }
            });

            ImageDialog.show();
        }
    }

    /**
     * Hides the failed-send mark at once and hands the position and payload to
     * AskActivity.resendMessage. Only voice and image messages are resent; taps on other types do
     * nothing.
     */
    class SendIndicatorClickListener implements View.OnClickListener {

        private int position;

        SendIndicatorClickListener(int pos) {
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
            String type = mMsgList.get(position).getType();

            if (type.equals("voice")){
                SoundInfo sInfo = (SoundInfo)mMsgList.get(position).getObject();
                v.setVisibility(View.GONE);
                ((AskActivity)mContext).resendMessage(position, "voice", sInfo);
            } else if (type.equals("image")){
                ImageEntity imgInfo = (ImageEntity) mMsgList.get(position).getObject();
                v.setVisibility(View.GONE);
                ((AskActivity)mContext).resendMessage(position, "image", imgInfo);
            }
        }
    }

    /**
     * The mark is visible only for MESSAGE_STATUS_FAILED; sending and sent hide it. Any other
     * status leaves the visibility from the previous bind of this recycled holder. A null status
     * throws NullPointerException, since a switch on a String calls its hashCode.
     */
    private void updateSendIndicatorStatus(ViewHolder holder, String messageStatus) {
        switch (messageStatus) {
            case "MESSAGE_STATUS_SENDING":
                holder.sendIndicator.setVisibility(View.GONE);
                break;

            case "MESSAGE_STATUS_SENT":
                holder.sendIndicator.setVisibility(View.GONE);
                break;

            case "MESSAGE_STATUS_FAILED":
                holder.sendIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the avatar and, for the other side, the name and rating. It then shows the view
     * matching the message type among text, voice and image. sendBy 0 means the current user and 1
     * the other side.
     */
    private void updateViewAndBindData(ViewHolder holder, MessageItem item, int sendBy) {
        // check avatar and bind
        String avatarUrl = (sendBy == 0) ? mStudentAvatarUrl : mTeacherAvatarUrl;
        int defaultResId = (sendBy == 0) ? R.drawable.default_student_avatar : R.drawable.default_teacher_avatar;

        // With no URL the default drawable is loaded directly. With a URL the default is shown
        // while loading and again if loading fails.
        if (!(avatarUrl.equals(""))) {
            Picasso.with(mContext)
                    .load(avatarUrl)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .into(holder.avatar);
        } else {
            Picasso.with(mContext)
                    .load(defaultResId)
                    .into(holder.avatar);
        }

        // 绑定头像点击事件
        holder.avatar.setTag(sendBy);
        // mOnAvatarClickListener reads this tag to choose whose profile to open.
        holder.avatar.setOnClickListener(mOnAvatarClickListener);

        // check teacher name if teacher send message
        if (1 == sendBy) {
            holder.teacherName.setText(mTeacherName);
            // The level has to be an integer string, or Integer.valueOf throws
            // NumberFormatException. The rating only changes when a level is set, so otherwise a
            // recycled row keeps its last rating.
            if (mTeacherLevel != null && !mTeacherLevel.isEmpty()) {
                holder.ratingBar.setRating(Integer.valueOf(mTeacherLevel));
            }
        }

        // Types other than text, voice and image change no visibility, so the row keeps whatever
        // its recycled holder showed.
        switch (item.getType()) {
            case "text":
                if (null != item) {
                    holder.message.setVisibility(View.VISIBLE);
                    holder.sound.setVisibility(View.GONE);
                    holder.sound_len.setVisibility(View.GONE);
                    holder.image.setVisibility(View.GONE);
                    String msg = (String) item.getObject();
                    holder.message.setText(msg);
                }
                break;
            case "voice":
                // A rebound voice row stops its animation, unless it is the bubble playing now.
                if (mMsgList.indexOf(item) != currentPlayPos) {
                    ((AnimationDrawable) ((ImageView)holder.sound.findViewById(R.id.soundimg)).getDrawable()).stop();
                }
                if (null != item) {
                    holder.message.setVisibility(View.GONE);
                    holder.sound.setVisibility(View.VISIBLE);
                    holder.sound_len.setVisibility(View.VISIBLE);
                    holder.image.setVisibility(View.GONE);
                    SoundInfo s = (SoundInfo) item.getObject();

                    ViewGroup.LayoutParams p = holder.sound.getLayoutParams();
                    float minWidth = SystemUtil.getScreenInfo(mContext).screenWidth * CommonUtil.MESSAGE_VIEW_SOUND_MINI_LEN_PER;
                    float maxWidth = SystemUtil.getScreenInfo(mContext).screenWidth * CommonUtil.MESSAGE_VIEW_MAX_LEN_PER;
                    // The width grows linearly with the recording length, from the minimum to the
                    // maximum share of the screen. For example, with a minimum of 200 px, a
                    // maximum of 700 px and SOUND_MAX_DUR/1000 equal to 60, a record time of 15
                    // gives 200 + 500 × 15 / 60 = 325 px. A record time above that bound gives a
                    // width past the maximum.
                    p.width = (int)(minWidth+(maxWidth-minWidth)*s.getRecordTime()/(CommonUtil.SOUND_MAX_DUR/1000));
                    holder.sound.setLayoutParams(p);

                    // The length text is the record time followed by the record_len_end string.
                    String str = Integer.toString(s.getRecordTime()) + mContext.getString(R.string.record_len_end);
                    holder.sound_len.setText(str);
                }
                break;
            case "image": {
                if (null != item) {
                    holder.message.setVisibility(View.GONE);
                    holder.sound.setVisibility(View.GONE);
                    holder.sound_len.setVisibility(View.GONE);
                    holder.image.setVisibility(View.VISIBLE);
                    ImageEntity imgInfo = (ImageEntity) item.getObject();
                    if (null != imgInfo) {
                        // Portrait images are bounded by maxW wide and maxH high, and other
                        // orientations by the swapped pair. resizeDimen reads these as dimension
                        // resource ids.
                        int maxWidth = (imgInfo.getOrientation().equals("portrait")) ?
                                R.dimen.chat_message_image_maxW : R.dimen.chat_message_image_maxH;
                        int maxHeight = (imgInfo.getOrientation().equals("portrait")) ?
                                R.dimen.chat_message_image_maxH : R.dimen.chat_message_image_maxW;

                        // As in the viewer dialog, a local file wins over the upload path. When
                        // the local path is set but the file is gone, nothing is loaded and the
                        // view keeps its previous content.
                        if (!imgInfo.getLocalPath().equals("")) {
                            File imgFile = new File(imgInfo.getLocalPath());
                            if (imgFile.exists() && imgFile.isFile()) {

                                Picasso.with(mContext)
                                        .load(imgFile)
                                        .resizeDimen(maxWidth,maxHeight)
                                        .placeholder(R.drawable.loading_before_placeholder)
                                        .error(R.drawable.loading_error_placeholder)
                                        .into(holder.image);
                            }
                        } else {
                            String path = imgInfo.getUploadPath();
                            if (!path.startsWith("http://"))
                                path = CommonUtil.FILE_URL_PREFIX + imgInfo.getUploadPath();

                            Picasso.with(mContext)
                                    .load(path)
                                    .resizeDimen(maxWidth,maxHeight)
                                    .placeholder(R.drawable.loading_before_placeholder)
                                    .error(R.drawable.loading_error_placeholder)
                                    .into(holder.image);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * 播放录音
     * @param path
     */
    protected void playSound(String path){
        // Without a player nothing plays and no callback fires, so the animation never starts and
        // currentPlayPos keeps the chosen row.
        if (player != null) {
            player.playAudio(
                    path,
                    mOnCompletionListener,
                    mOnPreparedListener,
                    mOnErrorListener,
                    true);
        }
    }

    /**
     *播放录音
     * @param path
     * @param blEarOn 是否使用外放
     */
    protected void playSound(String path, boolean blEarOn){
        if (player != null) {
            // The three adapter callbacks passed here drive the bubble animation and reset
            // currentPlayPos.
            player.playAudio(
                    path,
                    mOnCompletionListener,
                    mOnPreparedListener,
                    mOnErrorListener,
                    blEarOn);
        }
    }

    /**
     * 功能：点击头像，查看用户信息
     */
    View.OnClickListener mOnAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ProfileActivity.class);

            // The tag set in updateViewAndBindData decides the profile. A tag of 0 sends the
            // current user's id, nickname and avatar from CommonUtil; any other value sends the
            // teacher fields given through the setters.
            if ((int)v.getTag() == 0) {
                intent.putExtra("TAG_USER_ID", CommonUtil.getUserId(mContext));
                intent.putExtra("TAG_USER_NICK", CommonUtil.getNick(mContext));
                intent.putExtra("TAG_USER_AVATAR", CommonUtil.getUserInfoAvatar(mContext));
            } else {
                intent.putExtra("TAG_USER_ID", mTeacherUid);
                intent.putExtra("TAG_USER_NICK", mTeacherName);
                intent.putExtra("TAG_USER_AVATAR", mTeacherAvatarUrl);
            }

            mContext.startActivity(intent);
        }
    };

    /**音频播放回调 **/
    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds the bubble to its first frame and clears the chosen row, so the next tap on
            // it plays again, then marks the player idle. This needs anim to have been set by a
            // tap before playback started.
            anim.stop();
            anim.selectDrawable(0);
            currentPlayPos = -1;

            player.setPlayingStatus(false);
        }
    };

    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Audio and bubble animation start together, only once the player has prepared the
            // source.
            mp.start();
            anim.start();
        }
    };

    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Applies the same reset as on completion. Returning false tells MediaPlayer the error
            // was not handled, which on Android leads to the completion listener being called as
            // well.
            anim.stop();
            anim.selectDrawable(0);
            currentPlayPos = -1;

            player.setPlayingStatus(false);
            return false;
        }
    };
}
