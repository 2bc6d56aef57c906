/*
 * Binds product rows with a rounded cover, the name and a price whose "￥" sign is drawn smaller.
 * Each row also has an up-position button and a delete button. Both forward taps to the adapter's
 * single item click listener and pass the tapped view. The listener can then tell the two actions
 * apart by the view's id.
 */
package com.landalia.sweetheart.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.CustomViewHolder
import com.landalia.sweetheart.entity.ProductModel
import com.landalia.sweetheart.helper.GlideHelper

class ProductAdapter :
    BaseQuickAdapter<ProductModel.Product, CustomViewHolder>(R.layout.item_product_layout) {
    override fun convert(helper: CustomViewHolder?, item: ProductModel.Product?) {
        helper?.run {
            getView<ImageView>(R.id.iv_cover)?.let {
                GlideHelper.loadRoundImage(item?.itemImgUrl, mContext.resources.getDimension(R.dimen.dp_4), it)
            }
        }
        helper?.setText(R.id.tv_content, item?.name)
        // For example, an itemPrice of "25" gives "￥25". The span below then shrinks only the
        // first character.
        val price = String.format("￥%s", item?.itemPrice)
        val spannableString = SpannableStringBuilder(price)
        spannableString.setSpan(
            RelativeSizeSpan(0.75f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        helper?.setText(R.id.tv_price, spannableString)
        // The listeners are set again on every bind. helper.layoutPosition is read when the tap
        // happens, so it gives the row's position at that moment.
        helper?.getView<ImageView>(R.id.iv_up_position)?.setOnClickListener {
            onItemClickListener.onItemClick(this, it, helper.layoutPosition)
        }
        // Uses the same item click listener as the up button. The only difference is the view
        // passed, here iv_del.
        helper?.getView<ImageView>(R.id.iv_del)?.setOnClickListener {
            onItemClickListener.onItemClick(this, it, helper.layoutPosition)
        }
    }
}
