/*
 * Hosts the app's main screen: a splash image shown for two seconds, a top title bar and a bottom
 * tab bar that switch four content fragments, and a side drawer with a profile header and menu
 * entries. At startup the user is sent to a guide page, a sign-in page or straight into the main
 * view, and a signed-in user is logged in again in the background. After any successful login,
 * startMQTTService opens the messaging connection, reports the push token and fetches subject
 * settings, unread counts and ads. Ads and subjects are kept in fields that other screens read
 * through public getters. Sign-in and sign-up screens report back through broadcast actions
 * handled by one receiver, which reveals the main view, refreshes the profile and starts those
 * services.
 */
package com.zalnolor.callcall.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.entity.Advertisements;
import com.zalnolor.callcall.entity.LoginResult;
import com.zalnolor.callcall.entity.SubjectsList;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack_V2;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.httpInterface.OrderInterfaces;
import com.zalnolor.callcall.httpInterface.ReportTokenHttpInterfaces;
import com.zalnolor.callcall.httpInterface.UserInterfaces;
import com.zalnolor.callcall.umeng.UmengStatistics;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.util.ErrorHandler;
import com.zalnolor.callcall.util.SuperToastUtil;
import com.zalnolor.mqtt.MQTTManager;
import com.zalnolor.plugins.navigation.AskingFragment;
import com.zalnolor.plugins.navigation.BottomTabView;
import com.zalnolor.plugins.navigation.ContactsFragment;
import com.zalnolor.plugins.navigation.DiscoverFragment;
import com.zalnolor.plugins.navigation.INavigator;
import com.zalnolor.plugins.navigation.MessageFragment;
import com.zalnolor.plugins.navigation.TopTitleView;
import com.zalnolor.util.BitmapUtil;
import com.zalnolor.util.NLog;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

/**
 * Network callbacks, the broadcast receiver and the two Handlers all run against this one instance
 * and share its fields, so values such as mAdList stay null until their request succeeds.
 */
public class MainActivity extends BSActivity {

    /**
     * Drawer item identifiers, passed to CreatePrimaryDrawerItem and matched again in
     * mOnDrawerItemClickListener, so each value must stay unique among the drawer entries.
     */
    private final int IDENTIFIER_INVENT_FRIENDS = 0;
    private final int IDENTIFIER_FEEDBACK = 1;
    private final int IDENTIFIER_ABOUT_US = 2;
    private final int IDENTIFIER_SIGN_OUT = 3;
    private final int IDENTIFIER_MY_QUESTION = 4;
    private final int IDENTIFIER_MY_FAVORITE = 5;
    private final int IDENTIFIER_MY_ANSWER = 6;
    private final int IDENTIFIER_MY_FOLLOW = 7;

    private Context mContext;
	private ImageView mSplashView;
	private LinearLayout mMainView;
	private TopTitleView mTopTitleView;
	private BottomTabView mBottomTabView;
	private FragmentManager mFragmentManager;
    private SweetAlertDialog mLoadingDialog;
    private MQTTManager mMQTTManager;
    /**
     * Set once the auto-login reply arrives; the splash handler reads it to decide whether the
     * sign-in dialog still needs to appear.
     */
    private boolean mAutoLoginRequestFinished = false;

    /**
     * Created lazily by tabNavigation on the first visit to their tab and afterwards only hidden
     * or shown, never removed, so each fragment keeps its state between tab switches.
     */
    private AskingFragment mAskingFragment;
    private ContactsFragment mContactsFragment;
    private DiscoverFragment mDiscoverFragment;
    private MessageFragment mMessageFragment;

    /**
     * Filled only by a successful ads or subjects request; they are null before that or after a
     * failure, which getAdByType and callers of SubjectsConfigration must expect.
     */
    private Advertisements.AdList mAdList;
    private SubjectsList mSubjectsConfigration;

    AccountHeader mHeaderResult;
    Drawer mMaterialDrawer;

    /**
     * Time in milliseconds of the last back press that showed the exit prompt; it starts at 0, so
     * the first press with the drawer closed prompts rather than exits.
     */
    private long mExitTime = 0;

