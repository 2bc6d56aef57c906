/*
 * Holds a superior-union lookup result: the isJoin flag, plus yesJoin with the current union, its
 * state and a list, or noJoin with a list and isAdd.
 */
package com.landalia.sweetheart.entity

// 查询上级工会时所用的实体类
class LabourUnionModel {
    var yesJoin: YesJoin? = null
    var isJoin: Int? = 0
    var noJoin: NoJoin? = null

    class YesJoin {
        var nowGuild: LabourUnion? = null
        var nowState: Int? = 1  // 1 申请中   2被拒绝    3通过
        var list: MutableList<LabourUnion>? = ArrayList<LabourUnion>()
    }

    class NoJoin {
        var isAdd: Int? = 1
        var list: MutableList<LabourUnion>? = ArrayList<LabourUnion>()
    }
}
