package com.zalnolor.callcall;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalnolor.callcall.entity.LoginResult;
import com.zalnolor.callcall.httpInterface.AccountAndOrderCallsTest;
import com.zalnolor.callcall.httpInterface.OfflineInterfaces;
import com.zalnolor.callcall.util.CommonUtil;

import java.util.function.Consumer;

/** Accounts for the tests, and OfflineInterfaces calls made as the signed-in one. */
public final class Users {
    private Users() {
    }

    /** A new account, signed in. */
    public static LoginResult newAccount(Context context) throws Exception {
        LoginResult r = AccountAndOrderCallsTest.signUp(context, StubServer.newPhone(), "secret1");
        CommonUtil.setNick(context, r.getNick());
        return r;
    }

    /** Signs in as the user again. */
    public static void as(Context context, LoginResult user) {
        CommonUtil.setUserId(context, user.getUserID());
        CommonUtil.setAuthSign(context, user.getAuthSign());
        CommonUtil.setNick(context, user.getNick());
    }

    /** One OfflineInterfaces call; it must succeed. Returns what it delivered. */
    public static Object offline(Context context, Consumer<OfflineInterfaces> request) throws Exception {
        OfflineInterfaces offline = new OfflineInterfaces(context);
        Object[] result = new Object[2];
        offline.setOnRequestFinishedListener((o, e) -> {
            result[0] = o;
            result[1] = e;
        });
        request.accept(offline);
        StubServer.waitFor(() -> result[1] != null);
        assertEquals("900", result[1]);
        return result[0];
    }
}
