/*
 * Plays one audio file at a time and records microphone audio to AAC files, reporting events to
 * one play listener and one record listener. playSound prepares the player asynchronously; once it
 * is prepared, it starts playback and a main-thread loop that reports progress every second until
 * completion or stopPlay cancels it. startRecording writes to a file named by a timestamp;
 * stopRecording is called by the caller or by the max-duration event and measures length against
 * that same timestamp. It then reports completion, cancel or failure. Added as a lifecycle
 * observer, the ON_DESTROY handler stops any live recorder and player.
 */
package com.landalia.sweetheart.utils.audio;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.landalia.sweetheart.R;

import java.io.File;
import java.io.IOException;

/**
 * 音频播放与录音管理类
 */

public class AudioPlayManager implements LifecycleObserver {

    /**
     * Bound to the main looper, so playRunnable and its reposts run on the UI thread;
     * removeCallbacksAndMessages(null) on it is what ends the progress loop.
     */
    private Handler playHandler = new Handler(Looper.getMainLooper());

    private MediaPlayer mPlayer;
    private static AudioPlayManager audioPlayManager;
    private AudioPlayListener audioPlayListener;
    private AudioRecordListener audioRecordListener;

    /**
     * Created on first call; the second null check inside the lock stops two threads that both
     * passed the first check from each constructing one.
     */
    public static AudioPlayManager getInstance() {
        if (audioPlayManager == null) {
            synchronized (AudioPlayManager.class) {
                if (audioPlayManager == null) {
                    audioPlayManager = new AudioPlayManager();
                }
            }
        }

        return audioPlayManager;
    }

    /**
     * Only one play listener is held, so a later call replaces the earlier listener for every
     * future playback event.
     */
    public void setAudioPlayListener(AudioPlayListener audioPlayListener) {
        this.audioPlayListener = audioPlayListener;
    }

    public void setAudioRecordListener(AudioRecordListener audioRecordListener) {
        this.audioRecordListener = audioRecordListener;
    }

    private MediaRecorder mRecorder;
    private String recorderPath;
    /**
     * Set in getRecorderPath and read in stopRecording, so the measured length runs from path
     * creation, just before prepare and start, until stop.
     */
    private long startRecordTime;

    /**
     * Any earlier player and its progress loop are stopped and released first, so only one sound
     * plays at a time; stopPlay is reported only if it was still playing.
     */
    public void playSound(final String playPath) {
        playHandler.removeCallbacksAndMessages(null);
        try {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                    audioPlayListener.stopPlay();
                }

                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPlayer.release();
            mPlayer = null;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.reset();
            mPlayer.setDataSource(playPath);
            // prepareAsync returns at once; start and the startPlay callback happen in onPrepared,
            // so the caller is not blocked while the source loads.
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    AudioPlayManager.this.mPlayer.start();
                    // A zero delay sends the first progress report right after start; playRunnable
                    // then reposts itself every 1000 ms.
                    playHandler.postDelayed(playRunnable, 0);

                    if (AudioPlayManager.this.audioPlayListener != null) {
                        AudioPlayManager.this.audioPlayListener.startPlay(mp);
                    }
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Cancels the progress loop first so it no longer reads from the player
                    // released below.
                    playHandler.removeCallbacksAndMessages(null);
                    mPlayer.reset();
                    mPlayer.release();

                    if (audioPlayListener != null) {
                        AudioPlayManager.this.audioPlayListener.completionPlay(mp);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If the path is bad or setDataSource throws, stopPlay releases the new player and
            // tells the listener playback stopped.
            stopPlay();
        }
    }

