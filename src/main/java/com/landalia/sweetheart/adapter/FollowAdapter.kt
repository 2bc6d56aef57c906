/*
 * Binds followed-user rows and adds an optional pick mode for selecting several rows. openPickMode
 * shows the checkboxes, and closePickMode hides them and forgets every selection. checkAll marks
 * every current position, and all three methods redraw the whole list. Selections are keyed by row
 * position in a SparseBooleanArray, and getCheckedIds maps the checked positions back to item ids.
 */
package com.landalia.sweetheart.adapter

import android.util.SparseBooleanArray
import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.CustomViewHolder
import com.landalia.sweetheart.entity.DiscoverEntity
import com.landalia.sweetheart.helper.TimeHelper

class FollowAdapter : BaseQuickAdapter<DiscoverEntity, CustomViewHolder>(R.layout.layout_follow_item) {

    private var isPickMode: Boolean = false
    private val sparseArray: SparseBooleanArray = SparseBooleanArray()

    override fun convert(helper: CustomViewHolder, item: DiscoverEntity) {
        val checkBox = helper.getView<CheckBox>(R.id.checkbox)
        // INVISIBLE rather than GONE keeps the checkbox's space, so the row content does not shift
        // when pick mode toggles.
        checkBox.visibility = if (isPickMode) View.VISIBLE else View.INVISIBLE
        if (isPickMode) {
            checkBox.isChecked = sparseArray[helper.layoutPosition, false]
            checkBox.setOnClickListener {
                sparseArray.put(helper.layoutPosition, checkBox.isChecked)
            }
        }
        helper.loadCornerImage(item.photo, 10f, R.id.iv_photo)
                .setText(R.id.tv_nick, item.nickName)
                .setText(R.id.tv_age, TimeHelper.computeAgeByBirthday(item.birthday ?: "").toString())
                .setText(R.id.tv_job, "${if (item.gpsCity.isNullOrEmpty()) item.address else item.gpsCity} | ${item.job}")
                .setBackgroundRes(R.id.tv_age, if (item.gender == "男") R.mipmap.ic_boy_bg else R.mipmap.ic_girl_bg)
    }

    fun openPickMode() {
        isPickMode = true
        notifyDataSetChanged()
    }

    fun closePickMode() {
        isPickMode = false
        // Clearing here means pick mode always reopens with nothing checked.
        sparseArray.clear()
        notifyDataSetChanged()
    }

    fun checkAll(isCheck: Boolean) {
        data.forEachIndexed { index, _ ->
            sparseArray.put(index, isCheck)
        }
        notifyDataSetChanged()
    }

    // Comma-separated ids of the checked items
    fun getCheckedIds(): String {
        val stringBuilder = StringBuilder()
        val size = sparseArray.size()
        for (i in 0 until size) {
            if (sparseArray.valueAt(i)) {
                stringBuilder.append(data[sparseArray.keyAt(i)].id).append(",")
            }
        }
        // Removes the last comma: checked positions 1 and 3 with ids 7 and 8 give "7,8", and no
        // checked rows give an empty string.
        return if (stringBuilder.isNotEmpty()) stringBuilder.substring(0, stringBuilder.length - 1) else ""
    }
}
