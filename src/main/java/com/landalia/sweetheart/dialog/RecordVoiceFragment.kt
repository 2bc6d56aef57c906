/*
 * Records a short voice clip in a bottom sheet, plays it back, and hands the clip's file path to
 * save or delete callbacks. Click handlers drive a shared AudioPlayManager. The manager reports
 * back through this class's record and play listener methods, which set isRecording, isPlaying and
 * voiceFilePath and toggle view visibility. The record button picks its action from those two
 * flags and whether a path exists. A main-thread handler ticks a seconds counter while recording,
 * and that ticking is cancelled when recording ends, fails or is cancelled, on re-record, and when
 * the view is destroyed.
 */
package com.landalia.sweetheart.dialog

import android.Manifest
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.landalia.sweetheart.R
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.utils.audio.AudioPlayListener
import com.landalia.sweetheart.utils.audio.AudioPlayManager
import com.landalia.sweetheart.utils.audio.AudioRecordListener

import io.rong.imkit.utilities.PermissionCheckUtil

import kotlinx.android.synthetic.main.fragment_record_voice.*

import java.io.File

@Suppress("NAME_SHADOWING")
class RecordVoiceFragment : BottomSheetDialogFragment(),
    AudioRecordListener,
    AudioPlayListener {

    companion object {
        const val MAX_DURATION = 30
    }

    /**
     * Resolved on first use; the !! throws if getInstance returns null.
     */
    private val playManager: AudioPlayManager by lazy {
        AudioPlayManager.getInstance()!!
    }

    /**
     * Null when there are no arguments or the key is absent.
     */
    private val mVoiceUrl: String? by lazy { arguments?.getString("mVoiceUrl") }

    var callback: Callback1<String>? = null

    var delCallback: Callback1<String>? = null

    private var duration: Int = 0

    private var isPlaying: Boolean = false
    private var isRecording = false
    private val handler = Handler(Looper.getMainLooper())

    var voiceFilePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // The manager is a shared instance, so this fragment registers itself as both listeners to
        // receive its record and play events.
        lifecycle.addObserver(playManager)
        playManager.setAudioPlayListener(this)
        playManager.setAudioRecordListener(this)
        // An empty argument counts as no clip, so "" opens the sheet in record mode rather than
        // playback mode.
        voiceFilePath = mVoiceUrl?.ifEmpty { null }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_record_voice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A preloaded clip shows the playback controls, so the first tap on the record button
        // plays it instead of recording.
        if (!voiceFilePath.isNullOrEmpty()) {
            isRecording = false
            tv_duration.visibility = View.VISIBLE
            tv_re_record.visibility = View.VISIBLE
            tv_save.visibility = View.VISIBLE
            tv_tips.text = "点击按钮开始播放"
            tv_delete.visibility = View.VISIBLE
        }

        iv_record.setOnClickListener {
            // A false result ends the tap before any recording or playback starts.
            if (!PermissionCheckUtil.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                    ), 100
                )
            ) {
                return@setOnClickListener
            }
            // The property is copied to a local so the null check smart-casts it for playSound.
            val path = voiceFilePath
            if (isRecording) {
                playManager.stopRecording(false)
            } else if (path != null) {
                if (isPlaying) {
                    playManager.stopPlay()
                } else {
                    playManager.playSound(path)
                }
            } else {
                // Resets the counter so the first tick after the new recording starts shows 01.
                duration = 0
                playManager.startRecording(activity, MAX_DURATION)
            }
        }
        // Stops playback and removes pending ticks before recording again, so no two tick chains
        // update the same counter.
        tv_re_record.setOnClickListener {
            voiceFilePath = null
            duration = 0
            playManager.stopPlay()
            handler.removeCallbacks(runnable)
            playManager.startRecording(activity, MAX_DURATION)
        }
        tv_save.setOnClickListener {
            // Nothing is saved until a recording has produced a path.
            val path = voiceFilePath ?: return@setOnClickListener

            callback?.run(path)
        }
        tv_delete.setOnClickListener {
            val path = voiceFilePath ?: return@setOnClickListener

            val dialog = TipsDialog.newInstance("提示", "确定要删除语音？", "确定", "取消")
            dialog.setCallback(object : Callback1<Int> {
                override fun run(data: Int) {
                    dialog.dismissDialog()
                    // 0 means the user confirmed the deletion
                    if (data == 0) {
                        delCallback?.run(path)
                    }
                }
            })
            dialog.showDialog(childFragmentManager)
        }
    }

    /**
     * Wraps a Kotlin lambda in the Callback1 interface that the save button calls.
     */
    fun setCallback(call: (String) -> Unit) {
        this.callback = object : Callback1<String> {
            override fun run(data: String) {
                call(data)
            }
        }
    }

    /**
     * The deleted path is passed to run but ignored by the wrapped lambda.
     */
    fun setDelCallback(call: () -> Unit) {
        this.delCallback = object : Callback1<String> {
            override fun run(data: String) {
                call()
            }
        }
    }

    override fun startRecord(mRecorder: MediaRecorder?) {
        isRecording = true
        tv_duration.text = "00"
        // The first tick runs one second later, so the counter goes 00 then 01.
        handler.postDelayed(runnable, 1000)

        tv_duration.visibility = View.VISIBLE
        tv_tips.text = "点击按钮停止录音"
    }

    override fun cancelRecord() {
        voiceFilePath = null
        isRecording = false
        handler.removeCallbacks(runnable)

        tv_duration.visibility = View.GONE
        tv_re_record.visibility = View.GONE
        tv_save.visibility = View.GONE
        tv_tips.text = "点击按钮开始录音"
    }

    override fun completionRecord(file: File?, duration: Long) {
        // A null file leaves no path, so the next tap on the record button starts a new recording.
        voiceFilePath = file?.absolutePath
        isRecording = false
        handler.removeCallbacks(runnable)

        tv_duration.visibility = View.VISIBLE
        tv_re_record.visibility = View.VISIBLE
        tv_save.visibility = View.VISIBLE
        tv_tips.text = "点击按钮开始播放"
    }

    override fun recordFailure(tips: Int) {
        voiceFilePath = null
        isRecording = false
        handler.removeCallbacks(runnable)

        tv_duration.visibility = View.GONE
        tv_re_record.visibility = View.GONE
        tv_save.visibility = View.GONE
        tv_tips.text = "点击按钮开始录音"
    }

    override fun startPlay(mediaPlayer: MediaPlayer?) {
        isPlaying = true
        tv_tips.text = "点击按钮停止播放"
    }

    override fun stopPlay() {
        // Callbacks from the shared manager can arrive after this fragment is removed, when the
        // synthetic view lookups have no view to use.
        if (!isAdded) return
        isPlaying = false
        tv_tips.text = "点击按钮开始播放"
    }

    override fun completionPlay(mediaPlayer: MediaPlayer?) {
        if (!isAdded) return
        isPlaying = false
        tv_tips.text = "点击按钮重新播放"
    }

    override fun playProgress(mPlayer: MediaPlayer?, currentPosition: Int) {
        if (!isAdded) return
        // MediaPlayer positions are in milliseconds; 12500 shows as 12.
        tv_duration.text = String.format("%02d", currentPosition / 1000)
    }

    // Advances the recording counter once a second until the maximum duration
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            duration += 1

            tv_duration.text = String.format("%02d", duration)
            // With MAX_DURATION 30, the thirtieth tick shows 30 and schedules nothing more.
            if (duration >= MAX_DURATION) {
                handler.removeCallbacks(this)
            } else {
                handler.postDelayed(this, 1000)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes every pending callback, so the ticker cannot touch views after they
        // are destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
