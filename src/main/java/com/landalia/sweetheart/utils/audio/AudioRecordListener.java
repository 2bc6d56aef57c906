/*
 * Callbacks for a recording's start, cancel, completion with file and length in ms, or failure
 * with a string resource id.
 */
package com.landalia.sweetheart.utils.audio;

import android.media.MediaRecorder;

import java.io.File;

public interface AudioRecordListener {
    /**
     * 录音启动
     */
    void startRecord(MediaRecorder mediaRecorder);

    /**
     * 取消录音
     */
    void cancelRecord();

    void completionRecord(File file, long duration);

    void recordFailure(int msg);
}
