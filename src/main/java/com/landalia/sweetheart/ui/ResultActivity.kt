/*
 * Shows a success screen whose title and message depend on the "type" extra: 1 and 2 each set
 * their own texts, and any other value keeps the layout's defaults. Back and toolbar clicks both
 * leave the screen: type 2 opens SafeCenterActivity with the incoming "tel" extra, and every other
 * type finishes.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle

import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseActivity

import kotlinx.android.synthetic.main.activity_result.*

import org.jetbrains.anko.startActivity

class ResultActivity : BaseActivity() {

    /**
     * Defaults to 0 when the extra is absent, which falls into the else branch.
     */
    private val type by lazy { intent.getIntExtra("type", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setOnClickListener { onBackPressed() }
        when (type) {
            1 -> {
                toolbar.setText("忘记密码")
                tv_ok.text = "密码设置成功"
            }

            2 -> {
                toolbar.setText("更换手机号")
                tv_ok.text = "更换手机号成功"
            }

            else -> {
            }
        }
    }

    override fun onBackPressed() {
        if (type == 2) startActivity<SafeCenterActivity>("tel" to intent.getStringExtra("tel"))
        else finish()
    }

    override fun getLayoutResId() = R.layout.activity_result
}
