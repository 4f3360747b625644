/*
 * Shared constants: action and tab strings, key strings, option codes, and the string values for
 * MQTT fields and statuses, message types and statuses, CIRCLE_TYPE and MESSAGE_TYPE_PERSONAL
 * types, and complaint types and scenarios. There is no state and there are no methods. Every
 * field is a compile-time constant, so the Java compiler copies its value into each class that
 * uses it. A changed value therefore takes effect only in classes recompiled afterwards.
 */
package com.zalnolor.util;

public class CallConstant {
    public static final String MODIFY_USER_INFO_ACTION = "MODIFY_USER_INFO_ACTION";
    /**
     * TAB_TAG_DEFAULT holds the same string as TAB_TAG_ASKING, so the two compare equal with
     * equals().
     */
    public static final String TAB_TAG_DEFAULT = "TAB_TAG_ASKING";
    public static final String TAB_TAG_ASKING = "TAB_TAG_ASKING";
    public static final String TAB_TAG_CONTACTS = "TAB_TAG_CONTACTS";
    public static final String TAB_TAG_MESSAGE = "TAB_TAG_MESSAGE";
    public static final String TAB_TAG_DISCOVER = "TAB_TAG_DISCOVER";
    public static final String UPDATE_UNREAD_MESSAGE_ICON_ACTION = "UPDATE_UNREAD_MESSAGE_ICON_ACTION";
    /**
     * These three values start with SING, not SIGN. Matching must go through the constants,
     * because a literal copied from a constant's name would not equal its value.
     */
    public static final String SIGN_UP_SUCCESS_ACTION = "SING_UP_SUCCESS_ACTION";
    public static final String SIGN_IN_PASSWORD_SUCCESS_ACTION = "SING_IN_PASSWORD_SUCCESS_ACTION";
    public static final String SIGN_IN_PASSWORD_DESTROY_ACTION = "SING_IN_PASSWORD_DESTROY_ACTION";
    public static final String SIGN_IN_SMS_SUCCESS_ACTION = "SIGN_IN_SMS_SUCCESS_ACTION";
    public static final String FOLLOW_USER_ACTION = "FOLLOW_USER_ACTION";
    public static final String SET_PASSWORD_SUCCESS_ACTION = "SET_PASSWORD_SUCCESS_ACTION";
    public static final String APP_GUIDE_PAGE_DESTROY_ACTION = "APP_GUIDE_PAGE_DESTROY_ACTION";
    public static final String SHOW_OR_HIDE_MENU_ACTION = "SHOW_OR_HIDE_MENU_ACTION";

    /**
     * Each key's value equals its constant's name, except TAG_UNREAD_MESSAGE_COUNT, whose value
     * has SYSTEM in it. All key values are distinct strings, so no two keys collide.
     */
    public static final String TAG_VIEW_MODE = "TAG_VIEW_MODE";
    public static final String TAG_KEY = "TAG_KEY";
    public static final String TAG_OFFLINE_ANSWER_ID = "TAG_OFFLINE_ANSWER_ID";
    public static final String TAG_OFFLINE_QUESTION = "TAG_OFFLINE_QUESTION";
    public static final String TAG_OFFLINE_QUESTION_ID = "TAG_OFFLINE_QUESTION_ID";
    public static final String TAG_OFFLINE_QUESTION_LIST = "TAG_OFFLINE_QUESTION_LIST";
    public static final String TAG_OFFLINE_QUESTION_TOPIC = "TAG_OFFLINE_QUESTION_TOPIC";
    public static final String TAG_ORDER_ID = "TAG_ORDER_ID";
    public static final String TAG_TITLE = "TAG_TITLE";
    public static final String TAG_SHOW_TITLE_RIGHT_TEXT = "TAG_SHOW_TITLE_RIGHT_TEXT";
    public static final String TAG_URL = "TAG_URL";
    public static final String TAG_VALUE = "TAG_VALUE";
    public static final String TAG_SUBJECT = "TAG_SUBJECT";
    public static final String TAG_HAS_PASSWORD = "TAG_HAS_PASSWORD";
    public static final String TAG_UNREAD_MESSAGE_COUNT = "TAG_UNREAD_SYSTEM_MESSAGE_COUNT";
    public static final String TAG_START_FROM_OFFLINE_ANSWER_LIST = "TAG_START_FROM_OFFLINE_ANSWER_LIST";
    public static final String TAG_COMPLAIN_OPTION = "TAG_COMPLAIN_OPTION";
    public static final String TAG_COMPLAIN_TEXT = "TAG_COMPLAIN_TEXT";
    public static final String TAG_USER_ID = "TAG_USER_ID";
    public static final String TAG_USER_NICK = "TAG_USER_NICK";
    public static final String TAG_USER_AVATAR = "TAG_USER_AVATAR";
    public static final String TAG_GRADE = "TAG_GRADE";

