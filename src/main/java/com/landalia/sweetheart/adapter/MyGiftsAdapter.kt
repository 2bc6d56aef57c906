/*
 * Binds each gift row with its picture, its name and its quantity prefixed by "x", so a qty of 3
 * shows as "x3".
 */
package com.landalia.sweetheart.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.CustomViewHolder
import com.landalia.sweetheart.entity.GiftEntity

/**
 * @Description: 我的礼物列表
 */
class MyGiftsAdapter : BaseQuickAdapter<GiftEntity, CustomViewHolder>(R.layout.layout_my_gifts_item) {

    override fun convert(helper: CustomViewHolder, item: GiftEntity) {

        helper.loadGift(item.giftPic, R.id.iv_img)
                .setText(R.id.tv_name, item.giftName)
                .setText(R.id.tv_sum, "x" + item.qty)

    }

}
