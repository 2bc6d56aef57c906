/*
 * Binds invited users to rows showing avatar, nickname and a short date, and the constructor's
 * type picks the text colour and whether the auth label shows.
 */
package com.landalia.sweetheart.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.CustomViewHolder
import com.landalia.sweetheart.entity.InviteEntity
import com.landalia.sweetheart.helper.TimeHelper

/**
 * @Description: 邀请人员列表
 */
class InviteAdapter(private val type: Int) : BaseQuickAdapter<InviteEntity, CustomViewHolder>(R.layout.layout_invite_item) {

    override fun convert(helper: CustomViewHolder, item: InviteEntity) {

        // Type 3 paints both texts #805B05 and any other type uses #ff333333. tv_auth is visible
        // only when type is 1.
        helper.loadAvatar(item.photo, R.id.iv_avatar)
                .setTextColor(R.id.tv_nick, Color.parseColor(if (type == 3) "#805B05" else "#ff333333"))
                .setTextColor(R.id.tv_time, Color.parseColor(if (type == 3) "#805B05" else "#ff333333"))
                .setText(R.id.tv_nick, item.nickName)
                .setText(R.id.tv_time, TimeHelper.formatShortDate(item.createDate))
                .setVisible(R.id.tv_auth, type == 1)
    }

}
