/*
 * Sets up JPush and registers this device's alias. init starts the SDK and installs a default
 * notification builder that uses the app's star icon in the status bar. setAlias sends the alias
 * and, when the attempt times out, tries again a minute later.
 */
package com.landalia.sweetheart.jpush

import android.content.Context
import cn.jpush.android.api.BasicPushNotificationBuilder
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import com.landalia.sweetheart.R
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object JPushHelper {

    @JvmStatic
    fun init(context: Context) {
        JPushInterface.init(context)
        val builder = BasicPushNotificationBuilder(context)
        builder.statusBarDrawable = R.mipmap.ic_star
        JPushInterface.setDefaultPushNotificationBuilder(builder)
    }

    @JvmStatic
    fun setAlias(context: Context, alias: String) {
        // Tags are passed as null, so only the alias is supplied.
        JPushInterface.setAliasAndTags(context, alias, null, object : TagAliasCallback {
            override fun gotResult(code: Int, resultAlias: String?, tags: Set<String>?) {
                // 6002: setting timed out, retry after a minute
                if (code == 6002) {
                    // Each 6002 result schedules exactly one more setAlias call with the same
                    // context and alias, so retries go on for as long as timeouts keep coming
                    // back; any other code ends the chain.
                    Observable.timer(1, TimeUnit.MINUTES).subscribe(object : Consumer<Long> {

                        override fun accept(t: Long) {
                            setAlias(context, alias)
                        }

                    })
                }
            }
        })
    }
}
