package com.landalia.sweetheart.utils.audio;

import android.media.MediaPlayer;

/**
 * Progress arrives on the main thread about once a second, as the current position plus 500 ms.
 */
public interface AudioPlayListener {

    /**
     * 开始播放
     * @param mediaPlayer
     */
    void startPlay(MediaPlayer mediaPlayer);

    /**
     * 停止播放
     */
    void stopPlay();

    /**
     * 播放进度
     * @param mediaPlayer
     * @param currentPosition  当前声音播放毫秒
     */
    void playProgress(MediaPlayer mediaPlayer, int currentPosition);

    /**
     * 播放结束
     * @param mediaPlayer
     */
    void completionPlay(MediaPlayer mediaPlayer);

}
