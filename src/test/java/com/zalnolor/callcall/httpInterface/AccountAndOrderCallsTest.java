/*
 * Drives UserInterfaces and OrderInterfaces against the running StubServer and checks the status
 * each call reports. Each asynchronous call goes through v1Call or v2Call. These clear the shared
 * result fields, start the request and block in StubServer.waitFor until the matching callback has
 * filled them, after which the test reads obj, err or body. The static signUp walks through the
 * SMS-code sign-up and stores the new account through CommonUtil. The order test here and two
 * tests in OfflineFileAndMqttTest call it before their requests, and the last test checks
 * OrderInfo equality without the server.
 */
package com.zalnolor.callcall.httpInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.zalnolor.callcall.StubServer;
import com.zalnolor.callcall.entity.GenOrderRes;
import com.zalnolor.callcall.entity.GetOrderDetailRes;
import com.zalnolor.callcall.entity.LoginResult;
import com.zalnolor.callcall.entity.OrderInfo;
import com.zalnolor.callcall.entity.QuestionMsg;
import com.zalnolor.callcall.util.CommonUtil;

import org.apache.http.Header;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** UserInterfaces and OrderInterfaces against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndOrderCallsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Results of the last call, written by the callbacks below and read only after
     * StubServer.waitFor has seen them set.
     */
    private Object obj;
    private String err;
    private byte[] body;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * String-status callback: keeps the result object and the status, and v1Call treats a non-null
     * status as the end of the call.
     */
    private final IServerInterfaceCallBack v1 = (o, e) -> {
        obj = o;
        err = e;
    };
    /**
     * Raw-body callback for replies the test parses itself; a failure stores an empty array so a
     * waiting v2Call still ends, returning an empty string.
     */
    private final IServerInterfaceCallBack_V2 v2 = new IServerInterfaceCallBack_V2() {
        public void onSuccess(int status, Header[] headers, byte[] b) {
            body = b;
        }

        public void onFailure(int status, Header[] headers, byte[] b, Throwable t) {
            body = new byte[0];
        }
    };

    /**
     * Clearing both fields first keeps a result left from the previous call from ending the wait
     * early; a callback that reports a null status never counts as finished.
     */
    private String v1Call(Runnable call) throws InterruptedException {
        err = null;
        obj = null;
        call.run();
        StubServer.waitFor(() -> err != null);
        return err;
    }

    private String v2Call(Runnable call) throws InterruptedException {
        body = null;
        call.run();
        StubServer.waitFor(() -> body != null);
        return new String(body);
    }

    /** Signs up a new account through the SMS code, as SignUpActivity does, and stores it. */
    public static LoginResult signUp(Context context, String phone, String password) throws Exception {
        // A throwaway instance lends its callback and fields, so this static helper can reuse
        // v1Call for other test classes.
        AccountAndOrderCallsTest t = new AccountAndOrderCallsTest();
        UserInterfaces user = new UserInterfaces(context);
        user.setOnRequestFinishedListener(t.v1);
        assertEquals("900", t.v1Call(() -> user.getSMSCodeV2(phone, false)));
        // The code is read back from the stub server in place of the SMS a phone would receive.
        String code = StubServer.smsCode(phone);
        assertEquals("900", t.v1Call(() -> user.signupV2(phone, code, "nick" + phone, null, password)));
        LoginResult r = (LoginResult) t.obj;
        // Stores the new account through CommonUtil before returning; callers sign up this way
        // before their order and topic requests.
        CommonUtil.setUserId(context, r.getUserID());
        CommonUtil.setAuthSign(context, r.getAuthSign());
        return r;
    }

    @Test
    public void signUpThenSignInWithThePassword() throws Exception {
        String phone = StubServer.newPhone();
        LoginResult signedUp = signUp(context, phone, "secret1");
        assertNotNull(signedUp.getUserID());

        UserInterfaces user = new UserInterfaces(context);
        user.setOnRequestFinishedListener(v1);
        // With the account in place, a second code request, a wrong password, an unknown phone and
        // the right password each get their own status, and the last must return the signed-up
        // user's LoginResult.
        assertEquals("901", v1Call(() -> user.getSMSCodeV2(phone, false)));
        assertEquals("923", v1Call(() -> user.loginV2(phone, null, "wrong")));
        assertEquals("902", v1Call(() -> user.loginV2(StubServer.newPhone(), null, "secret1")));
        assertEquals("900", v1Call(() -> user.loginV2(phone, null, "secret1")));
        assertEquals(signedUp.getUserID(), ((LoginResult) obj).getUserID());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        String phone = StubServer.newPhone();
        UserInterfaces user = new UserInterfaces(context);
        user.setOnRequestFinishedListener(v1);
        assertEquals("127", v1Call(() -> user.getSMSCodeV2("12345", false)));
        assertEquals("900", v1Call(() -> user.getSMSCodeV2(phone, false)));
        assertEquals("601", v1Call(() -> user.getSMSCodeV2(phone, false)));
        // Sends any code but the issued one: if the stub issued 000000 the test sends 111111,
        // otherwise 000000.
        String wrong = StubServer.smsCode(phone).equals("000000") ? "111111" : "000000";
        assertEquals("603", v1Call(() -> user.signupV2(phone, wrong, "n", null, "secret1")));
    }

    @Test
    public void anOrderIsPlacedReadAndCancelled() throws Exception {
        signUp(context, StubServer.newPhone(), "secret1");
        OrderInterfaces orders = new OrderInterfaces(context);
        // The test relies on OrderInterfaces keeping one listener of each kind: genOrder and
        // cancelOrder are read through v2Call, getOrderDetail through v1Call.
        orders.setOnRequestFinishedListener(v2);
        orders.setOnRequestFinishedListener(v1);

        OrderInfo order = new OrderInfo();
        order.setGrade("初中");
        order.setSubject("数学");
        List<QuestionMsg> q = new ArrayList<>();
        QuestionMsg text = new QuestionMsg();
        text.setType("text");
        text.setMessage("x + 1 = 2");
        q.add(text);
        order.setQuestionMsgList(q);
        // genOrder answers with a raw JSON body, parsed here into GenOrderRes, whose status code
        // is an int rather than the string status of v1 calls.
        GenOrderRes gen = new Gson().fromJson(v2Call(() -> orders.genOrder(order)), GenOrderRes.class);
        assertEquals(900, gen.getStatusCode());

        assertEquals("900", v1Call(() -> orders.getOrderDetail(gen.getOId())));
        OrderInfo read = ((GetOrderDetailRes) obj).getOrderInfo();
        assertEquals("pending", read.getStatus());
        assertEquals("数学", read.getSubject());

        assertEquals(900, new Gson().fromJson(v2Call(() -> orders.cancelOrder(gen.getOId())), GenOrderRes.class).getStatusCode());
        assertEquals("900", v1Call(() -> orders.getOrderDetail(gen.getOId())));
        assertEquals("cancelled", ((GetOrderDetailRes) obj).getOrderInfo().getStatus());
        // Only a pending order can be cancelled.
        assertEquals(905, new Gson().fromJson(v2Call(() -> orders.cancelOrder(gen.getOId())), GenOrderRes.class).getStatusCode());
    }

    @Test
    public void ordersAreTheSameByTheirIdAlone() {
        OrderInfo placed = new OrderInfo();
        placed.setOId("o-1");
        OrderInfo fetched = new OrderInfo();
        fetched.setOId("o-1");
        fetched.setStatus("received");
        // The two copies differ in status but share an id, so the set keeps one only if
        // OrderInfo's equals and hashCode look at the id alone.
        java.util.Set<OrderInfo> orders = new java.util.HashSet<>(java.util.Arrays.asList(placed, fetched));
        assertEquals(1, orders.size());
        // An order not yet numbered is no other order, and comparing it does not fail.
        assertFalse(new OrderInfo().equals(placed));
        assertTrue(new OrderInfo().equals(new OrderInfo()));
    }
}