    /**
     * Order matters: initData creates the fragment manager and initView finds the title and tab
     * views that tabNavigation uses. The drawer header must also exist before autoLogin, because
     * its reply calls updateUserProfile on that header.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
		setContentView(R.layout.activity_main);
		initData();
        initView();
        initMaterialDrawer(savedInstanceState);
		showSplashPage();
        initShortcut();
        if (CommonUtil.isSignIn(this)) {
            autoLogin();
        }
        // Always opens on the asking tab; on first start its fragment is created here.
        tabNavigation("TAB_TAG_ASKING");
	}

	/**
	 * Turns on analytics update checks and push, then registers one receiver for every sign-in
	 * flow action; it stays registered until onDestroy, so these broadcasts reach the activity
	 * even while other screens sit on top of it.
	 */
	private void initData() {


        UmengStatistics.silentUpdate(this);
        UmengStatistics.setDebugMode(NLog.getUI_DEBUG());

        PushAgent mPushAgent = PushAgent.getInstance(mContext);
        mPushAgent.enable();

		mFragmentManager = getFragmentManager();
		
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("SHOW_OR_HIDE_MENU_ACTION");
		mIntentFilter.addAction("APP_GUIDE_PAGE_DESTROY_ACTION");
		mIntentFilter.addAction("SING_UP_SUCCESS_ACTION");
        mIntentFilter.addAction("SIGN_IN_SMS_SUCCESS_ACTION");
        mIntentFilter.addAction("SING_IN_PASSWORD_SUCCESS_ACTION");
        mIntentFilter.addAction("SING_IN_PASSWORD_DESTROY_ACTION");
        mIntentFilter.addAction("SET_PASSWORD_SUCCESS_ACTION");
        mIntentFilter.addAction("MODIFY_USER_INFO_ACTION");
        registerReceiver(mReceiver, mIntentFilter);
        mMQTTManager = MQTTManager.getInstance();
        // Connecting is deferred to startMQTTService, which runs only after a login succeeds.
        mMQTTManager.init(this);
	}

	private void initView() {
        initDialog();
		mSplashView = (ImageView)findViewById(R.id.welcomeView);
		mMainView = (LinearLayout)findViewById(R.id.main_view);
		mTopTitleView = (TopTitleView)findViewById(R.id.top_title_view);
		mBottomTabView = (BottomTabView)findViewById(R.id.bottom_tab_view);
        mBottomTabView.setOnNavigateListener(mBottomTabListener);

	}

    private void initDialog() {
        // Progress dialog shown while auto-login is pending; it is not cancelable, so it stays up
        // until the login reply dismisses it.
        mLoadingDialog = new SweetAlertDialog(mContext, 5);
        mLoadingDialog.getProgressHelper().setBarColor(
                Color.parseColor(getResources().getString(R.string.app_green_color)));
        mLoadingDialog.setTitleText(getResources().getString(R.string.dialog_message_signin));
        mLoadingDialog.setCancelable(false);
    }

    /**
     * Builds the header first because the drawer builder takes it; passing savedInstanceState to
     * both lets them restore their state after the activity is recreated.
     */
    private void initMaterialDrawer(Bundle savedInstanceState) {
        mHeaderResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withCompactStyle(true)
                .withTranslucentStatusBar(false)
                .withSelectionListEnabled(false)
                .withHeaderBackground(R.drawable.header)
                .withProfileImagesClickable(false)
                .withSavedInstance(savedInstanceState)
                .withHeightDp(150)
                .withOnAccountHeaderSelectionViewClickListener(new AccountHeader.OnAccountHeaderSelectionViewClickListener() {
                    // Tapping the profile area opens the user info screen.
                    @Override
                    public boolean onClick(View view, IProfile profile) {
                        Intent i = new Intent(mContext, UserInfoNewActivity.class);
                        mContext.startActivity(i);
                        return false;
                    }
                })
                .build();


        // Starting with selection -1, together with the transparent list selector set below and
        // setSelection(-1) in the click listener, keeps any entry from staying highlighted after a
        // tap.
        mMaterialDrawer = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(mHeaderResult)
                .addDrawerItems(
                        CreatePrimaryDrawerItem(R.string.menuitem_my_question, FontAwesome.Icon.faw_question, R.color.black, IDENTIFIER_MY_QUESTION),
                        CreatePrimaryDrawerItem(R.string.menuitem_my_answer, FontAwesome.Icon.faw_comment, R.color.black, IDENTIFIER_MY_ANSWER),
                        CreatePrimaryDrawerItem(R.string.menuitem_my_follow, FontAwesome.Icon.faw_eye, R.color.black, IDENTIFIER_MY_FOLLOW),
                        CreatePrimaryDrawerItem(R.string.menuitem_invent_friends, FontAwesome.Icon.faw_share_alt, R.color.black, IDENTIFIER_INVENT_FRIENDS),
                        CreatePrimaryDrawerItem(R.string.menuitem_feedback, FontAwesome.Icon.faw_envelope, R.color.black, IDENTIFIER_FEEDBACK),
                        CreatePrimaryDrawerItem(R.string.menuitem_about, FontAwesome.Icon.faw_info, R.color.black, IDENTIFIER_ABOUT_US),
                        CreatePrimaryDrawerItem(R.string.menuitem_sign_out, FontAwesome.Icon.faw_sign_out, R.color.black, IDENTIFIER_SIGN_OUT)
                )
                .withSavedInstance(savedInstanceState)
                .withSelectedItem(-1)
                .build();

        mMaterialDrawer.getListView().setSelector(new ColorDrawable(0));
        mMaterialDrawer.setOnDrawerItemClickListener(mOnDrawerItemClickListener);
    }

