/*
 * Wraps android.util.Log so that each call does nothing unless UI_DEBUG is true. Nothing in the
 * class assigns that flag, so as initialized every method returns 0, false or a single space. When
 * enabled, each logging call passes through to Log and also to writeToLog. writeToLog appends a
 * timestamped line to a fixed external-storage file, but only if OUT_TO_FILE is also on and
 * storage is mounted. copyFile2TmpDataLog copies a given file to a second fixed path under the
 * same switch.
 */
package com.zalnolor.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

public final class NLog {

    private static boolean UI_DEBUG = false;
    /**
     * writeToLog checks this flag itself and never checks UI_DEBUG, so a direct call to it writes
     * whenever OUT_TO_FILE is on.
     */
    private static boolean OUT_TO_FILE = false;
    /**
     * Both paths are fixed at class load, from the external storage directory at that moment.
     */
    private static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/CallCall_Log.log";
    private static final String TMP_DATA_PATH = Environment.getExternalStorageDirectory().getPath() + "/CallCall_data.log";

    /**
     * Runs whatever either flag says. The result of delete is ignored, so a file that cannot be
     * deleted stays without notice.
     */
    public static void clearLogFile() {
        File f = new File(LOG_FILE_PATH);
        if (f.exists()) {
            f.delete();
        }
    }

    public static void writeToLog(String tag, String msg) {
        if (!OUT_TO_FILE || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        Date now = new Date();
        // A DateFormat is made for each call because DateFormat instances are not thread-safe. The
        // line reads time, space, tag, colon, space, msg and newline, with the time in the default
        // locale's medium style.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.MEDIUM);
        String time = df.format(now);
        String logString = time + " " + tag + ": " + msg + "\n";
        File file = new File(LOG_FILE_PATH);

        if (!file.exists()) {
            // A failure here is only printed, and the write below is still attempted.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        BufferedWriter output;
        try {
            // Append mode adds one line after the existing ones. Closing right after the write
            // flushes the line to the file at once.
            output = new BufferedWriter(new FileWriter(file, true), 512);
            output.write(logString);
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When enabled, returns what Log returns; otherwise returns 0 and writes neither to logcat nor
     * to the file.
     */
    public static int v(String tag, String msg) {
        if (UI_DEBUG) {
            writeToLog(tag, msg);
            return Log.v(tag, msg);
        }
        return 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (UI_DEBUG) {
            // The Throwable overloads put only msg, a space and tr.getMessage() in the file, not
            // the stack trace. With logging on, tr must be non-null.
            writeToLog(tag, msg + " " + tr.getMessage());
            return Log.v(tag, msg, tr);
        }
        return 0;
    }

    public static int d(String tag, String msg) {
        if (UI_DEBUG) {
            writeToLog(tag, msg);
            return Log.d(tag, msg);
        }
        return 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (UI_DEBUG) {
            writeToLog(tag, msg + " " + tr.getMessage());
            return Log.d(tag, msg, tr);
        }
        return 0;
    }

    public static int i(String tag, String msg) {
        if (UI_DEBUG) {
            writeToLog(tag, msg);
            return Log.i(tag, msg);
        }
        return 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (UI_DEBUG) {
            writeToLog(tag, msg + " " + tr.getMessage());
            return Log.i(tag, msg, tr);
        }
        return 0;
    }

    public static int w(String tag, String msg) {
        if (UI_DEBUG) {
            writeToLog(tag, msg);
            return Log.w(tag, msg);
        }
        return 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (UI_DEBUG) {
            writeToLog(tag, msg + " " + tr.getMessage());
            return Log.w(tag, msg, tr);
        }
        return 0;
    }

    public static boolean isLoggable(String tag, int level) {
        if (UI_DEBUG) {
            return Log.isLoggable(tag, level);
        }
        return false;
    }

    public static int w(String tag, Throwable tr) {
        if (UI_DEBUG) {
            // If tr has no message, the file line ends with the text null, because string
            // concatenation turns a null into that.
            writeToLog(tag, tr.getMessage());
            return Log.w(tag, tr);
        }
        return 0;
    }

    public static int e(String tag, String msg) {
        if (UI_DEBUG) {
            writeToLog(tag, msg);
            return Log.e(tag, msg);
        }
        return 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (UI_DEBUG) {
            writeToLog(tag, msg + " " + tr.getMessage());
            return Log.e(tag, msg, tr);
        }
        return 0;
    }

    public static String getStackTraceString(Throwable tr) {
        if (UI_DEBUG) {
            return Log.getStackTraceString(tr);
        }
        // When disabled, returns a single space instead of a trace.
        return " ";
    }

    public static int println(int priority, String tag, String msg) {
        if (UI_DEBUG) {
            writeToLog(tag, msg);
            return Log.println(priority, tag, msg);
        }
        return 0;
    }

	/*
     * 将文件复制到log文件中
	 */

    public static void copyFile2TmpDataLog(File src) {

        if (!UI_DEBUG) {
            return;
        }

        File des = null;
        des = new File(TMP_DATA_PATH);

        // 如果存在，则删除
        if (des.exists()) {
            des.delete();
        }

        // 创建新的log
        try {
            des.createNewFile();
        } catch (Exception e) {
            return;
        }

        if (!src.exists() || !src.isFile()) {
            return;
        }

        if (!des.exists()) {
            return;
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            InputStream is = new FileInputStream(src);
            OutputStream op = new FileOutputStream(des);
            bis = new BufferedInputStream(is);
            bos = new BufferedOutputStream(op);

            // Copies in 8192-byte chunks until read returns -1, writing only the first len bytes
            // of each read.
            byte[] bt = new byte[8192];

            // 读取数据流
            int len = bis.read(bt);
            while (len != -1) {

                // 将buffer写入输出流
                bos.write(bt, 0, len);

                len = bis.read(bt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }

                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean getUI_DEBUG(){
        return UI_DEBUG;
    }

}
