/*
 * Stand-in for CallCall's backend (part of stubs/, not the real server): accounts, SMS codes,
 * sign-in tokens and profiles, kept in memory.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class Accounts {
    static final int OK = 900, USER_EXISTS = 901, NO_USER = 902, TOKEN_INVALID = 903,
            CANNOT = 905, WRONG_PASSWORD = 923, NEED_PASSWORD = 924,
            SMS_TOO_FREQUENT = 601, SMS_BAD_CODE = 603, SMS_BAD_PHONE = 127;
    static final long SMS_BLOCK_MILLIS = 60 * 1000L;

    static class User {
        String userID, phone, passwd, authSign, nick = "", intro = "", pushToken, shareCode;
        String name = "", avatar = "", gender = "", birthday = "", grade = "", city = "", address = "";
        JsonObject qq;
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> followers = new LinkedHashSet<>();

        JsonObject userInfo() {
            return Json.obj("name", name, "avatar", avatar, "gender", gender, "id_no", "", "age", "",
                    "birthday", birthday,
                    "address", Json.obj("country", "", "province", "", "city", city, "region", "", "address", address),
                    "school", "", "student_info", Json.obj("grade", grade, "watchedTeachers", new Object[0]),
                    "ext_info", Json.obj("invitation_code", new Object[0]), "money", 0, "promoter", false);
        }

        JsonObject loginResult() {
            JsonObject r = Json.ok("phone", phone == null ? "" : phone, "has_passwd", passwd != null,
                    "userID", userID, "authSign", authSign, "nick", nick, "intro", intro);
            r.add("sso_info", Json.obj("qq", qq));
            r.add("userInfo", userInfo());
            return r;
        }
    }

    static class Sms {
        String code;
        long sentAt;
    }

    final Map<String, User> byId = new LinkedHashMap<>();
    final Map<String, User> byPhone = new LinkedHashMap<>();
    final Map<String, Sms> sms = new LinkedHashMap<>();
    final Map<String, String> feedback = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The signed-in user that the form's userID and authSign name, or null. */
    User auth(Map<String, String> f) {
        User u = byId.get(f.get("userID"));
        return u != null && u.authSign != null && u.authSign.equals(f.get("authSign")) ? u : null;
    }

    User user(String id) {
        return byId.get(id);
    }

    String lastCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private User create(String phone) {
        User u = new User();
        u.userID = "u" + (byId.size() + 1);
        u.phone = phone;
        byId.put(u.userID, u);
        if (phone != null) {
            byPhone.put(phone, u);
        }
        return u;
    }

    private JsonObject signIn(User u) {
        u.authSign = token();
        return u.loginResult();
    }

    /** Checks and uses up the SMS code sent to phone. */
    private boolean codeMatches(String phone, String code) {
        Sms s = sms.get(phone);
        if (s == null || s.code == null || !s.code.equals(code)) {
            return false;
        }
        s.code = null;
        return true;
    }

    JsonObject getSMSCode(Map<String, String> f) {
        String phone = f.get("phonenum");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return Json.status(SMS_BAD_PHONE);
        }
        String type = f.get("type");
        if ("new".equals(type) && byPhone.containsKey(phone)) {
            return Json.status(USER_EXISTS);
        }
        if ("exist".equals(type) && !byPhone.containsKey(phone)) {
            return Json.status(NO_USER);
        }
        Sms s = sms.computeIfAbsent(phone, p -> new Sms());
        long now = System.currentTimeMillis();
        if (s.code != null && now - s.sentAt < SMS_BLOCK_MILLIS) {
            return Json.status(SMS_TOO_FREQUENT);
        }
        s.code = String.format("%06d", random.nextInt(1000000));
        s.sentAt = now;
        // The SMS gateway's stand-in: the code is logged, and GET /sms?phonenum= reads it.
        System.out.println("SMS to " + phone + ": code " + s.code);
        return Json.ok();
    }

    JsonObject register(Map<String, String> f) {
        String phone = f.get("phonenum");
        if (byPhone.containsKey(phone)) {
            return Json.status(USER_EXISTS);
        }
        if (!codeMatches(phone, f.get("smscode"))) {
            return Json.status(SMS_BAD_CODE);
        }
        User u = create(phone);
        u.nick = f.get("nick") == null ? "" : f.get("nick");
        u.avatar = f.get("avatar") == null ? "" : f.get("avatar");
        u.passwd = f.get("passwd");
        return signIn(u);
    }

    JsonObject login(Map<String, String> f) {
        User u = byPhone.get(f.get("phonenum"));
        if (u == null) {
            return Json.status(NO_USER);
        }
        if (f.containsKey("passwd")) {
            if (u.passwd == null) {
                return Json.status(NEED_PASSWORD);
            }
            if (!u.passwd.equals(f.get("passwd"))) {
                return Json.status(WRONG_PASSWORD);
            }
        } else if (!codeMatches(u.phone, f.get("smscode"))) {
            return Json.status(SMS_BAD_CODE);
        }
        return signIn(u);
    }

    JsonObject ssoLogin(Map<String, String> f) {
        String openid = f.get("openid");
        for (User u : byId.values()) {
            if (u.qq != null && openid != null && openid.equals(Json.str(u.qq, "openid"))) {
                return signIn(u);
            }
        }
        User u = create(null);
        u.nick = f.get("nick") == null ? "" : f.get("nick");
        u.avatar = f.get("avatar") == null ? "" : f.get("avatar");
        u.qq = qqInfo(f);
        return signIn(u);
    }

    private static JsonObject qqInfo(Map<String, String> f) {
        return Json.obj("avatar", f.get("avatar"), "openid", f.get("openid"), "token", f.get("token"),
                "nick", f.get("nick"), "expire", f.get("expire"));
    }

    JsonObject resetPwd(Map<String, String> f) {
        User u = byPhone.get(f.get("phonenum"));
        if (u == null) {
            return Json.status(NO_USER);
        }
        if (!codeMatches(u.phone, f.get("smscode"))) {
            return Json.status(SMS_BAD_CODE);
        }
        u.passwd = f.get("passwd");
        return Json.ok();
    }

    /** Calls made by a signed-in user. */
    JsonObject call(String m, Map<String, String> f, User me) {
        switch (m) {
            case "autoLogin":
                return me.loginResult();
            case "logout":
                me.authSign = null;
                return Json.ok();
            case "setPasswd":
                if (f.get("passwd") == null) {
                    return Json.status(CANNOT);
                }
                me.passwd = f.get("passwd");
                return Json.ok();
            case "changeUserInfo":
                return changeUserInfo(f, me);
            case "getUserSocialInfo": {
                User u = f.containsKey("u_id") ? byId.get(f.get("u_id")) : me;
                if (u == null) {
                    return Json.status(NO_USER);
                }
                return Json.ok("info", Json.obj("following", u.following.size(), "followers", u.followers.size(),
                        "followed", me.following.contains(u.userID),
                        "userID", u.userID, "nick", u.nick, "intro", u.intro, "avatar", u.avatar));
            }
            case "getSSOInfo":
                JsonObject r = Json.ok();
                r.add("sso_info", Json.obj("qq", me.qq));
                return r;
            case "bindSSO":
                me.qq = "unbind".equals(f.get("action")) ? null : qqInfo(f);
                return Json.ok();
            case "bindMobile": {
                String phone = f.get("phonenum");
                User other = byPhone.get(phone);
                if (other != null && other != me) {
                    return Json.status(USER_EXISTS);
                }
                if (!codeMatches(phone, f.get("smscode"))) {
                    return Json.status(SMS_BAD_CODE);
                }
                byPhone.remove(me.phone);
                me.phone = phone;
                byPhone.put(phone, me);
                return me.loginResult();
            }
            case "reportToken":
                me.pushToken = f.get("token");
                return Json.ok();
            case "sendFeedback":
                if (f.get("content") == null || f.get("content").trim().isEmpty()) {
                    return Json.status(CANNOT);
                }
                feedback.put(me.userID + "/" + (feedback.size() + 1), f.get("content"));
                return Json.ok();
            case "getShareCode":
                if (me.shareCode == null) {
                    me.shareCode = Integer.toString(100000 + random.nextInt(900000));
                }
                return Json.ok("code", me.shareCode);
            default:
                return null;
        }
    }

    private JsonObject changeUserInfo(Map<String, String> f, User me) {
        if (f.containsKey("nick") && (f.get("nick") == null || f.get("nick").trim().isEmpty())) {
            // Everyone needs a nick: the change is refused and nothing is kept.
            return Json.status(CANNOT);
        }
        for (Map.Entry<String, String> e : f.entrySet()) {
            String v = e.getValue() == null ? "" : e.getValue();
            switch (e.getKey()) {
                case "nick": me.nick = v; break;
                case "intro": me.intro = v; break;
                case "name": me.name = v; break;
                case "avatar": me.avatar = v; break;
                case "gender": me.gender = v; break;
                case "birthday": me.birthday = v; break;
                case "grade": me.grade = v; break;
                case "city": me.city = v; break;
                case "address": me.address = v; break;
                default: break;
            }
        }
        JsonObject r = Json.ok("nick", me.nick);
        r.add("userInfo", me.userInfo());
        return r;
    }
}