    public void startRecording(Context context, int duration) {
        if (mRecorder != null) {
            //释放录音器
            try {
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mRecorder = new MediaRecorder();
        // 设置麦克风
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置输出格式
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        //录制时间
        mRecorder.setMaxDuration(duration * 1000);
        //存放文件路径
        recorderPath = getRecorderPath(context);
        // getRecorderPath also stamps startRecordTime, so only calling it here keeps the duration
        // measured from this recording.
        mRecorder.setOutputFile(recorderPath);

        //设置编码参数
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Mono, 44.1 kHz, 192 kbit/s AAC inside an ADTS stream, matching the .aac file name.
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(192000);

        mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {//录音超时
                    stopRecording(false);
                }
            }
        });

        try {
            mRecorder.prepare();
            mRecorder.start();

            if (audioRecordListener != null) {
                audioRecordListener.startRecord(mRecorder);
            }
        } catch (IOException e) {
            // Only a prepare or start IOException lands here; the recorder is released and nulled,
            // and the listener gets the generic record_failure string id.
            mRecorder.release();
            mRecorder = null;
            if (audioRecordListener != null) {
                audioRecordListener.recordFailure(R.string.record_failure);
            }
            e.printStackTrace();
        }
    }

    /**
     * Builds externalCache/voice/voice_<millis>.aac, creating the voice directory if absent, e.g.
     * a startRecordTime of 12345 gives voice_12345.aac.
     */
    public String getRecorderPath(Context context) {
        startRecordTime = System.currentTimeMillis();

        // 获取外部缓存目录
        String path = context.getExternalCacheDir().getPath();
        File recorderDir = new File(path, "voice");
        if (!recorderDir.exists()) {
            recorderDir.mkdirs();
        }

        return recorderDir.getAbsolutePath() + File.separator + "voice_" + startRecordTime + ".aac";
    }

    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioPlayListener != null) {
                // Adds 500 to the position before reporting, so at 2600 ms played the listener
                // receives 3100.
                audioPlayListener.playProgress(mPlayer, mPlayer.getCurrentPosition() + 500);
            }

            playHandler.postDelayed(this, 1000);
        }
    };

    public void stopRecording(boolean isCancel) {
        try {
            mRecorder.stop();
            mRecorder.release();
        } catch (Exception e) {
            mRecorder.release();
            if (audioRecordListener != null) {
                audioRecordListener.recordFailure(R.string.record_time_1s_);
            }
            return;
        }

        long recordTime = System.currentTimeMillis() - startRecordTime;

        // Any recording shorter than one second fails the same way, e.g. 800 ms gives
        // record_time_1s_ instead of a file.
        if (recordTime < 1000) {
            if (audioRecordListener != null) {
                audioRecordListener.recordFailure(R.string.record_time_1s_);
            }
            return;
        }

        File file = new File(recorderPath);

        // Cancel deletes the file only when a record listener is set; completion passes the file
        // and its length in ms, or reports record_failure if the file was not written.
        if (isCancel) {
            if (audioRecordListener != null) {
                audioRecordListener.cancelRecord();

                if (file.exists()) {
                    file.delete();
                }
            }
        } else {
            if (audioRecordListener != null) {
                if (file.exists()) {
                    audioRecordListener.completionRecord(file, recordTime);
                } else {
                    audioRecordListener.recordFailure(R.string.record_failure);
                }
            }
        }

        mRecorder = null;
    }

    /**
     * Cancels the progress loop, stops if playing, releases, and reports stopPlay whenever a
     * player existed, unlike playSound, which reports only when the player was still playing.
     */
    public void stopPlay() {
        playHandler.removeCallbacksAndMessages(null);

        if (mPlayer != null) {
            try {
                if(mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayer.release();
            if (audioPlayListener != null) {
                audioPlayListener.stopPlay();
            }
            mPlayer = null;
        }
    }

    /**
     * Runs when the LifecycleOwner this manager was added to is destroyed, releasing the hardware
     * even mid-recording or mid-playback.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(LifecycleOwner owner) {
        if (mRecorder != null) {
            //释放录音器
            try {
                mRecorder.stop();
                mRecorder.release();
            } catch (Exception e) {
                mRecorder.release();
            }
        }

        if (mPlayer != null) {
            stopPlay();
        }
    }
}
