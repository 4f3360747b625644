/*
 * Lets the user build an answer to an offline question as an ordered list of text, voice and image
 * items, then sends the list to the server. Items come from the input layout's option callback or
 * from camera and gallery results, which are decoded, rotated and scaled before being added. Each
 * voice or image item is uploaded at once, and only the server path stored in its msg makes it
 * sendable. A long press stores the item's position and opens a context menu; that stored position
 * also tells the photo handlers whether to append or replace. A proximity sensor, listened to only
 * while resumed, switches playback between speaker and earpiece.
 */
package com.zalnolor.callcall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.zalnolor.callcall.activity.CallCallApp;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.AddOfflineAnswerAdapter;
import com.zalnolor.callcall.entity.ImageEntity;
import com.zalnolor.callcall.entity.OfflineAnswerMessage;
import com.zalnolor.callcall.httpInterface.FileInterfaces;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack_V2;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.zalnolor.plugins.inputLayout.InputLayout;
import com.zalnolor.plugins.inputLayout.OnOptionSelectedListener;
import com.zalnolor.plugins.inputLayout.SoundInfo;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.zalnolor.util.ImageCompress;
import com.zalnolor.util.PhotoUtil;
import com.zalnolor.util.SystemUtil;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the proximity sensor listener and as the click target of the context menu, so
 * onSensorChanged and onMenuItemClick are called on this activity directly.
 */
public class AddOfflineAnswerActivity extends BSActivity implements SensorEventListener, OnMenuItemClickListener {
    /**
     * Request codes let onActivityResult tell a camera capture from a gallery pick.
     */
    private final int REQUEST_IMAGE_CAMERA=1;
    private final int REQUEST_IMAGE_ALBUM=2;
    private TextView mSubmitTextView;
    private Context mContext;
    /**
     * Set by openCamera before the camera starts, because the camera writes the full image to this
     * uri and the result is read back from it; a gallery pick overwrites it with the picked uri.
     */
    private Uri mPhotoUri;

    private MenuObject mCancelMenuObject;
    private MenuObject mDeleteMenuObject;
    private MenuObject mEditMenuObject;
    private MenuObject mCameraMenuObject;
    private MenuObject mPickerMenuObject;


    /**
     * App-wide recorder instance; this screen only checks and stops its playback and switches its
     * speaker, so other screens share the same player state.
     */
    private CallCallAudioRecorder mAudioPlayer = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
    /**
     * The same list instance is handed to the adapter, so every change here is shown after
     * notifyDataSetChanged; an item's seq is its position plus one.
     */
    private List<OfflineAnswerMessage> mOfflineAnswerMessageList = new ArrayList<>();

    private InputMethodManager mInputMethodManager;
    private AudioManager mAudioManager;
    private FragmentManager mFragmentManager;
    private LinearLayoutManager mLinearLayoutManager;

    private RecyclerView mAnswerRecyclerView;
    private AddOfflineAnswerAdapter mAddOfflineAnswerAdapter;

    private InputLayout mInputLayout;
    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * -1 means no item is targeted and new photos are appended; any other value is the index of
     * the long-pressed item that edits and photo replacements act on.
     */
    private int mCurrentLongClickItemPosition=-1;
    private SweetAlertDialog mLoadingDialog;

    /**
     * Read from the intent extra and sent with the reply; it stays null if the extra is absent.
     */
    private String mQuestionID;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; its photo is found again by this uri.
        outState.putParcelable("TAG_PHOTO_URI", mPhotoUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target after the activity is recreated, so a capture finished
        // meanwhile can still be processed.
        if (savedInstanceState != null) {
            mPhotoUri = savedInstanceState.getParcelable("TAG_PHOTO_URI");
        }
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;

        // The layout must be set before initView looks up views, and initData must run before
        // initView because initView attaches the adapter initData creates.
        setContentView(R.layout.activity_add_offline_answer);
        initData();
        initView();
    }

