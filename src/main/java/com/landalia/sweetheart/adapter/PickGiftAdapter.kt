/*
 * Shows a gift picker list with each gift's picture, name and gold price, and highlights one
 * chosen row. The adapter stores the chosen position, and notifyItemChecked changes it and redraws
 * every row.
 */
package com.landalia.sweetheart.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.CustomViewHolder
import com.landalia.sweetheart.entity.GiftEntity

/**
 * @ProjectName Sweetheart
 * @Description 赠送礼物列表
 */
class PickGiftAdapter : BaseQuickAdapter<GiftEntity, CustomViewHolder>(R.layout.layout_pick_gift_item) {

    /**
     * -1 means no row is highlighted, because no layoutPosition equals it.
     */
    private var currentIndex = -1

    override fun convert(helper: CustomViewHolder, item: GiftEntity) {
        // The chosen row gets a translucent tint in #AARRGGBB form, and every other row gets a
        // white background.
        helper.loadGift(item.giftPic, R.id.iv_gift)
            .setText(R.id.tv_gift_name, item.giftName)
            .setText(R.id.tv_money, item.needGold.toString())
            .setBackgroundColor(
                R.id.layout_gift,
                Color.parseColor(
                    if (helper.layoutPosition == currentIndex) {
                        "#40ff3441"
                    } else {
                        "#ffffff"
                    }
                )
            )
    }

    fun notifyItemChecked(pos: Int) {
        currentIndex = pos
        // A full refresh is needed so the row that was highlighted before is redrawn white.
        notifyDataSetChanged()
    }
}
