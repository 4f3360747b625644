/*
 * Runs the screen where a student picks a grade and subject, records a voice clip of up to 60
 * seconds and/or attaches a photo, then submits a question. Submitting queues the local files,
 * uploads them one at a time, and then creates an order that carries the returned upload paths.
 * While the order waits, a panel shows the elapsed time and a teacher count, and three Timers post
 * messages to one Handler: a 180 s timeout that cancels the order, a 1 s display refresh and a 5 s
 * status poll. An MQTT "build" message or a poll that sees "received" opens AskActivity and
 * finishes this screen; mIsBuildReceived makes sure only the first of the two does so. Back, the
 * title button and the timeout all cancel through cancelQuestion, and mIsExitAction decides
 * whether a successful cancel also closes the screen.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.entity.Advertisements;
import com.zalnolor.callcall.entity.GenOrderRes;
import com.zalnolor.callcall.entity.GetOrderDetailRes;
import com.zalnolor.callcall.entity.ImageEntity;
import com.zalnolor.callcall.entity.OrderInfo;
import com.zalnolor.callcall.entity.QMsgRes;
import com.zalnolor.callcall.entity.QuestionMsg;
import com.zalnolor.callcall.entity.SubjectInfo;
import com.zalnolor.callcall.entity.SubjectsList;
import com.zalnolor.callcall.httpInterface.FileInterfaces;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack_V2;
import com.zalnolor.callcall.httpInterface.OrderInterfaces;
import com.zalnolor.callcall.socketInterface.SocketInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.ErrorHandler;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.zalnolor.mqtt.MQTTManager;
import com.zalnolor.plugins.inputLayout.SoundInfo;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.zalnolor.util.ImageCompress;
import com.zalnolor.util.NLog;
import com.zalnolor.util.PhotoUtil;
import com.zalnolor.util.SystemUtil;
import com.squareup.picasso.Picasso;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes MQTTManager for pushed order messages. It is registered in onCreate and removed in
 * onDestroy, or earlier when a status poll finds the order received.
 */
public class SubmitQuestionActivity extends BSActivity implements Observer  {

    public final static int IMAGE_SELECT_REQ = 1003;

    static final int PARAMETER_AD = 3;
    /**
     * Request codes given to startActivityForResult; onActivityResult matches them to send a
     * camera shot to dealTakePhoto and a gallery pick to dealAlbum.
     */
    static final int REQUEST_IMAGE_ALBUM = 2;
    static final int REQUEST_IMAGE_CAMERA = 1;

    /**
     * The platform recorder is only used as a one-time permission probe on the first press of the
     * record button; the real recording goes through _audioPlayer.
     */
    MediaRecorder recorder;
    /**
     * One app-wide instance both records and plays, so playback is stopped before a recording
     * starts and again when the screen is destroyed.
     */
    private CallCallAudioRecorder _audioPlayer;
    GridView course_grid;
    EditText question_description_editor;
    TextView grade_selector;
    TextView right_button;
    private Context mContext;
    TextView titleText;
    ImageView picture_preview;
    Button submit_btn;
    ImageView take_picture_btn;
    TextView playerCircleBtn;
    TextView recorderCircleBtn;
    LinearLayout submit_record_dialog;
    LinearLayout grade_subject_selector_layout;
    TextView recorder_tip_text;
    RelativeLayout grade_subject_selector_panel;
    RelativeLayout waiting_teacher_layout;
    ImageView record_sound_level;
    TextView record_caption;
    ImageView record_sound_cancel;
    ImageView left_icon;
    TextView junior_school_textview;
    TextView middle_school_textview;
    TextView high_school_textview;
    TextView teacher_count;
    TextView timer_text;
    ImageView close_icon;
    ImageView waiting_dlg_ad;
    View image_picker_popup_mask;

    private CourseGridViewAdapter courseGridAdapter;
    /**
     * Replaced as a whole by updateCourseListAdapter. The adapter reads it on every getView, so
     * each replacement must be followed by notifyDataSetChanged.
     */
    private List<SubjectInfo> coursesList = new ArrayList<SubjectInfo>();

    /**
     * Starts empty, but initGradeSelectorStyle sets it to one of three grade strings before the
     * course grid is first filled.
     */
    private String selectedGrade = "";
    private String selectedCourse = "";
    /**
     * Grid position of the highlighted course, or -1 for none. updateCourseListAdapter resets it
     * to -1 because positions in a new list mean other subjects.
     */
    private int selectCourseId = -1;
    /**
     * Keeps the 300 ms sound-level polling alive; startRecording sets it and stopRecording clears
     * it.
     */
    private boolean isRecording = false;
    /**
     * Once a probe succeeds it stays true, so later presses skip the prepare/reset probe.
     */
    boolean hasRecordPerm = false;
    /**
     * Set by ACTION_MOVE while the finger is outside the record button; on ACTION_UP it makes the
     * clip be discarded instead of saved.
     */
    boolean isRecordingCancelled = false;
    /**
     * When true, a successful server cancel also finishes this screen. The back-button confirm
     * sets it; the title button and the 180 s timeout clear it, so the student can ask again.
     */
    boolean mIsExitAction = false;
    /**
     * True while the waiting panel is shown. It gates the title cancel button, the back-button
     * confirm and the timeout push handling.
     */
    private boolean isWatingTeacher = false;

    /**
     * For the camera this is the output file created before launching; for the gallery it is the
     * picked content uri. It is saved in onSaveInstanceState.
     */
    private Uri uri;

    /**
     * One-shot 180 s timer that cancels the order. mRecordTimer caps a recording at
     * MAX_SOUND_LENGTH, mUpdateTimer refreshes the panel every second, and mCheckOrderStatusTimer
     * polls every 5 s.
     */
    Timer timer;
    Timer mRecordTimer;
    Timer mUpdateTimer;
    Timer mCheckOrderStatusTimer;

    /**
     * Set only after the server returns a non-empty order id. Polling and cancelQuestion both do
     * nothing while it is null.
     */
    OrderInfo mOrderInfo;

    SweetAlertDialog mDialog;

    private SimpleDateFormat formatter;
    /**
     * Wall-clock time at which order creation succeeded; updateWaitingInfo shows the difference
     * from now as mm:ss.
     */
    private long startCountTime;

    List<Advertisements.ad>  mWaitingAdList;

    /**
     * Files still to upload, head first. Sound is queued before image, and the head is removed
     * only after its upload succeeds.
     */
    List<QMsgRes> mUploadQueue = new ArrayList<QMsgRes>();
    /**
     * File type of the head being uploaded. The shared success callback uses it to decide whether
     * the returned path belongs to the image or to the sound.
     */
    String mCurrentUploadResType = "";

    /**
     * Created once and reused for the whole chain; uploadFile replaces its listener before every
     * upload.
     */
    private FileInterfaces mUploadInterface;
    List<SubjectsList.SubjectConfig> subjectsConfig;

    private PopupWindow mImagePickerPop;

    SoundInfo mSoundInfo;

    /**
     * Replaced by a fresh ImageEntity on each successful photo, so a failed pick keeps the
     * previous picture.
     */
    private ImageEntity imageEntity = null;
    /**
     * Blocks repeated submit taps while uploads or order creation are running. The failure and
     * success callbacks clear it.
     */
    boolean isSubmitingQuestion = false;

