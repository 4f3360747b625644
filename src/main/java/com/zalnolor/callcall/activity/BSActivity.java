package com.zalnolor.callcall.activity;

import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolor.callcall.R;

/**
 * The base of every screen. Each screen draws its own title bar; setTitle writes the title into
 * the bar's text view.
 */
public class BSActivity extends FragmentActivity {

	protected void setTitle(RelativeLayout titleLayout, int stringRes) {
		TextView title = (TextView) titleLayout.findViewById(R.id.text);
		title.setText(stringRes);
	}
}
