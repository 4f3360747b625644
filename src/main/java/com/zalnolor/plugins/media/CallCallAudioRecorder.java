/*
 * Drives one MediaRecorder and one MediaPlayer and uses a boolean flag for each, so that only one
 * recording and one playback run at a time and repeated start calls are ignored. Recording writes
 * AMR narrow-band microphone audio to a path the caller gives, capped at CommonUtil.SOUND_MAX_DUR.
 * Stopping stores the elapsed wall-clock time. Playback prepares its source synchronously on the
 * voice-call stream and turns the speakerphone on or off for each call. setPlayingStatus and
 * setRecordingStatus overwrite the flags directly.
 */
package com.zalnolor.plugins.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.zalnolor.callcall.util.CommonUtil;
import com.zalnolor.util.NLog;

import java.io.IOException;

public class CallCallAudioRecorder {

	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	private boolean recording = false;
	private boolean playing = false;
	private String audioStoragePath;
	private Context mContext;
	AudioManager mAudioManager;
	private long startTime;
	private long recordedTime;

	public CallCallAudioRecorder(Context context) {
		mContext = context;
		mAudioManager = (AudioManager) mContext.getSystemService(
                Context.AUDIO_SERVICE);
		// The shared AudioManager is put in normal mode once, when the object is built.
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
	}
	
	public void setSpeakerOn(boolean isOn) {
		mAudioManager.setSpeakerphoneOn(isOn);
	}

	private void playAudioFile(String url, MediaPlayer.OnCompletionListener onCompletionListener,
	        MediaPlayer.OnPreparedListener onPreparedListener, MediaPlayer.OnErrorListener onErrorListener, boolean ispeakerOn) {
		// While the flag is set the call does nothing, and the given listeners are never attached.
		if (!playing) {
			mPlayer = new MediaPlayer();
			try {
				if (onCompletionListener != null) {
					mPlayer.setOnCompletionListener(onCompletionListener);
				}
				if (onPreparedListener != null) {
					mPlayer.setOnPreparedListener(onPreparedListener);
				}
				if (onErrorListener != null) {
					mPlayer.setOnErrorListener(onErrorListener);
				}
				// This changes the speakerphone setting on the system AudioManager, and the
				// setting stays after playback ends.
				mAudioManager.setSpeakerphoneOn(ispeakerOn);
				mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				mPlayer.setDataSource(url);
				mPlayer.prepare();
				mPlayer.start();
				// The flag is set only after start succeeds. Nothing in this class clears it when
				// playback finishes; only stopPlaying or setPlayingStatus(false) does.
				playing = true;
			    
			}  catch (IOException e) {
				NLog.e("AudiorecorderModule", "Exception Message = " + e.getMessage());
				playing = false;
				// Releasing and nulling the player makes isPlayerPlaying report false after a
				// failed prepare.
				mPlayer.release();
				mPlayer = null;
			} 
		}
	}

	private void stopPlaying() {
		if (playing) {
			playing = false;
			mPlayer.release();
			mPlayer = null;
		}
	}

	private void recordAudio(String path) {
		if (!recording) {
			// The flag is set before setup so a second call cannot start another recorder; the
			// prepare failure branch clears it again.
			recording = true;
		    mRecorder = new MediaRecorder();
		    // MediaRecorder needs this order: audio source, then output format, then encoder and
		    // output file, then prepare.
		    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		    audioStoragePath = path;
		    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		    mRecorder.setOutputFile(audioStoragePath);
		    mRecorder.setMaxDuration(CommonUtil.SOUND_MAX_DUR);
		    
		    try {
		        mRecorder.prepare();
		    } catch (IOException e) {
		    	NLog.e("AudiorecorderModule", "prepare() failed");
		    	NLog.e("AudiorecorderModule", "e.toString()");
		    	// Nothing can record: the recorder is released and the flag cleared.
		    	recording = false;
		    	mRecorder.release();
		    	mRecorder = null;
		    	return;
		    }

		    mRecorder.start();
		    // The timer starts after start() succeeds. recordedTime is reset so that reading it
		    // during a recording gives 0.
		    startTime = System.currentTimeMillis();
		    recordedTime = 0;
		}
	}

	private void stopRecordingAudio() {
		if (recording) {
			recording = false;
		    try {
		        mRecorder.stop();
		    } catch (RuntimeException e) {
		        // A stop right after the start has no data; the recorder is released all the same.
		        NLog.e("AudiorecorderModule", "stop() failed");
		    }
		    mRecorder.release();
		    mRecorder = null;
		    // The elapsed time counts even when stop() threw. For example, a start at 1000 ms and
		    // a stop at 4500 ms give 3500 ms.
		    recordedTime = System.currentTimeMillis() - startTime;
		}
	}

	public void startRecording(String path) {
		NLog.e("AudiorecorderModule", "start Rec called");
		recordAudio(path);
	}

	public String stopRecording() {
		NLog.e("AudiorecorderModule", "stop Rec called)");
		stopRecordingAudio();
		// This returns the last path passed to startRecording, even when prepare failed. It is
		// null if no recording was ever started.
		return audioStoragePath;
	}

	public void playAudio(String url, MediaPlayer.OnCompletionListener onCompletionListener,
	        MediaPlayer.OnPreparedListener onPreparedListener, MediaPlayer.OnErrorListener onErrorListener, boolean ispeakerOn) {
		NLog.e("AudiorecorderModule", "start Play called");
		playAudioFile(url, onCompletionListener, onPreparedListener, onErrorListener, ispeakerOn);
	}

	public void stopAudio() {
		NLog.e("AudiorecorderModule", "stop Play called");
		stopPlaying();
	}
	
	public Boolean isPlayerPlaying() {
		NLog.e("AudiorecorderModule", "stop Play called");
		if (mPlayer == null)
			return false;
		else
			return mPlayer.isPlaying();
	}
	
	public String getRecordedFilePath() {
		return audioStoragePath;
	}
	
	public long getRecordedTime() {
		return recordedTime;
	}

	public int getRecorderVolume() {
		int index = 0;
		// Outside a recording the level is 0.
		if (recording && mRecorder != null) {
			double amplitude = mRecorder.getMaxAmplitude();
			// convert amplitude to decibels, then scale down to a volume level
			double ratio = 10*Math.log(Math.max(amplitude, 1))/Math.log(10);
			// The cast applies to ratio before the division, so this is integer division.
			// Amplitude 1000 gives 30 and level 4. Amplitude 32767 gives 45.15, then 45, then
			// level 6. Amplitude 0 (silence, or the first poll) counts as 1 and gives level 0.
			index = (int)ratio/7;
			NLog.e("nan", "volume " + amplitude + "ret" + index);
		}
		return index;
	}
	
	public void setPlayingStatus(boolean isInPlay) {
		// Only the flag changes; the player itself is not touched.
		playing = isInPlay;
	}
	
	public void setRecordingStatus(boolean isInRecord) {
		recording = isInRecord;
	}
}
