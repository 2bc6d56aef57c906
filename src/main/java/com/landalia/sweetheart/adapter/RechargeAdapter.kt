/*
 * Shows gold recharge packages as a single-choice list of checkboxes. The first package is chosen
 * from the start. A SparseBooleanArray keyed by adapter position holds the checked state. convert
 * binds a row from that array, styles its label and swaps the two background images. The checkbox
 * click handler updates the array and then tells the callback which package is chosen, or null if
 * none is.
 */
package com.landalia.sweetheart.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.SparseBooleanArray
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.landalia.sweetheart.R
import com.landalia.sweetheart.entity.GoldEntity

/**
 * @ProjectName Sweetheart
 */
class RechargeAdapter : BaseQuickAdapter<GoldEntity, BaseViewHolder>(R.layout.layout_vip_item) {

    /**
     * Gets the chosen package after each tap, or null when the tap unchecks the row.
     */
    private var callback: ((GoldEntity?) -> Unit)? = null

    /**
     * Holds the checked flag for each position. Positions that are missing count as unchecked.
     */
    private val sparseArray = SparseBooleanArray()

    init {
        // Position 0 is checked before any tap, so the first package starts chosen.
        sparseArray.put(0, true)
    }

    override fun convert(helper: BaseViewHolder, goldConfig: GoldEntity) {
        val checkBox = helper.getView<CheckBox>(R.id.checkbox)
        checkBox.isChecked = sparseArray.get(helper.adapterPosition, false)
        // For example, gold "100" and rmb "6" give "100金币\n¥ 6", which is 9 characters. Index 0 to
        // 2 is the amount, 3 to 4 is the unit, 5 is the line break, 6 is "¥", and 7 to 8 is " 6".
        val s = "${goldConfig.gold}金币\n¥ ${goldConfig.rmb}"
        val str = SpannableString(s)
        // The bold style and 24sp size cover only the gold amount, from 0 to gold.length.
        str.setSpan(StyleSpan(Typeface.BOLD), 0, goldConfig.gold.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        str.setSpan(
            AbsoluteSizeSpan(24, true),
            0,
            goldConfig.gold.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The 12sp span covers the two unit characters right after the amount. With "100" that is
        // index 3 to 5.
        str.setSpan(
            AbsoluteSizeSpan(12, true),
            goldConfig.gold.length,
            goldConfig.gold.length + 2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The price span starts just after "¥", so it covers the space and the amount. In the
        // example that is 7 to 9. The "¥" itself keeps the default size.
        str.setSpan(
            AbsoluteSizeSpan(16, true),
            s.indexOf("¥") + 1,
            s.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        checkBox.text = str
        // iv_bg1 is shown for the checked row and iv_bg2 for the others.
        if (checkBox.isChecked) {
            helper.setVisible(R.id.iv_bg1, true)
                .setVisible(R.id.iv_bg2, false)
        } else {
            helper.setVisible(R.id.iv_bg1, false)
                .setVisible(R.id.iv_bg2, true)
        }
        checkBox.setOnClickListener {
            // By the time this listener runs, the CheckBox has already flipped its own state, so
            // isChecked holds the new value.
            if (checkBox.isChecked) {
                // 当前被选中，则其他置为非选中状态
                for (i in data.indices) {
                    // Every position is rewritten so that only the tapped one stays true. The full
                    // refresh then unchecks the row that was chosen before.
                    sparseArray.put(i, i == helper.adapterPosition)
                }
                notifyDataSetChanged()
            } else {
                // 之前被选中，这次取消选中
                sparseArray.put(helper.adapterPosition, false)
                // On uncheck, only this row's flag and backgrounds change, and nothing is
                // refreshed. Afterwards no package is chosen.
                helper.setVisible(R.id.iv_bg1, false)
                    .setVisible(R.id.iv_bg2, true)
            }
            callback?.invoke(if (checkBox.isChecked) goldConfig else null)
        }
    }

    fun setCallback(callback: (GoldEntity?) -> Unit) {
        this.callback = callback
    }
}
