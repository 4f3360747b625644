/*
 * Shows the asking screen: an online-teacher count, a marquee message and a graduation-cap icon
 * button. Each time the fragment resumes, or is shown again after being hidden, it sends a
 * GetOnlineTeacherNum request and writes the returned count into its view when no error text comes
 * back. A tap on the marquee opens ShareActivity. A tap on the button opens SubmitQuestionActivity
 * with the subject configuration, and any "waiting" ads, serialized to JSON as extras. The button
 * handler casts the host activity to MainActivity, so the fragment must be hosted there.
 */
package com.zalnolor.plugins.navigation;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.iconics.typeface.FontAwesome;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.activity.MainActivity;
import com.zalnolor.callcall.activity.ShareActivity;
import com.zalnolor.callcall.activity.SubmitQuestionActivity;
import com.zalnolor.callcall.entity.Advertisements;
import com.zalnolor.callcall.entity.GetOnlineTeacherNumRes;
import com.zalnolor.callcall.entity.SubjectsList;
import com.zalnolor.callcall.httpInterface.GetOnlineTeacherNum;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.NLog;
import com.pelnolio.ui.MarqueeTextView;

import java.lang.reflect.Type;
import java.util.List;

public class AskingFragment extends Fragment {
    private View mFragmentView;
    private TextView mOnlineTeacherCount;
    private MarqueeTextView mMarqueeMessageTextView;
    private TextView mAskQuestionButton;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView looks up its views through mFragmentView, so the inflate must come first.
        mFragmentView = inflater.inflate(R.layout.fragment_asking, container, false);
        initView();
        return mFragmentView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        getOnlineTeachersNum();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment does not run its lifecycle callbacks, so they are called by
        // hand here; showing the fragment again therefore refreshes the teacher count.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    private void initView() {
        mOnlineTeacherCount = (TextView) mFragmentView.findViewById(R.id.online_teacher_count);
        mMarqueeMessageTextView = (MarqueeTextView) mFragmentView.findViewById(R.id.marquee_message_textview);
        mMarqueeMessageTextView.setOnClickListener(mMarqueeMessageListener);
        mMarqueeMessageTextView.setFocusable(true);
        mMarqueeMessageTextView.requestFocus();
        
        mAskQuestionButton = (TextView) mFragmentView.findViewById(R.id.ask_question_button);
        // The button text is a FontAwesome glyph, so it needs that typeface to render as an icon.
        Typeface font = new FontAwesome().getTypeface(getActivity());
        mAskQuestionButton.setTypeface(font);
        mAskQuestionButton.setText(String.valueOf(FontAwesome.Icon.faw_graduation_cap.getCharacter()));
        mAskQuestionButton.setOnClickListener(mAskQuestionListener);
    }

    private View.OnClickListener mMarqueeMessageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
            getActivity().startActivity(shareIntent);
        }
    };

    private View.OnClickListener mAskQuestionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), SubmitQuestionActivity.class);
            	SubjectsList subjectConfiguration = ((MainActivity)getActivity())
            			.SubjectsConfigration();
            	Gson gson = new Gson();
            	// The TypeToken keeps the generic element type, so Gson serializes the list as
            	// SubjectConfig entries.
            	Type SubjectsListType = new TypeToken<List<SubjectsList.SubjectConfig>>() {
                }.getType();
            	String subjectsConfig = "";
            	// JSON is built only when the activity holds a non-empty configuration; otherwise
            	// subjectsConfig stays "" and the stored copy is used below.
            	if (subjectConfiguration != null && !subjectConfiguration.getSubjectConfig().isEmpty()) {
            		subjectsConfig = gson.toJson(subjectConfiguration.getSubjectConfig(), SubjectsListType);
            	} 
            	// fall back to the locally stored configuration
            	if (subjectsConfig.equals("")) {
            		subjectsConfig = CommonUtil.getSubjectsConfigration(getActivity());
            	}
            	NLog.e("mAskQuestionListener","subjectsConfigration = " + subjectsConfig);
            	// SubmitQuestionActivity has to read this exact key, spelling included.
            	i.putExtra("SubjectConfigration", subjectsConfig);
            	List<Advertisements.ad> waitingAdList = ((MainActivity)getActivity())
            			.getAdByType("waiting");
            	// The ads extra is added only for a non-null list; an empty list is still sent as
            	// "[]".
            	if (waitingAdList != null) {
            		Type adListType = new TypeToken<List<Advertisements.ad>>(){}.getType();
            		String adListString = gson.toJson(waitingAdList,adListType);
            		i.putExtra("WaitingAd", adListString);
            	}
            	getActivity().startActivity(i);
        }
    };

    private void getOnlineTeachersNum(){
        // Each resume builds and sends a fresh request.
        GetOnlineTeacherNum getTeacherNumReq = new GetOnlineTeacherNum(getActivity());
        getTeacherNumReq.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
			@Override
			public void onRequestFinished(Object obj, String errInfo) {
				// On error the count view keeps whatever it showed before.
				if (errInfo == null) {
					GetOnlineTeacherNumRes res = (GetOnlineTeacherNumRes)obj;
					mOnlineTeacherCount.setText(String.valueOf(res.getTeacherNum()));
				}
			}
        });
        getTeacherNumReq.sendRequest();
    }
}
