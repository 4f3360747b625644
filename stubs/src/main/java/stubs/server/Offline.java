/*
 * Stand-in for CallCall's backend (part of stubs/, not the real server): offline questions
 * ("topics"), their answers and comments, follows, the circle and the message box.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Offline {
    private final Accounts accounts;
    private final Map<String, JsonObject> topics = new LinkedHashMap<>();
    private final Map<String, JsonObject> answers = new LinkedHashMap<>();
    private final List<JsonObject> replies = new ArrayList<>();
    private final Map<String, Set<String>> watchers = new HashMap<>();
    private final Map<String, Set<String>> ups = new HashMap<>();
    private final Map<String, Set<String>> downs = new HashMap<>();
    private final Map<String, Set<String>> collectors = new HashMap<>();
    /** What users did, newest last: the circle of whoever follows them. */
    private final List<JsonObject> events = new ArrayList<>();
    /** Each user's messages, newest last. */
    private final Map<String, List<JsonObject>> inbox = new HashMap<>();
    private final Map<String, Integer> tagUse = new HashMap<>();
    private long clock;

    Offline(Accounts accounts) {
        this.accounts = accounts;
    }

    /** Strictly increasing milliseconds, so that times sort even within one millisecond. */
    private String now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return Long.toString(clock);
    }

    private static Set<String> set(Map<String, Set<String>> m, String key) {
        return m.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    JsonObject call(String m, Map<String, String> f, Accounts.User me) {
        String target = f.get("u_id") == null ? me.userID : f.get("u_id");
        switch (m) {
            case "getOfflineTopicList":
                return Json.ok("list", topicList(f, me));
            case "getMyOfflineTopicList":
                return Json.ok("list", views(Orders.page(userTopics(target, f.get("sort")), f), me));
            case "getFollowList":
                return Json.ok("list", views(Orders.page(userTopics(target, "watch"), f), me));
            case "getOfflineTopicDetail": {
                JsonObject t = topics.get(f.get("off_id"));
                if (t == null || t.get("delete").getAsBoolean()) {
                    return Json.status(Accounts.CANNOT);
                }
                Json.add(t, "visit", 1);
                return Json.ok("detail", view(t, me));
            }
            case "genOfflineTopic":
                return genTopic(f, me);
            case "watchOfflineTopic":
                return watch(f.get("off_id"), "true".equals(f.get("watch")), me);
            case "delete":
                return delete(f, me);
            case "report": {
                if (f.get("id") == null || f.get("type") == null) {
                    return Json.status(Accounts.CANNOT);
                }
                message(me.userID, "system", null, Json.obj("type", "system", "topic", "举报已受理",
                        "content", "我们已收到你对内容的举报（" + f.get("type") + "），会尽快处理。"));
                return Json.ok();
            }
            case "getOfflineAnswerList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : answers.values()) {
                    if (a.get("off_id").getAsString().equals(f.get("off_id")) && !a.get("delete").getAsBoolean()) {
                        list.add(a);
                    }
                }
                return Json.ok("list", answerViews(Orders.page(list, f), me));
            }
            case "getOfflineAnswerDetail": {
                JsonObject a = answers.get(f.get("answer_id"));
                return a == null || a.get("delete").getAsBoolean() ? Json.status(Accounts.CANNOT)
                        : Json.ok("detail", answerView(a, me));
            }
            case "replyOfflineTopic":
                return answer(f, me);
            case "collectOfflineAnswer":
                return toggle(collectors, f.get("answer_id"), "true".equals(f.get("collect")), me);
            case "rateOfflineAnswer":
                return rate(f, me);
            case "getMyOfflineAnswers":
                return Json.ok("list", userAnswers(Orders.page(sortedAnswers(authored(target), f.get("sort")), f)));
            case "getFavoriteList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : answers.values()) {
                    if (set(collectors, a.get("answer_id").getAsString()).contains(target)) {
                        list.add(0, a);
                    }
                }
                return Json.ok("list", userAnswers(Orders.page(sortedAnswers(list, f.get("sort")), f)));
            }
            case "getOfflineReplyList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject r : replies) {
                    if (r.get("answer_id").getAsString().equals(f.get("answer_id"))) {
                        list.add(r);
                    }
                }
                return Json.ok("list", Json.array(Orders.page(list, f)));
            }
            case "replyOfflineAnswer":
                return comment(f, me);
            case "getOfflineTags": {
                List<String> tags = new ArrayList<>(tagUse.keySet());
                tags.sort(Comparator.comparing((String t) -> -tagUse.get(t)));
                return Json.ok("tags", tags.subList(0, Math.min(10, tags.size())));
            }
            case "followUser":
                return follow(f, me);
            case "getUserSocialList":
                return socialList(f, me);
            case "getMyCircle":
                return Json.ok("list", circle(f, me));
            case "getMsgList":
                return Json.ok("list", messages(f, me));
            case "getUnreadMsg": {
                boolean unread = false;
                for (JsonObject msg : inbox.getOrDefault(me.userID, new ArrayList<>())) {
                    unread |= !msg.get("read").getAsBoolean();
                }
                return Json.ok("unread", unread);
            }
            case "readMsg":
                for (JsonObject msg : inbox.getOrDefault(me.userID, new ArrayList<>())) {
                    msg.addProperty("read", true);
                }
                return Json.ok();
            default:
                return null;
        }
    }

    private JsonObject genTopic(Map<String, String> f, Accounts.User me) {
        JsonArray msgs = Json.parseArray(f.get("q_msg"));
        JsonArray tags = Json.parseArray(f.get("tag"));
        if (f.get("topic") == null || f.get("topic").trim().isEmpty() || msgs.size() == 0) {
            return Json.status(Accounts.CANNOT);
        }
        String id = "q" + (topics.size() + 1), time = now();
        JsonObject t = Json.obj("off_id", id, "author_id", me.userID, "grade", f.get("grade"),
                "subject", f.get("subject"), "topic", f.get("topic"), "createTime", time, "updateTime", time,
                "lastReplyTime", time, "o_id", "", "judgeTime", "", "judgeAnswerID", "", "lastReplyID", "",
                "collect", 0, "visit", 0, "delete", false, "status", "open");
        t.add("q_msg", msgs);
        t.add("tag", tags);
        t.add("q_summary", questionSummary(msgs));
        for (JsonElement tag : tags) {
            tagUse.merge(tag.getAsString(), 1, Integer::sum);
        }
        topics.put(id, t);
        event("topic", me, t, null);
        return Json.ok("off_id", id);
    }

    private static JsonObject questionSummary(JsonArray msgs) {
        JsonObject s = Json.obj("text", "", "voice", "", "time", 0, "image", "", "orientation", "portrait");
        for (int i = msgs.size() - 1; i >= 0; i--) {
            JsonObject msg = msgs.get(i).getAsJsonObject();
            String type = Json.str(msg, "type");
            if ("text".equals(type)) {
                s.addProperty("text", Json.str(msg, "msg"));
            } else if ("voice".equals(type)) {
                s.addProperty("voice", Json.str(msg, "msg"));
                s.addProperty("time", Json.num(msg, "time"));
            } else if ("image".equals(type)) {
                s.addProperty("image", Json.str(msg, "msg"));
                s.addProperty("orientation", Json.str(msg, "orientation"));
            }
        }
        return s;
    }

    private static JsonObject answerSummary(JsonArray msgs) {
        JsonObject s = Json.obj("image", false, "voice", false, "text", "");
        for (JsonElement e : msgs) {
            String type = Json.str(e.getAsJsonObject(), "type");
            if ("text".equals(type) && Json.str(s, "text").isEmpty()) {
                s.addProperty("text", Json.str(e.getAsJsonObject(), "msg"));
            } else if ("image".equals(type) || "voice".equals(type)) {
                s.addProperty(type, true);
            }
        }
        return s;
    }

    private void author(JsonObject item, String userID) {
        Accounts.User u = accounts.user(userID);
        item.addProperty("author_nick", u == null ? "" : u.nick);
        item.addProperty("author_avatar", u == null ? "" : u.avatar);
    }

    /** A topic as one viewer sees it. */
    private JsonObject view(JsonObject t, Accounts.User me) {
        JsonObject v = t.deepCopy();
        String id = t.get("off_id").getAsString();
        author(v, Json.str(t, "author_id"));
        v.addProperty("watch", set(watchers, id).size());
        v.addProperty("watched", set(watchers, id).contains(me.userID));
        v.addProperty("collected", false);
        int reply = 0;
        for (JsonObject a : answers.values()) {
            if (a.get("off_id").getAsString().equals(id) && !a.get("delete").getAsBoolean()) {
                reply++;
            }
        }
        v.addProperty("reply", reply);
        return v;
    }

    private JsonArray views(List<JsonObject> list, Accounts.User me) {
        JsonArray a = new JsonArray();
        for (JsonObject t : list) {
            a.add(view(t, me));
        }
        return a;
    }

    private List<JsonObject> liveTopics() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : topics.values()) {
            if (!t.get("delete").getAsBoolean()) {
                list.add(0, t);
            }
        }
        return list;
    }

    private JsonArray topicList(Map<String, String> f, Accounts.User me) {
        List<JsonObject> list = liveTopics();
        String sort = f.get("sort");
        if ("hot".equals(sort)) {
            list.sort(Comparator.comparing((JsonObject t) -> -(set(watchers, Json.str(t, "off_id")).size()
                    + Json.num(t, "visit"))));
        } else if ("reply".equals(sort)) {
            list.sort(Comparator.comparing((JsonObject t) -> -Json.num(view(t, me), "reply")));
        } else {
            // Newest first by updateTime, the field the client's time cursor holds.
            list.sort(Comparator.comparing((JsonObject t) -> -Long.parseLong(Json.str(t, "updateTime"))));
        }
        if (f.get("timestamp") != null) {
            // A time cursor: the topics older than the last one the client holds, from the first.
            long cursor = Long.parseLong(f.get("timestamp"));
            list.removeIf(t -> Long.parseLong(Json.str(t, "updateTime")) >= cursor);
            Map<String, String> first = new HashMap<>(f);
            first.put("startPos", "1");
            return views(Orders.page(list, first), me);
        }
        return views(Orders.page(list, f), me);
    }

    /** sort null: the user's topics; watch: those the user watches; reply: those the user answered. */
    private List<JsonObject> userTopics(String uid, String sort) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : liveTopics()) {
            String id = t.get("off_id").getAsString();
            boolean in;
            if ("watch".equals(sort)) {
                in = set(watchers, id).contains(uid);
            } else if ("reply".equals(sort)) {
                in = false;
                for (JsonObject a : authored(uid)) {
                    in |= a.get("off_id").getAsString().equals(id);
                }
            } else {
                in = uid.equals(Json.str(t, "author_id"));
            }
            if (in) {
                list.add(t);
            }
        }
        return list;
    }

    private JsonObject watch(String offId, boolean on, Accounts.User me) {
        JsonObject t = topics.get(offId);
        if (t == null) {
            return Json.status(Accounts.CANNOT);
        }
        if (on && set(watchers, offId).add(me.userID)) {
            event("watchTopic", me, t, null);
            message(Json.str(t, "author_id"), "watchTopic", me, topicDetail(t));
        } else if (!on) {
            set(watchers, offId).remove(me.userID);
        }
        return Json.ok();
    }

    private JsonObject delete(Map<String, String> f, Accounts.User me) {
        JsonObject item = f.get("off_id") != null ? topics.get(f.get("off_id")) : answers.get(f.get("answer_id"));
        if (item == null || !me.userID.equals(Json.str(item, "author_id"))) {
            return Json.status(Accounts.CANNOT);
        }
        item.addProperty("delete", true);
        return Json.ok();
    }

    private JsonObject answer(Map<String, String> f, Accounts.User me) {
        JsonObject t = topics.get(f.get("off_id"));
        JsonArray msgs = Json.parseArray(f.get("msg"));
        if (t == null || msgs.size() == 0) {
            return Json.status(Accounts.CANNOT);
        }
        String id = "a" + (answers.size() + 1), time = now();
        JsonObject a = Json.obj("off_id", t.get("off_id").getAsString(), "answer_id", id, "author_id", me.userID,
                "createTime", time, "delete", false);
        a.add("msg", msgs);
        a.add("summary", answerSummary(msgs));
        answers.put(id, a);
        t.addProperty("updateTime", time);
        t.addProperty("lastReplyTime", time);
        t.addProperty("lastReplyID", id);
        event("answer", me, t, a);
        message(Json.str(t, "author_id"), "answer", me, answerDetail(a));
        return Json.ok("answer_id", id);
    }

    private JsonObject answerView(JsonObject a, Accounts.User me) {
        JsonObject v = a.deepCopy();
        String id = a.get("answer_id").getAsString();
        author(v, Json.str(a, "author_id"));
        v.addProperty("ups", set(ups, id).size());
        v.addProperty("downs", set(downs, id).size());
        v.addProperty("up", set(ups, id).contains(me.userID));
        v.addProperty("down", set(downs, id).contains(me.userID));
        v.addProperty("collect", set(collectors, id).size());
        v.addProperty("collected", set(collectors, id).contains(me.userID));
        v.addProperty("reply", repliesTo(id));
        return v;
    }

    private int repliesTo(String answerId) {
        int n = 0;
        for (JsonObject r : replies) {
            n += r.get("answer_id").getAsString().equals(answerId) ? 1 : 0;
        }
        return n;
    }

    private JsonArray answerViews(List<JsonObject> list, Accounts.User me) {
        JsonArray a = new JsonArray();
        for (JsonObject x : list) {
            a.add(answerView(x, me));
        }
        return a;
    }

    /** Adds to a user's social info the up-votes and collects that their answers have. */
    void socialCounts(JsonObject info) {
        int up = 0;
        int collect = 0;
        for (JsonObject a : authored(Json.str(info, "userID"))) {
            up += set(ups, Json.str(a, "answer_id")).size();
            collect += set(collectors, Json.str(a, "answer_id")).size();
        }
        info.addProperty("ups", up);
        info.addProperty("collect", collect);
    }

    private List<JsonObject> authored(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : answers.values()) {
            if (uid.equals(Json.str(a, "author_id")) && !a.get("delete").getAsBoolean()) {
                list.add(0, a);
            }
        }
        return list;
    }

    /** sort null: newest first; reply: most commented; collect: most collected. */
    private List<JsonObject> sortedAnswers(List<JsonObject> list, String sort) {
        if ("reply".equals(sort)) {
            list.sort(Comparator.comparing((JsonObject a) -> -repliesTo(Json.str(a, "answer_id"))));
        } else if ("collect".equals(sort)) {
            list.sort(Comparator.comparing((JsonObject a) -> -set(collectors, Json.str(a, "answer_id")).size()));
        }
        return list;
    }

    private JsonArray userAnswers(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject a : list) {
            String id = a.get("answer_id").getAsString();
            JsonObject t = topics.get(a.get("off_id").getAsString());
            JsonObject u = Json.obj("off_id", Json.str(a, "off_id"), "answer_id", id, "author_id", Json.str(a, "author_id"),
                    "topic", Json.str(t, "topic"), "collect", set(collectors, id).size(), "ups", set(ups, id).size(),
                    "reply", repliesTo(id), "createTime", Json.str(a, "createTime"));
            author(u, Json.str(a, "author_id"));
            u.add("summary", a.get("summary"));
            u.add("q_summary", t.get("q_summary"));
            out.add(u);
        }
        return out;
    }

    private JsonObject toggle(Map<String, Set<String>> sets, String answerId, boolean on, Accounts.User me) {
        if (!answers.containsKey(answerId)) {
            return Json.status(Accounts.CANNOT);
        }
        if (on) {
            set(sets, answerId).add(me.userID);
        } else {
            set(sets, answerId).remove(me.userID);
        }
        return Json.ok();
    }

    private JsonObject rate(Map<String, String> f, Accounts.User me) {
        String id = f.get("answer_id"), action = f.get("action");
        JsonObject a = answers.get(id);
        if (a == null || action == null) {
            return Json.status(Accounts.CANNOT);
        }
        switch (action) {
            case "up":
                set(downs, id).remove(me.userID);
                if (set(ups, id).add(me.userID)) {
                    JsonObject t = topics.get(a.get("off_id").getAsString());
                    event("upAnswer", me, t, a);
                    message(Json.str(a, "author_id"), "upAnswer", me, answerDetail(a));
                }
                return Json.ok();
            case "cancelup":
                return toggle(ups, id, false, me);
            case "down":
                set(ups, id).remove(me.userID);
                return toggle(downs, id, true, me);
            case "canceldown":
                return toggle(downs, id, false, me);
            default:
                return Json.status(Accounts.CANNOT);
        }
    }

    private JsonObject comment(Map<String, String> f, Accounts.User me) {
        JsonObject a = answers.get(f.get("answer_id"));
        String text = f.get("msg");
        if (a == null || text == null || text.trim().isEmpty()) {
            return Json.status(Accounts.CANNOT);
        }
        JsonObject r = Json.obj("off_id", Json.str(a, "off_id"), "answer_id", Json.str(a, "answer_id"),
                "answer_reply_id", "r" + (replies.size() + 1), "author_id", me.userID, "msg", text,
                "createTime", now(), "author_nick", me.nick, "author_avatar", me.avatar, "ups", 0,
                "delete", false, "up", false);
        replies.add(r);
        JsonObject detail = answerDetail(a);
        detail.addProperty("answer_reply_id", Json.str(r, "answer_reply_id"));
        detail.addProperty("msg", text);
        message(Json.str(a, "author_id"), "reply", me, detail);
        return Json.ok();
    }

    private JsonObject follow(Map<String, String> f, Accounts.User me) {
        Accounts.User u = accounts.user(f.get("u_id"));
        if (u == null || u == me) {
            return Json.status(Accounts.CANNOT);
        }
        if ("true".equals(f.get("follow"))) {
            me.following.add(u.userID);
            u.followers.add(me.userID);
        } else {
            me.following.remove(u.userID);
            u.followers.remove(me.userID);
        }
        return Json.ok();
    }

    private JsonObject socialList(Map<String, String> f, Accounts.User me) {
        Accounts.User u = f.get("u_id") == null ? me : accounts.user(f.get("u_id"));
        if (u == null) {
            return Json.status(Accounts.NO_USER);
        }
        List<JsonObject> list = new ArrayList<>();
        for (String id : "following".equals(f.get("type")) ? u.following : u.followers) {
            Accounts.User x = accounts.user(id);
            list.add(Json.obj("userID", x.userID, "avatar", x.avatar, "nick", x.nick, "intro", x.intro));
        }
        return Json.ok("list", Json.array(Orders.page(list, f)));
    }

    private JsonObject topicDetail(JsonObject t) {
        JsonObject d = Json.obj("off_id", Json.str(t, "off_id"), "topic", Json.str(t, "topic"));
        d.add("q_summary", t.get("q_summary"));
        return d;
    }

    private JsonObject answerDetail(JsonObject a) {
        JsonObject d = topicDetail(topics.get(a.get("off_id").getAsString()));
        d.addProperty("answer_id", Json.str(a, "answer_id"));
        d.add("summary", a.get("summary"));
        return d;
    }

    private void event(String type, Accounts.User who, JsonObject t, JsonObject a) {
        JsonObject e = a == null ? topicDetail(t) : answerDetail(a);
        e.addProperty("type", type);
        e.addProperty("time", now());
        e.addProperty("userID", who.userID);
        events.add(e);
    }

    private JsonArray circle(Map<String, String> f, Accounts.User me) {
        Set<String> types = new HashSet<>();
        for (JsonElement t : Json.parseArray(f.get("type"))) {
            types.add(t.getAsString());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : events) {
            if (me.following.contains(Json.str(e, "userID")) && types.contains(Json.str(e, "type"))) {
                Accounts.User who = accounts.user(Json.str(e, "userID"));
                JsonObject c = e.deepCopy();
                c.add("userInfo", Json.obj("userID", who.userID, "nick", who.nick, "avatar", who.avatar));
                c.addProperty("nick", who.nick);
                c.addProperty("avatar", who.avatar);
                list.add(0, c);
            }
        }
        return Json.array(Orders.page(list, f));
    }

    private void message(String to, String type, Accounts.User from, JsonObject detail) {
        if (to == null || from != null && to.equals(from.userID)) {
            return;
        }
        detail.addProperty("type", type);
        if (from != null) {
            detail.addProperty("u_id", from.userID);
            detail.addProperty("nick", from.nick);
            detail.addProperty("avatar", from.avatar);
        }
        List<JsonObject> box = inbox.computeIfAbsent(to, k -> new ArrayList<>());
        JsonObject msg = Json.obj("to", to, "from", from == null ? "system" : from.userID, "type", type,
                "time", now(), "msgid", "m" + (box.size() + 1), "read", false, "delete", false);
        msg.add("detail", detail);
        box.add(msg);
    }

    private JsonArray messages(Map<String, String> f, Accounts.User me) {
        Set<String> types = new HashSet<>();
        for (JsonElement t : Json.parseArray(f.get("type"))) {
            types.add(t.getAsString());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject msg : inbox.getOrDefault(me.userID, new ArrayList<>())) {
            if (types.contains(Json.str(msg, "type"))) {
                list.add(0, msg);
            }
        }
        return Json.array(Orders.page(list, f));
    }
}
