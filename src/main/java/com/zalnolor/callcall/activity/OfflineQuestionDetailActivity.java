/*
 * Shows the detail of one offline question received as JSON in the intent, and switches audio
 * playback between loudspeaker and earpiece with the proximity sensor. initData decodes the
 * question with Gson before initView runs, because the title and the adapter both read it. The
 * sensor listener is registered in onResume and removed in onPause, so it reacts only while the
 * page is in front. onDestroy stops any audio still playing on the player obtained from
 * CallCallApp.
 */
package com.zalnolor.callcall.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnolor.callcall.R;
import com.zalnolor.callcall.adapter.OfflineQuestionDetailAdapter;
import com.zalnolor.callcall.entity.OfflineQuestion;
import com.zalnolor.plugins.media.CallCallAudioRecorder;

/**
 * Description：离线问题详情页面
 */
public class OfflineQuestionDetailActivity extends BSActivity implements SensorEventListener {

    private Context mContext;

    private RecyclerView mQuestionRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;

    private OfflineQuestion mOfflineQuestion;
    private OfflineQuestionDetailAdapter mOfflineQuestionDetailAdapter;

    /**
     * Obtained from the application object; its playing state is read both when the sensor changes
     * and when the page is destroyed.
     */
    private CallCallAudioRecorder mAudioPlayer = CallCallApp.getInstance().getCallCallAudioRecorderInstance();

    private SensorManager mSensorManager;
    private Sensor mSensor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        setContentView(R.layout.activity_offline_question_detail);
        initData();
        initView();
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        String questionJson = getIntent().getStringExtra("TAG_OFFLINE_QUESTION");
        Gson gson = new Gson();
        // The question arrives as a JSON string under TAG_OFFLINE_QUESTION and is decoded into
        // OfflineQuestion.
        mOfflineQuestion = gson.fromJson(questionJson, OfflineQuestion.class);
        mOfflineQuestionDetailAdapter = new OfflineQuestionDetailAdapter(mContext, mOfflineQuestion);
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        initTitleView();

        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mQuestionRecyclerView = (RecyclerView) findViewById(R.id.question_recyclerview);
        mQuestionRecyclerView.setLayoutManager(mLinearLayoutManager);
        mQuestionRecyclerView.setAdapter(mOfflineQuestionDetailAdapter);
    }

    /**
     * 初始化页面Title view
     */
    @SuppressWarnings("deprecation")
    private void initTitleView() {
        TextView titleTextView = (TextView) findViewById(R.id.text);
        titleTextView.setText(mOfflineQuestion.getTopic());

        ImageView backButton = (ImageView) findViewById(R.id.left_icon);
        backButton.setImageResource(R.drawable.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the page is resumed, paired with the unregister in onPause.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped on leaving so that audio does not keep running after the page is
        // gone.
        if (mAudioPlayer.isPlayerPlaying()) {
            mAudioPlayer.stopAudio();
        }
    }

    /**
     * Accuracy changes need no handling; the method exists only to satisfy SensorEventListener.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * 传感器事件监听器
     * @param sensorEvent 传感器事件参数信息
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        //播放语音时根据距离切换外放与听筒
        if (mAudioPlayer.isPlayerPlaying()) {
            //获取与传感器的距离
            float f_proximiny = sensorEvent.values[0];
            // A reading exactly equal to the sensor's maximum range counts as far and turns the
            // speaker on; any smaller reading counts as near and routes audio to the earpiece.
            // With a maximum of 5.0, a reading of 5.0 turns the speaker on, and 0.0 turns it off.
            if (f_proximiny == mSensor.getMaximumRange()) {

                //若是远离，则使用外音播放
                mAudioPlayer.setSpeakerOn(true);

            } else {

                //若是近,则使用听筒播放
                mAudioPlayer.setSpeakerOn(false);

            }
        }
    }

}
