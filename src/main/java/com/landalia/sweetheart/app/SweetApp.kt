/*
 * Application subclass that, in the main process only, sets the static instance, starts the SDK
 * helpers and Bugly, tracks live activities and logs the user out on unauthorized-request events.
 * Activities are appended to activityList when created and removed when destroyed, so the newest
 * one sits at the end, and both top-activity getters read from that end. The companion holds a
 * shared sensitive-word list and, when the class is first initialized, registers the default
 * SmartRefreshLayout header and footer factories.
 */
package com.landalia.sweetheart.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.multidex.MultiDexApplication
import android.support.v4.content.LocalBroadcastManager
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.entity.SensitiveWord
import com.landalia.sweetheart.extension.remove
import com.landalia.sweetheart.helper.UmengHelper
import com.landalia.sweetheart.jpush.JPushHelper
import com.landalia.sweetheart.net.AddCookiesInterceptor
import com.landalia.sweetheart.net.Apis
import com.landalia.sweetheart.net.HttpExceptionCode
import com.landalia.sweetheart.net.ReceivedCookiesInterceptor
import com.landalia.sweetheart.net.RetrofitFactory
import com.landalia.sweetheart.net.RxSubscriber
import com.landalia.sweetheart.rongyun.RongYunHelper
import com.landalia.sweetheart.utils.observer.Observer
import com.landalia.sweetheart.utils.observer.ObserverManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tencent.bugly.Bugly

import io.rong.callkit.BaseNoActionBarActivity

import kotlin.properties.Delegates

open class SweetApp : MultiDexApplication(), Observer<Int>, Application.ActivityLifecycleCallbacks {

    /**
     * Kept in creation order. It fills only after onCreate registers the lifecycle callbacks, so
     * in any other process it stays empty.
     */
    private val activityList = ArrayList<Activity>()
    override fun onActivityDestroyed(activity: Activity?) {
        activity ?: return
        activityList.remove(activity)
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        activity ?: return
        activityList.add(activity)
    }

    override fun onActivityPaused(activity: Activity?) {
    }

    override fun onActivityResumed(activity: Activity?) {
    }

    override fun onActivityStopped(activity: Activity?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity?) {
    }

    /**
     * JvmName renames the generated getter to apis(), so it does not clash with the explicit
     * getApis() below.
     */
    @get:JvmName("apis")
    val apis: Apis by lazy {
        // Built lazily on first access and then reused for the life of the app.
        RetrofitFactory.Builder()
            // A run or test points the app at another server with the system property sweetheart.baseUrl.
            .baseUrl(System.getProperty("sweetheart.baseUrl") ?: "https://203.0.113.10/admin/api/")
            .enableLog(true)
            .addInterceptor(ReceivedCookiesInterceptor())
            .addInterceptor(AddCookiesInterceptor())
            .create()
            .createClazz(Apis::class.java)
    }

    fun getApis() = apis

    fun getTopActivity(): Activity? {
        return if (activityList.isNotEmpty()) {
            activityList[activityList.size - 1]
        } else {
            null
        }
    }

    /**
     * Topmost activity that is not a call screen.
     */
    fun getTopNoCallActivity(): Activity? {
        activityList.apply {
            // Walks from newest to oldest and returns the first activity that is not a
            // BaseNoActionBarActivity. With [Main, Call] this returns Main, and it returns null
            // when the list is empty or holds only such activities.
            for (i in size - 1 downTo 0) {
                if (this[i] !is BaseNoActionBarActivity) {
                    return this[i]
                }
            }
        }
        return null
    }

    private fun isMainProcess(): Boolean {
        // In a secondary process the name differs from the package name, and an empty name from
        // getCurProcessName also gives false, so onCreate skips all setup.
        return getCurProcessName(this) == applicationInfo.packageName
    }

    private fun getCurProcessName(context: Context): String {
        val pid = android.os.Process.myPid()
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // If runningAppProcesses is null or holds no entry with this pid, the loop falls through
        // to the empty string.
        activityManager.runningAppProcesses?.forEach {
            if (it.pid == pid) {
                return it.processName
            }
        }
        return ""
    }

    override fun onCreate() {
        super.onCreate()
        if (isMainProcess()) {
            // This is the only assignment. Reading instance before it, or in another process,
            // throws IllegalStateException from Delegates.notNull.
            instance = this
            JPushHelper.init(this)
            RongYunHelper.initRongyun(this)
            UmengHelper.init(this)
            registerActivityLifecycleCallbacks(this)
            Bugly.init(this, "BUGLY_APP_ID", true)
            // Routes unauthorized-request errors to onEvent below.
            ObserverManager.getInstance().registerObserver(RxSubscriber.UNAUTHORIZED_REQUEST_ERROR, this)
        }

    }

    fun logout() {
        RongYunHelper.logout()
        remove("token")
        remove("user")
    }

    private var toLoginTime: Long = 0
    override fun onEvent(key: String?, value: Int?) {
        // toLoginTime is updated on every matching event, even a suppressed one. Events at 0 ms,
        // 500 ms and 1600 ms act only on the first and the third, because 1600 − 500 = 1100 >
        // 1000, while a burst spaced 800 ms apart stays suppressed after its first event.
        if (key == RxSubscriber.UNAUTHORIZED_REQUEST_ERROR && value != null && value == HttpExceptionCode.REQUEST_EXCEPTION) {
            val currentT = System.currentTimeMillis()
            if (currentT - toLoginTime > 1000) {
                val toast = Toast.makeText(this, "登录已超时，请重新登录", Toast.LENGTH_SHORT)
                toast.show()
                instance.logout()
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_logout"))
            }
            toLoginTime = currentT
        }
    }

    companion object {
        @get:JvmName("instance")
        var instance: SweetApp by Delegates.notNull()
            private set

        fun getInstance() = instance
        val sensitiveWordList: MutableList<SensitiveWord> = arrayListOf()

        fun addAllSensitive(sensitiveWords: List<SensitiveWord>) {
            // Clearing before adding replaces the list rather than merging into it, so an empty
            // input leaves it empty.
            sensitiveWordList.clear()
            sensitiveWordList.addAll(sensitiveWords)
        }

        /**
         * Runs once when the class is initialized, which happens before onCreate, so every
         * SmartRefreshLayout gets these defaults.
         */
        init {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout.setPrimaryColorsId(R.color.colorWhite, R.color.colorAccent)
                layout.setDisableContentWhenRefresh(true)
                ClassicsHeader(context)
            }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                ClassicsFooter(context).setDrawableSize(20f)
            }
        }
    }
}
