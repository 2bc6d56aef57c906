/*
 * Immutable withdrawal record that Gson fills from JSON, matching each property to its
 * @SerializedName key; ids and rmb arrive as Ints while times and status stay strings.
 */
package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class LastWithdraw(
    //银行卡或支付宝
    @SerializedName("accountNumber")
    val accountNumber: String,
    //银行卡或支付宝
    @SerializedName("accountType")
    val accountType: String,

    @SerializedName("applyTime")
    val applyTime: String,
    @SerializedName("extendId")
    val extendId: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("rmb")
    val rmb: Int,
    //红包流水号
    @SerializedName("serialNumber")
    val serialNumber: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("userId")
    val userId: Int
)
