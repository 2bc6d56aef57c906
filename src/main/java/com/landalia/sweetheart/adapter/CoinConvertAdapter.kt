/*
 * Binds gift rows that each carry a checkbox, keeping each row's checked state in a
 * SparseBooleanArray keyed by row position so the state survives view recycling. convert reads
 * this map to restore each checkbox, and a click writes the new state back. checkAll overwrites
 * every position and redraws the list. getCheckedIds turns the checked positions back into a
 * joined id string.
 */
package com.landalia.sweetheart.adapter

import android.util.SparseBooleanArray
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.CustomViewHolder
import com.landalia.sweetheart.entity.GiftEntity

class CoinConvertAdapter : BaseQuickAdapter<GiftEntity, CustomViewHolder>(R.layout.layout_coin_convert_item) {

    private var sparseBooleanArray: SparseBooleanArray = SparseBooleanArray()

    override fun convert(helper: CustomViewHolder, item: GiftEntity) {
        val checkBox = helper.getView<CheckBox>(R.id.checkbox)
        // A position that was never touched reads as unchecked.
        checkBox.isChecked = sparseBooleanArray[helper.layoutPosition, false]
        checkBox.setOnClickListener {
            sparseBooleanArray.put(helper.layoutPosition, checkBox.isChecked)
        }
        helper.loadGift(item.giftPic, R.id.iv_gift)
                .setText(R.id.tv_name, item.giftName)
                .setText(R.id.tv_sum, item.convertibleGold.toString())
    }

    fun checkAll(isCheck: Boolean) {
        data.forEachIndexed { index, _ ->
            sparseBooleanArray.put(index, isCheck)
        }
        notifyDataSetChanged()
    }

    // Comma-separated ids of the checked items
    fun getCheckedIds(): String {
        val stringBuilder = StringBuilder()
        val size = sparseBooleanArray.size()
        for (i in 0 until size) {
            if (sparseBooleanArray.valueAt(i)) {
                stringBuilder.append(data[sparseBooleanArray.keyAt(i)].id).append(",")
            }
        }
        // Drops the trailing comma, so checked positions 0 and 2 with ids 5 and 9 give "5,9", and
        // nothing checked gives an empty string.
        return if (stringBuilder.isNotEmpty()) stringBuilder.substring(0, stringBuilder.length - 1) else ""
    }
}
