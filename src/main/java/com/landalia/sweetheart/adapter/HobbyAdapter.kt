/*
 * Binds each hobby to a checkbox and keeps the checked state on the entity itself, so the
 * adapter's data list is the source of truth. Clicks enforce a cap of five checked hobbies and
 * show a toast when a sixth is refused. The other public functions read the checked entities back
 * as a comma-joined id string, a list or a count.
 */
package com.landalia.sweetheart.adapter

import android.widget.CheckBox
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.landalia.sweetheart.R
import com.landalia.sweetheart.entity.HobbyEntity

/**
 * @Description: 兴趣爱好列表，最多选5个
 */
class HobbyAdapter : BaseQuickAdapter<HobbyEntity, BaseViewHolder>(R.layout.layout_hobby_item) {

    /**
     * Backgrounds cycle by row position, e.g. position 4 gives 4 % 3 = 1, which is
     * selector_hobby1.
     */
    private val bgs = arrayOf(R.drawable.selector_hobby, R.drawable.selector_hobby1, R.drawable.selector_hobby2)

    override fun convert(helper: BaseViewHolder, item: HobbyEntity) {
        val cb: CheckBox = helper.getView(R.id.cb_hobby)
        cb.text = item.title
        cb.isChecked = item.isChecked
        cb.setBackgroundResource(bgs[helper.adapterPosition % 3])
        cb.setOnClickListener {
            // The CheckBox has already toggled itself before the listener runs, so this reads the
            // new state, while item.isChecked still holds the old one.
            if (cb.isChecked) {
                // isPass still counts this item as unchecked, so with five already checked it
                // undoes the sixth on both the view and the entity.
                if (isPass()) {
                    cb.isChecked = false
                    Toast.makeText(mContext, "最多只能选择5个", Toast.LENGTH_SHORT).show()
                    item.isChecked = false
                } else {
                    item.isChecked = true
                }
            } else {
                item.isChecked = false
            }
        }
    }

    private fun isPass(): Boolean = data.filter { item -> item.isChecked }.size >= 5

    fun hobbies(): String {
        val sb = StringBuilder()
        data.filter { item ->
            item.isChecked
        }.forEach {
            sb.append(it.id)
            sb.append(",")
        }
        // This drops the trailing comma, e.g. ids 3 and 7 give "3,7," and then "3,7". With nothing
        // checked it returns an empty string.
        return if (sb.isNotEmpty()) sb.substring(0, sb.length - 1) else ""
    }

    fun checkedHobbies(): List<HobbyEntity> {

        return data.filter { item ->
            item.isChecked
        }
    }

    fun hobbySize(): Int {
        return data.filter { item ->
            item.isChecked
        }.size
    }

}
