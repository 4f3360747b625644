/*
 * Shows the web page named by the TAG_URL intent extra in a WebView with JavaScript on and caching
 * off, and keeps link navigation inside that view. The title bar starts with the TAG_TITLE extra
 * and is overwritten with each page's own title when it finishes loading. Back, from either the
 * title icon or the hardware key, steps through the WebView history before it closes the screen.
 * An optional right-hand text, turned on by TAG_SHOW_TITLE_RIGHT_TEXT, opens another instance of
 * this screen on a fixed help page with that text turned off.
 */
package com.zalnolor.callcall.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.callcall.R;
import com.zalnolor.util.NLog;

public class CommonWebActivity extends BSActivity{

    private static final String TAG ="CommonWebActivity";

    private WebView mWebView;
    private String mUrl;
    private TextView mTitleTextView;
    private Context mContext;
    /**
     * False unless the launching intent sets the extra. initTitleView reads it, so initData must
     * run first.
     */
    private boolean mShowRightText = false;

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading every link in this same view and returning true means the WebView handles it
            // here, instead of passing the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            NLog.i(TAG,"onPageFinished URL: "+url +
                    "\nTitle: "+view.getTitle());
            // Replaces the title from the intent with the document title after each load,
            // including pages reached by following links.
            mTitleTextView.setText(view.getTitle());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels loads that have SSL errors.
            super.onReceivedSslError(view, handler, error);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext=this;
        setContentView(R.layout.activity_common_web);
        initData();
        initView();
    }

    private void initData(){
        mUrl=getIntent().getStringExtra("TAG_URL");
        mShowRightText = getIntent().getBooleanExtra("TAG_SHOW_TITLE_RIGHT_TEXT", false);
        // Without a URL there is nothing to show, so the screen is closed.
        if(mUrl==null)
            finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(){
        initTitleView();
        mWebView=(WebView)findViewById(R.id.webview);
        mWebView.setWebViewClient(mWebViewClient);
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Pages are always fetched from the network and never served from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(mUrl);
    }

    private void initTitleView(){
        mTitleTextView =(TextView)findViewById(R.id.text);
        String title = getIntent().getStringExtra("TAG_TITLE");
        mTitleTextView.setText(title);
        ImageView backButton=(ImageView)findViewById(R.id.left_icon);
        backButton.setBackgroundResource(R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        ImageView rightImageView=(ImageView)findViewById(R.id.right_icon);
        rightImageView.setVisibility(View.GONE);
        TextView rightTextView=(TextView)findViewById(R.id.right_text);
        rightTextView.setText(getResources().getString(R.string.main_page_rule_text));
        // This depends on initData having already set mShowRightText, which holds because onCreate
        // calls initData before initView.
        rightTextView.setVisibility(mShowRightText ? View.VISIBLE : View.GONE);
        rightTextView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Fixed help page under CommonUtil.MALL_URL_PREFIX. It is opened with the right
                // text turned off, so the help screen cannot open itself again.
                String url = CommonUtil.MALL_URL_PREFIX + "bonusHowTo.html";
                Intent intent = new Intent(mContext,CommonWebActivity.class);
                intent.putExtra("TAG_URL",url);
                intent.putExtra("TAG_SHOW_TITLE_RIGHT_TEXT", false);
                startActivity(intent);
            }
        });
    }

    private void goBack(){
        // Stays in the screen while the WebView has history. The activity finishes only at the
        // first page.
        if(mWebView.canGoBack()){
            mWebView.goBack();
        }else{
            finish();
        }
    }

    /**
     * A back key-up is consumed here and sent to goBack, so the default back handling never sees
     * it. Back key-down and all other keys go to super.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isSuccess=true;
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP)
            goBack();
        else
            isSuccess=super.dispatchKeyEvent(event);
        return isSuccess;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        // Child views are removed before destroy so that the WebView is released when the screen
        // ends.
        mWebView.removeAllViews();
        mWebView.destroy();
    }
}
