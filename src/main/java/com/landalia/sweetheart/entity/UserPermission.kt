/*
 * Holds eight nullable integers and one string, each with a default value set at construction.
 */
package com.landalia.sweetheart.entity

class UserPermission() {
    var isWithdrawal: Int? = 1
    var isVoice: Int? = 1
    var isSet: Int? = 1
    var isWindow: Int? = 1
    var freeChatNum: Int? = 0
    var freeVoiceNum: Int? = 0
    var minuteVoicePrice: Int? = 1
    var singleChatPrice: Int? = 1
    var voiceUrl: String? = ""
}
