/*
 * Binds product cards showing a rounded cover image, the product name and a price. The price is
 * prefixed with "￥", and that first character is shrunk to 75% of the text size with a span.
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

class Product1Adapter :
    BaseQuickAdapter<ProductModel.Product, CustomViewHolder>(R.layout.item_product1_layout) {
    override fun convert(helper: CustomViewHolder?, item: ProductModel.Product?) {
        helper?.run {
            getView<ImageView>(R.id.iv_cover)?.let {
                // The corner radius comes from the dp_4 dimension resource, so it scales with
                // screen density.
                GlideHelper.loadRoundImage(item?.itemImgUrl, mContext.resources.getDimension(R.dimen.dp_4), it)
            }
        }
        helper?.setText(R.id.tv_content, item?.name)
        // For example, an itemPrice of "19.9" becomes "￥19.9".
        val price = String.format("￥%s", item?.itemPrice)
        val spannableString = SpannableStringBuilder(price)
        // The span covers only index 0 to 1, which is the "￥" sign, and sets it to 0.75 of the
        // normal size. The digits keep their full size.
        spannableString.setSpan(
            RelativeSizeSpan(0.75f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        helper?.setText(R.id.tv_price, spannableString)

    }
}