    /**
     * Compressed copy of the chosen photo. Both image handlers null it first so a failed attempt
     * can be told apart from the last success.
     */
    private File scaledFile;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; its photo is found again by this uri.
        outState.putParcelable("TAG_PHOTO_URI", uri);
    }

    /**
     * The photo uri is restored before anything else so that a camera result arriving after the
     * activity was recreated still finds its file. Observer registration is skipped when
     * MQTTManager has no instance; the screen then relies on polling alone.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            uri = savedInstanceState.getParcelable("TAG_PHOTO_URI");
        }
        setContentView(R.layout.activity_submit_question);

        mContext = this;

        _audioPlayer = CallCallApp.getInstance().getCallCallAudioRecorderInstance();

        imageEntity = new ImageEntity();

        mSoundInfo = new SoundInfo();

        if(MQTTManager.getInstance() != null) {
            MQTTManager.getInstance().addObserver(this);
        }

        initView();
    }

    /**
     * Binds the views, reads the subject configuration and waiting ad from the launch intent, sets
     * the saved grade, fills the course grid and installs the record button's touch handling.
     */
    private void initView() {
        initTitleView();

        close_icon = (ImageView) findViewById(R.id.close_icon);
        close_icon.setOnClickListener(mCloseListener);

        // The FontAwesome typeface makes the two circle TextViews draw icon glyphs instead of
        // letters.
        Typeface mTypeFace = new FontAwesome().getTypeface(SubmitQuestionActivity.this);
        playerCircleBtn = (TextView) findViewById(R.id.playerCircleBtn);
        playerCircleBtn.setTypeface(mTypeFace);
        playerCircleBtn.setText(String.valueOf(FontAwesome.Icon.faw_volume_up.getCharacter()));
        playerCircleBtn.setOnClickListener(mPlayerListener);

        recorderCircleBtn = (TextView) findViewById(R.id.recorderCircleBtn);
        waiting_dlg_ad = (ImageView) findViewById(R.id.waiting_dlg_ad);
        record_sound_level = (ImageView) findViewById(R.id.record_sound_level);
        record_sound_cancel = (ImageView) findViewById(R.id.record_sound_cancel);
        submit_record_dialog = (LinearLayout) findViewById(R.id.submit_record_dialog);
        recorderCircleBtn.setTypeface(mTypeFace);
        recorderCircleBtn.setText(String.valueOf(FontAwesome.Icon.faw_microphone.getCharacter()));

        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(mSubmitListener);

        question_description_editor = (EditText) findViewById(R.id.question_description_editor);
        grade_subject_selector_panel = (RelativeLayout) findViewById(R.id.grade_subject_selector_panel);
        grade_subject_selector_panel.setOnClickListener(mSubjectSelectListener);
        waiting_teacher_layout = (RelativeLayout) findViewById(R.id.waiting_teacher_layout);
        grade_subject_selector_layout = (LinearLayout) findViewById(R.id.grade_subject_selector_layout);
        take_picture_btn = (ImageView) findViewById(R.id.take_picture_btn);
        take_picture_btn.setOnClickListener(mTakePictureListener);
        picture_preview = (ImageView) findViewById(R.id.picture_preview);
        course_grid = (GridView) findViewById(R.id.course_grid);
        grade_selector = (TextView) findViewById(R.id.grade_selector);
        junior_school_textview = (TextView) findViewById(R.id.junior_school_textview);
        junior_school_textview.setOnClickListener(mJuniorSchoolListener);
        middle_school_textview = (TextView) findViewById(R.id.middle_school_textview);
        middle_school_textview.setOnClickListener(mMiddleSchoolListener);
        high_school_textview = (TextView) findViewById(R.id.high_school_textview);
        high_school_textview.setOnClickListener(mHighSchoolListener);

        recorder_tip_text = (TextView) findViewById(R.id.recorder_tip_text);
        record_caption = (TextView) findViewById(R.id.record_caption);
        teacher_count = (TextView) findViewById(R.id.teacher_count);
        timer_text = (TextView) findViewById(R.id.timer_text);

        image_picker_popup_mask = (View) findViewById(R.id.image_picker_popup_mask);

        Gson gson = new Gson();
        Type type = new TypeToken<List<SubjectsList.SubjectConfig>>(){}.getType();
        // getExtras() must be non-null here, so the screen expects to be started with extras. With
        // no configuration string, subjectsConfig stays null and courses come from string-array
        // resources instead.
        String configString = getIntent().getExtras().getString("SubjectConfigration","");
        if(configString != null && !configString.equalsIgnoreCase("")) {
            subjectsConfig = gson.fromJson(configString, type);
        }

        // 待接单广告
        String waitingAdJson = getIntent().getExtras().getString("WaitingAd","");
        // Only the first ad's picture is shown, with ad_small as the Picasso error image. An empty
        // list or a missing extra shows ad_small directly.
        if(waitingAdJson != null && !waitingAdJson.equalsIgnoreCase("")) {
            type = new TypeToken<List<Advertisements.ad>>(){}.getType();
            mWaitingAdList =  gson.fromJson(waitingAdJson, type);
            if(mWaitingAdList.size() > 0) {
                Picasso.with(SubmitQuestionActivity.this).load(mWaitingAdList.get(0).getPictureUrl()).error(R.drawable.ad_small).into(waiting_dlg_ad);
            }
            else {
                waiting_dlg_ad.setBackgroundResource(R.drawable.ad_small);
            }
        }
        else {
            waiting_dlg_ad.setBackgroundResource(R.drawable.ad_small);
        }

        recorder = new MediaRecorder();
        // A transparent selector stops the grid drawing its own press highlight; the selected look
        // comes only from the backgrounds the adapter sets.
        course_grid.setSelector(new ColorDrawable(0));
        // This must run before updateCourseListAdapter because it sets selectedGrade. With a
        // configuration present, an empty grade would make grade.substring(0,1) throw.
        this.initGradeSelectorStyle();
        courseGridAdapter = new CourseGridViewAdapter(this);
        course_grid.setAdapter(courseGridAdapter);

        this.updateCourseListAdapter(selectedGrade);
        course_grid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the selector and re-enables the controls that mSubjectSelectListener
                // disabled, whether or not the tapped subject is usable.
                courseGridAdapter.notifyDataSetChanged();
                SubjectInfo subject = coursesList.get(position);
                grade_subject_selector_layout.setVisibility(View.GONE);
                submit_btn.setClickable(true);
                question_description_editor.setClickable(true);
                question_description_editor.setEnabled(true);
                take_picture_btn.setClickable(true);
                recorderCircleBtn.setClickable(true);
                // A disabled subject is neither stored nor saved: the course, the label and the
                // highlight keep their old values.
                if(subject.getEnable() == false) {
                    SuperToastUtil.showSuperCardToast(SubmitQuestionActivity.this, R.string.course_unavaliable_toast, SuperToastUtil.WarningToast, 2750, null);
                }
                else {
                    selectedCourse = subject.getSubject();
                    CommonUtil.setUserInfoCourse(SubmitQuestionActivity.this, selectedCourse);
                    grade_selector.setText(selectedGrade + selectedCourse);
                    // The next layout pass highlights this cell through the adapter's check on
                    // selectCourseId.
                    selectCourseId = position;
                }
            }
        });

        // The handler always returns false, so the view's own touch handling still runs after it.
        // Recording is driven by raw press, move and release events rather than clicks.
        recorderCircleBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While the subject selector is open the button is unclickable, so presses then do
                // nothing.
                if (v.getId() == R.id.recorderCircleBtn && recorderCircleBtn.isClickable() == true) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            NLog.d("test", "cansal button ---> down");
                            // Probe for record permission: IllegalStateException counts as refused
                            // and ends this press without recording. IOException counts as
                            // granted, and so does a probe that throws nothing.
                            if (hasRecordPerm == false) {
                                try {
                                    recorder.prepare();
                                    recorder.reset();
                                    hasRecordPerm = true;
                                } catch (IllegalStateException e) {
                                    hasRecordPerm = false;
                                    SuperToastUtil.showSuperCardToast(SubmitQuestionActivity.this, R.string.no_record_premission_text, SuperToastUtil.WarningToast, 2750, null);
                                    e.printStackTrace();
                                    break;
                                } catch (IOException e) {
                                    hasRecordPerm = true;
                                    e.printStackTrace();
                                }

                            }

                            isRecordingCancelled = false;
                            // The sound dialog is shown before recording starts; it disables the
                            // other controls and schedules the first level poll.
                            showSoundDialog();
                            // Playback and recording share one instance, so a clip being played
                            // back is stopped first.
                            if (_audioPlayer.isPlayerPlaying()) {
                                _audioPlayer.stopAudio();
                            }

                            startRecording();

                            break;
                        case MotionEvent.ACTION_UP:
                            // When mMaxRecordLength is set, the 60 s timer has already stopped and
                            // saved the clip, so this release is ignored.
                            if (hasRecordPerm == true&&!mMaxRecordLength) {
                                dismissSoundDialog();
                                mRecordTimer.cancel();
                                if(isRecordingCancelled) {
                                    // A cancelled clip is stopped but never stored in mSoundInfo,
                                    // so it is not submitted and the record button stays visible.
                                    _audioPlayer.stopRecording();
                                    _audioPlayer.getRecordedFilePath();
                                }
                                else {
                                    stopRecording();
                                }
                            }

                            break;
                        case MotionEvent.ACTION_MOVE:

                            if (hasRecordPerm == true&&!mMaxRecordLength) {
                                // Raw coordinates are screen coordinates, which matches the
                                // getLocationOnScreen values isTouchPointInView compares them
                                // with.
                                if (isTouchPointInView(recorderCircleBtn, (int) event.getRawX(), (int) event.getRawY())) {
                                    record_caption.setText(R.string.sound_dialog_caption);
                                    record_caption.setBackgroundColor(getResources().getColor(R.color.transparentcolor));
                                    isRecordingCancelled = false;
                                    record_sound_level.setVisibility(View.VISIBLE);
                                    record_sound_cancel.setVisibility(View.GONE);
                                } else {
                                    record_caption.setText(R.string.sound_dialog_cancel_caption);
                                    record_caption.setBackgroundColor(getResources().getColor(R.color.sound_dialog_cancel_caption_bgcolor));
                                    isRecordingCancelled = true;
                                    record_sound_level.setVisibility(View.GONE);
                                    record_sound_cancel.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        // A cancelled gesture stops the recorder and closes the dialog without
                        // storing the clip, in the same way as a drag-out release.
                        case MotionEvent.ACTION_CANCEL:
                            if (hasRecordPerm == true&&!mMaxRecordLength) {
                                if(_audioPlayer != null) {
                                    _audioPlayer.stopRecording();
                                    dismissSoundDialog();
                                    if(mRecordTimer != null) {
                                        mRecordTimer.cancel();
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Binds the title bar. The back icon goes through the same confirm path as the Back key, and
     * the right button stays hidden until the waiting panel appears.
     */
    private void initTitleView() {
        left_icon = (ImageView) findViewById(R.id.left_icon);
        left_icon.setImageResource(R.drawable.back_btn);
        left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cancelQuestionConfirm();
            }
        });

        titleText = (TextView) findViewById(R.id.text);
        titleText.setText(getResources().getText(R.string.submit_question_title));

        right_button = (TextView) findViewById(R.id.right_icon_text);
        right_button.setText(getResources().getText(R.string.ask_title_waitlink_right_button_txt));
        right_button.setVisibility(View.GONE);
        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // mIsExitAction is cleared so that a successful cancel keeps this screen open for
                // another question.
                if(isWatingTeacher == true) {
                    mIsExitAction = false;
                    cancelQuestion();
                }
            }
        });
    }

    /**
     * While an order is waiting it asks before cancelling. Otherwise it finishes at once and drops
     * any recording, photo or text.
     */
    private void cancelQuestionConfirm() {
        if(isWatingTeacher) {
            // Set before the dialog opens, so confirming a cancel also closes the screen. Choosing
            // to keep waiting leaves it set.
            mIsExitAction = true;
            SweetAlertDialog confirmDlg = new SweetAlertDialog(SubmitQuestionActivity.this, SweetAlertDialog.WARNING_TYPE);
            confirmDlg.setTitleText(getResources().getString(R.string.cancel_ask_dlg_title));
            confirmDlg.setContentText(getResources().getString(R.string.cancel_ask_dlg_caption));
            confirmDlg.setCancelText(getResources().getString(R.string.continue_waiting));
            confirmDlg.setConfirmText(getResources().getString(R.string.confirm_cancel));
            confirmDlg.showCancelButton(true);
            confirmDlg.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.cancel();
                }
            });

            confirmDlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog)
                {
                    sDialog.cancel();
                    cancelQuestion();
                }
            });

            confirmDlg.show();
        }
        else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            cancelQuestionConfirm();
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Tests whether a screen point lies within the view's measured bounds, edges included.
     * Example: a view at left 100 with width 200 accepts x from 100 to 300. A view that is not
     * clickable always gives false.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (view.isClickable() && y >= top && y <= bottom && x >= left && x <= right) {
            return true;
        }
        return false;
    }

    /**
     * Records to "<millis>.amr" under the app's temp "/callcall" folder. mkdir creates only that
     * last folder level. It then starts the 60 s cap timer.
     */
    protected void startRecording()
    {
        File tmpDir = new File(SystemUtil.getTempPath(this, "/callcall"));
        if (!tmpDir.exists())
        {
            tmpDir.mkdir();
        }

        String time = Long.toString(System.currentTimeMillis());
        String filename = SystemUtil.getTempPath(this, "/callcall/" + time + ".amr");
        _audioPlayer.startRecording(filename);

        StartRecordingTimer();

        // This is set after recording starts, yet before the first level poll runs.
        // showSoundDialog posted that poll 300 ms ahead on the same main thread, so the flag is
        // already true when it arrives.
        isRecording = true;
    }

    /**
     * Shows the recording overlay with the first level image and the normal caption, disables the
     * other inputs, and starts level polling in 300 ms.
     */
    void showSoundDialog() {
        submit_record_dialog.setVisibility(View.VISIBLE);
        record_sound_level.setImageResource(R.drawable.icon_luyin01);
        record_caption.setText(R.string.sound_dialog_caption);
        record_caption.setBackgroundColor(getResources().getColor(R.color.transparentcolor));

        UpdateControlClickable(false);

        mGetSoundLevelHandler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Hides the overlay and resets its caption and image. Level polling stops separately, once
     * stopRecording clears isRecording.
     */
    void dismissSoundDialog() {
        submit_record_dialog.setVisibility(View.GONE);
        record_sound_level.setImageResource(R.drawable.icon_luyin01);
        record_caption.setText(R.string.sound_dialog_caption);
        record_caption.setBackgroundColor(getResources().getColor(R.color.transparentcolor));

        UpdateControlClickable(true);
    }

    /**
     * The submit button and the record button are left as they are; only the editor, the subject
     * panel, the photo button and the back icon change.
     */
    private void UpdateControlClickable(boolean clickable) {
        question_description_editor.setClickable(clickable);
        question_description_editor.setEnabled(clickable);
        grade_subject_selector_panel.setClickable(clickable);
        take_picture_btn.setClickable(clickable);

        left_icon.setClickable(clickable);
    }

    /**
     * Stops the shared recorder and the cap timer, then keeps the clip only if it is long enough.
     * The new clip's path and whole-second length go into mSoundInfo, and the play button replaces
     * the record button.
     */
    protected void stopRecording()
    {
        if(_audioPlayer != null) {
            _audioPlayer.stopRecording();

            if(mRecordTimer != null) {
                mRecordTimer.cancel();
            }

            // The recorded time is in milliseconds and integer division drops the fraction: 1999
            // ms gives 1 and is rejected with a toast, 2000 ms gives 2 and is kept.
            int soundLength = (int) _audioPlayer.getRecordedTime() / 1000;
            if (soundLength <= 1) {
                SuperToastUtil.showSuperCardToast(SubmitQuestionActivity.this, R.string.record_less_than_1second, SuperToastUtil.WarningToast, 2750, null);
            } else {
                mSoundInfo.setFilePath(_audioPlayer.getRecordedFilePath());
                mSoundInfo.setRecordTime(soundLength);
                showPlayBtn(true);
            }

            isRecording = false;
        }
    }

    /**
     * Maps the recorder volume to one of four images: 1 to 01, 2 to 02, 3 and 4 to 03, 5 and 6 to
     * 04. Any other level keeps 01. It sets the view's background, while showSoundDialog and
     * dismissSoundDialog reset its image source.
     */
    void updateSoundlevel(int level) {
        int resId = R.drawable.icon_luyin01;
        switch (level) {
            case 1:
                resId = R.drawable.icon_luyin01;
                break;

            case 2:
                resId = R.drawable.icon_luyin02;
                break;

            case 3:
            case 4:
                resId = R.drawable.icon_luyin03;
                break;

            case 5:
            case 6:
                resId = R.drawable.icon_luyin04;
                break;
            default:
                break;
        }
        record_sound_level.setBackgroundResource(resId);

    }

    /**
     * Reads the recorder volume every 300 ms and reschedules itself only while isRecording is
     * true, so the loop ends on its own after stopRecording.
     */
    private Handler mGetSoundLevelHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (_audioPlayer != null && isRecording) {
                int level = _audioPlayer.getRecorderVolume();
                updateSoundlevel(level);
                sendEmptyMessageDelayed(0, 300);
            }
        }
    };

    /**
     * Toggles the grade and subject selector. Opening it disables submit, the editor, the photo
     * button and the record button; closing it re-enables them.
     */
    private View.OnClickListener mSubjectSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (grade_subject_selector_layout.getVisibility() != View.VISIBLE) {
                grade_subject_selector_layout.setVisibility(View.VISIBLE);
                submit_btn.setClickable(false);
                question_description_editor.setClickable(false);
                question_description_editor.setEnabled(false);
                take_picture_btn.setClickable(false);
                recorderCircleBtn.setClickable(false);
            } else {
                grade_subject_selector_layout.setVisibility(View.GONE);
                submit_btn.setClickable(true);
                question_description_editor.setClickable(true);
                question_description_editor.setEnabled(true);
                take_picture_btn.setClickable(true);
                recorderCircleBtn.setClickable(true);
            }
        }
    };

    /**
     * Stores the grade in user info and reloads the course list, which also clears the highlighted
     * course. The three grade listeners differ only in the string and in which label gets the
     * highlight colour.
     */
    private View.OnClickListener mJuniorSchoolListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedGrade = "小学";
            CommonUtil.setUserInfoGrade(mContext, selectedGrade);
            updateCourseListAdapter(selectedGrade);
            junior_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_highlight_color));
            middle_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_bg_color));
            high_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_bg_color));
        }
    };

    private View.OnClickListener mMiddleSchoolListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedGrade = "初中";
            CommonUtil.setUserInfoGrade(mContext, selectedGrade);
            updateCourseListAdapter(selectedGrade);
            middle_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_highlight_color));
            junior_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_bg_color));
            high_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_bg_color));
        }
    };

    private View.OnClickListener mHighSchoolListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedGrade = "高中";
            CommonUtil.setUserInfoGrade(mContext, selectedGrade);
            updateCourseListAdapter(selectedGrade);
            high_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_highlight_color));
            middle_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_bg_color));
            junior_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_bg_color));
        }
    };

    private View.OnClickListener mTakePictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showImagePickerPopupWindows();
        }
    };

    /**
     * Validates the input, then queues the files and starts the upload chain; commitQuestion runs
     * only when that chain finishes. Example: a clip with no photo queues only Sound, so one
     * upload runs and then the order is created.
     */
    private View.OnClickListener mSubmitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isSubmitingQuestion == false) {

                if (selectedGrade.length() == 0 && selectedCourse.length() == 0) {
                    SuperToastUtil.showSuperCardToast(SubmitQuestionActivity.this, R.string.submit_grade_and_course_promp, SuperToastUtil.WarningToast, 2750, null);
                }
                else if(imageEntity.getLocalPath().length() == 0 && (mSoundInfo.getFilePath().length() == 0 || mSoundInfo.getRecordTime() < 1)) {

                    SuperToastUtil.showSuperCardToast(SubmitQuestionActivity.this, R.string.submit_voice_and_image_promp, SuperToastUtil.WarningToast, 2750, null);
                }
                else if (selectedCourse != "" && selectedGrade != "") {
                    isSubmitingQuestion = true;

                    if (_audioPlayer != null) {
                        if (_audioPlayer.isPlayerPlaying()) {
                            _audioPlayer.stopAudio();
                        }
                    }

                    // The queue is rebuilt on every submit. Sound goes first, and each upload's
                    // returned path is written back to mSoundInfo or imageEntity before
                    // creatOrderInfo reads them.
                    mUploadQueue.clear();
                    if (mSoundInfo.getFilePath() != "") {
                        QMsgRes sound = new QMsgRes();
                        sound.setFileType("Sound");
                        sound.setFilePath(mSoundInfo.getFilePath());
                        mUploadQueue.add(sound);
                    }
                    if (imageEntity.getLocalPath() != "") {
                        QMsgRes image = new QMsgRes();
                        image.setFileType("Image");
                        image.setFilePath(imageEntity.getLocalPath());
                        mUploadQueue.add(image);
                    }

                    // With an empty queue nothing is sent and isSubmitingQuestion stays true.
                    if(mUploadQueue.size() > 0) {
                        uploadFile();
                    }
                } else {
                    SuperToastUtil.showSuperCardToast(SubmitQuestionActivity.this, R.string.grade_selector_caption, SuperToastUtil.WarningToast, 2750, null);
                }
            }
        }
    };

    /**
     * Both media listeners only clear the shared player's playing flag. onError returns false,
     * which per MediaPlayer's contract also lets the completion listener run.
     */
    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            _audioPlayer.setPlayingStatus(false);
        }
    };

    MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            _audioPlayer.setPlayingStatus(false);
            return false;
        }
    };

    /**
     * Stops any current playback, then plays the stored clip through the shared player with the
     * two listeners above.
     */
    private View.OnClickListener mPlayerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(_audioPlayer != null) {
                if (_audioPlayer.isPlayerPlaying()) {
                    _audioPlayer.stopAudio();
                }
            }

            String path = mSoundInfo.getFilePath();
            _audioPlayer.playAudio(path, mOnCompletionListener, null, mOnErrorListener,true);
        }
    };

    /**
     * Discards the recorded clip. Its info is cleared and the record button returns only when the
     * file is actually deleted; if deletion fails the clip stays attached.
     */
    private View.OnClickListener mCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(_audioPlayer != null) {
                if (_audioPlayer.isPlayerPlaying()) {
                    _audioPlayer.stopAudio();
                }
            }

            File soundFile = new File(mSoundInfo.getFilePath());
            if(soundFile.delete()) {
                mSoundInfo.setFilePath("");
                mSoundInfo.setRecordTime(0);
                showPlayBtn(false);
            }
        }
    };

    public ImageEntity getImageEntity() {
        return imageEntity;
    }

    public void setImageEntity(ImageEntity imageEntity) {
        this.imageEntity = imageEntity;
    }

    /**
     * Builds a new popup each time with full width (-1) and wrapped height (-2). A dimming mask is
     * shown with it and hidden by the dismiss listener. Every option dismisses the popup before
     * acting.
     */
    private void showImagePickerPopupWindows() {

        image_picker_popup_mask.setVisibility(View.VISIBLE);
        RelativeLayout imagePickerLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.image_select_method_popup, null);
        TextView camera = (TextView) imagePickerLayout.findViewById(R.id.camera_select_item);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImagePickerPop.dismiss();
                openCamera();
            }
        });

        TextView gallary = (TextView) imagePickerLayout.findViewById(R.id.gallary_select_item);
        gallary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImagePickerPop.dismiss();
                openAlbum();
            }
        });

        TextView cancel = (TextView) imagePickerLayout.findViewById(R.id.cancel_select_item);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImagePickerPop.dismiss();
            }
        });

        mImagePickerPop = new PopupWindow(imagePickerLayout, -1, -2);
        mImagePickerPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                image_picker_popup_mask.setVisibility(View.GONE);
            }
        });
        // Focusable and outside-touchable with a background drawable, so a touch outside closes
        // the popup and the dismiss listener hides the mask.
        mImagePickerPop.setFocusable(true);
        mImagePickerPop.setOutsideTouchable(true);
        mImagePickerPop.setTouchable(true);
        mImagePickerPop.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.transparentcolor)));

        mImagePickerPop.showAtLocation((View) findViewById(R.id.submitquestion_activity_layout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mImagePickerPop.update();
    }

    /**
     * Creates the target file first and passes it as EXTRA_OUTPUT, so the camera writes the full
     * photo there. onActivityResult reads it back through the stored uri, not the result intent.
     * Nothing starts if no camera app can handle the intent.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        uri = PhotoUtil.createImageFile(this, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAMERA);
        }
    }

    /**
     * Asks for any image type from a picker. The chosen uri comes back in the result intent's
     * data.
     */
    private void openAlbum() {
        Intent takePictureIntent = new Intent(Intent.ACTION_PICK, null);
        takePictureIntent.setType("image/*");
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_ALBUM);
        }
    }

    /**
     * Decodes a preview of the image at uri. Files larger than 200 KiB (204800 bytes) are sampled
     * by 4, so a 4000x3000 photo decodes as 1000x750. Any failure returns null.
     */
    private Bitmap CreateThumbnail(Uri uri)
    {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor input = getContentResolver().openFileDescriptor(uri, "r");

            {
                long size = input.getStatSize();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = size > 200 * 1024 ? 4 : 1;
                bitmap = BitmapFactory.decodeFileDescriptor(input.getFileDescriptor(), null, options);
            }

            input.close();
        }
        catch(Throwable t) {
            t.printStackTrace();

            bitmap = null;
        }

        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the current picture stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAMERA:
                    if (uri != null) {
                        dealTakePhoto(uri);
                    }
                    break;
                case REQUEST_IMAGE_ALBUM:
                    // The gallery result overwrites uri with the picked item, replacing any
                    // earlier camera target.
                    uri = data.getData();
                    if (uri != null) {
                        dealAlbum(uri);
                    }
                    break;
            }
        }
    }

    /**
     * Reads the EXIF rotation from the file's path, decodes and rotates the preview, and writes a
     * compressed copy. Orientation comes from the rotated preview: wider than tall is
     * "horizontal", otherwise "portrait", so a square counts as portrait. Any exception leaves the
     * previous image in place.
     */
    private void dealTakePhoto(Uri uri) {
        Bitmap selectedImage = null;
        // A shot that fails leaves no file, so the previous pick's file is not taken for it.
        scaledFile = null;
        try {

            String path = SystemUtil.getImageAbsolutePath(this, uri);
            int degree = ImageCompress.getBitmapDegree(path);
            selectedImage = CreateThumbnail(uri);
            selectedImage = ImageCompress.rotateBitmapByDegree(selectedImage, degree);
            scaledFile = ImageCompress.scal(selectedImage, this, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (scaledFile != null) {
            imageEntity = new ImageEntity();
            if (scaledFile.exists() && scaledFile.isFile()) {
                imageEntity.setLocalPath(scaledFile.getPath());
                imageEntity.setOrientation(selectedImage.getWidth() > selectedImage.getHeight() ? "horizontal" : "portrait");
                Picasso.with(this).load(scaledFile).into(picture_preview);
                picture_preview.setVisibility(View.VISIBLE);


            }
        }
    }

    /**
     * Decodes a preview from the uri and finds the file path through the MediaStore DATA column,
     * then compresses from that path. The preview is kept only to set the orientation, using the
     * same width-over-height rule as dealTakePhoto.
     */
    private void dealAlbum(Uri uri) {
        Bitmap selectedImage = null;
        String picturePath = "";
        // A pick that fails leaves no file, so the previous pick's file is not taken for it.
        scaledFile = null;
        try {
            selectedImage = CreateThumbnail(uri);

            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            picturePath = cursor.getString(columnIndex);
            cursor.close();

            scaledFile = ImageCompress.scal(picturePath, this, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The orientation needs the preview, so a picture that could not be decoded is not used.
        if (scaledFile != null && selectedImage != null) {
            imageEntity = new ImageEntity();
            if (scaledFile.exists() && scaledFile.isFile()) {
                imageEntity.setLocalPath(scaledFile.getPath());
                imageEntity.setOrientation(selectedImage.getWidth() > selectedImage.getHeight() ? "horizontal" : "portrait");

                Picasso.with(this).load(scaledFile).into(picture_preview);
                picture_preview.setVisibility(View.VISIBLE);


            }
        }
    }


    /**
     * Restores the grade from saved user info by its first character. Anything that does not start
     * with "初" or "高", including an empty string, falls back to "小学".
     */
    private void initGradeSelectorStyle() {
        String gradeInfo = CommonUtil.getUserInfoGrade(this);
        if(gradeInfo.startsWith("初")) {
            middle_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_highlight_color));
            junior_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_bg_color));
            high_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_bg_color));
            selectedGrade = "初中";
        }
        else if(gradeInfo.startsWith("高")) {
            high_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_highlight_color));
            middle_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_bg_color));
            junior_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_bg_color));
            selectedGrade = "高中";
        }
        else {
            junior_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_highlight_color));
            middle_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_bg_color));
            high_school_textview.setBackgroundColor(getResources().getColor(R.color.grade_item_bg_color));
            selectedGrade = "小学";
        }
    }

    /**
     * Builds the course list from a string-array resource. Only "语文", "数学" and "英语" are enabled;
     * every other entry shows greyed and cannot be selected.
     */
    private void loadDefaultSubjectsConfig(int resId) {
        String[] courses = getResources().getStringArray(resId);
        List<SubjectInfo> tempList = new ArrayList<SubjectInfo>();
        for (String course : courses)
        {
            SubjectInfo item = new SubjectInfo();
            item.setSubject(course);
            if(course.equals("语文") || course.equals("数学") || course.equals("英语")) {
                item.setEnable(true);
            }
            else {
                item.setEnable(false);
            }

            tempList.add(item);
        }

        coursesList = tempList;
    }

    /**
     * Finds the first configuration whose grade name starts with the same first character as
     * grade; for example, "高中" matches on "高". If nothing matches, the previous course list stays.
     * Without a configuration, the resource array for the grade is loaded.
     */
    public void updateCourseListAdapter(String grade) {
        selectCourseId = -1;
        if(subjectsConfig != null) {
            // read from the subject configuration passed in the intent
            for(SubjectsList.SubjectConfig config : subjectsConfig) {
                String gradeName = config.getGrade();
                if(gradeName.startsWith(grade.substring(0,1))) {
                    coursesList = config.getSubjects();
                    break;
                }
            }
        }
        else {
            // read from the default string array resources
            if (grade.startsWith("初")) {
                loadDefaultSubjectsConfig(R.array.middle_school_courses);
            } else if (grade.startsWith("高")) {
                loadDefaultSubjectsConfig(R.array.high_school_courses);
            } else {
                loadDefaultSubjectsConfig(R.array.junior_school_courses);
            }
        }

        courseGridAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the order once all uploads are done. The waiting panel is shown right after the
     * request is sent, so it appears while the request is still in flight. A failure or an error
     * status hides it again.
     */
    void commitQuestion() {
        NLog.e("SubmitQuestionActivity", "commitQuestion Enter");
        final OrderInfo orderInfo = creatOrderInfo();
        OrderInterfaces orderSubmitInterface = new OrderInterfaces(this);
        orderSubmitInterface.setOnRequestFinishedListener(new IServerInterfaceCallBack_V2() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                isSubmitingQuestion = false;

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                Gson gson = new Gson();
                // The reply is parsed as GenOrderRes. Its status, not the HTTP success, decides
                // between the waiting path and ErrorHandler.
                GenOrderRes ret = gson.fromJson(new String(responseBody), GenOrderRes.class);
                int status_code = ret.getStatusCode();
                if (status_code == CommonUtil.RESULT_CODE_OK) {
                    NLog.e("GetOrdList onSuccess Callback", "Submit Question Success");
                    MobclickAgent.onEvent(SubmitQuestionActivity.this, "SubmitQuestion");

                    String oid = ret.getOId();
                    NLog.e("GetOrdList onSuccess Callback", "OrderId = " + oid);
                    // Without a non-empty id, mOrderInfo stays unset. Polling then sends nothing
                    // and cancelQuestion does nothing, and the panel waits for a push or for the
                    // timeout.
                    if(oid != null && !oid.equalsIgnoreCase("")) {
                        orderInfo.setOId(oid);
                        mOrderInfo = orderInfo;
                    }

                    // Elapsed waiting time is counted from the moment order creation succeeds.
                    startCountTime = System.currentTimeMillis();
                } else {
                    NLog.e("GetOrdList onSuccess Callback", "Error Occur, status code = " + status_code);

                    ErrorHandler.HandleError(SubmitQuestionActivity.this, status_code);
                    // No order was made: nothing to wait for or to cancel.
                    DismissWaitingTeacherNote();
                }
            }

            @Override
            public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable error) {
                NLog.e("SubmitQuestionActivity", "GetOrdList onFailure error = " + error.getMessage());
                NLog.e("GetOrdList onFailure", "Status: " + Integer.toString(responseCode));
                isSubmitingQuestion = false;
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                DismissWaitingTeacherNote();
            }
        });

        orderSubmitInterface.genOrder(orderInfo);
        ShowWaitingTeacherNote();
        NLog.e("SubmitQuestionActivity", "commitQuestion Exit");
    }

    /**
     * Uploads the head of mUploadQueue and calls itself from the success callback for the next one.
     * When the queue is empty it calls commitQuestion. A failure stops the chain and re-enables
     * submit.
     */
    private void uploadFile() {
        NLog.e("SubmitQuestionActivity", "uploadFile Enter");
        if(mUploadQueue.size() > 0) {
            if(mUploadInterface == null) {
                mUploadInterface = new FileInterfaces(SubmitQuestionActivity.this);
            }

            // The listener is replaced on every call, so each reply is handled against the queue
            // head that was current when that upload was sent.
            mUploadInterface.setOnRequestFinishedListener(new IServerInterfaceCallBack_V2() {
                @Override
                public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject result = new JSONObject(new String(responseBody));
                        // statusCode must be a JSON integer; any other type throws
                        // ClassCastException, which is caught below and ends the chain.
                        int statusCode = (Integer) result.get("statusCode");
                        NLog.e("uploadFile", "onSuccess Callback, statusCode = " + statusCode);

                        if(statusCode == CommonUtil.RESULT_CODE_OK && result != null) {
                            // update path and upload next
                            NLog.e("uploadFile", "Upload success, filePath = " + result.get("filePath"));
                            NLog.e("uploadFile", "mCurrentUploadResType = " + mCurrentUploadResType);
                            if(mCurrentUploadResType.equals("Image")) {
                                imageEntity.setUploadPath((String) result.get("filePath"));
                            }
                            else {
                                mSoundInfo.setUploadPath((String) result.get("filePath"));
                            }

                            // The head is removed only after its path has been recorded, so
                            // commitQuestion always sees both upload paths.
                            mUploadQueue.remove(0);

                            NLog.e("uploadFile", "mUploadQueue Size = " + mUploadQueue.size());

                            if(mUploadQueue.size() == 0) {
                                // All files upload complete, submit order
                                commitQuestion();
                            }
                            else {
                                uploadFile();
                            }
                        }
                        else {
                            // data format error, or status code error, stop upload
                            NLog.e("uploadFile", "Upload failed");
                            isSubmitingQuestion = false;

                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }

                        }

                    } catch (JSONException jsonE) {
                        jsonE.printStackTrace();
                        NLog.e("uploadFile", "JSONException msg = " + jsonE.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        NLog.e("uploadFile", "Exception msg = " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable error) {
                    NLog.e("SubmitQuestionActivity", "uploadFile onFailure error = " + error.getMessage());
                    NLog.e("uploadFile", "onFailure, Status: " + Integer.toString(responseCode));
                    isSubmitingQuestion = false;
                }
            });

            NLog.e("uploadFile", "mUploadQueue Size = " + mUploadQueue.size());
            // The head is read but not removed; the success callback removes it.
            QMsgRes res = mUploadQueue.get(0);
            mCurrentUploadResType = res.getFileType();
            NLog.e("uploadFile", "mCurrentUploadResType = " + mCurrentUploadResType);
            File file = new File(res.getFilePath());
            mUploadInterface.uploadFile(file);
            NLog.e("SubmitQuestionActivity", "uploadFile Exit");
        }
    }

    /**
     * Shows the waiting panel, starts the 180 s timeout, the 1 s display refresh and the 5 s
     * status poll, and shows the title cancel button.
     */
    private void ShowWaitingTeacherNote() {

        // Consuming every touch on the panel keeps the form underneath from reacting while the
        // order waits.
        waiting_teacher_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        teacher_count.setText("1");
        // The elapsed milliseconds are formatted as minutes and seconds; 95000 ms shows as
        // "01:35". Minutes wrap after 59.
        formatter = new SimpleDateFormat("mm:ss", Locale.CHINA);
        timer_text.setText("00:00");
        waiting_teacher_layout.setVisibility(View.VISIBLE);
        isWatingTeacher = true;

        right_button.setVisibility(View.VISIBLE);

        timer = new Timer();

        timer.schedule(new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = TIMEUP_TO_CANCELQUESTION;
                handler.sendMessage(message);
            }
        }, 180*1000);

        StartUpdateTimer();
        StartCheckOrderStatusTimer();
    }

    //check order status
    public void CheckOrderStatus(String orderId) {
        NLog.e("SubmitQuestionActivity", "CheckOrderStatus Enter");
        if(mIsCheckingOrderStatus == true) {
            NLog.e("SubmitQuestionActivity", "mIsCheckingOrderStatus = " + mIsCheckingOrderStatus);
            return;
        }
        OrderInterfaces oI =new OrderInterfaces(SubmitQuestionActivity.this);
        oI.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
            @Override
            public void onRequestFinished(Object obj, String errInfo) {
                // Any reply ends this check, so the next tick polls again.
                mIsCheckingOrderStatus = false;
                switch (Integer.valueOf(errInfo))
                {
                    case CommonUtil.RESULT_CODE_OK:
                        GetOrderDetailRes ret =(GetOrderDetailRes) obj;
                        OrderInfo order=ret.getOrderInfo();

                        switch (order.getStatus())
                        {
                            // The first "received" stops push observation and every waiting timer,
                            // then opens AskActivity with the order id, subject and grade and
                            // finishes. mIsBuildReceived is shared with update, so whichever path
                            // arrives second does nothing.
                            case "received":
                            {
                                if (mIsBuildReceived == false) {
                                    mIsBuildReceived = true;
                                    if(MQTTManager.getInstance() != null) {
                                        MQTTManager.getInstance().removeObserver(SubmitQuestionActivity.this);
                                    }

                                    if(mCheckOrderStatusTimer != null) {
                                        mCheckOrderStatusTimer.cancel();
                                        mCheckOrderStatusTimer = null;
                                    }

                                    if(timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }

                                    if(mUpdateTimer != null) {
                                        mUpdateTimer.cancel();
                                        mUpdateTimer = null;
                                    }

                                    Intent intent = new Intent(SubmitQuestionActivity.this, AskActivity.class);
                                    intent.putExtra("TAG_VIEW_MODE", 1);
                                    intent.putExtra("TAG_ORDER_ID", order.getOId());
                                    intent.putExtra("TAG_SUBJECT", selectedCourse);
                                    intent.putExtra("TAG_GRADE", selectedGrade);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    NLog.e("SubmitQuestionActivity", "Order Status has been changed, Start AskActivity");
                                    NLog.e("SubmitQuestionActivity", "Order id = " + order.getOId());
                                    NLog.e("SubmitQuestionActivity", "Grade = " + selectedGrade);
                                    NLog.e("SubmitQuestionActivity", "Course = " + selectedCourse);
                                    MobclickAgent.onEvent(SubmitQuestionActivity.this, "SubmitQuestionSuccess");
                                    finish();
                                }
                                else {
                                    return;
                                }
                            }
                            break;
                            case "pending":
                            {
                                NLog.e("SubmitQuestionActivity", "Nobody grab this order, order status is pending");
                            }
                            break;
                            // Any status other than "received" or "pending" hides the panel and
                            // stops polling.
                            default:
                                NLog.e("SubmitQuestionActivity", "Order has been cancelled or other cases, dismiss waiting dialog");
                                DismissWaitingTeacherNote();
                                break;
                        }

                        mIsCheckingOrderStatus = false;
                        break;
                }
            }
        });

        mIsCheckingOrderStatus =  true;
        oI.getOrderDetail(orderId);
        NLog.e("SubmitQuestionActivity", "CheckOrderStatus Exit");
    }

    /**
     * Message codes sent by the Timer tasks to handler, which runs their work on the main thread.
     */
    private final int TIMEUP_TO_CANCELQUESTION = 1010;
    private final int TIMEUP_TO_STOP_RECORDING = 1011;
    private final int TIMEUP_TO_UPDATE_TIMER = 1012;
    private final int CHECK_ORDER_STATUS_TIMER = 1013;

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The 3-minute timeout stops the display refresh and cancels the order while
                // keeping this screen open.
                case TIMEUP_TO_CANCELQUESTION:
                    mIsExitAction = false;
                    if(mUpdateTimer != null) {
                        mUpdateTimer.cancel();
                        mUpdateTimer = null;
                    }

                    cancelQuestion();
                    break;

                case TIMEUP_TO_STOP_RECORDING:
                    // Marks the 60 s cap as reached, so the release and move events of the same
                    // press are ignored; StartRecordingTimer clears it on the next press.
                    mMaxRecordLength = true;
                    dismissSoundDialog();
                    stopRecording();
                    if(mRecordTimer != null) {
                        mRecordTimer.cancel();
                    }
                    break;

                case TIMEUP_TO_UPDATE_TIMER:
                    updateWaitingInfo();
                    break;

                case CHECK_ORDER_STATUS_TIMER:
                    // Ticks that arrive before an order id exists do nothing.
                    if(mOrderInfo != null) {
                        CheckOrderStatus(mOrderInfo.getOId());
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    boolean mIsCheckingOrderStatus = false;
    /**
     * Shared by the MQTT "build" handler and the "received" poll, so only the first of them opens
     * AskActivity.
     */
    boolean mIsBuildReceived = false;

    /**
     * Recording cap in milliseconds, which is 60 seconds.
     */
    private int MAX_SOUND_LENGTH = 60000;
    boolean mMaxRecordLength = false;

    /**
     * Starts a new one-shot timer for each press. The release handler cancels it, and on expiry
     * the cap handler stops and saves the clip.
     */
    void StartRecordingTimer() {
        mRecordTimer = new Timer();
        mMaxRecordLength = false;
        mRecordTimer.schedule(new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = TIMEUP_TO_STOP_RECORDING;
                handler.sendMessage(message);
            }
        }, MAX_SOUND_LENGTH);
    }

    /**
     * Posts a display refresh every second, starting one second after the panel opens.
     */
    void StartUpdateTimer() {
        mUpdateTimer = new Timer();
        mUpdateTimer.schedule(new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = TIMEUP_TO_UPDATE_TIMER;
                handler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    /**
     * Polls the order every 5 seconds, starting 5 seconds after the panel opens.
     */
    void StartCheckOrderStatusTimer() {
        mCheckOrderStatusTimer = new Timer();
        mCheckOrderStatusTimer.schedule(new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = CHECK_ORDER_STATUS_TIMER;
                handler.sendMessage(message);
            }
        }, 5000, 5000);
    }

    /**
     * Cancels every timer so no message reaches the handler after destruction, clears the upload
     * queue, and stops playback on the shared player, which outlives this screen. It also stops
     * observing MQTT and drops the image views' drawables.
     */
    @Override
    protected void onDestroy() {

        if(mCheckOrderStatusTimer != null) {
            mCheckOrderStatusTimer.cancel();
            mCheckOrderStatusTimer = null;
        }

        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        if(mRecordTimer != null) {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }

        if(mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }

        if(mUploadQueue != null) {
            mUploadQueue.clear();
            mUploadQueue = null;
        }

        CallCallAudioRecorder callcallRecorder = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
        if (callcallRecorder.isPlayerPlaying()) {
            callcallRecorder.stopAudio();
        }

        if(MQTTManager.getInstance() != null) {
            MQTTManager.getInstance().removeObserver(this);
        }

        releaseAllImageViews();

        super.onDestroy();
    }

    private void releaseAllImageViews() {
        releaseImageView(close_icon);
        releaseImageView(record_sound_level);
        releaseImageView(record_sound_cancel);
        releaseImageView(take_picture_btn);
        releaseImageView(picture_preview);
        releaseImageView(left_icon);
        releaseImageView(waiting_dlg_ad);
    }

    /**
     * Detaches the drawable's callback from the view, then clears both the image and the
     * background.
     */
    private void releaseImageView(ImageView image) {
        Drawable d = image.getDrawable();
        if(d != null) {
            d.setCallback(null);
        }
        image.setImageDrawable(null);
        image.setBackgroundResource(0);
    }

    /**
     * Stops the waiting timers and resets the panel's text and counter before hiding it and the
     * title cancel button. mOrderInfo is left as it is.
     */
    private void DismissWaitingTeacherNote() {

        if(mCheckOrderStatusTimer != null) {
            mCheckOrderStatusTimer.cancel();
            mCheckOrderStatusTimer = null;
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        if(mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }

        isWatingTeacher = false;
        count = 0;
        timer_text.setText("00:00");
        teacher_count.setText("1");
        right_button.setVisibility(View.GONE);
        waiting_teacher_layout.setVisibility(View.GONE);
    }

    /**
     * Shows either the play button with the discard icon, or the record button, with the matching
     * hint text.
     */
    private void showPlayBtn(boolean isShow) {
        if(isShow == true) {
            recorderCircleBtn.setVisibility(View.GONE);
            playerCircleBtn.setVisibility(View.VISIBLE);
            close_icon.setVisibility(View.VISIBLE);
            recorder_tip_text.setText(R.string.listen_to_the_voice);
        }
        else {
            recorderCircleBtn.setVisibility(View.VISIBLE);
            playerCircleBtn.setVisibility(View.GONE);
            close_icon.setVisibility(View.GONE);
            recorder_tip_text.setText(R.string.hold_to_speak);
        }
    }

    /**
     * Builds the order with price "0" and messages in the order image, voice, text. Image and
     * voice messages carry the server upload paths, not local paths. An empty description sends
     * the editor's hint as the text.
     */
    OrderInfo creatOrderInfo() {
        OrderInfo commitObj = new OrderInfo();
        commitObj.setSId(CommonUtil.getUserId(SubmitQuestionActivity.this));
        commitObj.setPrice("0");
        commitObj.setGrade(selectedGrade);
        commitObj.setSubject(selectedCourse);

        List<QuestionMsg> q_msg_list = new ArrayList<QuestionMsg>();
        if (imageEntity.getLocalPath() != "") {
            QuestionMsg msgImage = new QuestionMsg();
            msgImage.setFrom(CommonUtil.getUserId(SubmitQuestionActivity.this));
            msgImage.setType("image");

            msgImage.setMessage(imageEntity.getUploadPath());
            msgImage.setOrientation(imageEntity.getOrientation());

            q_msg_list.add(msgImage);
        }

        if (mSoundInfo.getFilePath() != "") {
            QuestionMsg msgSound = new QuestionMsg();
            msgSound.setFrom(CommonUtil.getUserId(SubmitQuestionActivity.this));
            msgSound.setType("voice");

            msgSound.setMessage(mSoundInfo.getUploadPath());
            msgSound.setTime(mSoundInfo.getRecordTime());
            q_msg_list.add(msgSound);
        }

        String textMessage = question_description_editor.getText().toString();
        QuestionMsg msgText = new QuestionMsg();
        msgText.setType("text");
        msgText.setFrom(CommonUtil.getUserId(SubmitQuestionActivity.this));
        if(textMessage.isEmpty()) {
            msgText.setMessage(question_description_editor.getHint().toString());
        }
        else {
            msgText.setMessage(textMessage);
        }

        q_msg_list.add(msgText);
        commitObj.setQuestionMsgList(q_msg_list);

        return commitObj;
    }

    /**
     * Runs every second. count goes up on every tick, and the shown teacher count grows by a
     * random 0 to 3 only on every third tick. Example: count 3, shown "1", random 2, so "3" is
     * displayed. The elapsed-time text changes on every tick.
     */
    void updateWaitingInfo(){
        count++;
        String teacherCount = "0";
        if(isWatingTeacher) {
            String str = teacher_count.getText().toString();
            if (str != null && str.length() != 0) {
                teacherCount = Integer.toString(Integer.parseInt(str) + mRadom.nextInt(4));
            }
            if (count % 3 == 0) {
                teacher_count.setText(teacherCount);
            }
            timer_text.setText(formatter.format(System.currentTimeMillis() - startCountTime));
        }
    }

    Random mRadom = new Random();
    private int count = 0;

    /**
     * Asks the server to cancel the stored order and hides the waiting panel at once, without
     * waiting for the reply. A successful reply finishes the screen only when mIsExitAction is
     * set; a refused one shows a toast and goes to ErrorHandler.
     */
    protected void cancelQuestion()
    {
        NLog.e("SubmitQuestionActivity", "CancelQuestion Enter");
        if (mOrderInfo != null)
        {
            OrderInterfaces oI =new OrderInterfaces(SubmitQuestionActivity.this);
            oI.setOnRequestFinishedListener(new IServerInterfaceCallBack_V2() {
                @Override
                public void onFailure(int responseCode, Header[] headers, byte[] responseBody, Throwable error) {
                    NLog.e("SubmitQuestionActivity", "cancelQuestion onFailure error = " + error.getMessage());
                    NLog.e("cancelQuestion onFailure", "Status: " + Integer.toString(responseCode));
                }

                @Override
                public void onSuccess(int responseCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject result = new JSONObject(new String(responseBody));
                        int status_code = (Integer) result.get("statusCode");
                        if (status_code == CommonUtil.RESULT_CODE_OK) {
                            NLog.e("cancelQuestion onSuccess Callback", "Cancel Question Success");
                            if(mIsExitAction == true) {
                                NLog.e("cancelQuestion onSuccess Callback", "Finish SubmitQuestionActivity Activity");
                                finish();
                            }
                        }
                        else {
                            SuperToastUtil.showSuperCardToast(SubmitQuestionActivity.this, R.string.cancelOrder_fail, SuperToastUtil.WarningToast, 2750, null);
                            NLog.e("GetOrdList onSuccess Callback", "Error Occur, status code = " + status_code);
                            ErrorHandler.HandleError(SubmitQuestionActivity.this, status_code);
                        }
                    } catch (JSONException e) {
                        NLog.e("GetOrdList onSuccess Callback", "JSONException, e = " + e.getMessage());
                    }
                }
            });

            oI.cancelOrder(mOrderInfo.getOId());

            DismissWaitingTeacherNote();
            NLog.e("SubmitQuestionActivity", "CancelQuestion Exit");
        }
    }

    /**
     * Shows coursesList as text cells. Highlight and enabled state are read from the outer fields
     * each time a cell is drawn.
     */
    private class CourseGridViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public CourseGridViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return coursesList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseGridViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.course_item, parent, false);

                holder = new CourseGridViewHolder();

                holder.courseItem = (TextView) convertView.findViewById(R.id.course_textview);
                convertView.setTag(holder);
            } else {
                holder = (CourseGridViewHolder) convertView.getTag();
            }

            // highlight the selected course
            if (selectCourseId != position) {
                holder.courseItem.setTextColor(getResources().getColor(R.color.course_text_color));
                holder.courseItem.setBackgroundResource(R.drawable.yiwanchengwent_diban);
            } else {
                holder.courseItem.setTextColor(getResources().getColor(R.color.course_selected_text_color));
                holder.courseItem.setBackgroundResource(R.drawable.yiwanchengwent_diban_xuanzhong);
            }

            SubjectInfo subject = coursesList.get(position);
            holder.courseItem.setText(subject.getSubject());

            // A disabled subject overrides the selected look, so it never appears highlighted.
            if(subject.getEnable() == false) {
                holder.courseItem.setTextColor(getResources().getColor(R.color.course_text_unavaliable_color));
                holder.courseItem.setBackgroundResource(R.drawable.yiwanchengwent_diban);
            }

            return convertView;
        }
    }

    private class CourseGridViewHolder {
        TextView courseItem;
    }

    /**
     * Handles pushed MQTT messages: a JSON string with "action" and "content", or the literal
     * "onFailure", which is ignored. On the first "build", it sends a socket build for the order
     * and teacher ids, opens AskActivity and finishes. "timeout" only hides the panel while
     * waiting. Parse errors are printed and dropped.
     */
    @Override
    public void update(Observable observable, Object data) {
        String msg = (String) data;
        if (!msg.equals("onFailure")){
            try {
                JSONObject json = new JSONObject((String) msg);
                String action = (String) json.get("action");
                JSONObject content = (JSONObject) json.get("content");

                if (action.equalsIgnoreCase("build")) {

                    if (mIsBuildReceived == false) {
                        mIsBuildReceived = true;
                        NLog.e("SubmitQuestionActivity", "build");
                        Gson gson = new Gson();
                        OrderInfo orderInfo = gson.fromJson(content.toString(), OrderInfo.class);

                        NLog.e("SubmitQuestionActivity", "oid=" + orderInfo.getOId() + "mOrderId=" + (mOrderInfo == null ? null : mOrderInfo.getOId()));

                        SocketInterfaces s=new SocketInterfaces();
                        s.build(this, orderInfo.getOId(), orderInfo.getTId(), "1");

                        Intent intent = new Intent(SubmitQuestionActivity.this, AskActivity.class);
                        intent.putExtra("TAG_VIEW_MODE", 1);
                        intent.putExtra("TAG_ORDER_ID", orderInfo.getOId());
                        intent.putExtra("TAG_SUBJECT", selectedCourse);
                        intent.putExtra("TAG_GRADE", selectedGrade);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        MobclickAgent.onEvent(SubmitQuestionActivity.this, "SubmitQuestionSuccess");
                        finish();
                    }
                } else if (action.equalsIgnoreCase("timeout")) {
                    if (isWatingTeacher==true) {
                        DismissWaitingTeacherNote();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
