/*
 * Shows the details of one labour union, looked up by the id passed in the launching intent.
 * onCreate shows a loading indicator, builds the guildDetails request and a SimpleSubscriber, and
 * hands both to request. The subscriber's callback block dismisses the indicator, and its success
 * block fills in the logo, the name, a three-line summary and the HTML introduction. The two date
 * formats work as a pair: addTime is parsed with the second and printed again with the first.
 */
package com.landalia.sweetheart.ui.labour

import android.os.Bundle
import android.text.Html

import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.LabourUnion
import com.landalia.sweetheart.helper.GlideHelper
import com.landalia.sweetheart.net.SimpleSubscriber

import kotlinx.android.synthetic.main.activity_labour_union_details.*

import java.text.SimpleDateFormat
import java.util.Locale

class LabourUnionDetailsActivity : BaseNetActivity() {

    /**
     * Read lazily on first use in onCreate; the !! there throws if the intent has no such extra.
     */
    private val labourUnionId by lazy { intent.getStringExtra("labourUnionId") }

    val dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
    val addTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading()
        val observable = SweetApp.instance.apis.guildDetails(labourUnionId!!)
        val subscriber = SimpleSubscriber<LabourUnion>()
        subscriber.callback {
            dismissLoading()
        }
        subscriber.success { _, t ->
            t?.let {
                GlideHelper.loadImage(t.companyLogo, iv_cover)
                tv_name.text = t.name
                // A value shaped like yyyy-MM-dd HH:mm:ss is printed again as yyyy年MM月dd日; parse
                // throws if addTime does not match that pattern.
                tv_desc.text = String.format(
                    "成立时间：%s\n公会等级：%s\n成员数：%s",
                    dateFormat.format(addTimeFormat.parse(t.addTime)),
                    t.level.toString(),
                    t.userNum.toString()
                )
                // When there is no HTML, the content view keeps whatever the layout gives it.
                if (!t.introductionHtml.isNullOrEmpty()) {
                    tv_content.text = Html.fromHtml(t.introductionHtml)
                }
            }
        }
        request(observable, subscriber)
    }

    override fun getLayoutResId(): Int = R.layout.activity_labour_union_details
}
