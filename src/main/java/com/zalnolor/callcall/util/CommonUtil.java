/*
 * Holds server endpoints, result codes and app constants, plus static helpers for
 * SharedPreferences and small formatting tasks. The endpoint strings are built once at class load
 * from the host in the callcall.server system property, joined with fixed ports. Account data
 * lives in the "SignInInfo" file, and profile data and user options in "UserInfo". A few values
 * are kept in "intro", "SubjectConfig" and "DeviceInfo". Setters open their file, write their key
 * or keys and commit synchronously, while each preference getter returns a fixed default when the
 * key is absent. Clearing a file with clearUserInfo or clearSignInInfo resets every key in it to
 * those defaults.
 */
package com.zalnolor.callcall.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.CallCallApp;
import com.zalnolor.callcall.entity.UserInfo;
import com.zalnolor.util.NLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class CommonUtil {
	/**
	 * HTTP_PORT, FILE_SERVICE_PORT and MALL_PORT are joined with the server host into the URL
	 * prefixes below.
	 */
	public static final int HTTP_PORT = 8061;
	public static final int SOCKET_PORT = 8060;
	public static final int MQTT_PORT = 8065;
	public static final int FILE_SERVICE_PORT = 8062;
	public static final int MALL_PORT = 8067;

	// The server's host is a setting: the system property callcall.server, or the given host.
	public static final String CALLCALL_SERVER_ADDRESS = System.getProperty("callcall.server", "callcall.example");
	public static final String CALLCALL_DISCLAIMER = "203.0.113.10";
	/**
	 * Reads the same system property with the same fallback as CALLCALL_SERVER_ADDRESS, so both
	 * hosts always match.
	 */
	public static final String MQTT_SERVER_ADDRESS = System.getProperty("callcall.server", "callcall.example");
	/**
	 * Computed once when the class loads, so changing the system property afterwards does not
	 * alter these prefixes.
	 */
	public static final String FILE_URL_PREFIX = "http://"
			+ CALLCALL_SERVER_ADDRESS + ":" + FILE_SERVICE_PORT + "/";

	/**
	 * Ends in "?" so a query string can be appended directly.
	 */
	public static final String URL_PREFIX = "http://" + CALLCALL_SERVER_ADDRESS
			+ ":" + HTTP_PORT + "/api?";
	public static final String URL_V2_PREFIX = "http://" + CALLCALL_SERVER_ADDRESS
			+ ":" + HTTP_PORT + "/apiV2?";
	public static final String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";

	public static final String MALL_URL_PREFIX = "http://"
			+ CALLCALL_SERVER_ADDRESS + ":" + MALL_PORT + "/";

	public static final String RECENT_ORDER_STATUS[] = { "pending", "received",
			"finished" };

	
	// 普通错误
	public static final int RESULT_CODE_OK = 900;

	public static final int RESULT_CODE_USER_HAS_EXISTED = 901;
	public static final int RESULT_CODE_USER_NO_EXIST = 902;
	public static final int RESULT_CODE_TOKEN_INVALID = 903;

	public static final int RESULT_CODE_NO_USERTYPE = 904;
	public static final int RESULT_CODE_CANNOT_WORK = 905;
	public static final int RESULT_CODE_SQL_ERROR = 910;

	public static final int RESULT_CODE_NEED_SET_PASSWORD = 924;
	public static final int RESULT_CODE_WRONG_PASSWORD = 923;
	
	// 专门的错误
	public static final int RESULT_CODE_EXCEPTION = -1;
	public static final int RESULT_CODE_SMS_INVALID_PHONENUMER = 127;
	public static final int RESULT_CODE_SMS_INVALID_VERIFICATION_CODE = 603;
	public static final int RESULT_CODE_SMS_SEND_FAIL = 602;
	public static final int RESULT_CODE_SMS_SEND_TOO_FREQUENT = 601;

	
	// 页大小
	public static final int PAGE_ITEM_COUNT = 10;

	// 最近的订单
	public static final int RECENT_ORDER_START_ITEM = 1;
	public static final int RECENT_ORDER_ITEM_COUNT = 5;

	// 普通常量
	public static final int VERIFY_CODE_BLOCK_TIME = 60;

	public static final String USER_TYPE = "student";

	private static final String SHORTCUT = "shortcut";

	/**
	 * Holds 60,000 (60 * 1000). Unlike its neighbours it is not final, so other code may reassign
	 * it.
	 */
	public static int SOUND_MAX_DUR = 60 * 1000;

	public static final float MESSAGE_VIEW_SOUND_MINI_LEN_PER = 0.2f;

	public static final float MESSAGE_VIEW_MAX_LEN_PER = 0.65f;

	/**
	 * Default returned by getAnswerTimeLimit when no limit has been saved.
	 */
	public static final int DEFAULT_LIMIT_TIME = 15;

	/*****************************************************************************
	 * 账户管理 - preference方式
	 *****************************************************************************/
	// 自定义statusbar高度
	public static void saveStatusBarHeight(Context cxt, int height) {
		// Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously and returns only after the
		// preference file is updated.
		SharedPreferences pref = cxt.getSharedPreferences("SignInInfo", 0);
		Editor editor = pref.edit();
		editor.putInt("statusBarHeight", height);
		editor.commit();
	}

	public static int getStatusBarHeight(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("SignInInfo", 0);
		return pref.getInt("statusBarHeight", 0);
	}
	
	public static boolean isFirstLogin(Context cxt){
		SharedPreferences pref = cxt.getSharedPreferences("SignInInfo", 0);
		// Reads true until setFirstInFlag stores false. clearSignInInfo removes the key, so the
		// flag reads true again afterwards.
		return pref.getBoolean("isFirstLogin", true);
	}
	
	public static void setFirstInFlag(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("SignInInfo", 0);
		Editor editor = pref.edit();
		editor.putBoolean("isFirstLogin", false);
		editor.commit();
	}

	public static boolean isSignIn(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("SignInInfo", 0);
		String userId = pref.getString("userID", "");
		String authSign = pref.getString("authSign", "");
		// Signed in only when both the user id and the auth sign are non-empty; storing only one
		// of them still reads as signed out.
		if (userId.equals("") || authSign.equals(""))
			return false;
		else
			return true;
	}

	public static void setPhone(Context cxt, String phone) {
		SharedPreferences pref = cxt.getSharedPreferences("SignInInfo", 0);
		Editor editor = pref.edit();
		editor.putString("phone", phone);
		editor.commit();
	}

	public static String getPhone(Context c) {
		SharedPreferences pref = c.getSharedPreferences("SignInInfo", 0);
		return pref.getString("phone", "");
	}

	public static void setUserId(Context cxt, String uid) {
		SharedPreferences pref = cxt.getSharedPreferences("SignInInfo", 0);
		Editor editor = pref.edit();
		editor.putString("userID", uid);
		editor.commit();
	}

	public static String getUserId(Context c) {
		SharedPreferences pref = c.getSharedPreferences("SignInInfo", 0);
		return pref.getString("userID", "");
	}

	/**
	 * Writes the key that isSignIn checks together with userID.
	 */
	public static void setAuthSign(Context cxt, String uid) {
		SharedPreferences pref = cxt.getSharedPreferences("SignInInfo", 0);
		Editor editor = pref.edit();
		editor.putString("authSign", uid);
		editor.commit();
	}

	public static String getAuthSign(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("SignInInfo", 0);
		return pref.getString("authSign", "");
	}

	public static void setNick(Context cxt, String nick) {
		SharedPreferences pref = cxt.getSharedPreferences("SignInInfo", 0);
		Editor editor = pref.edit();
		editor.putString("nick", nick);
		editor.commit();
	}

	public static String getNick(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("SignInInfo", 0);
		return pref.getString("nick", "");
	}

	// 个人信息
	public static void setUserInfoName(Context cxt, String name) {
		// Profile fields share the "UserInfo" file with saveUserInfo, so a later saveUserInfo
		// overwrites values set one by one here.
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		editor.putString("name", name);
		editor.commit();
	}

	public static String getUserInfoName(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		return pref.getString("name", "");
	}

	public static void setUserInfoGender(Context cxt, String gender) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		editor.putString("gender", gender);
		editor.commit();
	}

	public static String getUserInfoGender(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		return pref.getString("gender", "");
	}

	public static void setUserInfoCity(Context cxt, String city) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		editor.putString("city", city);
		editor.commit();
	}

	public static String getUserInfoCity(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		return pref.getString("city", "");
	}

	public static void setUserInfoAddress(Context cxt, String address) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		editor.putString("address", address);
		editor.commit();
	}

	public static String getUserInfoAddress(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		return pref.getString("address", "");
	}

	public static void setUserInfoBirth(Context cxt, String birth) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		editor.putString("birth", birth);
		editor.commit();
	}

	public static String getUserInfoBirth(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		return pref.getString("birth", "");
	}

	public static void setUserInfoGrade(Context cxt, String grade) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		editor.putString("grade", grade);
		editor.commit();
	}

	public static String getUserInfoGrade(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		return pref.getString("grade", "");
	}

	/**
	 * Stored under key "Course". saveUserInfo never writes this key, so the value survives a
	 * saveUserInfo call but not clearUserInfo.
	 */
	public static void setUserInfoCourse(Context cxt, String address) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		editor.putString("Course", address);
		editor.commit();
	}

	public static String getUserInfoCourse(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		return pref.getString("Course", "");
	}

	public static void setIntro(Context cxt, String address) {
		// Kept in its own "intro" file, so neither clearUserInfo nor clearSignInInfo removes it.
		SharedPreferences pref = cxt.getSharedPreferences("intro", 0);
		Editor editor = pref.edit();
		editor.putString("intro", address);
		editor.commit();
	}

	public static String getIntro(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("intro", 0);
		return pref.getString("intro", "");
	}

	public static void saveUserInfo(Context cxt, UserInfo userInfo) {
		// Writes every field in one commit. userInfo, its address and its student info must be
		// non-null, since a null one throws before commit and nothing is saved. Course and intro
		// are not written here.
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		editor.putString("name", userInfo.getName());
		editor.putString("avatar", userInfo.getAvatar());
		editor.putString("city", userInfo.getAddress().getCity());
		editor.putString("address", userInfo.getAddress().getAddress());
		editor.putString("gender", userInfo.getGender());
		editor.putString("birth", userInfo.getBirthday());
		editor.putString("grade", userInfo.getStudentInfo().getGrade());
		editor.putBoolean("promoter", userInfo.isPromoter());
		editor.commit();
	}

	public static boolean getUserPromoter(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		// Defaults to false until saveUserInfo stores the promoter flag.
		return pref.getBoolean("promoter", false);
	}

	// 上次选择的年级, 科目
	public static void setLatestSelectedLevel(Context cxt, String value) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		editor.putString("lastest_level", value);
		editor.commit();
	}

	public static String getLatestSelectedLevel(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		return pref.getString("lastest_level", "");
	}

	public static void setLatestSelectedSubject(Context cxt, String value) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		editor.putString("lastest_subject", value);
		editor.commit();
	}

	public static String getLatestSelectedSubject(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		return pref.getString("lastest_subject", "");
	}

	// 答题时限
	public static void setAnswerTimeLimit(Context cxt, int mins) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		editor.putInt("answer_time_limit", mins);
		editor.commit();
	}

	public static int getAnswerTimeLimit(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		// Falls back to DEFAULT_LIMIT_TIME (15) when nothing was saved, or after clearUserInfo.
		return pref.getInt("answer_time_limit", DEFAULT_LIMIT_TIME);
	}

	// 公共接口 - 清除信息
	public static void clearUserInfo(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		// Removes every key in "UserInfo", not only profile fields: this includes the shortcut
		// option, the answer time limit and the last selected level and subject.
		editor.clear();
		editor.commit();
	}

	public static void clearSignInInfo(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("SignInInfo", 0);
		Editor editor = pref.edit();
		// Makes isSignIn return false, and also resets the status bar height to 0 and isFirstLogin
		// to true.
		editor.clear();
		editor.commit();
	}

	// 设置用户头像
	public static void setUserInfoAvatar(Context cxt, String avatar) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		Editor editor = pref.edit();
		editor.putString("avatar", avatar);
		editor.commit();
	}

	public static String getUserInfoAvatar(Context cxt) {
		SharedPreferences pref = cxt.getSharedPreferences("UserInfo", 0);
		return pref.getString("avatar", "");
	}

	// 科目配置
	public static void setSubjectsConfigration(Context c, String subjects) {
		SharedPreferences pref = c.getSharedPreferences("SubjectConfig", 0);
		Editor editor = pref.edit();
		editor.putString("config", subjects);
		editor.commit();
	}

	public static String getSubjectsConfigration(Context c) {
		SharedPreferences pref = c.getSharedPreferences("SubjectConfig", 0);
		return pref.getString("config", "");
	}

	/*
	 * 获取配置option
	 */
	public static boolean getShortcut() {
		// Uses the static CallCallApp.instance instead of a passed context, so that field must be
		// set before this runs. Reads the "shortcut" key of "UserInfo", defaulting to false.
		SharedPreferences sp = CallCallApp.instance.getSharedPreferences(
				"UserInfo", Context.MODE_PRIVATE);
		return sp.getBoolean(SHORTCUT, false);
	}

	public static void setShortcut(boolean Shortcut) {
		SharedPreferences sp = CallCallApp.instance.getSharedPreferences(
				"UserInfo", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(SHORTCUT, Shortcut);
		editor.commit();
	}

	/*
	 * 软键盘高度
	 */
	public static void setInputMethodHeight(Context cxt, int height) {
		// Stored in "DeviceInfo", which neither clear method touches; getInputMethodHeight returns
		// 0 until a height is saved.
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(
				"DeviceInfo", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("input_method_height", height);
		editor.commit();
	}

	public static int getInputMethodHeight(Context cxt) {
		SharedPreferences sharedPreferences = cxt.getSharedPreferences(
				"DeviceInfo", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("input_method_height", 0);
	}

	/**
	 * 列表转化为逗号分隔的字符串
	 * 
	 * @param nums
	 * @return
	 */
	public static String listToString(List nums) {
		StringBuilder sb = new StringBuilder();
		// A null or empty list gives "".
		if (nums == null || nums.isEmpty()) {
			return sb.toString();
		} else {
			for (int i = 0; i < nums.size(); i++) {
				// Every element except the last gets a trailing comma, so [1, 2, 3] becomes
				// "1,2,3". Elements become text through string conversion, so a null element
				// appears as "null".
				if (i < nums.size() - 1) {
					sb.append(nums.get(i) + ",");
				} else {
					sb.append(nums.get(i));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 时间戳转换为距今的时间描述
	 * 
	 * @param TimeStamp
	 * @return
	 */
	public static String TimestampToString(Context context, String TimeStamp) {
		// Stays null when parsing fails, when the timestamp is now or in the future, or when no
		// range below matches.
		String result = null;
		try {
			// The input must be a decimal count of epoch milliseconds; anything else throws
			// NumberFormatException, which the catch below prints.
			long timestamp = Long.parseLong(TimeStamp);
			Date fTimer = new Date(timestamp);
			Date cTimer = new Date(System.currentTimeMillis());
			long subtime = System.currentTimeMillis() - timestamp;
			// subtime / 60 is integer division, done before the float division, and ceil then
			// rounds up. For example, 90,000 ms gives 1500 / 1000f = 1.5, so minute = 2, while
			// 30,000 ms gives minute = 1.
			long minute = (long) Math.ceil(subtime / 60 / 1000f);// 转换为分
			// Same rounding up: 3,600,000 ms gives minute = 60, which fails the minute branch, and
			// hour = 1.
			long hour = (long) Math.ceil(subtime / 60 / 60 / 1000f);// 转换为时
			// Likewise, 172,800,000 ms gives hour = 48, which skips the hour branch, and day = 2.
			long day = (long) Math.ceil(subtime / 24 / 60 / 60 / 1000f);// 转换为天
			// Whole months between the two dates, years counted.
			int month = Integer.parseInt(new SimpleDateFormat("yyyy").format(cTimer)) * 12
					+ Integer.parseInt(new SimpleDateFormat("MM")
					.format(cTimer))
					- Integer.parseInt(new SimpleDateFormat("yyyy").format(fTimer)) * 12
					- Integer.parseInt(new SimpleDateFormat("MM")
							.format(fTimer));
			// Branches go from the smallest unit up. Because minute ≥ hour ≥ day, the first count
			// still under its limit decides the text.
			if (minute > 0 && minute < 60) {
				String sFormatMin = context
						.getString(R.string.activity_finished_min);
				// When minute is 1, meaning at most one minute has passed, the "just" string is
				// shown instead of a count.
				if (minute - 1 <= 0) {
					result = context.getString(R.string.activity_finished_just);
				} else {
					result = String.format(sFormatMin, minute);
				}
			} else if (hour > 0 && hour < 24) {
				String sFormatHour = context
						.getString(R.string.activity_finished_hour);
				result = String.format(sFormatHour, hour);
			} else if (day > 0 && day < 31) {
				String sFormatDay = context
						.getString(R.string.activity_finished_day);
				result = String.format(sFormatDay, day);
			} else if (month > 0) {
				// Reached only when day is 31 or more. month counts calendar-month boundaries, not
				// 30-day spans: a start in month 11 of year Y with now in month 2 of Y+1 gives
				// (Y+1)*12+2 − (Y*12+11) = 3.
				String sFormatMonth = context
						.getString(R.string.activity_finished_month);
				result = String.format(sFormatMonth, month);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getChannelName(Context context) {

        // Returns "" rather than null when the package lookup fails or the manifest has no
        // meta-data bundle; a missing bundle raises NullPointerException, which is caught.
        String channel = "";

        PackageManager manager = null;
        ApplicationInfo info = null;
        try {
            manager = context.getPackageManager();
            info = manager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            // Reads the UMENG_CHANNEL meta-data entry, defaulting to "" when the key is absent.
            channel = info.metaData.getString("UMENG_CHANNEL", "");

            NLog.e("CommonUtil", "getChannelName, channel = " + channel);
            
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return channel;
    }
	
	public static String getVersion(Context context) {
		// Unlike getChannelName, this returns null on any failure, so callers must check for null.
		String versionName = null;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo pi = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
}
