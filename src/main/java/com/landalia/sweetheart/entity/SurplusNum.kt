/*
 * Tracks remaining counts as mutable integers that all start at zero, split into daily and
 * purchased counts.
 */
package com.landalia.sweetheart.entity

class SurplusNum {
    //每日次数
    var abVideo = 0
    var abChat = 0
    var baVideo = 0
    var baChat = 0
    //购买次数
    var abVideoMoney = 0
    var abChatMoney = 0
    var baVideoMoney = 0
    var baChatMoney = 0
}
