/*
 * Both calls copy the listener current at call time into a final local before starting the
 * request, and each response handler reports only to that copy. An upload posts the file's raw
 * bytes with its name in the query string. A download writes the whole response body into one file
 * in the temporary folder.
 */
package com.zalnolor.callcall.httpInterface;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.HttpUtil;
import com.zalnolor.util.NLog;
import com.zalnolor.util.SystemUtil;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Uploads to and downloads from the file server. An upload answers the V2 listener with the
 * server's reply, {"statusCode":900,"filePath":...}; a sound download answers the V1 listener with
 * (local path, null), or (null, error text). Each call keeps the listener set before it, so
 * overlapping calls on one instance each reach their own listener.
 */
public class FileInterfaces {
    private static final String TAG = "FileInterfaces";

    private Context mContext;
    private IServerInterfaceCallBack mCallback;
    private IServerInterfaceCallBack_V2 mCallback_V2;

    public FileInterfaces(Context ctx) {
        mContext = ctx;
    }

    public void setOnRequestFinishedListener(IServerInterfaceCallBack callback) {
        mCallback = callback;
    }

    public void setOnRequestFinishedListener(IServerInterfaceCallBack_V2 callback) {
        mCallback_V2 = callback;
    }

    public void uploadFile(File file) {
        final IServerInterfaceCallBack_V2 callback = mCallback_V2;
        String url;
        try {
            // The name is URL-encoded as UTF-8, so "a b.amr" becomes a+b.amr in the query.
            url = CommonUtil.FILE_URL_PREFIX + "upload?name=" + URLEncoder.encode(file.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        NLog.e(TAG, "uploadFile " + file.getPath() + " to " + url);
        HttpUtil.post(mContext, url, new FileEntity(file, "application/octet-stream"), "application/octet-stream",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The listener gets the raw status, headers and body, and parses the reply
                        // itself.
                        callback.onSuccess(statusCode, headers, responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        callback.onFailure(statusCode, headers, responseBody, error);
                    }
                });
    }

    /** Saves the sound at url in the temporary folder under the url's last segment. */
    public void downloadSound(String url) {
        final IServerInterfaceCallBack callback = mCallback;
        final File folder = new File(SystemUtil.getTempPath(mContext, "/callcall"));
        // The name keeps the last slash, so a url ending in /voice/abc.amr is saved as the folder
        // path plus "/abc.amr".
        final File target = new File(folder.getPath() + url.substring(url.lastIndexOf("/")));
        HttpUtil.get(url, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // The folder is created only once data has arrived. If that fails, opening the
                // stream fails too and the catch reports it.
                folder.mkdirs();
                // FileOutputStream replaces any earlier file of the same name, and the stream is
                // closed on both paths.
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(binaryData);
                } catch (IOException e) {
                    callback.onRequestFinished(null, "save failed: " + e.getMessage());
                    // Returning here keeps the success call from following the failure call.
                    return;
                }
                callback.onRequestFinished(target.getPath(), null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // Only the HTTP status reaches the listener; the throwable is dropped.
                callback.onRequestFinished(null, "download failed: " + statusCode);
            }
        });
    }
}
