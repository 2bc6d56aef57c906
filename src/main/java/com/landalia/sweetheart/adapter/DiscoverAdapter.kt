/*
 * Binds a user card for a discovery list whose right-hand text depends on the constructor type: 0
 * shows distance, 1 shows the last message time, 2 shows the creation time, and any other value
 * shows nothing. Each bind fills the avatar, badges, age, location and VIP marker. It then
 * rebuilds the label row from scratch, with the shape placed before the comma-split tags, and
 * shows at most three styled TextViews.
 */
package com.landalia.sweetheart.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.CustomViewHolder
import com.landalia.sweetheart.entity.DiscoverEntity
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.helper.TimeHelper
import java.text.DecimalFormat

class DiscoverAdapter(val type: Int) : BaseQuickAdapter<DiscoverEntity, CustomViewHolder>(R.layout.layout_discover_item) {

    override fun convert(helper: CustomViewHolder, item: DiscoverEntity) {
        // The star drawable is shown only when identId is non-empty, and the coin only when
        // assetId is non-empty, since 0 passes no drawable for that slot. The location text
        // prefers gpsCity and falls back to address.
        helper.loadAvatar(item.photo, R.id.iv_avatar)
                .setTextViewDrawable(R.id.tv_coin, if (!item.identId.isNullOrEmpty()) R.mipmap.ic_star else 0, 0,
                        if (!item.assetId.isNullOrEmpty()) R.mipmap.ic_coin else 0, 0)
                .setText(R.id.tv_nick, item.nickName)
                .setText(R.id.tv_age, TimeHelper.computeAgeByBirthday(item.birthday ?: "").toString())
                .setBackgroundRes(R.id.tv_age, if (item.gender == "男") R.mipmap.ic_boy_bg else R.mipmap.ic_girl_bg)
                .setText(R.id.tv_address, "${if (item.gpsCity.isNullOrEmpty()) item.address else item.gpsCity} | ${item.job}")
                .setText(R.id.tv_slogan, item.signature)
                .setText(R.id.tv_distance, when (type) {
                    0 -> {
                        // distance is treated as kilometres: 2.345 gives "2.3km" and 0.25 gives
                        // "250m". Exactly 1 fails the > 1 test, so it shows as "1000m".
                        if (item.distance.isNullOrEmpty()) "" else {
                            val distance = item.distance.toFloat()
                            if (distance > 1) DecimalFormat("#.0").format(distance) + "km" else "${(distance * 1000).toInt()}m"
                        }
                    }
                    1 -> {
                        if (item.lastSendMsgTime.isNullOrEmpty()) "" else TimeHelper.computeActivityTime(item.lastSendMsgTime)
                    }
                    2 -> {
                        if (item.createDate.isNullOrEmpty()) "" else TimeHelper.computeNewAddTime(item.createDate)
                    }
                    else -> ""
                })
                .setVisible(R.id.iv_vip, !item.vipEndTime.isNullOrEmpty() && TimeHelper.compareTime(item.vipEndTime))
        val layout = helper.getView<LinearLayout>(R.id.layout_labels)
        // A recycled view still holds the labels of its previous item, so the row is emptied
        // before new labels are added.
        layout.removeAllViews()
        if (!item.tags.isNullOrEmpty()) {
            layout.visibility = View.VISIBLE
            val labels = arrayListOf<String>()
            // When a shape is present it goes ahead of the tags and takes one of the three visible
            // slots.
            if (!item.shape.isNullOrEmpty()) {
                labels.add(item.shape!!)
            }
            // split keeps empty pieces between or after commas, and each one becomes its own
            // label.
            labels.addAll(item.tags.split(","))
            // At most three labels are shown
            labels.forEachIndexed { index, s ->
                if (index < 3) {
                    val textView = TextView(mContext)
                    textView.text = s
                    textView.setTextColor(Color.parseColor("#ffffffff"))
                    textView.textSize = 12f
                    textView.gravity = Gravity.CENTER
                    // Long labels are capped at 72dp wide and one line, and end with an ellipsis.
                    textView.maxWidth = dp2px(mContext, 72f)
                    textView.maxLines = 1
                    textView.ellipsize = TextUtils.TruncateAt.END
                    val padding = dp2px(mContext, 5f)
                    textView.setPadding(padding, padding, padding, padding)
                    // Each of the three slots gets its own background shape, so the labels differ
                    // by position rather than by content.
                    textView.setBackgroundResource(when (index) {
                        0 -> R.drawable.shape_label
                        1 -> R.drawable.shape_label1
                        else -> R.drawable.shape_label2
                    })
                    // Only the middle label gets 10dp margins on both sides, which spaces the
                    // three labels apart without adding margins at the outer edges.
                    if (index == 1) {
                        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.leftMargin = dp2px(mContext, 10f)
                        params.rightMargin = dp2px(mContext, 10f)
                        layout.addView(textView, params)
                    } else {
                        layout.addView(textView)
                    }
                }
            }
        } else {
            // Without tags the whole row is hidden, even when a shape exists.
            layout.visibility = View.GONE
        }
    }

}
