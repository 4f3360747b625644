/*
 * Each test drives the real screens through the Screens helpers and waits on server replies with
 * StubServer.waitFor, which pumps the main looper until a condition holds. The state they steer is
 * what CommonUtil keeps in the application context, chiefly the first-in flag, user id and auth
 * sign, which decides whether MainActivity shows the guide, the sign-in screen or the signed-in
 * view. Every account comes from StubServer.newPhone, so tests never share a number. Where a
 * screen finishes after a server reply, the test waits for that reply before idle(0), because idle
 * only destroys screens already finishing.
 */
package com.zalnolor.callcall.activity;

import static com.zalnolor.callcall.Screens.click;
import static com.zalnolor.callcall.Screens.idle;
import static com.zalnolor.callcall.Screens.next;
import static com.zalnolor.callcall.Screens.open;
import static com.zalnolor.callcall.Screens.toast;
import static com.zalnolor.callcall.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.StubServer;
import com.zalnolor.callcall.entity.LoginResult;
import com.zalnolor.callcall.entity.QQSSOInfo;
import com.zalnolor.callcall.httpInterface.AccountAndOrderCallsTest;
import com.zalnolor.callcall.httpInterface.UserInterfaces;
import com.zalnolor.callcall.ScreenTest;
import com.zalnolor.callcall.Screens;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The account jobs, run from their screens against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ScreenTest {
    /**
     * The flag is set before opening, so MainActivity takes the returning-user path;
     * firstStartShowsTheGuideThenSignIn leaves it unset and gets the guide.
     */
    private MainActivity returningUser() {
        CommonUtil.setFirstInFlag(context);
        return open(MainActivity.class);
    }

    /**
     * Only a key-up is dispatched; idle(0) then runs what the press posted and destroys screens
     * that finished, so the isFinishing checks after it see the outcome.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    /** An account with a phone and no password: a QQ sign-in, then a bound phone. */
    private LoginResult passwordless(String phone) throws Exception {
        // Arrays let the listener lambda write results. err starts as "" rather than null, so a
        // wait for null passes only once a callback has delivered a null status.
        LoginResult[] result = new LoginResult[1];
        String[] err = {""};
        UserInterfaces user = new UserInterfaces(context);
        user.setOnRequestFinishedListener((o, e) -> {
            // A delivery that is not a LoginResult keeps the earlier result instead of clearing
            // it.
            result[0] = o instanceof LoginResult ? (LoginResult) o : result[0];
            err[0] = e;
        });
        QQSSOInfo qq = new QQSSOInfo();
        qq.setOpenid("openid-" + phone);
        qq.setToken("t");
        qq.setNick("qq" + phone);
        qq.setAvatar("");
        qq.setExpire("100");
        user.ssoLogin(qq, "qq");
        StubServer.waitFor(() -> result[0] != null);
        // Stores the QQ session as Users.as does, so the SMS and bind calls below go out as this
        // account.
        CommonUtil.setUserId(context, result[0].getUserID());
        CommonUtil.setAuthSign(context, result[0].getAuthSign());
        // Reset so the following wait needs the getSMSCode callback, not a null left by the
        // sign-in reply.
        err[0] = "";
        user.getSMSCode(phone);
        StubServer.waitFor(() -> err[0] == null);
        // Cleared so the next wait passes only on the bindPhone reply, not on the QQ sign-in
        // result.
        result[0] = null;
        user.bindPhone(phone, StubServer.smsCode(phone));
        StubServer.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void firstStartShowsTheGuideThenSignIn() throws Exception {
        MainActivity main = open(MainActivity.class);
        // Advances the looper clock 2 s so work MainActivity posts with a delay runs before next
        // looks for started screens.
        idle(2000);
        GuideViewPagerActivity guide = next(GuideViewPagerActivity.class);
        click(guide, R.id.getting_start_btn);
        idle(0);
        assertFalse(CommonUtil.isFirstLogin(context));
        next(SignInNewActivity.class);
        // With no one signed in, main stays open underneath but its content is INVISIBLE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_view).getVisibility());
    }

    @Test
    public void signUpWithAnAvatarFromTheAlbum() throws Exception {
        MainActivity main = returningUser();
        idle(2000);
        SignInNewActivity signIn = next(SignInNewActivity.class);
        click(signIn, R.id.sign_up_button);
        SignUpActivity signUp = next(SignUpActivity.class);

        click(signUp, R.id.avatar_image);
        // The avatar click shows a popup window; its album item starts a pick intent, answered
        // below with a file: Uri of a PNG written to the cache.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gallary_select_item).performClick();
        Intent pick = shadowOf(signUp).getNextStartedActivityForResult().intent;
        File picture = new File(context.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked picture leads the sign-up screen to start a crop; the crop screen's result
        // code and intent are handed back to sign-up, as Android would.
        Intent cropIntent = shadowOf(signUp).getNextStartedActivityForResult().intent;
        CropImageActivity crop = open(CropImageActivity.class, cropIntent);
        click(crop, R.id.crop_done);
        shadowOf(signUp).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        String phone = StubServer.newPhone();
        type(signUp, R.id.nickname_edittext, "小明");
        type(signUp, R.id.password_edittext, "secret1");
        type(signUp, R.id.confirm_password_edittext, "secret1");
        type(signUp, R.id.phone_number_edittext, phone);
        click(signUp, R.id.get_verify_code_button);
        StubServer.waitForSms(phone);
        // The button counts down from 60 once the code is sent; bindAPhoneAndBindThenUnbindQq
        // shows 59 a second later.
        assertEquals("60" + context.getString(R.string.block_string_end), Screens.text(signUp, R.id.get_verify_code_button));
        type(signUp, R.id.verify_code_edittext, StubServer.smsCode(phone));
        click(signUp, R.id.signup_button);
        // A non-empty stored user id marks the sign-up reply as handled; idle(0) then lets the
        // success toast and main's update run.
        StubServer.waitFor(() -> !CommonUtil.getUserId(context).isEmpty());
        idle(0);
        assertTrue(toast(signUp).endsWith(context.getString(R.string.signup_signup_success)));
        // The avatar ends up as a URL on the file server at port 8062.
        assertTrue(CommonUtil.getUserInfoAvatar(context).startsWith("http://127.0.0.1:8062/files/"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_view).getVisibility());
        assertEquals("小明", main.mHeaderResult.getProfiles().get(0).getName());
    }

    @Test
    public void signUpChecksAndServerRefusals() throws Exception {
        SignUpActivity signUp = open(SignUpActivity.class);
        click(signUp, R.id.signup_button);
        // The empty nickname is checked first; then a five-character password fails the length
        // check.
        assertTrue(toast(signUp).endsWith(context.getString(R.string.signup_input_nickname_hint)));
        type(signUp, R.id.nickname_edittext, "n");
        type(signUp, R.id.password_edittext, "12345");
        click(signUp, R.id.signup_button);
        assertTrue(toast(signUp).endsWith(context.getString(R.string.signup_password_length_no_match)));

        type(signUp, R.id.phone_number_edittext, "123");
        click(signUp, R.id.get_verify_code_button);
        // The earlier refusals already left cards, so toast() is not null inside this wait; the
        // refusal comes through the looper, hence the wait rather than an assertion.
        StubServer.waitFor(() -> toast(signUp).endsWith(context.getString(R.string.status_message_127)));

        // A number already signed up, so the sign-up with an arbitrary code is refused with
        // status_message_901.
        String taken = StubServer.newPhone();
        AccountAndOrderCallsTest.signUp(context, taken, "secret1");
        type(signUp, R.id.password_edittext, "secret1");
        type(signUp, R.id.confirm_password_edittext, "secret1");
        type(signUp, R.id.phone_number_edittext, taken);
        type(signUp, R.id.verify_code_edittext, "000000");
        click(signUp, R.id.signup_button);
        StubServer.waitFor(() -> toast(signUp).endsWith(context.getString(R.string.status_message_901)));
    }

    @Test
    public void signInWithThePassword() throws Exception {
        String phone = StubServer.newPhone();
        LoginResult account = AccountAndOrderCallsTest.signUp(context, phone, "secret1");
        // Clearing the user id makes MainActivity see no signed-in user and open sign-in.
        CommonUtil.setUserId(context, "");
        MainActivity main = returningUser();
        idle(2000);
        SignInNewActivity signIn = next(SignInNewActivity.class);
        type(signIn, R.id.phone_number_edittext, phone);
        type(signIn, R.id.password_edittext, "wrong1");
        click(signIn, R.id.sign_in_button);
        // This screen reports the wrong password with a platform toast, read through ShadowToast,
        // not with a card.
        StubServer.waitFor(() -> context.getString(R.string.status_message_923).equals(ShadowToast.getTextOfLatestToast()));

        type(signIn, R.id.password_edittext, "secret1");
        click(signIn, R.id.sign_in_button);
        StubServer.waitFor(() -> account.getUserID().equals(CommonUtil.getUserId(context)));
        idle(0);
        assertTrue(signIn.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_view).getVisibility());
    }

    @Test
    public void leavingSignInClosesTheApp() throws Exception {
        MainActivity main = returningUser();
        idle(2000);
        SignInNewActivity signIn = next(SignInNewActivity.class);
        // One back press leaves main running; the second finishes both sign-in and main.
        back(signIn);
        assertFalse(main.isFinishing());
        back(signIn);
        assertTrue(signIn.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void smsSignInOfAnAccountWithoutPasswordAsksForOne() throws Exception {
        String phone = StubServer.newPhone();
        passwordless(phone);
        CommonUtil.setUserId(context, "");
        returningUser();
        idle(2000);
        SignInNewActivity signInNew = next(SignInNewActivity.class);
        type(signInNew, R.id.phone_number_edittext, phone);
        type(signInNew, R.id.password_edittext, "secret1");
        click(signInNew, R.id.sign_in_button);
        // An account with no password gets status_message_924 when signing in with one.
        StubServer.waitFor(() -> context.getString(R.string.status_message_924).equals(ShadowToast.getTextOfLatestToast()));

        click(signInNew, R.id.sms_signup_textview);
        SignInActivity signIn = next(SignInActivity.class);
        // The SMS sign-in screen takes its heading from the link text on the screen that opened
        // it.
        assertEquals(Screens.text(signInNew, R.id.sms_signup_textview), Screens.text(signIn, R.id.text));
        type(signIn, R.id.phone_number_edittext, phone);
        click(signIn, R.id.get_verify_code_button);
        StubServer.waitForSms(phone);
        type(signIn, R.id.verify_code_edittext, StubServer.smsCode(phone));
        click(signIn, R.id.sign_in_button);
        // Waited for before idle(0), so the finished sign-in screens are destroyed and
        // SetPasswordActivity is already queued.
        StubServer.waitFor(() -> signIn.isFinishing());
        idle(0);
        assertTrue(signInNew.isFinishing());
        SetPasswordActivity setPassword = next(SetPasswordActivity.class);

        type(setPassword, R.id.setpassword_edittext, "secret2");
        click(setPassword, R.id.setpassword_button);
        StubServer.waitFor(() -> toast(setPassword) != null);
        assertTrue(toast(setPassword).endsWith(context.getString(R.string.setpassword_setpassword_success)));
    }

    @Test
    public void autoSignInWithAStoredAccount() throws Exception {
        AccountAndOrderCallsTest.signUp(context, StubServer.newPhone(), "secret1");
        boolean[] unreadAsked = {false};
        context.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                unreadAsked[0] = true;
            }
        }, new android.content.IntentFilter("UPDATE_UNREAD_MESSAGE_ICON_ACTION"));
        // The receiver is registered before main opens, so the unread-message broadcast it sends
        // cannot be missed.
        MainActivity main = returningUser();
        StubServer.waitFor(() -> main.getAdByType("waiting") != null && !CommonUtil.getSubjectsConfigration(context).isEmpty());
        idle(2000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_view).getVisibility());
        assertTrue(main.getAdByType("waiting").get(0).getPictureUrl().endsWith("/ad/waiting.png"));
        StubServer.waitFor(() -> unreadAsked[0]);
        // A stored, accepted account signs in by itself, so no screen was started.
        assertNull(Screens.started());
    }

    @Test
    public void autoSignInWithARefusedTokenOpensSignIn() throws Exception {
        AccountAndOrderCallsTest.signUp(context, StubServer.newPhone(), "secret1");
        CommonUtil.setAuthSign(context, "stale");
        returningUser();
        // Screens.started pops one intent per poll, so the wait runs until the sign-in screen
        // comes up in the queue.
        StubServer.waitFor(() -> SignInNewActivity.class.getName().equals(Screens.started()));
    }

    @Test
    public void resetThePasswordBySmsThenSignInWithIt() throws Exception {
        String phone = StubServer.newPhone();
        LoginResult account = AccountAndOrderCallsTest.signUp(context, phone, "secret1");
        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        type(reset, R.id.phone_number_edittext, phone);
        click(reset, R.id.get_verify_code_button);
        StubServer.waitForSms(phone);
        type(reset, R.id.verify_code_edittext, StubServer.smsCode(phone));
        type(reset, R.id.resetpassword_edittext, "newpass1");
        click(reset, R.id.resetpassword_button);
        StubServer.waitFor(() -> toast(reset) != null && toast(reset).endsWith(context.getString(R.string.resetpassword_setpassword_success)));

        String[] status = {null};
        UserInterfaces user = new UserInterfaces(context);
        user.setOnRequestFinishedListener((o, e) -> status[0] = e);
        user.loginV2(phone, null, "newpass1");
        StubServer.waitFor(() -> status[0] != null);
        // The same status Users.offline requires of a call that must succeed.
        assertEquals("900", status[0]);
    }

    @Test
    public void signOutFromTheDrawerAndTheBackKey() throws Exception {
        AccountAndOrderCallsTest.signUp(context, StubServer.newPhone(), "secret1");
        MainActivity main = returningUser();
        idle(2000);
        main.mMaterialDrawer.openDrawer();
        // The drawer only animates as the screen draws, so frames draws it for a second of looper
        // time.
        Screens.frames(main, 1000);
        assertTrue(main.mMaterialDrawer.isDrawerOpen());
        // Back first closes the open drawer; the next back only shows the sign-out prompt and
        // leaves main running.
        back(main);
        Screens.frames(main, 1000);
        assertFalse(main.mMaterialDrawer.isDrawerOpen());
        back(main);
        assertTrue(toast(main).endsWith(context.getString(R.string.signout_prompt)));
        assertFalse(main.isFinishing());

        main.signOut();
        idle(0);
        // Signing out clears both stored values and starts the sign-in screen.
        assertEquals("", CommonUtil.getUserId(context));
        assertEquals("", CommonUtil.getAuthSign(context));
        next(SignInNewActivity.class);
        // With no one signed in, a single back press finishes main.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bindAPhoneAndBindThenUnbindQq() throws Exception {
        // Leaves the QQ account signed in; a second new number is then bound to it.
        passwordless(StubServer.newPhone());
        String phone = StubServer.newPhone();
        BindPhoneActivity bindPhone = open(BindPhoneActivity.class);
        type(bindPhone, R.id.bind_phone_number_editor, phone);
        click(bindPhone, R.id.get_code_btn);
        // The code button waits, a second each step.
        assertFalse(bindPhone.findViewById(R.id.get_code_btn).isClickable());
        idle(1000);
        assertEquals("59" + context.getString(R.string.block_string_end), Screens.text(bindPhone, R.id.get_code_btn));
        StubServer.waitForSms(phone);
        type(bindPhone, R.id.verification_code, StubServer.smsCode(phone));
        click(bindPhone, R.id.bind_phone_btn);
        StubServer.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));

        BindSocialActivity bindSocial = open(BindSocialActivity.class);
        StubServer.waitFor(() -> Screens.text(bindSocial, R.id.qq_bind_status).equals(context.getString(R.string.bind_status_text)));
        click(bindSocial, R.id.qq_binder_layout);
        // Binding asks for confirmation in a dialog; unbinding on the second click needs none.
        com.pelnolio.ui.SweetAlert.SweetAlertDialog confirm = (com.pelnolio.ui.SweetAlert.SweetAlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(com.pelnolio.ui.R.id.confirm_button).performClick();
        StubServer.waitFor(() -> Screens.text(bindSocial, R.id.qq_bind_status).equals(context.getString(R.string.unbind_status_text)));
        click(bindSocial, R.id.qq_binder_layout);
        StubServer.waitFor(() -> Screens.text(bindSocial, R.id.qq_bind_status).equals(context.getString(R.string.bind_status_text)));
        assertNotNull(bindSocial);
    }
}
