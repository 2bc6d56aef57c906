/*
 * Collects a product link and name, rejects the save when either is empty, and sends both with a
 * link type to the addProduct API. On success it returns RESULT_OK and closes, which is the signal
 * WardrobeListActivity waits for on request code 101 before it reloads its list.
 */
package com.landalia.sweetheart.ui.wardrobe

import android.app.Activity
import android.os.Bundle
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.net.SimpleSubscriber
import kotlinx.android.synthetic.main.activity_add_ardrobe.*
import org.jetbrains.anko.toast

class AddWardrobeActivity : BaseNetActivity() {
    override fun getLayoutResId() = R.layout.activity_add_ardrobe
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ct_title.setNavigationOnClickListener { onBackPressed() }
        btn_save.setOnClickListener {
            val link = et_link.text.toString()
            val productName = et_name.text.toString()
            if (link.isEmpty()) {
                toast("请输入商品链接")
                return@setOnClickListener
            }
            if (productName.isEmpty()) {
                toast("请输入商品名称")
                return@setOnClickListener
            }
            // links starting with "http" are type 1, anything else type 2
            var type = 1
            if (!link.startsWith("http")) {
                type = 2
            }
            // The loading indicator shown here is closed in callback rather than in success, the
            // same hook the list screen uses to end its refresh indicators.
            showLoading()
            request(SweetApp.instance.apis.addProduct(link, productName, type), SimpleSubscriber<Any>().apply {
                callback { dismissLoading() }
                success { _, _ ->
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }
}
