/*
 * Binds gift tiles and highlights at most one, the position last passed to notifyItemChecked, with
 * a translucent tint while the other tiles stay white. The starting value of -1 matches no row, so
 * nothing is highlighted until a gift is picked.
 */
package com.landalia.sweetheart.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.CustomViewHolder
import com.landalia.sweetheart.entity.GiftEntity

class GiftsAdapter : BaseQuickAdapter<GiftEntity, CustomViewHolder>(R.layout.layout_gifts_item) {

    private var currentIndex = -1

    override fun convert(helper: CustomViewHolder, item: GiftEntity) {
        helper.loadGift(item.giftPic, R.id.iv_gift)
                .setText(R.id.tv_gift_name, item.giftName)
                .setText(R.id.tv_sum, "x${item.qty}")
                .setBackgroundColor(R.id.layout_gift, Color.parseColor(if (helper.layoutPosition == currentIndex) "#20ff3441" else "#ffffff"))
    }

    fun notifyItemChecked(pos: Int) {
        currentIndex = pos
        // Redrawing every row also removes the tint from the previously picked tile.
        notifyDataSetChanged()
    }
}
