/*
 * Shows one offline answer as a scrolling list: a header row with the author, the up count and
 * vote icons, then one row per answer message shown as text, a voice clip or an image.
 * getItemViewType picks each row's kind, onCreateViewHolder inflates the matching holder, and a
 * bind method fills it from the shared OfflineAnswer and its message list. Voice rows share one
 * app-wide audio player and track the chosen row through mCurrentPlayingPosition and
 * mCurrentAnimationDrawable, so a tap on any clip first stops whatever is playing. The header's
 * vote area opens a dialog that changes the answer's up/down flags and counts locally, then
 * refreshes the list and sends the chosen action to the server when it closes.
 */
package com.zalnolor.callcall.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.polites.android.GestureImageView;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.CallCallApp;
import com.zalnolor.callcall.activity.ProfileActivity;
import com.zalnolor.callcall.entity.OfflineAnswer;
import com.zalnolor.callcall.entity.OfflineAnswerMessage;
import com.zalnolor.callcall.httpInterface.FileInterfaces;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.plugins.inputLayout.OnOptionSelectedListener;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.zalnolor.util.SystemUtil;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.CircleImageView;

import java.io.File;
import java.util.List;

public class OfflineAnswerDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Action strings passed to rateOfflineAnswer; the vote dialog picks one from the answer's
	 * current state, e.g. "up" when not yet up and "cancelup" when already up.
	 */
	private static final String ACTION_CANCEL_UP = "cancelup";
	private static final String ACTION_CANCEL_DOWN = "canceldown";
	private static final String ACTION_DOWN = "down";
	private static final String ACTION_UP = "up";

	/**
	 * View type codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch
	 * on the same values, so each code must map to exactly one holder class.
	 */
	private final int ITEM_VIEW_TYPE_TEXT = 0;
	private final int ITEM_VIEW_TYPE_AUDIO = 1;
	private final int ITEM_VIEW_TYPE_IMAGE = 2;
	private final int ITEM_VIEW_TYPE_PROFILE = 3;

	private Context mContext;
	private OfflineAnswer mOfflineAnswer;
	/**
	 * Read once from the answer in the constructor; getItemCount treats a null list as
	 * header-only.
	 */
	private List<OfflineAnswerMessage> mOfflineAnswerMessageList;
	/**
	 * Four icon variants built once in initData and reused by every header bind and every vote
	 * dialog, so showing a vote state is just a drawable swap.
	 */
	private Drawable mAgreeDefaultDrawable;
	private Drawable mAgreeSelectedDrawable;
	private Drawable mDisagreeDefaultDrawable;
	private Drawable mDisagreeSelectedDrawable;
	private OnOptionSelectedListener mOnOptionSelectedListener;
	/**
	 * Shared player from the application singleton; all voice rows play through this one instance.
	 */
	private CallCallAudioRecorder mAudioPlayer = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
	/**
	 * Adapter position of the voice row last chosen to play, or -1 for none; onClick compares
	 * against it to toggle, and the download callback checks it to drop results for a row no
	 * longer chosen.
	 */
	private int mCurrentPlayingPosition = -1;
	/**
	 * Animation of the row last chosen, kept so a tap on a different row can stop it first.
	 */
	private AnimationDrawable mCurrentAnimationDrawable;

	public OfflineAnswerDetailAdapter(Context context, OfflineAnswer offlineAnswer) {
		mContext = context;
		mOfflineAnswer = offlineAnswer;
		mOfflineAnswerMessageList = offlineAnswer.getAnswerMsg();
		initData();
	}

	private void initData() {
		// One typeface load shared by all four icons; each is 19 by 12 dp, the default variants
		// using a fixed color literal and the selected ones the primary color resource.
		Typeface iconFont = new FontAwesome().getTypeface(mContext);
		mAgreeDefaultDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_caret_up.getCharacter()).typeface(iconFont).color(Color.parseColor("#D8D8D8"))
				.sizeDpX(19).sizeDpY(12);
		mAgreeSelectedDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_caret_up.getCharacter()).typeface(iconFont).colorRes(R.color.callcall_primary_color)
				.sizeDpX(19).sizeDpY(12);
		mDisagreeDefaultDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_caret_down.getCharacter()).typeface(iconFont).color(Color.parseColor("#D8D8D8"))
				.sizeDpX(19).sizeDpY(12);
		mDisagreeSelectedDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_caret_down.getCharacter()).typeface(iconFont)
				.colorRes(R.color.callcall_primary_color).sizeDpX(19).sizeDpY(12);
	}

	public void setOnOptionSelectedListener(OnOptionSelectedListener onOptionSelectedListener) {
		mOnOptionSelectedListener = onOptionSelectedListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null only for an unknown code; getItemViewType returns one of the four codes for
		// every position.
		RecyclerView.ViewHolder holder = null;
		View view;
		switch (viewType) {
			case ITEM_VIEW_TYPE_PROFILE:
				view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_profile_layout, parent, false);
				holder = new ProfileViewHolder(view);
				break;
			case ITEM_VIEW_TYPE_TEXT:
				view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_text_layout, parent, false);
				holder = new TextViewHolder(view);
				break;
			case ITEM_VIEW_TYPE_IMAGE:
				view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_image_layout, parent, false);
				holder = new ImageViewHolder(view);
				break;
			case ITEM_VIEW_TYPE_AUDIO:
				view = LayoutInflater.from(mContext).inflate(R.layout.card_item_detail_audio_layout, parent, false);
				holder = new AudioViewHolder(view);
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The type is recomputed from the position, so each cast below matches the holder class
		// created for that same type.
		int viewType = getItemViewType(position);
		switch (viewType) {
			case ITEM_VIEW_TYPE_PROFILE:
				bindProfileViewHolder((ProfileViewHolder) holder);
				break;
			case ITEM_VIEW_TYPE_TEXT:
				bindTextViewHolder((TextViewHolder) holder, position);
				break;
			case ITEM_VIEW_TYPE_IMAGE:
				bindImageViewHolder((ImageViewHolder) holder, position);
				break;
			case ITEM_VIEW_TYPE_AUDIO:
				bindAudioViewHolder((AudioViewHolder) holder, position);
				break;
		}
	}

	// Position 0 is the author profile header; messages follow, shifted by one.
	@Override
	public int getItemViewType(int position) {
		int result;
		if (position == 0) {
			result = ITEM_VIEW_TYPE_PROFILE;
		}
		else {
			// Messages sit one index lower than rows; e.g. position 3 reads message 2.
			OfflineAnswerMessage message = mOfflineAnswerMessageList.get(position - 1);
			String type = message.getType();
			// Any type other than "voice" or "image", including unknown ones, falls through
			// default into the text case.
			switch (type) {
				default:
				case "text":
					result = ITEM_VIEW_TYPE_TEXT;
					break;
				case "voice":
					result = ITEM_VIEW_TYPE_AUDIO;
					break;
				case "image":
					result = ITEM_VIEW_TYPE_IMAGE;
					break;
			}
		}
		return result;
	}

	@Override
	public int getItemCount() {
		// One extra row for the header; e.g. 4 messages give 5 rows.
		return mOfflineAnswerMessageList == null ? 1 : mOfflineAnswerMessageList.size() + 1;
	}

	private void bindProfileViewHolder(ProfileViewHolder holder) {
		String userAvatar = mOfflineAnswer.getAuthorAvatar();
		holder.authorNameTextView.setText(mOfflineAnswer.getAuthorName());
		// Only the up count is displayed; the down count changed by the vote dialog is not shown
		// here.
		holder.agreeCountTextView.setText(String.valueOf(mOfflineAnswer.getUps()));
		// Only the answerer may delete the answer.
		holder.DeleteTextview.setVisibility(CommonUtil.getUserId(mContext).equals(mOfflineAnswer.getAuthorID())
				? View.VISIBLE : View.GONE);
		// Both icons are set on every bind so a recycled holder never keeps a previous vote state.
		if (mOfflineAnswer.isUp()) {
			holder.agreeIconImageView.setImageDrawable(mAgreeSelectedDrawable);
		}
		else {
			holder.agreeIconImageView.setImageDrawable(mAgreeDefaultDrawable);
		}
		if (mOfflineAnswer.isDown()) {
			holder.disagreeIconImageView.setImageDrawable(mDisagreeSelectedDrawable);
		}
		else {
			holder.disagreeIconImageView.setImageDrawable(mDisagreeDefaultDrawable);
		}
		// Cancelling any pending load first stops an earlier request for this recycled view from
		// later overwriting the default avatar.
		if (userAvatar == null || userAvatar.isEmpty()) {
			Picasso.with(mContext).cancelRequest(holder.avatarImageView);
			holder.avatarImageView.setImageResource(R.drawable.default_student_avatar);
		}
		else {
			if (!userAvatar.startsWith("http://")) {
				userAvatar = CommonUtil.FILE_URL_PREFIX + userAvatar;
			}
			Picasso.with(mContext).load(userAvatar).placeholder(R.drawable.default_student_avatar).error(R.drawable.default_student_avatar)
					.into(holder.avatarImageView);
		}
	}

	private void bindTextViewHolder(TextViewHolder holder, int position) {
		OfflineAnswerMessage offlineAnswerMessage = mOfflineAnswerMessageList.get(position - 1);
		holder.answerTextView.setText(offlineAnswerMessage.getMsg());
	}

	private void bindAudioViewHolder(AudioViewHolder holder, int position) {
		OfflineAnswerMessage offlineAnswerMessage = mOfflineAnswerMessageList.get(position - 1);
		// Position and message go on the row view because AudioViewHolder.onClick receives that
		// view and reads these tags back.
		holder.itemView.setTag(R.id.tag_position, position);
		holder.itemView.setTag(R.id.tag_object, offlineAnswerMessage);
		// Shows the message's time value followed by a string resource suffix.
		holder.audioLengthTextView.setText(offlineAnswerMessage.getTime() + mContext.getString(R.string.record_len_end));
		// Resets the speaker animation to its first frame so a recycled row does not look like it
		// is playing.
		holder.mAudioAnimation.stop();
		holder.mAudioAnimation.selectDrawable(0);
	}

	private void bindImageViewHolder(ImageViewHolder holder, int position) {
		OfflineAnswerMessage offlineAnswerMessage = mOfflineAnswerMessageList.get(position - 1);
		String imagePath = offlineAnswerMessage.getMsg();
		String orientation = offlineAnswerMessage.getOrientation();
		// The tag lets ImageViewHolder.onClick find which message to open full screen.
		holder.answerImageView.setTag(offlineAnswerMessage);
		if (imagePath == null || imagePath.isEmpty()) {
			Picasso.with(mContext).cancelRequest(holder.answerImageView);
			holder.answerImageView.setImageResource(R.drawable.default_offline_pic);
		}
		else {
			if (!imagePath.startsWith("http://")) {
				imagePath = CommonUtil.FILE_URL_PREFIX + imagePath;
			}
			// Portrait images swap the two limits, giving width the max-height dimension and
			// height the max-width one; any other value, including null, uses width first.
			if ("portrait".equals(orientation)) {
				Picasso.with(mContext).load(imagePath)
						.resizeDimen(R.dimen.message_image_maxH, R.dimen.message_image_maxW)
						.placeholder(R.drawable.default_offline_pic).error(R.drawable.default_offline_pic).into(holder.answerImageView);
			}
			else {
				Picasso.with(mContext).load(imagePath)
						.resizeDimen(R.dimen.message_image_maxW, R.dimen.message_image_maxH)
						.placeholder(R.drawable.default_offline_pic).error(R.drawable.default_offline_pic).into(holder.answerImageView);
			}
		}
	}

	/**
	 * Each voice row owns its player listeners, all bound to that row's own animation.
	 */
	class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView audioPlayImageView;
		public TextView audioLengthTextView;
		public AnimationDrawable mAudioAnimation;

		/**
		 * On finish the row's animation returns to frame 0, the chosen position clears and the
		 * player's status flag resets, so the next tap starts fresh.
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
				// The animation starts only once the clip is prepared, so it does not run while a
				// file is still loading.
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
				// Under MediaPlayer's contract, returning false means the error was not handled;
				// this listener has already reset the same row state that completion resets.
				return false;
			}
		};

		@Override
		public void onClick(View v) {
			OfflineAnswerMessage offlineAnswerMessage = (OfflineAnswerMessage) v.getTag(R.id.tag_object);
			int position = (int) v.getTag(R.id.tag_position);
			// Whatever is playing is stopped before anything else, so every tap ends current
			// playback. Trace: idle, tap row 2, row 2 plays; tap row 2 again, it stops and the
			// position becomes -1; tap row 3 while row 2 plays, row 2 stops and row 3 starts.
			if (mAudioPlayer.isPlayerPlaying()) {
				mAudioPlayer.stopAudio();
			}
			if (mCurrentAnimationDrawable != null && mCurrentAnimationDrawable.isRunning()) {
				mCurrentAnimationDrawable.stop();
				mCurrentAnimationDrawable.selectDrawable(0);
			}
			if (position == mCurrentPlayingPosition) {
				mCurrentPlayingPosition = -1;
			}
			else {
				mCurrentPlayingPosition = position;
				// Recorded before playback begins so a later tap can stop this row's animation
				// even before the clip is prepared.
				mCurrentAnimationDrawable = mAudioAnimation;
				String audioPath = offlineAnswerMessage.getMsg();
				// With an empty path the position is still recorded but nothing plays; the next
				// tap on this row just clears it.
				if (audioPath != null && !audioPath.isEmpty()) {
					if (!audioPath.startsWith("http://")) {
						audioPath = CommonUtil.FILE_URL_PREFIX + audioPath;
					}
					// The cache file is the temp directory plus the URL's last segment including
					// its slash, e.g. ".../voice/x.amr" gives temp + "/x.amr"; an existing file is
					// played without downloading.
					String localPath = SystemUtil.getTempPath(mContext, "/callcall") + audioPath.substring(audioPath.lastIndexOf("/"));
					if (new File(localPath).exists()) {
						play(localPath);
					}
					else {
						// A fresh FileInterfaces per download; on success its result is cast to
						// the local file path.
						FileInterfaces mFileInterfaces = new FileInterfaces(mContext);
						mFileInterfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
							@Override
							public void onRequestFinished(Object result, String err) {
								// Playback starts only when the download succeeds and this row is
								// still the one chosen; on error nothing plays and the row can be
								// tapped again.
								if (position != mCurrentPlayingPosition) {
									return;
								}
								if (err == null) {
									String localPath = (String) result;
									play(localPath);
								} else {
									mCurrentPlayingPosition = -1;
								}
							}
						});
						mFileInterfaces.downloadSound(audioPath);
					}
				}
			}
		}

		private void play(String path) {
			mAudioPlayer.playAudio(path, mOnCompletionListener, mOnPreparedListener, mOnErrorListener, true);
		}

		public AudioViewHolder(View itemView) {
			super(itemView);
			// The whole row is clickable, and onClick reads the tags that bindAudioViewHolder set
			// on this same itemView.
			itemView.setOnClickListener(this);
			audioPlayImageView = (ImageView) itemView.findViewById(R.id.audio_play_imageview);
			// The layout's play image must hold an AnimationDrawable or this cast throws.
			mAudioAnimation = (AnimationDrawable) audioPlayImageView.getDrawable();
			audioLengthTextView = (TextView) itemView.findViewById(R.id.audio_length_textview);
		}
	}

	class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView answerImageView;

		@Override
		public void onClick(View v) {
			OfflineAnswerMessage offlineAnswerMessage = (OfflineAnswerMessage) v.getTag();
			// Passes the raw message path; the dialog adds the server prefix itself when shown.
			new ImageGestureDialog(mContext, R.style.FullScreenDialog, offlineAnswerMessage.getMsg()).show();
		}

		public ImageViewHolder(View itemView) {
			super(itemView);
			answerImageView = (ImageView) itemView.findViewById(R.id.image_imageview);
			answerImageView.setOnClickListener(this);
		}

		class ImageGestureDialog extends Dialog {
			/**
			 * May be rewritten with the server prefix in onShow.
			 */
			String imagePath = null;
			GestureImageView gestureImageView;

			public ImageGestureDialog(Context context, int theme, String imagePath) {
				super(context, theme);
				this.imagePath = imagePath;
				initView();
			}

			private void initView() {
				setContentView(R.layout.dialog_image_detail);
				gestureImageView = (GestureImageView) findViewById(R.id.image_big);
				gestureImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the enlarged image closes the dialog.
						dismiss();
					}
				});
				// The image loads when the dialog is shown rather than when it is built.
				setOnShowListener(new OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// With no path the dialog still opens, showing no image.
						if (imagePath != null && !imagePath.isEmpty()) {
							if (!imagePath.startsWith("http://")) {
								imagePath = CommonUtil.FILE_URL_PREFIX + imagePath;
							}
							Picasso.with(mContext).load(imagePath).error(R.drawable.loading_error_placeholder).noFade().into(gestureImageView);
						}
					}
				});
			}
		}
	}

	class TextViewHolder extends RecyclerView.ViewHolder {
		public TextView answerTextView;

		public TextViewHolder(View itemView) {
			super(itemView);
			answerTextView = (TextView) itemView.findViewById(R.id.text_textview);
		}
	}

	class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public CircleImageView avatarImageView;
		public ImageView agreeIconImageView;
		public TextView authorNameTextView;
		public TextView agreeCountTextView;
		public ImageView disagreeIconImageView;
		/**
		 * Holds a font glyph as its text, and bindProfileViewHolder shows it only to the author.
		 */
		public TextView DeleteTextview;

		@Override
		public void onClick(View v) {
			// Dispatches on the id of the clicked child; the constructor registers this holder on
			// exactly these three views.
			switch (v.getId()) {
				case R.id.avatar_imageview:
					Intent intent = new Intent(mContext, ProfileActivity.class);
					// Author id, name and avatar are passed under these extra keys.
					intent.putExtra("TAG_USER_ID", mOfflineAnswer.getAuthorID());
					intent.putExtra("TAG_USER_NICK", mOfflineAnswer.getAuthorName());
					intent.putExtra("TAG_USER_AVATAR", mOfflineAnswer.getAuthorAvatar());
					mContext.startActivity(intent);
					break;
				case R.id.delete_textview:
					if (mOnOptionSelectedListener != null) {
						// 7: remove this offline answer
						mOnOptionSelectedListener.onOptionSelected(7, null, null);
					}
					break;
				case R.id.agree_layout:
					// A new dialog per tap, reading and changing the shared mOfflineAnswer.
					new VoteDialog(mContext).show();
					break;
			}
		}

		class VoteDialog extends Dialog implements DialogInterface.OnCancelListener {
			ImageView agreeIcon;
			ImageView disagreeIcon;
			/**
			 * Last action picked in this dialog, null until an icon is tapped; only this final
			 * value is sent on cancel.
			 */
			String action = null;

			public VoteDialog(Context context) {
				super(context, R.style.FramelessDialog);
				setContentView(R.layout.card_vote_dialog_layout);
				// Touches outside cannot close it, so the dialog ends through cancel, from back or
				// from an icon's timer, and onCancel always runs.
				setCanceledOnTouchOutside(false);
				setOnCancelListener(this);
				initView();
			}

			private void initView() {
				agreeIcon = (ImageView) findViewById(R.id.agree_icon_imageview);
				agreeIcon.setOnClickListener(agreeClickListener);
				disagreeIcon = (ImageView) findViewById(R.id.disagree_icon_imageview);
				disagreeIcon.setOnClickListener(disagreeClickListener);
				if (mOfflineAnswer.isUp()) {
					agreeIcon.setImageDrawable(mAgreeSelectedDrawable);
				}
				else {
					agreeIcon.setImageDrawable(mAgreeDefaultDrawable);
				}
				if (mOfflineAnswer.isDown()) {
					disagreeIcon.setImageDrawable(mDisagreeSelectedDrawable);
				}
				else {
					disagreeIcon.setImageDrawable(mDisagreeDefaultDrawable);
				}
			}

			private View.OnClickListener agreeClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Agree toggles and clears an opposing down vote. Trace: up false, down true,
					// ups 4, downs 2 gives action "up", ups 5, down false, downs 1; only "up" is
					// sent.
					if (mOfflineAnswer.isUp()) {
						action = ACTION_CANCEL_UP;
						agreeIcon.setImageDrawable(mAgreeDefaultDrawable);
						mOfflineAnswer.setUp(false);
						mOfflineAnswer.setUps(mOfflineAnswer.getUps() - 1);
					}
					else {
						action = ACTION_UP;
						agreeIcon.setImageDrawable(mAgreeSelectedDrawable);
						mOfflineAnswer.setUp(true);
						mOfflineAnswer.setUps(mOfflineAnswer.getUps() + 1);
						if (mOfflineAnswer.isDown()) {
							mOfflineAnswer.setDown(false);
							mOfflineAnswer.setDowns(mOfflineAnswer.getDowns() - 1);
							disagreeIcon.setImageDrawable(mDisagreeDefaultDrawable);
						}
					}
					// The dialog cancels itself 500 ms later, which runs onCancel; another tap
					// inside that window applies one more toggle and schedules a second cancel.
					agreeIcon.postDelayed(new Runnable() {
						@Override
						public void run() {
							cancel();
						}
					}, 500);
				}
			};

			private View.OnClickListener disagreeClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mirror of the agree handler: toggles down and clears an opposing up vote,
					// adjusting both counts.
					if (mOfflineAnswer.isDown()) {
						action = ACTION_CANCEL_DOWN;
						disagreeIcon.setImageDrawable(mDisagreeDefaultDrawable);
						mOfflineAnswer.setDown(false);
						mOfflineAnswer.setDowns(mOfflineAnswer.getDowns() - 1);
					}
					else {
						action = ACTION_DOWN;
						disagreeIcon.setImageDrawable(mDisagreeSelectedDrawable);
						mOfflineAnswer.setDown(true);
						mOfflineAnswer.setDowns(mOfflineAnswer.getDowns() + 1);
						if (mOfflineAnswer.isUp()) {
							mOfflineAnswer.setUp(false);
							mOfflineAnswer.setUps(mOfflineAnswer.getUps() - 1);
							agreeIcon.setImageDrawable(mAgreeDefaultDrawable);
						}
					}
					disagreeIcon.postDelayed(new Runnable() {
						@Override
						public void run() {
							cancel();
						}
					}, 500);

				}
			};

			@Override
			public void onCancel(DialogInterface dialog) {
				// Redraws the header with the new counts before the request, since the local
				// answer already holds the changed state.
				notifyDataSetChanged();
				OfflineInterfaces offlineInterfaces = new OfflineInterfaces(mContext);
				// The callback does nothing with the result or error, so the local counts stay as
				// set.
				offlineInterfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
					@Override
					public void onRequestFinished(Object result, String err) {

					}
				});
				// A dialog closed without an icon tap sends no request.
				if (action != null) {
					offlineInterfaces.rateOfflineAnswer(mOfflineAnswer.getAnswerID(), action);
				}
			}
		}

		public ProfileViewHolder(View itemView) {
			super(itemView);
			avatarImageView = (CircleImageView) itemView.findViewById(R.id.avatar_imageview);
			avatarImageView.setOnClickListener(this);
			authorNameTextView = (TextView) itemView.findViewById(R.id.name_textview);
			agreeCountTextView = (TextView) itemView.findViewById(R.id.agree_count_textview);
			DeleteTextview = (TextView) itemView.findViewById(R.id.delete_textview);
			// The delete control is a FontAwesome glyph drawn as text rather than an image.
			DeleteTextview.setTypeface(new FontAwesome().getTypeface(mContext));
			DeleteTextview.setText(String.valueOf(FontAwesome.Icon.faw_times_circle.getCharacter()));
			DeleteTextview.setOnClickListener(this);
			agreeIconImageView = (ImageView) itemView.findViewById(R.id.agree_icon_imageview);
			disagreeIconImageView = (ImageView) itemView.findViewById(R.id.disagree_icon_imageview);
			// The whole agree area opens the vote dialog; the header's icons have no listeners of
			// their own.
			itemView.findViewById(R.id.agree_layout).setOnClickListener(this);

		}

	}
}
