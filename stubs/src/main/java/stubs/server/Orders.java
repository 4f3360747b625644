/*
 * Stand-in for CallCall's backend (part of stubs/, not the real server): live questions
 * ("orders"), their chat as relayed over MQTT, the teachers, the subjects list and the ads.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Orders {
    /** Sends a payload to a user's MQTT topic; false when that user is not connected. */
    interface Push {
        boolean send(String uid, JsonObject payload);
    }

    /** The teachers that the teacher's app stand-in acts as. */
    static final String[][] TEACHERS = {
            {"t1", "王老师", "5"}, {"t2", "李老师", "4"}, {"t3", "张老师", "3"}};

    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Push push;
    private int msgSeq;

    Orders(Push push) {
        this.push = push;
    }

    JsonObject call(String m, Map<String, String> f, Accounts.User me, String fileUrlPrefix) {
        switch (m) {
            case "getADList":
                JsonObject ad = Json.obj("pic", fileUrlPrefix + Files.AD_PICTURE, "link", "", "text", "");
                return Json.ok("adId", "1", "list", Json.obj("splash", new Object[0], "banner", new Object[0],
                        "waiting", new Object[]{ad}));
            case "getOnlineTeacherNum":
                return Json.ok("num", TEACHERS.length);
            case "getSubjectList":
                return Json.ok("config", subjects());
            case "genOrder":
                return genOrder(f, me);
            case "getOrderDetail": {
                JsonObject o = own(f, me);
                return o == null ? Json.status(Accounts.CANNOT) : Json.ok("orderInfo", o);
            }
            case "cancelOrder": {
                JsonObject o = own(f, me);
                if (o == null || !"pending".equals(Json.str(o, "status"))) {
                    return Json.status(Accounts.CANNOT);
                }
                o.addProperty("status", "cancelled");
                return Json.ok();
            }
            case "getOrdList":
                return Json.ok("ordList", orderList(f, me));
            case "remarkOrder": {
                JsonObject o = own(f, me);
                if (o == null || f.get("stars") == null) {
                    return Json.status(Accounts.CANNOT);
                }
                o.addProperty("stars", f.get("stars"));
                o.addProperty("remarkChoice", f.get("choice"));
                o.addProperty("remarkContent", f.get("content"));
                return Json.ok();
            }
            case "addOrderTime": {
                JsonObject o = own(f, me);
                if (o == null || f.get("addTime") == null) {
                    return Json.status(Accounts.CANNOT);
                }
                o.addProperty("addTime", Json.num(o, "addTime") + Long.parseLong(f.get("addTime")));
                return Json.ok();
            }
            default:
                return null;
        }
    }

    private static JsonArray subjects() {
        String[][] grades = {{"小学", "语文", "数学", "英语"}, {"初中", "语文", "数学", "英语", "物理"},
                {"高中", "语文", "数学", "英语", "物理", "化学"}};
        JsonArray config = new JsonArray();
        for (int g = 0; g < grades.length; g++) {
            JsonArray list = new JsonArray();
            for (int s = 1; s < grades[g].length; s++) {
                list.add(Json.obj("id", g + "-" + s, "enable", true, "subject", grades[g][s]));
            }
            JsonObject grade = Json.obj("id", "" + g, "enable", true, "grade", grades[g][0]);
            grade.add("subjects", list);
            config.add(grade);
        }
        return config;
    }

    private JsonObject own(Map<String, String> f, Accounts.User me) {
        JsonObject o = orders.get(f.get("o_id"));
        return o != null && me.userID.equals(Json.str(o, "s_id")) ? o : null;
    }

    private JsonObject genOrder(Map<String, String> f, Accounts.User me) {
        JsonObject o;
        try {
            o = JsonParser.parseString(f.get("orderInfo")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Json.status(Accounts.CANNOT);
        }
        if (!o.has("q_msg") || o.getAsJsonArray("q_msg").size() == 0) {
            return Json.status(Accounts.CANNOT);
        }
        String id = "o" + (orders.size() + 1);
        String now = Long.toString(System.currentTimeMillis());
        o.addProperty("_id", id);
        o.addProperty("o_id", id);
        o.addProperty("s_id", me.userID);
        o.addProperty("status", "pending");
        o.addProperty("create_time", now);
        o.addProperty("createTime", now);
        o.addProperty("stars", "0");
        o.add("s_info", Json.obj("name", me.name, "nick", me.nick, "given_name", "", "family_name", "",
                "avatar", me.avatar));
        o.add("chat_msg", new JsonArray());
        orders.put(id, o);
        return Json.ok("o_id", id);
    }

    private JsonArray orderList(Map<String, String> f, Accounts.User me) {
        List<String> statuses = new ArrayList<>();
        for (JsonElement e : Json.parseArray(f.get("status"))) {
            statuses.add(e.getAsString());
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (me.userID.equals(Json.str(o, "s_id"))
                    && (statuses.isEmpty() || statuses.contains(Json.str(o, "status")))
                    && (f.get("subject") == null || f.get("subject").equals(Json.str(o, "subject")))
                    && (f.get("grade") == null || f.get("grade").equals(Json.str(o, "grade")))) {
                mine.add(0, o);
            }
        }
        return Json.array(page(mine, f));
    }

    /** startPos is 1-based. */
    static <T> List<T> page(List<T> all, Map<String, String> f) {
        int start = f.get("startPos") == null ? 1 : Integer.parseInt(f.get("startPos"));
        int size = f.get("pageSize") == null ? 10 : Integer.parseInt(f.get("pageSize"));
        int from = Math.max(0, start - 1);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** A message the student's app published on byserver. */
    void fromStudent(String action, JsonObject c) {
        JsonObject o = orders.get(Json.str(c, "o_id"));
        if (o == null) {
            return;
        }
        switch (action) {
            case "build":
                // The app's answer to the teacher's build: the chat is set up when it names that teacher.
                if (Json.str(o, "t_id") != null && Json.str(o, "t_id").equals(Json.str(c, "t_id"))) {
                    o.addProperty("built", true);
                }
                break;
            case "msg":
                if ("received".equals(Json.str(c, "status"))) {
                    for (JsonElement e : o.getAsJsonArray("chat_msg")) {
                        if (e.getAsJsonObject().get("msgid").getAsString().equals(Json.str(c, "msgid"))) {
                            e.getAsJsonObject().addProperty("status", "received");
                        }
                    }
                } else {
                    c.addProperty("status", "sent");
                    o.getAsJsonArray("chat_msg").add(c);
                }
                break;
            case "order":
                if ("finished".equals(Json.str(c, "status"))) {
                    // The student ended it: confirmed back, and the app asks for a rating.
                    o.addProperty("status", "finished");
                    push.send(Json.str(o, "s_id"), Json.obj("action", "order",
                            "content", Json.obj("o_id", Json.str(o, "o_id"), "status", "finished")));
                }
                break;
            default:
                break;
        }
    }

    /** The teacher's app: one command on one order. */
    JsonObject teacher(String m, Map<String, String> f) {
        if ("list".equals(m)) {
            JsonArray list = new JsonArray();
            for (JsonObject o : orders.values()) {
                if (f.get("status") == null || f.get("status").equals(Json.str(o, "status"))) {
                    list.add(o);
                }
            }
            return Json.ok("ordList", list);
        }
        JsonObject o = orders.get(f.get("o_id"));
        if (o == null) {
            return Json.status(Accounts.CANNOT);
        }
        String sId = Json.str(o, "s_id");
        switch (m) {
            case "chat":
                return Json.ok("orderInfo", o);
            case "take": {
                if (!"pending".equals(Json.str(o, "status"))) {
                    return Json.status(Accounts.CANNOT);
                }
                String[] t = TEACHERS[0];
                for (String[] candidate : TEACHERS) {
                    if (candidate[0].equals(f.get("t_id"))) {
                        t = candidate;
                    }
                }
                o.addProperty("status", "received");
                o.addProperty("t_id", t[0]);
                o.addProperty("start_time", Long.toString(System.currentTimeMillis()));
                o.add("t_info", Json.obj("nick", t[1], "avatar", "", "level", t[2]));
                push.send(sId, Json.obj("action", "build", "content", o));
                return Json.ok("orderInfo", o);
            }
            case "text":
            case "image":
            case "voice": {
                String msgid = "t" + (++msgSeq);
                JsonObject c = Json.obj("from", Json.str(o, "t_id"), "to", sId, "type", m, "msg", f.get("msg"),
                        "o_id", Json.str(o, "o_id"), "msgid", msgid, "orientation", f.get("orientation"),
                        "time", "voice".equals(m) ? f.get("time") : Long.toString(System.currentTimeMillis()));
                o.getAsJsonArray("chat_msg").add(c);
                boolean delivered = push.send(sId, Json.obj("action", "msg", "content", c));
                return Json.ok("msgid", msgid, "delivered", delivered);
            }
            case "3minutes":
            case "toBeFinished":
            case "finished": {
                if (!"3minutes".equals(m)) {
                    o.addProperty("status", m);
                }
                boolean delivered = push.send(sId, Json.obj("action", "order",
                        "content", Json.obj("o_id", Json.str(o, "o_id"), "from", Json.str(o, "t_id"), "status", m)));
                return Json.ok("delivered", delivered);
            }
            default:
                return Json.status(Accounts.CANNOT);
        }
    }
}
