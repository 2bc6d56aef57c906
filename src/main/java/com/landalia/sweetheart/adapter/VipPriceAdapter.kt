/*
 * Shows VIP plans as a single-choice list of checkboxes, with the first plan chosen from the
 * start. type sets the label format: 0 shows days and a yuan price, 1 shows days of VIP and a gold
 * cost, and any other value leaves the label text as it is. A SparseBooleanArray keyed by adapter
 * position holds the checked state. convert reads that state to bind each row, and the click
 * handler writes it before telling the callback which plan is chosen.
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
import com.landalia.sweetheart.entity.VipPriceEntity

/**
 * @ProjectName Sweetheart
 * @Description VIP价格选择列表适配器
 */
class VipPriceAdapter(val type: Int = 0) :
    BaseQuickAdapter<VipPriceEntity, BaseViewHolder>(R.layout.layout_vip_item) {

    /**
     * Gets the chosen plan after each tap, or null when the tap unchecks the row.
     */
    private var callback: ((VipPriceEntity?) -> Unit)? = null

    /**
     * Holds the checked flag for each position. Positions that are missing count as unchecked.
     */
    private val sparseArray = SparseBooleanArray()

    init {
        // Position 0 starts checked, so the first plan is chosen until the user taps another.
        sparseArray.put(0, true)
    }

    override fun convert(helper: BaseViewHolder, vipPriceEntity: VipPriceEntity) {
        val checkBox = helper.getView<CheckBox>(R.id.checkbox)
        checkBox.isChecked = sparseArray.get(helper.adapterPosition, false)
        when (type) {
            0 -> {
                // For example, vipDay "30" and rmb "98" give "30天\n¥ 98元". Index 0 to 1 is the
                // days, 2 is "天", 3 is the line break, 4 is "¥", and 5 to 8 is " 98元".
                val s = "${vipPriceEntity.vipDay}天\n¥ ${vipPriceEntity.rmb}元"
                val str = SpannableString(s)
                str.setSpan(StyleSpan(Typeface.BOLD), 0, vipPriceEntity.vipDay.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // The number of days is bold at 36sp, covering index 0 to vipDay.length.
                str.setSpan(
                    AbsoluteSizeSpan(36, true),
                    0,
                    vipPriceEntity.vipDay.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The one character after the days, "天", is set to 28sp. In the example that is
                // index 2 to 3.
                str.setSpan(
                    AbsoluteSizeSpan(28, true),
                    vipPriceEntity.vipDay.length,
                    vipPriceEntity.vipDay.length + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The span runs from just after "¥" to the end. In the example that is 5 to 9,
                // covering the space, the amount and "元".
                str.setSpan(
                    AbsoluteSizeSpan(16, true),
                    s.indexOf("¥") + 1,
                    s.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                checkBox.text = str
            }
            1 -> {
                // For example, vipDay "30" and gold "200" give "30天VIP\n200金币". The spans style
                // only the first line.
                val s = "${vipPriceEntity.vipDay}天VIP\n${vipPriceEntity.gold}金币"
                val str = SpannableString(s)
                str.setSpan(StyleSpan(Typeface.BOLD), 0, vipPriceEntity.vipDay.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                str.setSpan(
                    AbsoluteSizeSpan(36, true),
                    0,
                    vipPriceEntity.vipDay.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The 18sp span covers the four characters "天VIP" after the days. In the example
                // that is index 2 to 6.
                str.setSpan(
                    AbsoluteSizeSpan(18, true),
                    vipPriceEntity.vipDay.length,
                    vipPriceEntity.vipDay.length + 4,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                checkBox.text = str
            }
            else -> {}
        }

        if (checkBox.isChecked) {
            helper.setVisible(R.id.iv_bg1, true)
                .setVisible(R.id.iv_bg2, false)
        } else {
            helper.setVisible(R.id.iv_bg1, false)
                .setVisible(R.id.iv_bg2, true)
        }
        checkBox.setOnClickListener {
            // The CheckBox has already flipped its state before this listener runs, so isChecked
            // holds the new value.
            if (checkBox.isChecked) {
                // 当前被选中，则其他置为非选中状态
                for (i in data.indices) {
                    // Only the tapped position stays true. notifyDataSetChanged then rebinds every
                    // row, so the plan that was chosen before is unchecked.
                    sparseArray.put(i, i == helper.adapterPosition)
                }
                notifyDataSetChanged()
            } else {
                // 之前被选中，这次取消选中
                sparseArray.put(helper.adapterPosition, false)
                helper.setVisible(R.id.iv_bg1, false)
                    .setVisible(R.id.iv_bg2, true)
            }
            // The callback receives the plan just chosen, or null when the tap cleared the choice.
            callback?.invoke(if (checkBox.isChecked) vipPriceEntity else null)
        }
    }

    fun setCallback(callback: (VipPriceEntity?) -> Unit) {
        this.callback = callback
    }
}
