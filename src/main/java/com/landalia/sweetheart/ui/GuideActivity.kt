/*
 * Shows a paged guide whose end the user reaches either through the adapter's callback or by
 * tapping skip. Both paths store "never_use" as false, open LoginActivity and finish this screen.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.GuideAdapter
import com.landalia.sweetheart.base.BaseActivity
import com.landalia.sweetheart.extension.putBoolean

import kotlinx.android.synthetic.main.activity_guide.*

import org.jetbrains.anko.startActivity

class GuideActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_guide

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(vp_guide) {
            adapter = GuideAdapter().apply {
                setCallback {
                    // The skip handler below repeats these three steps, so a change to one path
                    // must be made to the other as well.
                    putBoolean(this@GuideActivity, "never_use", false)
                    startActivity<LoginActivity>()
                    // Finishing removes the guide from the back stack, so pressing back on the
                    // login screen does not return here.
                    finish()
                }
            }
        }

        tv_skip.setOnClickListener {
            putBoolean(this, "never_use", false)
            startActivity<LoginActivity>()
            finish()
        }
    }

}
