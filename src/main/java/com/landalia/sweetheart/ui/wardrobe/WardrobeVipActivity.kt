/*
 * Shows the wardrobe's membership prompt. Its only action opens MemberActivity and closes this
 * screen, so leaving the membership screen does not return here.
 */
package com.landalia.sweetheart.ui.wardrobe

import android.os.Bundle
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseActivity
import com.landalia.sweetheart.ui.MemberActivity
import kotlinx.android.synthetic.main.activity_ardrobe_vip.*
import org.jetbrains.anko.startActivity

class WardrobeVipActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_ardrobe_vip
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ct_title.setNavigationOnClickListener { finish() }
        ct_title.setText("商品橱窗")
        btn_buy_vip.setOnClickListener {
            startActivity<MemberActivity>()
            finish()
        }
    }
}