    /**
     * Init
     */
    private void initData() {
        mQuestionID = getIntent().getStringExtra("TAG_OFFLINE_QUESTION_ID");
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mFragmentManager = getSupportFragmentManager();
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The proximity sensor feeds onSensorChanged, which decides between speaker and earpiece.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The adapter shares mOfflineAnswerMessageList rather than a copy, which is why the add,
        // edit and delete methods only need to notify it.
        mAddOfflineAnswerAdapter = new AddOfflineAnswerAdapter(mContext, mOfflineAnswerMessageList);

        // One FontAwesome typeface serves all five icons, each sized to the toolbar icon
        // dimension.
        Typeface typeface = new FontAwesome().getTypeface(mContext);
        Drawable mCancelDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_remove.getCharacter()).typeface(typeface).sizeRes(R.dimen.tool_bar_icon_size);
        Drawable mDeleteDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_trash_o.getCharacter()).typeface(typeface).sizeRes(R.dimen.tool_bar_icon_size);
        Drawable mEditDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_edit.getCharacter()).typeface(typeface).sizeRes(R.dimen.tool_bar_icon_size);
        Drawable mCameraDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_camera.getCharacter()).typeface(typeface).sizeRes(R.dimen.tool_bar_icon_size);
        Drawable mPickerDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_image.getCharacter()).typeface(typeface).sizeRes(R.dimen.tool_bar_icon_size);

        // The menu objects are built once and reused; getMenuObjects picks subsets in a fixed
        // order that onMenuItemClick depends on.
        mCancelMenuObject = new MenuObject(getString(R.string.add_offline_menu_cancel));
        mCancelMenuObject.setDrawable(mCancelDrawable);
        mDeleteMenuObject = new MenuObject(getString(R.string.add_offline_menu_delete));
        mDeleteMenuObject.setDrawable(mDeleteDrawable);
        mEditMenuObject = new MenuObject(getString(R.string.add_offline_menu_edit));
        mEditMenuObject.setDrawable(mEditDrawable);
        mCameraMenuObject = new MenuObject(getString(R.string.add_offline_menu_camera));
        mCameraMenuObject.setDrawable(mCameraDrawable);
        mPickerMenuObject = new MenuObject(getString(R.string.add_offline_menu_picker));
        mPickerMenuObject.setDrawable(mPickerDrawable);
    }

    private void initView() {
        initTitleView();
        initDialog();

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAnswerRecyclerView = (RecyclerView) findViewById(R.id.answer_recyclerview);
        mAnswerRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAnswerRecyclerView.setAdapter(mAddOfflineAnswerAdapter);
        // The long press is the only way an item becomes the target of delete, edit or replace.
        mAddOfflineAnswerAdapter.setOnItemLongClickListener(onItemLongClickListener);

        mInputLayout = (InputLayout) findViewById(R.id.input_layout);
        mInputLayout.setViewMode(1);
        mInputLayout.setEditHintText(getString(R.string.add_offline_answer_content_hint));
        // Text, recorded audio and photo requests from the input area all arrive through this
        // listener.
        mInputLayout.setOnOptionSelectedListener(OnOptionSelectedListener);
        mInputLayout.setEditTextHint(getString(R.string.input_answer_hint));
    }

    /**
     * Init Title View
     */
    private void initTitleView() {
        TextView titleTextView = (TextView) findViewById(R.id.text);
        titleTextView.setText(getString(R.string.add_offline_answer_page_title));

        ImageView backButton = (ImageView) findViewById(R.id.left_icon);
        backButton.setBackgroundResource(R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSubmitTextView = (TextView) findViewById(R.id.right_text);
        mSubmitTextView.setText(getResources().getString(R.string.add_offline_answer_submit));
        mSubmitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before sending so a second tap cannot submit twice; it is
                // re-enabled only when the reply fails.
                mSubmitTextView.setEnabled(false);
                addOfflineAnswer();
            }
        });
    }

    /**
     * Init Dialog
     */
    private void initDialog() {
        // 5: progress dialog
        mLoadingDialog = new SweetAlertDialog(mContext, 5);
        mLoadingDialog.getProgressHelper().setBarColor(Color.parseColor(getResources().getString(R.string.app_green_color)));
        mLoadingDialog.setTitleText(getResources().getString(R.string.dialog_message_replyofflinetopic));
        // Cancelling the loading dialog closes the whole screen.
        mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    /**
     * Cancel is at index 0 and delete at index 1 for each of the three known types, so menu
     * position 1 always deletes; position 2 is edit for text but camera for images, and position 3
     * exists only for images. An unknown type gives an empty menu.
     */
    private List<MenuObject> getMenuObjects(String type) {
        List<MenuObject> menuObjects = new ArrayList<>();
        switch (type) {
            case "text":
                menuObjects.add(mCancelMenuObject);
                menuObjects.add(mDeleteMenuObject);
                menuObjects.add(mEditMenuObject);
                break;
            case "voice":
                menuObjects.add(mCancelMenuObject);
                menuObjects.add(mDeleteMenuObject);
                break;
            case "image":
                menuObjects.add(mCancelMenuObject);
                menuObjects.add(mDeleteMenuObject);
                menuObjects.add(mCameraMenuObject);
                menuObjects.add(mPickerMenuObject);
                break;
            default:
                break;
        }
        return menuObjects;
    }

    /****************************************************************************************** Data */

    /**
     * 发文字回答
     * @param msg
     */
    private void addTextAnswerItem(String msg) {
        // The submit button appears once at least one item exists; deleting the last item hides it
        // again.
        mSubmitTextView.setVisibility(View.VISIBLE);

        OfflineAnswerMessage message = new OfflineAnswerMessage();
        // Deletes renumber the list, so seq stays size plus one: with two items the new one gets
        // 3.
        message.setSeq(mOfflineAnswerMessageList.size() + 1);
        message.setType("text");
        message.setMsg(msg);
        mOfflineAnswerMessageList.add(message);
        mAddOfflineAnswerAdapter.notifyDataSetChanged();
        // Scrolls to the item just appended so it is visible.
        mAnswerRecyclerView.scrollToPosition(mOfflineAnswerMessageList.size() - 1);
    }

    /**
     * 编辑文字回答
     * @param msg
     */
    private void editTextAnswerItem(String msg) {
        // The edit dialog is opened only from the context menu after a long press, so the stored
        // position points at the text item being edited.
        OfflineAnswerMessage message = mOfflineAnswerMessageList.get(mCurrentLongClickItemPosition);
        message.setMsg(msg);
        mAddOfflineAnswerAdapter.notifyDataSetChanged();
    }

    /**
     * 发音频
     * @param info
     */
    private void addAudioAnswerItem(SoundInfo info) {
        mSubmitTextView.setVisibility(View.VISIBLE);

        OfflineAnswerMessage message = new OfflineAnswerMessage();
        message.setSeq(mOfflineAnswerMessageList.size() + 1);
        message.setType("voice");
        // The local path is kept for playback; msg stays empty until the upload reports success.
        message.setLocalPath(info.getFilePath());
        message.setTime(info.getRecordTime());
        mOfflineAnswerMessageList.add(message);
        mAddOfflineAnswerAdapter.notifyDataSetChanged();
        mAnswerRecyclerView.scrollToPosition(mOfflineAnswerMessageList.size() - 1);

        // The new item is last, so its index is size minus one.
        uploadFile(mOfflineAnswerMessageList.size() - 1, info.getFilePath());
    }

    /**
     * 发图片
     * @param entity
     */
    private void addImageAnswerItem(ImageEntity entity) {
        mSubmitTextView.setVisibility(View.VISIBLE);

        OfflineAnswerMessage message = new OfflineAnswerMessage();
        message.setSeq(mOfflineAnswerMessageList.size() + 1);
        message.setType("image");
        message.setLocalPath(entity.getLocalPath());
        // Orientation comes from the decoded bitmap and is stored with the item for display.
        message.setOrientation(entity.getOrientation());
        mOfflineAnswerMessageList.add(message);
        mAddOfflineAnswerAdapter.notifyDataSetChanged();
        mAnswerRecyclerView.scrollToPosition(mOfflineAnswerMessageList.size() - 1);

        // Images are uploaded the moment they are added, as voice items are.
        uploadFile(mOfflineAnswerMessageList.size() - 1, entity.getLocalPath());
    }

    /**
     * 编辑图片
     * @param entity
     */
    private void editImageAnswerItem(ImageEntity entity) {
        // The item is replaced in place; msg is not cleared here, so until the new upload succeeds
        // the item still holds the earlier server path.
        OfflineAnswerMessage message = mOfflineAnswerMessageList.get(mCurrentLongClickItemPosition);
        message.setLocalPath(entity.getLocalPath());
        message.setOrientation(entity.getOrientation());
        mAddOfflineAnswerAdapter.notifyDataSetChanged();

        uploadFile(mCurrentLongClickItemPosition, entity.getLocalPath());
    }

    /**
     * The item at the index when the upload starts receives the server's path when it arrives.
     */
    private void uploadFile(final int index, String filePath) {
        // The item itself is kept, so deleting an earlier item meanwhile does not misplace the path.
        final OfflineAnswerMessage item = mOfflineAnswerMessageList.get(index);
        // Each upload gets its own interface instance and listener, so several uploads can be in
        // flight at once.
        FileInterfaces fileInterfaces = new FileInterfaces(mContext);
        fileInterfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack_V2(){

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure only shows the toast; the item's msg is left as it was.
                showUploadFailed();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseString) {
                try {
                    // The body is read as a JSON object carrying statusCode and, on success,
                    // filePath.
                    JSONObject result = new JSONObject(new String(responseString));
                    // 900 is the upload success code. The server file path is stored in msg, which
                    // marks the item as ready to submit. Failures and other codes leave msg as it
                    // was, so a new item stays empty and is filtered out at submit; the user is
                    // told that the upload failed.
                    switch ((Integer) result.get("statusCode")) {
                        case CommonUtil.RESULT_CODE_OK:
                            item.setMsg((String) result.get("filePath"));
                            break;
                        default:
                            showUploadFailed();
                            break;
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or lacks the expected keys, is treated like
                    // any other failed upload.
                    showUploadFailed();
                }
            }
        });

        File file = new File(filePath);
        fileInterfaces.uploadFile(file);
    }

    private void showUploadFailed() {
        SuperToastUtil.showSuperCardToast(this, R.string.status_message_upload_file_fail, SuperToastUtil.WarningToast, 1500, null);
    }

    /**
     * 打开照相
     */
    private void openCamera() {
        // The capture intent receives an output uri, so the photo is read from mPhotoUri later
        // rather than from the returned intent.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A new file named after the current time in milliseconds, with a jpg extension, is
        // created under /callcall/ for each capture.
        mPhotoUri = PhotoUtil.createImageFile(mContext, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");
        // If no app can take the picture nothing is launched, although mPhotoUri has already been
        // replaced.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAMERA);
        }
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // Picks from external image storage; the chosen uri arrives in the result intent's data.
        Intent takePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_ALBUM);
        }
    }

    // 获得缩略图
    private Bitmap CreateThumbnail(Uri uri) {
        // Decodes a smaller bitmap for orientation checks and the camera path. Files over 100 *
        // 2048 = 204800 bytes use inSampleSize 4, which decodes a quarter of the width and height:
        // a 2 MB 4000x3000 photo becomes 1000x750. Smaller files decode at full size. Any failure
        // is caught and null is returned, which makes both photo handlers stop quietly.
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            long mSize = parcelFileDescriptor.getStatSize();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if(mSize > 100 * 2048){

                opts.inSampleSize = 4;

            }else{
                opts.inSampleSize = 1;}

            bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, opts);
            parcelFileDescriptor.close();
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Turns the captured photo into a stored item: it reads the EXIF rotation from the file path,
     * decodes a sample, rotates it upright and writes a scaled jpg under /callcall/. Any exception
     * is printed and leaves the values null.
     */
    private void dealTakePhoto(Uri uri) {
        Bitmap srcFile = null;
        File scaFile = null;

        try {
            String srcPath = SystemUtil.getImageAbsolutePath(AddOfflineAnswerActivity.this, uri);
            int degree = ImageCompress.getBitmapDegree(srcPath);

            srcFile = CreateThumbnail(uri);
            srcFile = ImageCompress.rotateBitmapByDegree(srcFile, degree);
            scaFile = ImageCompress.scal(srcFile, mContext, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No decoded bitmap means nothing to add, and no message is shown.
        if (srcFile == null) return;

        if (null != scaFile) {
            ImageEntity entity = new ImageEntity();
            entity.setLocalPath(scaFile.getPath());
            // Wider than tall gives "horizontal"; taller or square gives "portrait", so 1000x750
            // is horizontal and 750x750 is portrait.
            entity.setOrientation(srcFile.getWidth() > srcFile.getHeight() ? "horizontal" : "portrait");

            // -1 appends a new image item; a stored long-press position replaces that item's
            // image.
            if (mCurrentLongClickItemPosition == -1) {
                addImageAnswerItem(entity);
            } else {
                editImageAnswerItem(entity);
            }

        } else {
            SuperToastUtil.showSuperCardToast(AddOfflineAnswerActivity.this, getResources().getString(R.string.invalid_photo), SuperToastUtil.WarningToast, 1500, null);
        }
    }

    /**
     * Like dealTakePhoto, but the scaled file is made from the picked file's path with no rotation
     * step; the sampled bitmap only serves the null check and the orientation.
     */
    private void dealAlbum(Uri uri) {
        Bitmap srcFile = null;
        File scaFile = null;

        try {
            srcFile = CreateThumbnail(uri);

            // The DATA column gives the picked image's file system path, which the scaler reads.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // Get the cursor
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            scaFile = ImageCompress.scal(picturePath, mContext, "/callcall/", Long.toString(System.currentTimeMillis()), "jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A uri that cannot be decoded ends the handling silently, as in dealTakePhoto.
        if (srcFile == null) return;

        if (null != scaFile) {

            ImageEntity entity = new ImageEntity();
            entity.setLocalPath(scaFile.getPath());
            entity.setOrientation(srcFile.getWidth() > srcFile.getHeight() ? "horizontal" : "portrait");

            if (mCurrentLongClickItemPosition == -1) {
                addImageAnswerItem(entity);
            } else {
                editImageAnswerItem(entity);
            }

        } else {
            SuperToastUtil.showSuperCardToast(AddOfflineAnswerActivity.this, getResources().getString(R.string.invalid_photo), SuperToastUtil.WarningToast, 1500, null);
        }
    }
    /****************************************************************************************** Data */

    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener(){

        @Override
        public void onDismiss(View view) {
            finish();
        }
    };

    private void addOfflineAnswer() {
        showLoadingDialog();

        OfflineInterfaces offlineInterfaces = new OfflineInterfaces(mContext);
        offlineInterfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack(){

            @Override
            public void onRequestFinished(Object obj, String errInfo) {
                dismissLoadingDialog();

                // errInfo is read as a numeric status code; only RESULT_CODE_OK counts as success.
                switch (Integer.valueOf(errInfo)) {
                    case CommonUtil.RESULT_CODE_OK:
                        // The result is set before finishing so the caller sees RESULT_OK.
                        setResult(RESULT_OK);
                        SuperToastUtil.showSuperCardToast(AddOfflineAnswerActivity.this, R.string.add_offline_answer_replyofflinetopic_success, SuperToastUtil.InformationToast, 1500, new OnDismissWrapper(null, onDismissListener));
                        break;
                    default:
                        // On failure the screen stays open and submit is enabled again for a
                        // retry.
                        mSubmitTextView.setEnabled(true);
                        SuperToastUtil.showSuperCardToast(AddOfflineAnswerActivity.this, R.string.status_message_replyofflinetopic_fail, SuperToastUtil.WarningToast, 1500, null);
                        break;
                }

            }
        });

        // Only items whose msg is non-empty are sent. A text item carries its content in msg. A
        // voice or image item gets msg only when its upload reports 900. A pending or failed
        // upload is therefore left out of what is sent; the filter works on a copy, so the shown
        // list keeps every item for a retry.
        List<OfflineAnswerMessage> sentMessages = new ArrayList<OfflineAnswerMessage>(mOfflineAnswerMessageList);
        Iterator<OfflineAnswerMessage> iterator = sentMessages.iterator();
        while (iterator.hasNext()) {
            OfflineAnswerMessage inputMessage = iterator.next();
            if (inputMessage.getMsg() == null || inputMessage.getMsg().isEmpty()) {
                iterator.remove();
            }
        }
        offlineInterfaces.replyOfflineTopic(mQuestionID, sentMessages, null);
    }

    private void showLoadingDialog() {
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        mLoadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor is listened to only while this screen is in the foreground; onPause stops it.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is shared app-wide, so playback started here is stopped when the screen
        // goes away.
        if (mAudioPlayer.isPlayerPlaying()) {
            mAudioPlayer.stopAudio();
        }
        mInputLayout.releaseAllImageViews();
        mAnswerRecyclerView.removeAllViews();
        mAnswerRecyclerView.removeAllViewsInLayout();
    }

    /**
     * Volume keys always adjust the music stream, showing the system volume UI and playing a
     * sound. Back is offered to the input layout first; only when it does not handle the key does
     * the screen close.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (!mInputLayout.handleBackKey())
                    finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results are ignored, and the stored long-press position stays as it
        // was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAMERA:
                    // The camera wrote to the uri chosen in openCamera, which may have been
                    // restored in onCreate.
                    if (mPhotoUri != null) {
                        dealTakePhoto(mPhotoUri);
                    }
                    break;
                case REQUEST_IMAGE_ALBUM:
                    // The picked image's uri replaces mPhotoUri before processing.
                    mPhotoUri = data.getData();
                    if (mPhotoUri != null) {
                        dealAlbum(mPhotoUri);
                    }
                    break;
            }

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings matter only while audio is playing.
        if (mAudioPlayer.isPlayerPlaying()) {
            float proximity = event.values[0];
            // An exact maximum reading counts as nothing near, so sound goes to the speaker; any
            // smaller reading routes it to the earpiece. With a 5.0 maximum, 5.0 selects the
            // speaker and 0.0 the earpiece.
            if (proximity == mSensor.getMaximumRange()) {
                // 扬声器
                mAudioPlayer.setSpeakerOn(true);
            } else {
                // 听筒
                mAudioPlayer.setSpeakerOn(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private OnOptionSelectedListener OnOptionSelectedListener = new OnOptionSelectedListener() {
        @Override
        public void onOptionSelected(int type, Object data, DataCallback dataCallback) {
            // Reset so photos requested from the input area are appended rather than replacing a
            // previously long-pressed item.
            mCurrentLongClickItemPosition = -1;

            // 0: text, 1: audio, 3: take photo, 4: choose photo
            switch (type) {
                case 0:
                    addTextAnswerItem((String) data);
                    break;
                case 1:
                    addAudioAnswerItem((SoundInfo) data);
                    break;
                case 3:
                    openCamera();
                    break;
                case 4:
                    openAlbum();
                    break;
                // Type 2 and any other type do nothing here.
                default:
                    break;
            }
        }
    };

    private AddOfflineAnswerAdapter.OnItemLongClickListener onItemLongClickListener = new AddOfflineAnswerAdapter.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int position, Object data) {
            // Stored for onMenuItemClick, editTextAnswerItem and the photo handlers, which all
            // read it later.
            mCurrentLongClickItemPosition = position;
            OfflineAnswerMessage message = mOfflineAnswerMessageList.get(position);

            MenuParams menuParams = new MenuParams();
            // Touches outside do not close the menu, so a choice or cancel is required.
            menuParams.setClosableOutside(false);
            menuParams.setActionBarSize((int) getResources().getDimension(R.dimen.tool_bar_height));
            // The menu depends on the item type; see getMenuObjects for which positions each type
            // gets.
            menuParams.setMenuObjects(getMenuObjects(message.getType()));

            ContextMenuDialogFragment menuDialogFragment  = ContextMenuDialogFragment.newInstance(menuParams);
            menuDialogFragment.show(mFragmentManager, null);
        }
    };

    /**
     * position indexes the list built by getMenuObjects for the long-pressed item; 0 is cancel and
     * falls through to default.
     */
    @Override
    public void onMenuItemClick(View clickedView, int position) {
        // Fetched before the switch because each case acts on the long-pressed item.
        OfflineAnswerMessage message = mOfflineAnswerMessageList.get(mCurrentLongClickItemPosition);

        switch (position) {
            case 1:// 删除
                // Removal is by object, so the item fetched above is the one removed.
                mOfflineAnswerMessageList.remove(message);
                // The items left are numbered again from 1, so the next one added gets its own seq.
                for (int i = 0; i < mOfflineAnswerMessageList.size(); i++) {
                    mOfflineAnswerMessageList.get(i).setSeq(i + 1);
                }
                mAddOfflineAnswerAdapter.notifyDataSetChanged();
                if (mOfflineAnswerMessageList.isEmpty()) {
                    mSubmitTextView.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:// 编辑
                switch (message.getType()) {
                    case "text":
                        // The dialog is filled with the current text; confirm passes the trimmed
                        // new text to editTextAnswerItem.
                        new EditDialog(mContext).setText(message.getMsg()).show();
                        break;
                    case "voice":
                        // A voice menu has no position 2, so this case is not reached from the
                        // menu.
                        break;
                    case "image":
                        // For images, position 2 is the camera entry; the long-press position
                        // stays set, so the result goes to editImageAnswerItem and replaces this
                        // item.
                        openCamera();
                        break;
                }
                break;
            case 3:// 替换
                // Position 3 exists only in the image menu; the picked photo replaces the
                // long-pressed item, as the camera does.
                openAlbum();
                break;
            default:
                break;
        }
    }

    /**
     * Dialog for changing a text item's content; it uses the activity's input manager and
     * editTextAnswerItem, so it edits whatever item mCurrentLongClickItemPosition points at.
     */
    class EditDialog extends Dialog implements DialogInterface.OnShowListener{

        EditText titleEditText;
        Button confirmButton;
        Button cancelButton;

        public EditDialog(Context context) {
            // Frameless style; touches outside do not close it, only the two buttons do.
            super(context, R.style.FramelessDialog);
            setContentView(R.layout.card_title_dialog_layout);
            setCanceledOnTouchOutside(false);
            // onShow opens the keyboard and puts the cursor at the end once the dialog appears.
            setOnShowListener(this);

            initView();
        }

        public EditDialog setText(String text) {
            // Called after construction, so the views exist; setting the text fires the watcher,
            // which sets the confirm button's state for the prefilled text.
            titleEditText.setText(text);
            return this;
        }

        private void initView() {
            titleEditText = (EditText)findViewById(R.id.title_edittext);
            titleEditText.addTextChangedListener(titleTextWatcher);

            confirmButton = (Button)findViewById(R.id.confirm_button);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before the dialog closes so it does not stay open
                    // over the list.
                    mInputMethodManager.hideSoftInputFromWindow(AddOfflineAnswerActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    editTextAnswerItem(titleEditText.getText().toString().trim());
                    EditDialog.this.cancel();
                }
            });

            cancelButton = (Button)findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditDialog.this.cancel();
                }
            });
        }

        TextWatcher titleTextWatcher = new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Confirm is enabled only while the trimmed text is non-blank, so confirm cannot
                // save blank content.
                if (!text.toString().trim().isEmpty()) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        };

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // Toggles the soft keyboard so it opens together with the dialog.
            mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // Puts the cursor after the prefilled text so typing continues at the end.
            titleEditText.setSelection(titleEditText.length());
        }
    }
}
