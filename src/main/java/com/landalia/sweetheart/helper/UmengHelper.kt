package com.landalia.sweetheart.helper

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * 分享与微信登录
 *
 * Stand-in: the Umeng share SDK and WeChat sign-in are outside services that are not part of
 * this build. A share is reported as done by calling onSuccess on the main thread. WeChat sign-in
 * hands back the name and openId put into [signIn] beforehand (by a run's setup or a test); with
 * none set it reports nothing.
 */
object UmengHelper {

    /** WeChat user name and openId that the next sign-ins report, or null for none. */
    @Volatile
    var signIn: Pair<String, String>? = null

    /** The last share asked for: the target (the share2* name without "share2") and the link. */
    @Volatile
    var lastShare: Pair<String, String>? = null

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 初始化；there is no SDK to set up, so this does nothing.
     */
    @Suppress("UNUSED_PARAMETER")
    fun init(context: Context) {
    }

    fun share2SinaWeb(activity: Activity, title: String, content: String, url: String, onSuccess: () -> Unit) {
        share(activity, "SinaWeb", url, onSuccess)
    }

    fun share2WeixinFriend(activity: Activity, title: String, content: String, url: String, onSuccess: () -> Unit) {
        share(activity, "WeixinFriend", url, onSuccess)
    }

    fun share2WeixinMoment(activity: Activity, title: String, content: String, url: String, onSuccess: () -> Unit) {
        share(activity, "WeixinMoment", url, onSuccess)
    }

    fun share2QQ(activity: Activity, title: String, content: String, url: String, onSuccess: () -> Unit) {
        share(activity, "QQ", url, onSuccess)
    }

    fun share2QQZone(activity: Activity, title: String, content: String, url: String, onSuccess: () -> Unit) {
        share(activity, "QQZone", url, onSuccess)
    }

    /**
     * 微信授权登录，回调微信昵称和 openId
     */
    fun shareWeixinLogin(activity: Activity, callback: (name: String, openId: String) -> Unit) {
        val account = signIn ?: return
        mainHandler.post {
            if (!activity.isFinishing) callback(account.first, account.second)
        }
    }

    private fun share(activity: Activity, target: String, url: String, onSuccess: () -> Unit) {
        lastShare = target to url
        mainHandler.post {
            if (!activity.isFinishing) onSuccess()
        }
    }
}