    /**
     * The selected background is transparent and the selected text colour equals the normal one,
     * so a chosen entry looks unchanged; the casts bring the chained builder result back to
     * PrimaryDrawerItem.
     */
    private PrimaryDrawerItem CreatePrimaryDrawerItem(int nameRes, FontAwesome.Icon icon,int textColorRes,int identifier) {
        return (PrimaryDrawerItem) ((PrimaryDrawerItem) new PrimaryDrawerItem()
                .withName(nameRes)
                .withIcon(icon)
                .withSelectedColorRes(R.color.transparentcolor)
                .withTextColorRes(textColorRes)
                .withSelectedTextColorRes(textColorRes))
                .withIdentifier(identifier);
    }

    /**
     * Shows the fragment for tag inside one transaction: every existing fragment is hidden first,
     * then the chosen one is added on first use or shown again, so at most one tab is visible.
     * Tags compare case-insensitively; an unknown tag leaves all fragments hidden but still
     * commits the transaction.
     */
    private void tabNavigation(String tag) {
    	mTopTitleView.updateTabs(tag);
    	FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        if ("TAB_TAG_ASKING".equalsIgnoreCase(tag)) {
            if (mAskingFragment == null) {
                mAskingFragment = new AskingFragment();
                transaction.add(R.id.content_view, mAskingFragment, tag);
            } else {
                transaction.show(mAskingFragment);
            }
        } else if ("TAB_TAG_CONTACTS".equalsIgnoreCase(tag)) {
            if (mContactsFragment == null) {
                mContactsFragment = new ContactsFragment();
                transaction.add(R.id.content_view, mContactsFragment, tag);
            } else {
                transaction.show(mContactsFragment);
            }
        } else if ("TAB_TAG_DISCOVER".equalsIgnoreCase(tag)) {
            if (mDiscoverFragment == null) {
                mDiscoverFragment = new DiscoverFragment();
                transaction.add(R.id.content_view, mDiscoverFragment, tag);
            } else {
                transaction.show(mDiscoverFragment);
            }
        } else if ("TAB_TAG_MESSAGE".equalsIgnoreCase(tag)) {
            if (mMessageFragment == null) {
                mMessageFragment = new MessageFragment();
                transaction.add(R.id.content_view, mMessageFragment, tag);
            } else {
                // Reopening the message tab refreshes its content before showing it.
                mMessageFragment.refresh();
                transaction.show(mMessageFragment);
            }
            // Entering the message tab clears the unread badge locally with a false count and
            // marks messages read on the server; the server reply is ignored.
            Intent intent = new Intent ("UPDATE_UNREAD_MESSAGE_ICON_ACTION");
            intent.putExtra("TAG_UNREAD_SYSTEM_MESSAGE_COUNT", false);
            sendBroadcast(intent);
            OfflineInterfaces interfaces = new OfflineInterfaces(mContext);
            interfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
                @Override
                public void onRequestFinished(Object obj, String errInfo) {

                }
            });
            interfaces.ReadMsg();
        }
    	transaction.commit();
	}

	/**
	 * Adds a hide step only for fragments created so far; null ones were never added to the
	 * transaction.
	 */
	private void hideFragments(FragmentTransaction transaction) {
        if (mAskingFragment != null) {
            transaction.hide(mAskingFragment);
        }
        if (mContactsFragment != null) {
            transaction.hide(mContactsFragment);
        }
        if (mDiscoverFragment != null) {
            transaction.hide(mDiscoverFragment);
        }
        if (mMessageFragment != null) {
            transaction.hide(mMessageFragment);
        }
	}

	/**
	 * Hides the main view now and, after 2000 ms, decides where to go: the guide page on first
	 * use, the sign-in page if no one is signed in, otherwise the main view. In the first two
	 * cases the main view stays invisible until a later broadcast calls hideSplashPage.
	 */
	private void showSplashPage(){
		// This Handler is created on the main thread, so handleMessage runs there and may touch
		// views.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
                if (CommonUtil.isFirstLogin(mContext)) {
                    Intent intent = new Intent(mContext, GuideViewPagerActivity.class);
                    startActivity(intent);
                } else if (!CommonUtil.isSignIn(mContext)) {
                    Intent intent = new Intent(mContext, SignInNewActivity.class);
                    startActivity(intent);
                } else {
                    hideSplashPage();
                    // If auto-login already answered within the 2000 ms, no dialog is shown;
                    // otherwise the dialog stays until that reply dismisses it.
                    if (!mAutoLoginRequestFinished) {
                        showLoadingDialog();
                    }
                }
                // The splash image is released in every branch because it is never shown again.
                releaseImageView(mSplashView);
			}
		}.sendEmptyMessageDelayed(0, 2000);
		mMainView.setVisibility(View.INVISIBLE);
	}

	private void hideSplashPage() {
		mMainView.setVisibility(View.VISIBLE);
		mSplashView.setVisibility(View.GONE);
	}
	
	/**
	 * Detaching the drawable's callback and clearing both the image and the background drops the
	 * view's references to the splash graphics so they can be collected.
	 */
	private void releaseImageView(ImageView image){
		Drawable d = image.getDrawable();
		if (d != null)
			d.setCallback(null);
		image.setImageDrawable(null);
		image.setBackgroundResource(0);
	}
	
	/**
	 * Logs in again with the stored credentials; the reply code decides between entering the app,
	 * asking for a password, or going to sign-in.
	 */
	private void autoLogin(){
		UserInterfaces ui = new UserInterfaces(this);
		ui.setOnRequestFinishedListener(new IServerInterfaceCallBack(){
			@Override
			public void onRequestFinished(Object obj, String errInfo) {

                mAutoLoginRequestFinished = true;
                dismissLoadingDialog();
				// errInfo carries a numeric result code as text; any code other than
				// RESULT_CODE_OK sends the user to the sign-in page.
				switch (Integer.valueOf(errInfo))
				{
				case CommonUtil.RESULT_CODE_OK:
                    LoginResult res = (LoginResult)obj;
					// Stores the returned identity before updateUserProfile reads the nick back
					// from CommonUtil.
					CommonUtil.setPhone(mContext, res.getPhone());
					CommonUtil.setAuthSign(mContext, res.getAuthSign());
					CommonUtil.setNick(mContext, res.getNick());
                    CommonUtil.setIntro(mContext, res.getIntro());
                    CommonUtil.saveUserInfo(mContext, res.getUserInfo());
                    updateUserProfile();
                    // Accounts without a password go to SetPasswordActivity; services start later,
                    // when SET_PASSWORD_SUCCESS_ACTION arrives.
                    if (res.getHasPassword()) {
                        startMQTTService();
                    } else {
                        Intent intent = new Intent(mContext, SetPasswordActivity.class);
                        startActivity(intent);
                    }
					break;
				default:
                    Intent i = new Intent (MainActivity.this, SignInNewActivity.class);
                    startActivity(i);
					break;
				}
			}
		});
		ui.autologin();
	}

    private void showLoadingDialog() {
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        mLoadingDialog.dismiss();
    }

    /**
     * Runs after any successful login: opens the MQTT connection and fires independent requests
     * whose replies arrive asynchronously, then refreshes the contacts and message fragments that
     * already exist.
     */
    private void startMQTTService() {
        mMQTTManager.connectOnMqttThread();
        reportToken();
        getSubjectsConfigration();
        getUnreadMessageCount();
        getAdList();
        if (mContactsFragment != null) {
            mContactsFragment.refresh();
        }
        if (mMessageFragment != null) {
            mMessageFragment.refresh();
        }
    }

    /**
     * Parses the raw reply with Gson and keeps the ad list only when its status code is OK;
     * failures are only logged and leave mAdList unchanged.
     */
    private void getAdList() {
        UserInterfaces userInterfaces = new UserInterfaces(mContext);
        userInterfaces.setOnRequestFinishedListener_V2(new IServerInterfaceCallBack_V2() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Gson gson = new Gson();
                Advertisements advertisements = gson.fromJson(new String(bytes), Advertisements.class);
                if (advertisements.getStatusCode() == CommonUtil.RESULT_CODE_OK) {
                    mAdList = advertisements.getAdList();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                NLog.e("MainActivity", "getAdList onFailure error = " + throwable.getMessage());
                NLog.e("getAdList onFailure", "Status: " + Integer.toString(i));
            }
        });
        userInterfaces.GetAdList();
    }

    /**
     * Returns the stored list for "waiting", "banner" or "splash"; it returns null when ads have
     * not loaded yet or the type matches none of these.
     */
    public List<Advertisements.ad> getAdByType (String type) {
        List<Advertisements.ad> list = null;
        if (mAdList != null) {
            switch (type) {
                case "waiting": list = mAdList.getWaitingAds(); break;
                case "banner": list = mAdList.getBannerAds(); break;
                case "splash": list = mAdList.getSplashAds(); break;
            }
        }
        return list;
    }

    /**
     * A null errInfo counts as success here; both outcomes are only logged.
     */
    private void reportToken() {
        ReportTokenHttpInterfaces reportTokenInterface = new ReportTokenHttpInterfaces(this);
        reportTokenInterface.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
            @Override
            public void onRequestFinished(Object obj, String errInfo) {
                if (errInfo == null) {
                    Log.e("report token", "success");
                } else {
                    Log.e("report token", errInfo);
                }
            }
        });
        reportTokenInterface.reportToken();
    }

	/**
	 * Drives the sign-in flow. The guide page ending leads to sign-in; a successful sign-up,
	 * sign-in or password set reveals the main view and starts services; closing the password
	 * sign-in screen finishes this activity; a profile edit refreshes the header.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Toggles the drawer open or closed.
			if ("SHOW_OR_HIDE_MENU_ACTION".equals(action)) {
                if (mMaterialDrawer != null) {
                    if (mMaterialDrawer.isDrawerOpen()) {
                        mMaterialDrawer.closeDrawer();
                    } else {
                        mMaterialDrawer.openDrawer();
                    }
                }
			} else if ("APP_GUIDE_PAGE_DESTROY_ACTION".equalsIgnoreCase(action)) {
                // Marks the first run as done so the splash handler sends the user to sign-in
                // rather than to the guide next time.
                CommonUtil.setFirstInFlag(mContext);
                Intent i = new Intent (mContext, SignInNewActivity.class);
                startActivity(i);
			} else if ("SING_UP_SUCCESS_ACTION".equalsIgnoreCase(action)) {
                hideSplashPage();
                updateUserProfile();
                startMQTTService();
            } else if ("SIGN_IN_SMS_SUCCESS_ACTION".equalsIgnoreCase(action)) {
                // An SMS sign-in with no password set goes to SetPasswordActivity; its success
                // broadcast then starts the services.
                if (intent.getBooleanExtra("TAG_HAS_PASSWORD", false)) {
                    hideSplashPage();
                    updateUserProfile();
                    startMQTTService();
                } else {
                    Intent i = new Intent (mContext, SetPasswordActivity.class);
                    startActivity(i);
                }
            } else if ("SING_IN_PASSWORD_SUCCESS_ACTION".equalsIgnoreCase(action)) {
                hideSplashPage();
                updateUserProfile();
                startMQTTService();
            } else if ("SING_IN_PASSWORD_DESTROY_ACTION".equalsIgnoreCase(action)) {
                finish();
            } else if ("SET_PASSWORD_SUCCESS_ACTION".equalsIgnoreCase(action)) {
                hideSplashPage();
                updateUserProfile();
                startMQTTService();
            } else if ("MODIFY_USER_INFO_ACTION".equalsIgnoreCase((action))) {
                updateUserProfile();
            }
		}
	};

	/**
	 * Bottom tab taps go straight to tabNavigation with the tapped tag.
	 */
	private INavigator.OnNavigateListener mBottomTabListener = new INavigator.OnNavigateListener() {
		@Override
		public void onNavigate(String tag) {
			tabNavigation(tag);
		}
	};

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // 在这里进行 http request.网络请求相关操作
            String avatarUriString = CommonUtil.getUserInfoAvatar(mContext);
            if (!avatarUriString.isEmpty() && !avatarUriString.startsWith("http://")) {
                avatarUriString = CommonUtil.FILE_URL_PREFIX + avatarUriString;
            }
            if (!avatarUriString.isEmpty()) {
                try {
                    Bitmap bmp = BitmapUtil.getImgWithUrlAfterCompress(avatarUriString, 1, true, true);
                    Message msg =new Message();
                    msg.obj = bmp;
                    msg.what = 1001;
                    // The bitmap is handed to avatarHandler because the drawer header must be
                    // changed on the main thread.
                    avatarHandler.sendMessage(msg);
                } catch (Exception e) {
                    NLog.e("MainActivity", "update user profile error, e = " + e.getMessage());
                }
            }

        }
    };

    /**
     * Created with the activity on the main thread; message 1001 carries the loaded avatar bitmap.
     */
    Handler avatarHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1001){
                // UI界面的更新等相关操作
                String nick = CommonUtil.getNick(mContext);
                IProfile profile = new ProfileDrawerItem().withName(nick)
                        .withIcon((Bitmap)msg.obj)
                        .withIdentifier(10);
                if (mHeaderResult.getProfiles().isEmpty()) {
                    mHeaderResult.addProfiles(profile);
                } else {
                    mHeaderResult.updateProfileByIdentifier(profile);
                }
            }
        }
    };

    /**
     * Shows the nick with the default avatar at once, then loads the real avatar in the
     * background; the header holds a single profile with identifier 10, added the first time and
     * updated after that.
     */
    private void updateUserProfile() {
        String nick = CommonUtil.getNick(mContext);
        IProfile profile = new ProfileDrawerItem().withName(nick)
                .withIcon(getResources().getDrawable(R.drawable.default_student_avatar))
                .withIdentifier(10);
        if (mHeaderResult.getProfiles().isEmpty()) {
            mHeaderResult.addProfiles(profile);
        } else {
            mHeaderResult.updateProfileByIdentifier(profile);
        }
        new Thread(networkTask).start();
    }

    /**
     * Returns the subject list from the last successful request, or null before there has been
     * one.
     */
    public SubjectsList SubjectsConfigration() {
        return mSubjectsConfigration;
    }

    /**
     * On an OK status, the subject configs are re-serialized to JSON and saved through CommonUtil,
     * and the parsed result is kept for SubjectsConfigration; other status codes go to
     * ErrorHandler, and transport failures are only logged.
     */
    private void getSubjectsConfigration() {
        NLog.e("MainActivity", "getSubjectsConfigration Enter");
        OrderInterfaces orderInterface = new OrderInterfaces(this);
        orderInterface.setOnRequestFinishedListener(new IServerInterfaceCallBack_V2() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Gson gson = new Gson();
                SubjectsList ret = gson.fromJson(new String(responseBody), SubjectsList.class);
                int status_code = ret.getStatusCode();
                if (status_code == CommonUtil.RESULT_CODE_OK){
                    // success
                    NLog.e("getSubjectsConfigration onSuccess Callback","getSubjectsConfigration Success");
                    // The TypeToken keeps the generic element type so Gson writes the list as
                    // SubjectConfig entries.
                    Type type = new TypeToken<List<SubjectsList.SubjectConfig>>(){}.getType();
                    String subjectsConfigration = gson.toJson(ret.getSubjectConfig(), type);
                    CommonUtil.setSubjectsConfigration(mContext, subjectsConfigration);
                    mSubjectsConfigration = ret;
                } else {
                    NLog.e("getSubjectsConfigration onSuccess Callback","Error Occur, status code = " + status_code);
                    ErrorHandler.HandleError(MainActivity.this, status_code);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                NLog.e("MainActivity", "getSubjectsConfigration onFailure error = " + error.getMessage());
                NLog.e("getSubjectsConfigration onFailure", "Status: " + Integer.toString(statusCode));
            }
        });
        orderInterface.getSubjectList();
        NLog.e("MainActivity", "getAvaliableSubjects Exit");
    }

    /**
     * The stored shortcut flag makes this run once, because addShortcut sets it whether or not a
     * shortcut was sent.
     */
    private void initShortcut() {
        if (!CommonUtil.getShortcut()) {
            addShortcut();
        }
    }

    private void addShortcut() {
        if (!isExistShortCut()) {
            //add a shortcut
            Intent addShortcutIntent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            // duplicate=false asks the launcher not to create a second icon.
            addShortcutIntent.putExtra("duplicate", false);

            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(R.string.app_name));
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                    this, R.drawable.ic_launcher);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    iconResource);
            // The shortcut launches this activity the same way the launcher icon does.
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.setClass(this, MainActivity.class);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                    launcherIntent);
            sendBroadcast(addShortcutIntent);
        }
        CommonUtil.setShortcut(true);
    }

    /**
     * Looks for a launcher favorite titled with the app name; returns false when the provider
     * returns no cursor or finds no match.
     */
    public boolean isExistShortCut() {
        boolean isInstallShortcut = false;
        final ContentResolver cr = getContentResolver();
        final Uri CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
        final Cursor c = cr.query(CONTENT_URI, new String[] { "title",
                "iconResource" }, "title=?",
                new String[] { getString(R.string.app_name) }, null);
        if (c != null) {
            if (c.getCount() > 0) {
                isInstallShortcut = true;
            }
            c.close();
        }
        return isInstallShortcut;
    }

    /**
     * Sends the logout without waiting for the reply and clears the stored auth sign and user id
     * right away.
     */
    private void setLogoutRequest() {
        UserInterfaces userInterfaces = new UserInterfaces(mContext);
        userInterfaces.setOnRequestFinishedListener(null);
        userInterfaces.logout();
        CommonUtil.setAuthSign(mContext,"");
        CommonUtil.setUserId(mContext,"");
    }

    /**
     * Disconnects MQTT before logging out, closes the drawer if it is open, then opens the sign-in
     * page.
     */
    public void signOut(){
        mMQTTManager.disconnect(false);
        if (mMaterialDrawer.isDrawerOpen()) {
            mMaterialDrawer.closeDrawer();
        }
        setLogoutRequest();
        Intent intent = new Intent(this,SignInNewActivity.class);
        startActivity(intent);
    }

    /**
     * A null item is consumed by returning true. For a real item the matching screen opens and the
     * selection is cleared with -1 so nothing stays highlighted. The entries for the user's own
     * questions, favorites, answers and follows pass the stored user id and nick.
     */
    Drawer.OnDrawerItemClickListener mOnDrawerItemClickListener = new Drawer.OnDrawerItemClickListener() {
        @Override
        public boolean onItemClick(AdapterView<?> adapterView, View view, int position, long id, IDrawerItem drawerItem) {
            boolean ret = false;
            if (drawerItem == null) {
                ret = true;
            } else {
                // The identifier comes back as a long and is narrowed to int for the switch on the
                // IDENTIFIER constants.
                int identifier = (int) (drawerItem.getIdentifier());
                switch (identifier) {
                    case IDENTIFIER_INVENT_FRIENDS:
                        Intent intent = new Intent(mContext,ShareActivity.class);
                        mContext.startActivity(intent);
                        break;
                    case IDENTIFIER_FEEDBACK:
                        Intent feedbackIntent = new Intent(mContext,FeedbackActivity.class);
                        mContext.startActivity(feedbackIntent);
                        break;
                    case IDENTIFIER_ABOUT_US:
                        Intent aboutIntent = new Intent(mContext,AboutUsActivity.class);
                        mContext.startActivity(aboutIntent);
                        break;
                    case IDENTIFIER_SIGN_OUT:
                        signOut();
                        break;
                    case IDENTIFIER_MY_QUESTION:
                        Intent myQuestionIntent = new Intent(mContext, UserOfflineQuestionActivity.class);
                        myQuestionIntent.putExtra("TAG_USER_ID", CommonUtil.getUserId(mContext));
                        myQuestionIntent.putExtra("TAG_USER_NICK", CommonUtil.getNick(mContext));
                        mContext.startActivity(myQuestionIntent);
                        break;
                    case IDENTIFIER_MY_FAVORITE:
                        Intent favoriteIntent = new Intent(mContext, OfflineFavoriteListActivity.class);
                        favoriteIntent.putExtra("TAG_USER_ID", CommonUtil.getUserId(mContext));
                        favoriteIntent.putExtra("TAG_USER_NICK", CommonUtil.getNick(mContext));
                        mContext.startActivity(favoriteIntent);
                        break;
                    case IDENTIFIER_MY_ANSWER:
                        Intent answerIntent = new Intent(mContext, UserOfflineAnswerActivity.class);
                        answerIntent.putExtra("TAG_USER_ID", CommonUtil.getUserId(mContext));
                        answerIntent.putExtra("TAG_USER_NICK", CommonUtil.getNick(mContext));
                        mContext.startActivity(answerIntent);
                        break;
                    case IDENTIFIER_MY_FOLLOW:
                        Intent followIntent = new Intent (mContext, OfflineFollowListActivity.class);
                        followIntent.putExtra("TAG_USER_ID", CommonUtil.getUserId(mContext));
                        followIntent.putExtra("TAG_USER_NICK", CommonUtil.getNick(mContext));
                        mContext.startActivity(followIntent);
                        break;
                }
                ret = false;
                mMaterialDrawer.setSelection(-1);
            }
            return ret;
        }
    };

    /**
     * Asks the server for unread messages and, on an OK code, broadcasts whether unread system
     * messages exist; other codes are ignored. It is called from onResume and from
     * startMQTTService.
     */
    private void getUnreadMessageCount() {
        OfflineInterfaces interfaces = new OfflineInterfaces(mContext);
        interfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
            @Override
            public void onRequestFinished(Object obj, String errInfo) {
                switch (Integer.valueOf(errInfo)) {
                    case CommonUtil.RESULT_CODE_OK: {
                        Intent intent = new Intent ("UPDATE_UNREAD_MESSAGE_ICON_ACTION");
                        intent.putExtra("TAG_UNREAD_SYSTEM_MESSAGE_COUNT", (Boolean)obj);
                        sendBroadcast(intent);
                        break;
                    }
                }
            }
        });
        interfaces.getUnreadMsg();
    }

    /**
     * Handles back on key release: it closes an open drawer, otherwise it needs two presses within
     * 2000 ms to finish. For example, a press at 10000 ms prompts and records 10000; a press at
     * 11500 finishes (1500 ≤ 2000), while one at 12500 would prompt again. Other events get the
     * default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP){
            if (mMaterialDrawer.isDrawerOpen()) {
                mMaterialDrawer.closeDrawer();
            } else  if ((System.currentTimeMillis() - mExitTime) > 2000) {
                SuperToastUtil.showSuperCardToast(this, R.string.signout_prompt, SuperToastUtil.InformationToast, 2000, null);
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }
	
	/**
	 * The unread count is fetched again on every return to this screen so the badge stays current.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
        getUnreadMessageCount();
	}

	/**
	 * Closing the drawer on pause means it is shut when the user comes back.
	 */
	@Override
	protected void onPause() {
		super.onPause();
        if (mMaterialDrawer != null) {
            mMaterialDrawer.closeDrawer();
        }
	}
	
	/**
	 * Releases what onCreate set up: clears the title and tab views, unregisters the receiver and
	 * the MQTT manager, and disconnects MQTT.
	 */
	@Override
	protected void onDestroy() {
        super.onDestroy();
		mTopTitleView.clear();
		mBottomTabView.clear();
		unregisterReceiver(mReceiver);
        unregisterReceiver(mMQTTManager);
        mMQTTManager.disconnect(false);
	}
}
