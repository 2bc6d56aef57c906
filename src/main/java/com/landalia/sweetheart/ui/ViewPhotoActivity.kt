/*
 * Shows a swipeable pager of the photos passed in the "data" string list, opening at the "index"
 * extra (0 when absent); the adapter's callback closes the activity.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import android.support.v4.view.ViewPager
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.ViewPhotoAdapter
import com.landalia.sweetheart.base.BaseActivity

class ViewPhotoActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_view_photo
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.getStringArrayListExtra("data")
        val index = intent.getIntExtra("index", 0)

        findViewById<ViewPager>(R.id.vp_photo).run {
            adapter = ViewPhotoAdapter(data) { finish() }
            // Set after the adapter, so the index refers to pages that already exist.
            currentItem = index
        }
    }
}
