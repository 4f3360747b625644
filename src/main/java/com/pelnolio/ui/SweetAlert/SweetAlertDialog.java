/*
 * Each setter stores its value and, once onCreate has found the views, also writes it to the view.
 * onCreate then replays all stored values, so texts and the cancel button may be set before or
 * after show. The type chosen in the constructor decides in onCreate which frame appears. A button
 * click goes to that button's listener, or dismisses the dialog when none is set.
 */
package com.pelnolio.ui.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnolio.ui.R;

/**
 * An alert with a title, a content text and confirm and cancel buttons. WARNING_TYPE shows the
 * warning mark; PROGRESS_TYPE shows a spinning wheel instead of the confirm button.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    /**
     * Any other type value shows neither extra frame and keeps the confirm button.
     */
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final int mType;
    private final ProgressHelper mProgressHelper = new ProgressHelper();
    private String mTitleText, mContentText, mCancelText, mConfirmText;
    private boolean mShowCancel;
    private OnSweetClickListener mCancelClickListener, mConfirmClickListener;
    private TextView mTitleTextView, mContentTextView;
    private Button mConfirmButton, mCancelButton;

    public SweetAlertDialog(Context context, int alertType) {
        super(context, R.style.alert_dialog);
        mType = alertType;
        setCancelable(true);
        // Back cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog);
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mContentTextView = (TextView) findViewById(R.id.content_text);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        if (mType == WARNING_TYPE) {
            findViewById(R.id.warning_frame).setVisibility(View.VISIBLE);
        } else if (mType == PROGRESS_TYPE) {
            findViewById(R.id.progress_dialog).setVisibility(View.VISIBLE);
            mConfirmButton.setVisibility(View.GONE);
            // The wheel reaches the helper only here, so a colour set earlier through
            // getProgressHelper is applied now.
            mProgressHelper.setProgressWheel((ProgressBar) findViewById(R.id.progressWheel));
        }
        // Replays the values given before the views existed; null texts leave the layout's own
        // text.
        setTitleText(mTitleText);
        setContentText(mContentText);
        setCancelText(mCancelText);
        setConfirmText(mConfirmText);
        showCancelButton(mShowCancel);
    }

    public ProgressHelper getProgressHelper() {
        return mProgressHelper;
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText = text;
        // A null text leaves the view unchanged, so passing null cannot clear a title that is
        // already shown.
        if (mTitleTextView != null && text != null) {
            mTitleTextView.setText(text);
        }
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentText = text;
        if (mContentTextView != null && text != null) {
            mContentTextView.setText(text);
            // Setting a content text also makes its view visible.
            mContentTextView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancelText = text;
        if (mCancelButton != null && text != null) {
            mCancelButton.setText(text);
        }
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmText = text;
        if (mConfirmButton != null && text != null) {
            mConfirmButton.setText(text);
        }
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        mShowCancel = show;
        if (mCancelButton != null) {
            // GONE removes the button from the layout, not only from sight.
            mCancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Every view except cancel_button, which here means the confirm button, is routed to the
        // confirm listener.
        OnSweetClickListener listener = v.getId() == R.id.cancel_button ? mCancelClickListener : mConfirmClickListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            // When a listener is set, dismissing is left to it; without one, the click only closes
            // the dialog.
            dismiss();
        }
    }
}
