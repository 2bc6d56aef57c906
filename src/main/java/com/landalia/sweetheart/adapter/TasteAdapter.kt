/*
 * Binds hobby tags as checkboxes whose label is the hobby title. The tags are not clickable, and
 * their background selector cycles through three styles by row position.
 */
package com.landalia.sweetheart.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.landalia.sweetheart.R
import com.landalia.sweetheart.entity.HobbyEntity

/**
 * @ProjectName Sweetheart
 */
class TasteAdapter : BaseQuickAdapter<HobbyEntity, BaseViewHolder>(R.layout.layout_hobby_item) {
    override fun convert(helper: BaseViewHolder, item: HobbyEntity) {
        val cb = helper.getView<CheckBox>(R.id.cb_hobby)
        cb.text = item.title
        // Making the checkbox unclickable lets taps reach the row itself, not the checkbox.
        cb.isClickable = false
        cb.setBackgroundResource(
            when (helper.layoutPosition % 3) {
                0 -> R.drawable.selector_hobby
                1 -> R.drawable.selector_hobby1
                else -> R.drawable.selector_hobby2
            }
        )
    }
}