    /**
     * Option codes run 0, 1, then 3 through 7, and none of them is 2. All are distinct, so they
     * can serve as switch cases.
     */
    public static final int OPTION_ACTION_SEND_TEXT = 0;
    public static final int OPTION_ACTION_SEND_AUDIO = 1;
    public static final int OPTION_ACTION_OPEN_CAMERA = 3;
    public static final int OPTION_ACTION_IMAGE_PICKER = 4;
    public static final int OPTION_ACTION_GET_ORDER_INFO = 5;
    public static final int OPTION_ACTION_COMPLAIN = 6;
    public static final int OPTION_ACTION_DELETE = 7;

    /**
     * MQTT_ACTION_ORDER holds the same string, order, as COMPLAIN_SCENARIO_ORDER.
     */
    public static final String MQTT_TYPE_TEXT = "text";
    public static final String MQTT_TYPE_AUDIO = "voice";
    public static final String MQTT_TYPE_IMAGE = "image";
    public static final String MQTT_NODE_CONTENT = "content";
    public static final String MQTT_NODE_ACTION = "action";
    public static final String MQTT_ACTION_MESSAGE = "msg";
    public static final String MQTT_ACTION_ORDER = "order";
    public static final String MQTT_STATUS_RECEIVED = "received";
    public static final String MQTT_STATUS_SENT = "sent";
    public static final String MQTT_STATUS_THREE_MINUTES = "3minutes";
    public static final String MQTT_STATUS_TOBEFINISHED = "toBeFinished";
    public static final String MQTT_STATUS_FINISHED = "finished";

    /**
     * These repeat the MQTT_TYPE strings text, voice and image, so a type value equals the
     * matching constant in either set.
     */
    public static final String MESSAGE_TYPE_TEXT = "text";
    public static final String MESSAGE_TYPE_AUDIO = "voice";
    public static final String MESSAGE_TYPE_IMAGE = "image";
    /**
     * Every value here carries the MESSAGE_STATUS_ prefix, so none equals a lowercase MQTT_STATUS
     * value, and mapping between the two sets needs explicit code.
     */
    public static final String MESSAGE_STATUS_SENT = "MESSAGE_STATUS_SENT";
    public static final String MESSAGE_STATUS_SENDING = "MESSAGE_STATUS_SENDING";
    public static final String MESSAGE_STATUS_RECEIVED = "MESSAGE_STATUS_RECEIVED";
    public static final String MESSAGE_STATUS_FAILED = "MESSAGE_STATUS_FAILED";
    public static final String MESSAGE_STATUS_NONE = "MESSAGE_STATUS_NONE";

    public static final String IMAGE_MESSAGE_ORIENTATION_HORIZONTAL = "horizontal";
    public static final String IMAGE_MESSAGE_ORIENTATION_PORTRAIT = "portrait";
    public static final String MESSAGE_TYPE_SYSTEM = "system";
    /**
     * watchTopic, upAnswer and answer also appear as CIRCLE_TYPE values, so a raw type string
     * alone does not tell the two groups apart. Only reply here and topic among the CIRCLE_TYPE
     * values have no twin in the other group.
     */
    public static final String MESSAGE_TYPE_PERSONAL_QUESTION_FOLLOW = "watchTopic";
    public static final String MESSAGE_TYPE_PERSONAL_ANSWER_AGREE = "upAnswer";
    public static final String MESSAGE_TYPE_PERSONAL_COMMENT_ADD = "reply";
    public static final String MESSAGE_TYPE_PERSONAL_ANSWER_ADD = "answer";


    public static final String CIRCLE_TYPE_QUESTION_ADD = "topic";
    public static final String CIRCLE_TYPE_ANSWER_ADD = "answer";
    public static final String CIRCLE_TYPE_ANSWER_AGREE = "upAnswer";
    public static final String CIRCLE_TYPE_QUESTION_FOLLOW = "watchTopic";

    /**
     * Several values differ from their names: TRASH holds advertise, CLOSED holds political and
     * HOSTILE holds unfriendly. String comparison sees the values, not the names.
     */
    public static final String COMPLAIN_TYPE_ILLEGAL = "illegal";
    public static final String COMPLAIN_TYPE_TRASH = "advertise";
    public static final String COMPLAIN_TYPE_CLOSED = "political";
    public static final String COMPLAIN_TYPE_HOSTILE = "unfriendly";
    public static final String COMPLAIN_TYPE_OTHER = "other";
    public static final String COMPLAIN_SCENARIO_OFFLINETOPIC = "offlineTopic";
    public static final String COMPLAIN_SCENARIO_OFFLINEANSWER = "offlineAnswer";
    public static final String COMPLAIN_SCENARIO_ORDER = "order";
}
