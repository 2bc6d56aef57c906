package com.landalia.sweetheart.entity

import com.google.gson.annotations.SerializedName

data class BankCardEntity(
    @SerializedName("bankName")
    val bankName: String,//银行名称
    @SerializedName("bkAcctNo")
    val bkAcctNo: String//银行卡号
)
