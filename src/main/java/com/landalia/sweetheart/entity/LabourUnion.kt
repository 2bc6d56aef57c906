/*
 * Carries one labour union's record between Android components as a Parcelable. The secondary
 * constructor rebuilds an instance by reading values in exactly the order writeToParcel writes
 * them, and the CREATOR companion calls that constructor when the framework unparcels. Strings
 * travel with writeString, nullable Ints with writeValue so that null survives, and isAdd travels
 * as a single byte.
 */
package com.landalia.sweetheart.entity

import android.os.Parcel
import android.os.Parcelable

class LabourUnion() : Parcelable {
    var addTime: String?     = ""    // 申请时间
    var businessImg: String? = ""    // 营业执照
    var canWithdraw: String? = ""    // 可提现金额
    var companyLogo: String? = ""    // 公司logo
    var createTime: String?  = ""    // 工会创建时间
    var creditCode: String?  = ""
    var handheldICImg: String?   = ""    // 手持身份证图片链接
    var id: String?  = ""    // 工会ID
    var income: String?  = ""    // 该工会总共收益
    var introductionHtml: String?    = ""    // 简介-Html
    var introductionText: String?    = ""    // 简介-纯文本
    var legalIC: String? = ""    // 法定代表人身份证
    var legalName: String?   = ""    // 法定代表人姓名
    var level: String?   = ""
    var mainAddress: String? = ""    // 工会办公地点
    var mainName: String?    = ""    // 服务内容
    var name: String?    = ""    // 工会名称
    var phone: String?   = ""    // 联系方式
    var positiveICImg: String?   = ""    // 身份证正面照图片
    var proportion: Int?  = 0       // 当前存入工会的积分
    var reverseICImg: String?    = ""    // 身份证背面照图片
    var state: Int?   = 0    // 意义未知
    var authState: Int?   = 0    // 实名认证状态-是否被审核    0申请中, 1已拒绝, 2已通过
    var sysUserId: String?   = ""    // userId
    var userNum: Int? = 0    // 工会人数
    var nowState: Int?    = 1    // 1 申请中   2被拒绝    3通过
    var isAdd       = false // 是否已添加上级
    /**
     * Reads must mirror writeToParcel one for one; adding, removing or reordering a field in only
     * one of the two shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        addTime = parcel.readString()
        businessImg = parcel.readString()
        canWithdraw = parcel.readString()
        companyLogo = parcel.readString()
        createTime = parcel.readString()
        creditCode = parcel.readString()
        handheldICImg = parcel.readString()
        id = parcel.readString()
        income = parcel.readString()
        introductionHtml = parcel.readString()
        introductionText = parcel.readString()
        legalIC = parcel.readString()
        legalName = parcel.readString()
        level = parcel.readString()
        mainAddress = parcel.readString()
        mainName = parcel.readString()
        name = parcel.readString()
        phone = parcel.readString()
        positiveICImg = parcel.readString()
        // readValue returns the boxed Int or null as it was written; the safe cast also turns a
        // value of any other type into null instead of throwing.
        proportion = parcel.readValue(Int::class.java.classLoader) as? Int
        reverseICImg = parcel.readString()
        state = parcel.readValue(Int::class.java.classLoader) as? Int
        authState = parcel.readValue(Int::class.java.classLoader) as? Int
        sysUserId = parcel.readString()
        userNum = parcel.readValue(Int::class.java.classLoader) as? Int
        // Any nonzero byte counts as true, matching the 1 or 0 written by writeToParcel.
        isAdd = parcel.readByte() != 0.toByte()
        // nowState is read after isAdd because it is written last; a null written for it replaces
        // the default of 1 with null.
        nowState = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * flags is not consulted, so every field is written the same way.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addTime)
        parcel.writeString(businessImg)
        parcel.writeString(canWithdraw)
        parcel.writeString(companyLogo)
        parcel.writeString(createTime)
        parcel.writeString(creditCode)
        parcel.writeString(handheldICImg)
        parcel.writeString(id)
        parcel.writeString(income)
        parcel.writeString(introductionHtml)
        parcel.writeString(introductionText)
        parcel.writeString(legalIC)
        parcel.writeString(legalName)
        parcel.writeString(level)
        parcel.writeString(mainAddress)
        parcel.writeString(mainName)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(positiveICImg)
        // writeValue stores a type tag with the value, which lets readValue give back null for a
        // null Int.
        parcel.writeValue(proportion)
        parcel.writeString(reverseICImg)
        parcel.writeValue(state)
        parcel.writeValue(authState)
        parcel.writeString(sysUserId)
        parcel.writeValue(userNum)
        parcel.writeByte(if (isAdd) 1 else 0)
        parcel.writeValue(nowState)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a static field named CREATOR, which naming the companion
     * CREATOR provides.
     */
    companion object CREATOR : Parcelable.Creator<LabourUnion> {
        override fun createFromParcel(parcel: Parcel): LabourUnion {
            return LabourUnion(parcel)
        }

        /**
         * Returns an array of the given size with every slot null.
         */
        override fun newArray(size: Int): Array<LabourUnion?> {
            return arrayOfNulls(size)
        }
    }
}
