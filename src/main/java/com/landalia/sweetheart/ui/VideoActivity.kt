/*
 * Plays a video full screen from the "url" extra with a standard MediaController, showing a
 * loading indicator until the player is prepared or reports an error. A close button finishes the
 * activity.
 */
package com.landalia.sweetheart.ui

import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseNetActivity

class VideoActivity : BaseNetActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both window changes come before super.onCreate, because window features must be
        // requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //隐藏标题
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN) //设置全屏
        super.onCreate(savedInstanceState)
        showLoading(true)
        findViewById<VideoView>(R.id.video_view).setVideoURI(Uri.parse(intent.getStringExtra("url")))
        val controller = MediaController(this)
        //绑定视图
        findViewById<VideoView>(R.id.video_view).setMediaController(controller)

        findViewById<VideoView>(R.id.video_view).setOnPreparedListener { _ ->
            dismissLoading()
        }
        // Returning false leaves the error unhandled, so VideoView's default error handling still
        // runs after the indicator is hidden.
        findViewById<VideoView>(R.id.video_view).setOnErrorListener { _, _, _ ->
            dismissLoading()
            false
        }
        findViewById<VideoView>(R.id.video_view).start()

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_video
    }
}
