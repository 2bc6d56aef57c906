/*
 * Sets the personal page's identity label and auth icon from the paired results of two zipped
 * requests: a string and a bank card list. The state is shown as completed straight away only when
 * the string is non-empty and the card list has entries. In every other case a WeChat check
 * decides, and a non-empty openId counts as completed. Every branch writes to the fragment's
 * tv_identity and iv_auth views through view!!, so callbacks must run while the fragment still has
 * its view. A failed zip does nothing, so the views keep what they showed before.
 */
package com.landalia.sweetheart.ui

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.entity.BankCardEntity
import com.landalia.sweetheart.entity.SysConfigEntity
import com.landalia.sweetheart.net.RxZipSubscriber
import com.landalia.sweetheart.net.SimpleSubscriber
import org.jetbrains.anko.textColor

/**
 * Keeps a reference to the fragment, and each callback goes back through it for request() and for
 * its views.
 */
class CheckZipSubscriber(val personalFragment: PersonalFragment) : RxZipSubscriber<String, List<BankCardEntity>>() {
    override fun onZipSuccess(
        t1: String?,
        t2: List<BankCardEntity>?
    ) {
        // An empty or null string means the WeChat check alone decides, whatever the card list
        // holds.
        if (t1.isNullOrEmpty()) {
            personalFragment.request(
                SweetApp.instance.apis.checkWechat(),
                SimpleSubscriber<JsonObject>().apply {
                    success { tag, t ->
                        val openId = t?.get("openId")?.asString ?: ""
                        if (openId.isNullOrEmpty()) {
                            personalFragment.view!!.findViewById<ImageView>(R.id.iv_auth)
                                .setImageResource(R.mipmap.hui)
                            personalFragment.view!!.findViewById<TextView>(R.id.tv_identity).text =
                                "未完善"
                            personalFragment.view!!.findViewById<TextView>(R.id.tv_identity)
                                .textColor = Color.parseColor("#ff6161")
                        } else {
                            personalFragment.view!!.findViewById<TextView>(R.id.tv_identity).text =
                                "已完善"
                            personalFragment.view!!.findViewById<TextView>(R.id.tv_identity)
                                .textColor = Color.parseColor("#B0B0B0")
                            personalFragment.view!!.findViewById<ImageView>(R.id.iv_auth)
                                .setImageResource(R.mipmap.ic_star)
                        }
                    }
                    // A failed WeChat check shows the same not-completed icon, text and color as
                    // an empty openId.
                    failure { code, t, msg ->
                        personalFragment.view!!.findViewById<ImageView>(R.id.iv_auth)
                            .setImageResource(R.mipmap.hui)

                        personalFragment.view!!.findViewById<TextView>(R.id.tv_identity).text =
                            "未完善"
                        personalFragment.view!!.findViewById<TextView>(R.id.tv_identity).textColor =
                            Color.parseColor("#ff6161")
                    }
                })
        } else {
            // The string is present but there are no cards (null or empty list), so the WeChat
            // check decides again, though its failure path differs from the first branch.
            if (t2.isNullOrEmpty()) {
                personalFragment.request(
                    SweetApp.instance.apis.checkWechat(),
                    SimpleSubscriber<JsonObject>().apply {
                        success { tag, t ->
                            val openId = t?.get("openId")?.asString ?: ""
                            if (openId.isNullOrEmpty()) {
                                personalFragment.view!!.findViewById<ImageView>(R.id.iv_auth)
                                    .setImageResource(R.mipmap.hui)
                                personalFragment.view!!
                                    .findViewById<TextView>(R.id.tv_identity).text = "未完善"
                                personalFragment.view!!.findViewById<TextView>(R.id.tv_identity)
                                    .textColor = Color.parseColor("#ff6161")
                            } else {
                                personalFragment.view!!.findViewById<TextView>(R.id.tv_identity).text =
                                    "已完善"
                                personalFragment.view!!.findViewById<TextView>(R.id.tv_identity)
                                    .textColor = Color.parseColor("#B0B0B0")
                                personalFragment.view!!.findViewById<ImageView>(R.id.iv_auth)
                                    .setImageResource(R.mipmap.ic_star)
                            }
                        }
                        // Unlike the first branch, failure here only greys the icon and then
                        // fetches the system config. The label becomes a prompt built from its
                        // authVipDay value, and the label color is not set here. No failure
                        // handler is registered for the sysConfig request.
                        failure { code, t, msg ->
                            personalFragment.view!!.findViewById<ImageView>(R.id.iv_auth)
                                .setImageResource(R.mipmap.hui)
                            personalFragment.request(
                        SweetApp.instance.apis.sysConfig(), SimpleSubscriber<SysConfigEntity>().apply {
                            success { tag, t ->
                                personalFragment.view!!.findViewById<TextView>(R.id.tv_identity).text =
                                    "继续完善，可以获得${t?.authVipDay}金币"
                            }
                        })
                        }
                    })
            } else {
                // The string is present and there is at least one card, so the state is marked
                // completed with no further request.
                personalFragment.view!!.findViewById<TextView>(R.id.tv_identity).text = "已完善"
                personalFragment.view!!.findViewById<TextView>(R.id.tv_identity).textColor =
                    Color.parseColor("#B0B0B0")
                personalFragment.view!!.findViewById<ImageView>(R.id.iv_auth)
                    .setImageResource(R.mipmap.ic_star)
            }
        }
    }

    /**
     * Left empty on purpose; the result is handled entirely in onZipSuccess.
     */
    override fun onCallback() {
    }

    /**
     * A failed zip changes no view.
     */
    override fun onFailure(code: Int, t: String?, msg: String) {
    }
}
