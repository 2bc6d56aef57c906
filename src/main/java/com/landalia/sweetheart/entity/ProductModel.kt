/*
 * Holds a product list response: a count plus goodsList of Product entries, each field a nullable
 * string that defaults to empty.
 */
package com.landalia.sweetheart.entity

class ProductModel {
    /**
     * count is set on its own and is not derived from goodsList's size.
     */
    var count: Int              = 0
    var goodsList: ArrayList<Product>? = ArrayList()

    class Product {
        var id: String?          = ""
        var itemId: String?      = ""
        var itemImgUrl: String?  = ""
        var itemName: String?    = ""
        var itemPrice: String?   = ""
        var linkUrl: String?     = ""
        var itemDetailUrl: String? = ""  // itemDetailUrl是app的，linkUrl则是前端点击后的H5跳转链接
        var name: String?        = ""
        var sort: String?        = ""
        var userId: String?      = ""
    }
}
