/*
 * Shows labour unions with a rounded logo, a name and a state button. The button's text,
 * visibility and enabled state depend on two adapter-wide flags and on each item's fields. setJoin
 * and setHasAdd only change fields, so they take effect on rows bound after the call and need a
 * data refresh to reach rows already shown. Taps on the button pass the row's layout position to
 * the registered listener.
 */
package com.landalia.sweetheart.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.CustomViewHolder
import com.landalia.sweetheart.entity.LabourUnion
import com.landalia.sweetheart.helper.GlideHelper

/**
 * @Description: 劳务公会列表
 */
class LabourUnionAdapter : BaseQuickAdapter<LabourUnion, CustomViewHolder>(R.layout.item_labour_union) {

    /**
     * Optional. When it is unset, button taps do nothing.
     */
    private var mLabourUnionListener: OnLabourUnionListener? = null
    /**
     * When isJoin is false, this turns every row's button into an enabled join action, whatever
     * the row's authState.
     */
    private var hasAdd: Boolean = false
    /**
     * This selects the membership view, where only unions with isAdd show a button.
     */
    private var isJoin: Boolean = false

    override fun convert(helper: CustomViewHolder?, item: LabourUnion?) {

        helper?.getView<ImageView>(R.id.iv_avatar)?.let {
            GlideHelper.loadRoundImage(item?.companyLogo, mContext.resources.getDimension(R.dimen.dp_4), it)
        }

        helper?.setText(R.id.tv_name, item?.name)

        val tvState: TextView? = helper?.getView(R.id.tv_state)

        if (isJoin) {

            // A null item makes this throw through the !! operator.
            if (item?.let { it.isAdd }!!) {

                // nowState 1 means the row can exit. Any other value shows a disabled pending
                // label.
                when (item.nowState) {
                    1 -> {
                        tvState?.visibility = View.VISIBLE
                        tvState?.text = "退出公会"
                        tvState?.isEnabled = true
                        // The position is read at click time, so it follows the row if items move
                        // after binding.
                        tvState?.setOnClickListener { if (mLabourUnionListener != null) mLabourUnionListener!!.onLabourUnionExit(helper!!.layoutPosition) }
                    }
                    else -> {
                        tvState?.visibility = View.VISIBLE
                        tvState?.text = "审核中"
                        // Any listener left from an earlier binding of this recycled view stays
                        // attached, but a disabled view does not deliver clicks.
                        tvState?.isEnabled = false
                    }
                }

            } else {
                tvState?.visibility = View.GONE
            }

        } else {

            if (hasAdd) {

                tvState?.visibility = View.VISIBLE
                tvState?.text = "一键加入"
                tvState?.isEnabled = true
                tvState?.setOnClickListener { if (mLabourUnionListener != null) mLabourUnionListener!!.onLabourUnionEnter(helper!!.layoutPosition) }

            } else {

                // authState 1 shows the disabled pending label and any other value, null included,
                // hides the button.
                when (item?.authState) {
                    1 -> {
                        tvState?.text = "审核中"
                        tvState?.visibility = View.VISIBLE
                        tvState?.isEnabled = false
                    }
                    else -> {
                        tvState?.visibility = View.GONE
                    }
                }
            }
        }
    }

    fun setLabourUnionListener(onLabourUnionListener: OnLabourUnionListener) {
        mLabourUnionListener = onLabourUnionListener
    }

    fun setHasAdd(hasAdd: Boolean) {
        this.hasAdd = hasAdd
    }

    fun setJoin(isJoin: Boolean) {
        this.isJoin = isJoin
    }

    /**
     * 公会列表接口
     */
    interface OnLabourUnionListener {

        /**
         * 一键加入
         * */
        fun onLabourUnionEnter(position: Int)

        /**
         * 退出公会
         * */
        fun onLabourUnionExit(position: Int)

    }


}
