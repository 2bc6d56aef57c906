/*
 * Binds each WalletEntity to one row of layout_wallet_item through BaseQuickAdapter's convert
 * callback, filling the amount, time and type text views.
 */
package com.landalia.sweetheart.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.CustomViewHolder
import com.landalia.sweetheart.entity.WalletEntity
import com.landalia.sweetheart.helper.TimeHelper

/**
 * 钱包adatper
 */
class WalletAdapter : BaseQuickAdapter<WalletEntity, CustomViewHolder>(R.layout.layout_wallet_item) {
    override fun convert(helper: CustomViewHolder, item: WalletEntity) {
        helper.setText(
            R.id.tv_sum,
            if (item.opValue.contains("-")) {
                item.opValue
            } else {
                "+${item.opValue}"
            }
        ).setText(R.id.tv_time, TimeHelper.formatShortDateHour(item.opTime))
            .setText(
                R.id.tv_type, when (item.opType) {
                    "推广奖励" -> {
                        // For this one opType value the row shows sourceName, a space and a fixed
                        // suffix; every other type is shown unchanged.
                        item.sourceName + " " + "认证成功"
                    }
                    else -> {
                        item.opType
                    }
                }
            )

    }

}
