/*
 * Handles a click on the wardrobe button. It shows loading, fetches the user's permissions with an
 * empty parameter map, and opens one of two wardrobe screens depending on the result.
 */
package com.landalia.sweetheart.ui

import android.view.View
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.entity.UserPermission
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.ui.wardrobe.WardrobeListActivity
import com.landalia.sweetheart.ui.wardrobe.WardrobeVipActivity
import org.jetbrains.anko.support.v4.startActivity

/**
 * 我的衣柜按钮点击
 */
class WardrobeClickListener(val personalFragment: PersonalFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        personalFragment.showLoading()

        val paramMap = LinkedHashMap<String, Any>()
        personalFragment.request(
            SweetApp.instance.apis.getUserPermissions(paramMap),
            SimpleSubscriber<UserPermission>().apply {
                callback {
                    // Hides the loading indicator that onClick showed before the request.
                    personalFragment.dismissLoading()
                }
                success { tag, t ->
                    if (t != null) {
                        val window = t.isWindow
                        // Only an isWindow value of 2 opens the list screen; null or any other
                        // value, such as 0 or 1, opens the VIP screen.
                        if (window == null || window != 2) {
                            personalFragment.startActivity<WardrobeVipActivity>()
                        } else {
                            personalFragment.startActivity<WardrobeListActivity>()
                        }
                    }
                }
            })
    }
}
