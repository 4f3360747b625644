/*
 * Builds a question from a title plus an ordered list of text, voice and image items, then hands
 * it to AddTagsActivity to finish. The activity opens by demanding a title in an EditDialog and
 * finishes if none is ever confirmed. The InputLayout adds items, and a long press opens a context
 * menu to delete, edit or replace one. The shared field mCurrentLongClickItemPosition decides
 * whether a returned photo is appended (-1) or replaces the pressed item. Voice and image files
 * are uploaded as soon as they are added, and the server path is written back into the item.
 */
package com.zalnolor.callcall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.AddOfflineQuestionAdapter;
import com.zalnolor.callcall.entity.ImageEntity;
import com.zalnolor.callcall.entity.OfflineQuestionMessage;
import com.zalnolor.callcall.httpInterface.FileInterfaces;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack_V2;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.zalnolor.plugins.inputLayout.InputLayout;
import com.zalnolor.plugins.inputLayout.OnOptionSelectedListener;
import com.zalnolor.plugins.inputLayout.SoundInfo;
import com.zalnolor.plugins.media.CallCallAudioRecorder;
import com.zalnolor.util.ImageCompress;
import com.zalnolor.util.PhotoUtil;
import com.zalnolor.util.SystemUtil;
import com.pelnolio.ui.supertoasts.SuperToast;
import com.pelnolio.ui.supertoasts.util.OnDismissWrapper;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOfflineQuestionActivity extends BSActivity implements SensorEventListener, OnMenuItemClickListener {
    /**
     * Request codes that onActivityResult uses to route each returned result; each must stay
     * distinct.
     */
    private final int REQUEST_IMAGE_CAMERA = 1;
    private final int REQUEST_IMAGE_ALBUM = 2;
    private final int REQUEST_ADD_TAGS = 3;

    /**
     * Modes of EditDialog: TITLE edits the question title, MESSAGE edits the text of an existing
     * text item.
     */
    private final int DIALOG_MODE_TITLE = 1;
    private final int DIALOG_MODE_MESSAGE = 2;

    /**
     * Target of the last camera capture, or the last picked album image; it is kept across
     * recreation so the camera result can still be found.
     */
    private Uri mPhotoUri;
    /**
     * Taken from the application-wide recorder when the activity is constructed, so its playing
     * state is shared with other screens; onSensorChanged and onDestroy both check it.
     */
    private CallCallAudioRecorder mAudioPlayer = CallCallApp.getInstance().getCallCallAudioRecorderInstance();
    private Context mContext;
    private  TextView mTitleTextView,mNextStepTextView;
    private RecyclerView mQuestionRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private InputLayout mInputLayout;
    private AddOfflineQuestionAdapter mAddOfflineQuestionAdapter;
    private InputMethodManager mInputMethodManager;
    private FragmentManager mFragmentManager;
    /**
     * Backing list of the adapter, in display order; each item's seq is its 1-based position, kept
     * by the add methods (size + 1) and by renumbering after a delete.
     */
    private List<OfflineQuestionMessage> mOfflineQuestionMessageList = new ArrayList<>();
    /**
     * Becomes true the first time a title is confirmed; while false, closing the title dialog
     * finishes the activity.
     */
    private boolean mHasTitle = false ;
    /**
     * Index of the item whose context menu is open, or -1 when new content should be appended;
     * read by the photo handlers and the menu actions.
     */
    private int mCurrentLongClickItemPosition = -1 ;

    //menu objects.
    private MenuObject mCancelMenuObject,mDeleteMenuObject,mEditMenuObject,mCameraMenuObject,mPickerMenuObject;

    //proximity sensor and audio state
    private SensorManager mSensorManager ;
    private Sensor mSensor;
    private AudioManager mAudioManager ;

    //finishes the activity once the success toast is dismissed
    private SuperToast.OnDismissListener onDismissListener = new SuperToast.OnDismissListener() {
        @Override
        public void onDismiss(View view) {
            finish();
        }
    };
    /**
     * Routes content from the input bar: 0 is typed text, 1 a recorded sound, 3 opens the camera
     * and 4 the album; other ids are ignored.
     */
    private OnOptionSelectedListener OnOptionSelectedListener = new OnOptionSelectedListener() {
        @Override
        public void onOptionSelected(int optionId, Object data, DataCallback dataCallback) {
            // Reset first so a photo taken from here is appended rather than replacing an item
            // last long-pressed.
            mCurrentLongClickItemPosition = -1;
            switch (optionId) {
                case 0:
                    addTextQuestionItem((String)data);
                    break;
                case 1:
                    addAudioQuestionItem((SoundInfo)data);
                    break;
                case 3:
                    openCamera();
                    break;
                case 4:
                    openAlbum();
                    break;
                default:
                    break;
            }
        }
    };
    private AddOfflineQuestionAdapter.OnItemLongClickListener onItemLongClickListener = new AddOfflineQuestionAdapter.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int position, Object data) {
            // Remembered so that onMenuItemClick and a later photo result act on this item.
            mCurrentLongClickItemPosition = position;
            OfflineQuestionMessage offlineQuestionMessage = mOfflineQuestionMessageList.get(position);
            MenuParams menuParams = new MenuParams();
            menuParams.setClosableOutside(false);
            menuParams.setActionBarSize((int) getResources().getDimension(R.dimen.tool_bar_height));
            // The menu entries depend on the item type, and their order fixes the positions that
            // onMenuItemClick switches on.
            menuParams.setMenuObjects(getMenuObjects(offlineQuestionMessage.getType()));
            ContextMenuDialogFragment mContextMenuDialogFragment = ContextMenuDialogFragment.newInstance(menuParams);
            // Not closable by touching outside, so the menu is closed only through one of its own
            // entries.
            mContextMenuDialogFragment.show(mFragmentManager,null);
        }
    };
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen; its photo is found again by this uri.
        outState.putParcelable("TAG_PHOTO_URI", mPhotoUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the camera target so a photo taken while the activity was destroyed is
            // still processed in onActivityResult.
            mPhotoUri = savedInstanceState.getParcelable("TAG_PHOTO_URI");
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_add_offline_question);
        // initData must run before initView, because initView attaches the adapter and menu
        // objects created here.
        initData();
        initView();
    }

    private void initData(){
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mFragmentManager = getSupportFragmentManager();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mAddOfflineQuestionAdapter = new AddOfflineQuestionAdapter(mContext,mOfflineQuestionMessageList);

        // Each menu icon is a FontAwesome glyph drawn as a drawable at toolbar icon size.
        Typeface typeface = new FontAwesome().getTypeface(mContext);
        Drawable mCancelDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_remove.getCharacter()).typeface(typeface).sizeRes(R.dimen.tool_bar_icon_size);
        Drawable mDeleteDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_trash_o.getCharacter()).typeface(typeface).sizeRes(R.dimen.tool_bar_icon_size);
        Drawable mEditDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_edit.getCharacter()).typeface(typeface).sizeRes(R.dimen.tool_bar_icon_size);
        Drawable mCameraDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_camera.getCharacter()).typeface(typeface).sizeRes(R.dimen.tool_bar_icon_size);
        Drawable mPickerDrawable = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_image.getCharacter()).typeface(typeface).sizeRes(R.dimen.tool_bar_icon_size);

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
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mQuestionRecyclerView = (RecyclerView) findViewById(R.id.question_recyclerview);
        mQuestionRecyclerView.setLayoutManager(mLinearLayoutManager);
        mQuestionRecyclerView.setAdapter(mAddOfflineQuestionAdapter);
        mAddOfflineQuestionAdapter.setOnItemLongClickListener(onItemLongClickListener);

        mInputLayout = (InputLayout) findViewById(R.id.input_layout);
        // Sets the input bar's view mode to 1; the hint and option listener configure what it
        // sends back.
        mInputLayout.setViewMode(1);
        mInputLayout.setEditHintText(getString(R.string.add_offline_question_content_hint));
        mInputLayout.setOnOptionSelectedListener(OnOptionSelectedListener);
    }

    private void initTitleView() {
        mTitleTextView = (TextView)findViewById(R.id.text);
        mTitleTextView.setText(getString(R.string.add_offline_question_page_title));
        // Tapping the title reopens the dialog prefilled with the current title, so it can be
        // changed later.
        mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditDialog(mContext,DIALOG_MODE_TITLE)
                        .setHint(getString(R.string.add_offline_question_title_dialog_hint))
                        .setMaxLength(40)
                        .setText(mTitleTextView.getText().toString())
                        .show();
            }
        });

        ImageView backButton = (ImageView)findViewById(R.id.left_icon);
        backButton.setBackgroundResource(R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNextStepTextView = (TextView)findViewById(R.id.right_text);
        mNextStepTextView.setText(getResources().getString(R.string.add_offline_question_next_step));
        mNextStepTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addTagsIntent = new Intent(mContext, AddTagsActivity.class);
                // The title text is sent as shown; by this point a confirmed title has replaced
                // the default page title, because the activity finishes otherwise.
                addTagsIntent.putExtra("TAG_OFFLINE_QUESTION_TOPIC",mTitleTextView.getText());
                // The whole item list is serialized with Gson, so every field set on the items
                // (seq, type, msg, localPath, time, orientation) goes to the next screen.
                addTagsIntent.putExtra("TAG_OFFLINE_QUESTION_LIST",new Gson().toJson(mOfflineQuestionMessageList));
                startActivityForResult(addTagsIntent, REQUEST_ADD_TAGS);
            }
        });

        // Shown at once with no text: the user must confirm a title ending in a question mark, or
        // onCancel finishes the activity.
        new EditDialog(mContext,DIALOG_MODE_TITLE)
                .setHint(getString(R.string.add_offline_question_title_dialog_hint))
                .setMaxLength(40)
                .show();
    }

    /**
     * Positions in the returned list match onMenuItemClick: 0 cancel, 1 delete, 2 edit (text) or
     * camera (image), 3 album (image only). Voice items get only cancel and delete; an unknown
     * type gives an empty menu.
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

    /**
     * Appends a text item with seq size + 1 (for example, the fourth item gets 4) and scrolls to
     * it; text is stored directly in msg and needs no upload.
     */
    private void addTextQuestionItem(String msg){
        // Any item makes the next-step button visible; deleting the last item hides it again.
        mNextStepTextView.setVisibility(View.VISIBLE);
        OfflineQuestionMessage offlineQuestionMessage = new OfflineQuestionMessage();
        offlineQuestionMessage.setSeq(mOfflineQuestionMessageList.size()+1);
        offlineQuestionMessage.setType("text");
        offlineQuestionMessage.setMsg(msg);
        mOfflineQuestionMessageList.add(offlineQuestionMessage);
        mAddOfflineQuestionAdapter.notifyDataSetChanged();
        mQuestionRecyclerView.scrollToPosition(mOfflineQuestionMessageList.size()-1);
    }

    /**
     * Replaces the text of the long-pressed item in place; seq and position are unchanged.
     */
    private void editTextQuestionItem(String msg) {
        OfflineQuestionMessage offlineQuestionMessage = mOfflineQuestionMessageList.get(mCurrentLongClickItemPosition);
        offlineQuestionMessage.setMsg(msg);
        mAddOfflineQuestionAdapter.notifyDataSetChanged();
    }

    /**
     * Voice items keep the recorded file path and duration; msg is filled later by uploadFile with
     * the server path.
     */
    private void addAudioQuestionItem(SoundInfo soundInfo) {
        mNextStepTextView.setVisibility(View.VISIBLE);
        OfflineQuestionMessage offlineQuestionMessage = new OfflineQuestionMessage();
        offlineQuestionMessage.setSeq(mOfflineQuestionMessageList.size()+1);
        offlineQuestionMessage.setType("voice");
        offlineQuestionMessage.setLocalPath(soundInfo.getFilePath());
        offlineQuestionMessage.setTime(soundInfo.getRecordTime());
        mOfflineQuestionMessageList.add(offlineQuestionMessage);
        mAddOfflineQuestionAdapter.notifyDataSetChanged();
        mQuestionRecyclerView.scrollToPosition(mOfflineQuestionMessageList.size() - 1);
        // The index passed is the item just appended, so uploadFile captures this exact item.
        uploadFile(mOfflineQuestionMessageList.size()-1,soundInfo.getFilePath());
    }

    /**
     * Orientation comes from the decoded bitmap's dimensions and is stored so the item can be laid
     * out to match.
     */
    private void addImageQuestionItem(ImageEntity imageEntity) {
        mNextStepTextView.setVisibility(View.VISIBLE);
        OfflineQuestionMessage offlineQuestionMessage = new OfflineQuestionMessage();
        offlineQuestionMessage.setSeq(mOfflineQuestionMessageList.size()+1);
        offlineQuestionMessage.setType("image");
        offlineQuestionMessage.setLocalPath(imageEntity.getLocalPath());
        offlineQuestionMessage.setOrientation(imageEntity.getOrientation());
        mOfflineQuestionMessageList.add(offlineQuestionMessage);
        mAddOfflineQuestionAdapter.notifyDataSetChanged();
        mQuestionRecyclerView.scrollToPosition(mOfflineQuestionMessageList.size() - 1);
        uploadFile(mOfflineQuestionMessageList.size()-1,imageEntity.getLocalPath());
    }

    /**
     * Replaces the long-pressed image's file and orientation, then uploads the new file; msg keeps
     * the old server path until that upload succeeds.
     */
    private void editImageQuestionItem(ImageEntity imageEntity) {
        OfflineQuestionMessage offlineQuestionMessage = mOfflineQuestionMessageList.get(mCurrentLongClickItemPosition);
        offlineQuestionMessage.setLocalPath(imageEntity.getLocalPath());
        offlineQuestionMessage.setOrientation(imageEntity.getOrientation());
        mAddOfflineQuestionAdapter.notifyDataSetChanged();
        uploadFile(mCurrentLongClickItemPosition,imageEntity.getLocalPath());
    }


    /**
     * Uploads a local file and, when the server reports success, stores the returned path in the
     * item's msg; on any failure a warning toast is shown.
     */
    private void uploadFile(final int index,String localpath) {
        // The item itself is kept, so deleting an earlier item meanwhile does not misplace the path.
        final OfflineQuestionMessage item = mOfflineQuestionMessageList.get(index);
        FileInterfaces fileInterfaces = new FileInterfaces(mContext);
        fileInterfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack_V2() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // The status inside the JSON body decides success, overriding the HTTP status
                    // passed in.
                    statusCode = (int) jsonObject.get("statusCode");
                    if (statusCode == CommonUtil.RESULT_CODE_OK) {
                        // For voice and image items, msg holds the server file path while
                        // localPath keeps the file on the device. If the upload fails or the body
                        // cannot be parsed, msg is left unchanged and the user is told.
                        item.setMsg((String)jsonObject.get("filePath"));
                    } else {
                        showUploadFailed();
                    }
                } catch (JSONException e) {
                    showUploadFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                showUploadFailed();
            }
        });
        fileInterfaces.uploadFile(new File(localpath));
    }

    private void showUploadFailed() {
        SuperToastUtil.showSuperCardToast(this, R.string.status_message_upload_file_fail, SuperToastUtil.WarningToast, 1500, null);
    }

    /**
     * Creates the output file uri before launching, because the camera writes the full photo there
     * and returns no uri; onActivityResult reads mPhotoUri.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mPhotoUri = PhotoUtil.createImageFile(mContext,"/callcall/", Long.toString(System.currentTimeMillis()),
                "jpg");
        // If no app can handle the intent nothing is launched, and mPhotoUri still holds the new
        // uri.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,mPhotoUri);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAMERA);
        }
    }

    private void openAlbum() {
        Intent takePictureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent,REQUEST_IMAGE_ALBUM);
        }
    }

    /**
     * Decodes a reduced bitmap for the uri. Files over 200 KB (204800 bytes) decode with
     * inSampleSize 4, a quarter of the width and height: a 300 KB photo of 4000x3000 gives
     * 1000x750, while a 150 KB file decodes at full size. Any error is printed and null is
     * returned.
     */
    private Bitmap CreateThumbnail(Uri uri){
        Bitmap thumbnail = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            long size = parcelFileDescriptor.getStatSize();

            float scaleFactor = 1 ;
            if (size > 1024*200) {
                scaleFactor = 4;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = (int) scaleFactor;
            thumbnail = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(),null,options);
            parcelFileDescriptor.close();
        } catch(Throwable e) {
            e.printStackTrace();
        }
        return thumbnail;
    }

    /**
     * Camera path: reads the EXIF rotation from the file, rotates the thumbnail upright, and saves
     * that rotated bitmap as a new jpg under /callcall/. The upload therefore sends the reduced,
     * rotated image rather than the original.
     */
    private void dealTakePhoto(Uri uri) {
        Bitmap bitmap = null ;
        File file = null;
        try {
            String picturePath = SystemUtil.getImageAbsolutePath(this, uri);
            int degree = ImageCompress.getBitmapDegree(picturePath);
            bitmap = CreateThumbnail(uri);
            bitmap = (ImageCompress.rotateBitmapByDegree(bitmap, degree));
            file = ImageCompress.scal(bitmap,mContext, "/callcall/", Long.toString(System.currentTimeMillis()),
                    "jpg");
        }catch (Exception e) {
            e.printStackTrace();
        }
        // A null bitmap ends the method with nothing added and no message; a bitmap without a
        // saved file shows the invalid-photo toast.
        if (bitmap != null) {
            if (file != null) {
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.setLocalPath(file.getPath());
                // Width greater than height is horizontal, so a 1000x750 result is horizontal,
                // while a square image counts as portrait.
                imageEntity.setOrientation(bitmap.getWidth() > bitmap.getHeight()? "horizontal":"portrait");
                // -1 means new content (from the input bar); otherwise the camera was opened from
                // a long-pressed image's menu and that item is replaced.
                if (mCurrentLongClickItemPosition == -1) {
                    addImageQuestionItem(imageEntity);
                } else {
                    editImageQuestionItem(imageEntity);
                }
            }else {
                SuperToastUtil.showSuperCardToast(this, getResources().getString(R.string.invalid_photo), SuperToastUtil.WarningToast, 1500, null);
            }
        }
    }

    /**
     * Album path: the thumbnail is decoded only to find the orientation. The saved file is made by
     * compressing the picture from its file path, which is looked up in the MediaStore DATA column
     * for the picked uri.
     */
    private void dealAlbum(Uri uri) {
        Bitmap bitmap = null ;
        File file = null;
        try {
            bitmap = CreateThumbnail(uri);
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            file = ImageCompress.scal(picturePath,mContext, "/callcall/", Long.toString(System.currentTimeMillis()),
                    "jpg");
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Same outcome rules as dealTakePhoto: a null thumbnail means silence, a missing file
        // means the invalid-photo toast, and the long-click position picks add or replace.
        if (bitmap != null) {
            if (file != null) {
                ImageEntity imageEntity = new ImageEntity();
                imageEntity.setLocalPath(file.getPath());
                imageEntity.setOrientation(bitmap.getWidth() > bitmap.getHeight()? "horizontal":"portrait");
                if (mCurrentLongClickItemPosition == -1) {
                    addImageQuestionItem(imageEntity);
                } else {
                    editImageQuestionItem(imageEntity);
                }
            }else {
                SuperToastUtil.showSuperCardToast(this, getResources().getString(R.string.invalid_photo), SuperToastUtil.WarningToast, 1500, null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The proximity sensor is only listened to while the screen is in the foreground, so it
        // does not switch audio output from behind other screens.
        mSensorManager.registerListener(this, mSensor ,SensorManager.SENSOR_DELAY_NORMAL) ;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The recorder is shared, so playback started here is stopped explicitly when the screen
        // goes away.
        if(mAudioPlayer.isPlayerPlaying()){
            mAudioPlayer.stopAudio();
        }
        mInputLayout.releaseAllImageViews();
        mQuestionRecyclerView.removeAllViews();
        mQuestionRecyclerView.removeAllViewsInLayout();
    }

    /**
     * Back and volume keys are consumed (true is returned); all other keys fall through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean rv = true;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // The input layout gets the back key first, for its own open state; the activity
                // finishes only when it reports the key unhandled.
                if (!mInputLayout.handleBackKey()) {
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys always adjust the music stream, showing the system volume UI and a
                // feedback sound, whatever stream would otherwise be chosen.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                rv = super.onKeyDown(keyCode, event);
                break;
        }
        return rv;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAMERA:
                    // Uses the uri made in openCamera, restored in onCreate if the activity was
                    // recreated.
                    if(mPhotoUri != null)
                        dealTakePhoto(mPhotoUri);
                    break;
                case REQUEST_IMAGE_ALBUM:
                    // The picked image's uri replaces mPhotoUri; data is read without a null check
                    // when RESULT_OK is returned.
                    mPhotoUri = data.getData();
                    if (mPhotoUri != null) {
                        dealAlbum(mPhotoUri);
                    }
                    break;
                case REQUEST_ADD_TAGS:
                    // The tags screen finished the question, so success is passed to this screen's
                    // caller, and the toast's dismiss listener then finishes this activity.
                    setResult(RESULT_OK);
                    SuperToastUtil.showSuperCardToast(this, R.string.add_offline_genofflinetopic_success, SuperToastUtil.InformationToast, 1500, new OnDismissWrapper(null,onDismissListener));
                    break;
                default :
                    break;
            }
        }
    }

    /**
     * Only matters while audio plays: a reading equal to the sensor's maximum range means nothing
     * is near, so the speaker is used; any smaller reading, such as the ear close to the phone,
     * switches the speaker off.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(mAudioPlayer.isPlayerPlaying()){
            float proximity = event.values[0] ;
            if(proximity == mSensor.getMaximumRange()){
                mAudioPlayer.setSpeakerOn(true);
            }else{
                mAudioPlayer.setSpeakerOn(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onMenuItemClick(View clickedView, int position) {
        // Relies on mCurrentLongClickItemPosition set by the long press that opened this menu;
        // position 0 (cancel) falls to default and changes nothing.
        OfflineQuestionMessage offlineQuestionMessage = mOfflineQuestionMessageList.get(mCurrentLongClickItemPosition);
        switch (position) {
            case 1:
                // Removed by object identity. The items left are numbered again from 1, so the
                // next item added (size + 1) gets a seq of its own.
                mOfflineQuestionMessageList.remove(offlineQuestionMessage);
                for (int i = 0; i < mOfflineQuestionMessageList.size(); i++) {
                    mOfflineQuestionMessageList.get(i).setSeq(i + 1);
                }
                mAddOfflineQuestionAdapter.notifyDataSetChanged();
                if (mOfflineQuestionMessageList.isEmpty()) {
                    mNextStepTextView.setVisibility(View.INVISIBLE);
                }
                break;
            // Position 2 means edit for text items and camera for image items, following the order
            // in getMenuObjects; voice menus have no position 2.
            case 2:
                switch (offlineQuestionMessage.getType()) {
                    case "text":
                        new EditDialog(mContext,DIALOG_MODE_MESSAGE)
                                .setHint(getString(R.string.add_offline_question_content_hint))
                                .setText(offlineQuestionMessage.getMsg())
                                .show();
                        break;
                    case "image":
                        // mCurrentLongClickItemPosition is still set, so the new photo replaces
                        // this item through editImageQuestionItem.
                        openCamera();
                        break;
                    case "voice":
                        break;
                    default:
                        break;
                }
                break;
            // Only image menus have a fourth entry, so the album result replaces the pressed
            // image.
            case 3:
                openAlbum();
                break;
            default:
                break;
        }
    }


    /**
     * One-field edit dialog used both for the question title and for editing a text item, chosen
     * by viewMode. Setters return this so the fields can be chained before show(). Confirm and the
     * cancel button both end with cancel(), so onCancel is where a confirmed title is applied or
     * the activity is finished.
     */
    class EditDialog extends Dialog implements DialogInterface.OnCancelListener,DialogInterface.OnShowListener {

        EditText titleEditText;
        Button confirmButton,cancelButton;
        int viewMode;
        /**
         * Set only by a confirmed title edit, and read in onCancel to tell it apart from a plain
         * dismissal.
         */
        boolean confirmed = false;

        /**
         * The confirm button's state changes only when the text changes, including through setText
         * before show.
         */
        TextWatcher titleTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The title needs 5 characters; a text item only needs some text.
                if (!s.toString().trim().isEmpty() && (s.length() >= 5 || viewMode == DIALOG_MODE_MESSAGE)) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        public EditDialog(Context context, int viewMode) {
            // Frameless style; not cancelable by an outside touch, so the dialog closes only
            // through its buttons or the back key.
            super(context,R.style.FramelessDialog);
            this.viewMode = viewMode;
            setContentView(R.layout.card_title_dialog_layout);
            setCanceledOnTouchOutside(false);
            setOnShowListener(this);
            setOnCancelListener(this);
            initView();
        }

        public EditDialog setText(String text) {
            titleEditText.setText(text);
            return this;
        }

        public EditDialog setHint(String hint) {
            titleEditText.setHint(hint);
            return this;
        }

        /**
         * Replaces every input filter with a single length limit; the title dialog passes 40.
         */
        public EditDialog setMaxLength(int maxLength) {
            titleEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            return this;
        }

        private void initView() {
            titleEditText = (EditText)findViewById(R.id.title_edittext);
            titleEditText.addTextChangedListener(titleTextWatcher);

            confirmButton = (Button)findViewById(R.id.confirm_button);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A title must end in an ASCII or a full-width question mark (trailing spaces
                    // after it cause rejection); a text item need not.
                    if (viewMode == DIALOG_MODE_MESSAGE || titleEditText.getText().toString().endsWith("?")||titleEditText.getText().toString().endsWith("？")) {
                        // Hides the keyboard before closing so it does not stay up over the
                        // activity.
                        mInputMethodManager.hideSoftInputFromWindow(AddOfflineQuestionActivity.this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        if (viewMode == DIALOG_MODE_TITLE) {
                            mHasTitle = true;
                            confirmed = true;
                        }else {
                            // Text is trimmed before it replaces the pressed item's msg.
                            editTextQuestionItem(titleEditText.getText().toString().trim());
                        }
                        // cancel() rather than dismiss(), so onCancel runs and can apply the
                        // title.
                        cancel();
                    } else {
                        SuperToastUtil.showSuperCardToast(AddOfflineQuestionActivity.this,R.string.add_offline_question_ending_hint,SuperToastUtil.WarningToast,2000,null);
                    }
                }
            });

            cancelButton = (Button)findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }

        @Override
        public void onShow(DialogInterface dialog) {
            // Toggles the keyboard open when the dialog appears, and puts the caret after any
            // prefilled text.
            mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            titleEditText.setSelection(titleEditText.length());
        }

        /**
         * Runs on every close of a title dialog: a confirmed edit updates the shown title; closing
         * an edit after a title already exists keeps the old one; closing before any title was
         * confirmed finishes the activity. Message mode needs nothing here.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            if (viewMode == DIALOG_MODE_TITLE) {
                if (mHasTitle) {
                    if (confirmed) {
                        mTitleTextView.setText(titleEditText.getText().toString().trim());
                    }
                } else {
                    finish();
                }
            }
        }
    }
}
