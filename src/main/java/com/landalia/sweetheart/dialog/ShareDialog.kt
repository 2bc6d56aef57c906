/*
 * Shows a sheet anchored to the bottom of the screen that shares a fixed title, content text and a
 * generated link to one of five social targets through UmengHelper. newInstance stores the share
 * type in the arguments. The link is built lazily from that type plus a token read from the
 * context, so it is only assembled when a share button is first tapped. Every share button passes
 * the same title, content and link, and the sheet closes only when that share reports success; the
 * cancel button closes it directly.
 */
package com.landalia.sweetheart.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseDialog
import com.landalia.sweetheart.extension.getString
import com.landalia.sweetheart.helper.UmengHelper

class ShareDialog : BaseDialog() {

    /**
     * Computed once on first access and reused after that. It throws if the dialog was not created
     * through newInstance, because arguments would be null, or if it is detached when first read.
     * Both values go into the query string as given, with no URL encoding.
     */
    private val shareUrl by lazy {
        String.format(
            "http://app.example/share" +
                    ".html?token=%s&type=%s", context!!.getString("token", ""), arguments!!.getString("type")
        )
    }

    companion object {
        /**
         * The type argument becomes the type query parameter of the shared link.
         */
        fun newInstance(type: String): ShareDialog {
            val dialog = ShareDialog()
            val bundle = Bundle()
            bundle.putString("type", type)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window!!.apply {
                // Assigning back through setAttributes is what pushes the gravity and animation
                // changes to the window.
                attributes = attributes.apply {
                    gravity = Gravity.BOTTOM
                    windowAnimations = R.style.BottomSheetStyle
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismissDialog()
        }
        findViewById<View>(R.id.tv_sina).setOnClickListener {
            UmengHelper.share2SinaWeb(activity!!, getString(R.string.share_title),
                    getString(R.string.share_content), shareUrl, onSuccess = {
                dismissDialog()
            })
        }
        findViewById<View>(R.id.tv_weixin).setOnClickListener {
            UmengHelper.share2WeixinFriend(activity!!, getString(R.string.share_title),
                    getString(R.string.share_content), shareUrl, onSuccess = {
                dismissDialog()
            })
        }
        findViewById<View>(R.id.tv_weixin_moment).setOnClickListener {
            UmengHelper.share2WeixinMoment(activity!!, getString(R.string.share_title),
                    getString(R.string.share_content), shareUrl, onSuccess = {
                dismissDialog()
            })
        }
        findViewById<View>(R.id.tv_qq).setOnClickListener {
            UmengHelper.share2QQ(activity!!, getString(R.string.share_title),
                    getString(R.string.share_content), shareUrl, onSuccess = {
                dismissDialog()
            })
        }
        findViewById<View>(R.id.tv_qq_zone).setOnClickListener {
            UmengHelper.share2QQZone(activity!!, getString(R.string.share_title),
                    getString(R.string.share_content), shareUrl, onSuccess = {
                dismissDialog()
            })
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_share
    }
}
