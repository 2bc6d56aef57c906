/*
 * Drives an editable grid of photo and video thumbnails that can end with an "add" cell. Each row
 * is bound by its view type: 0 is the add button, 1 a photo and 2 a video. The isModify flag is
 * shared by convert and toggle. toggle flips edit mode, removes or re-adds the trailing add entry,
 * and rebinds every row so the delete icons follow the flag.
 */
package com.landalia.sweetheart.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.CustomViewHolder
import com.landalia.sweetheart.entity.PhotoEntity
import com.landalia.sweetheart.utils.ShapeImageView
import java.lang.ref.WeakReference

/**
 * @ProjectName Sweetheart
 * @Description 图片列表
 */
class PhotosAdapter : BaseMultiItemQuickAdapter<PhotoEntity, CustomViewHolder>(null) {
    init {
        // Type 0 has no case in convert, so the add cell shows its layout as is.
        addItemType(0, R.layout.layout_photos_add_item)// 添加按钮
        addItemType(1, R.layout.layout_photos_item)
        addItemType(2, R.layout.layout_videos_item)
    }


    /**
     * Edit mode flag; only toggle can change it, and convert reads it to show or hide each row's
     * delete icon.
     */
    var isModify = false
        private set

    override fun convert(helper: CustomViewHolder, item: PhotoEntity) {
        when (helper.itemViewType) {
            1 -> {
                // Photo row: a rounded image with radius 4, and a delete icon that is shown only
                // in edit mode. Taps on the icon go to the adapter's child click listener.
                helper.loadRoundImage(item.photo, 4f, R.id.iv_photo)
                    .setVisible(R.id.iv_del, isModify)
                    .addOnClickListener(R.id.iv_del)
            }
            2 -> {
                val imageView: ShapeImageView = helper.itemView.findViewById(R.id.iv_photo)
                // The loader gets weak references, so it does not keep the image view or context
                // from being collected.
                PhotoAdapter.ImageLoader(WeakReference(imageView), WeakReference(mContext)).execute(item.photo)
                helper.setVisible(R.id.iv_del, isModify)
                    .addOnClickListener(R.id.iv_del)
            }
        }
    }

    /**
     * 菜单切换
     */
    fun toggle() {
        isModify = !isModify
        if (isModify) {
            // 编辑状态，检查最后一条添加按钮是否有要删除
            if (data.last().photo.isEmpty()) {
                remove(data.size - 1)
            }
        } else {
            // The add entry comes back only while there are fewer than 10 items. With 9 photos it
            // is appended, making 10 rows; with 10 photos none is added.
            if (data.size < 10) {
                // 完成状态，添加按钮
                addData(PhotoEntity(""))
            }
        }
        // A full rebind is needed because the visibility of every row's delete icon depends on
        // isModify.
        notifyDataSetChanged()
    }
}
