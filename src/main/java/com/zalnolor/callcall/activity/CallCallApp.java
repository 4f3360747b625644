/*
 * Application subclass that publishes itself through a static instance when created and lazily
 * builds one shared CallCallAudioRecorder.
 */
package com.zalnolor.callcall.activity;

import android.app.Application;

import com.zalnolor.plugins.media.CallCallAudioRecorder;

public class CallCallApp extends Application {
	public static CallCallApp instance = null;

	public static CallCallApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
	}

	public CallCallAudioRecorder getCallCallAudioRecorderInstance() {
		// Created on first request from the base context, then the same recorder is returned on
		// each later call.
		if ( _mCallCallAudioRecorder == null ) {
			_mCallCallAudioRecorder = new CallCallAudioRecorder(getBaseContext());
		}

		return _mCallCallAudioRecorder;
	}

	private CallCallAudioRecorder _mCallCallAudioRecorder;
}
