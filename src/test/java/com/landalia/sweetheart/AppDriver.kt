package com.landalia.sweetheart

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.extension.putBoolean
import com.landalia.sweetheart.extension.putString
import com.landalia.sweetheart.ui.SplashActivity
import standin.server.User
import com.landalia.sweetheart.utils.observer.ObserverManager
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.SweetServer
import java.time.Duration

/**
 * Runs the app as a user would under Robolectric: the server stand-in on 127.0.0.1, the manifest's
 * launcher activity, each activity the app starts, and taps, typing and Back on what is shown.
 * Requests run at once on the calling thread; their answers arrive through the main looper.
 */
class AppDriver(val log: Boolean = false) {
    val server: SweetServer = SweetServer.start(0)
    private val controllers = ArrayList<ActivityController<out Activity>>()
    private var lastToast: String? = null

    init {
        System.setProperty("sweetheart.baseUrl", server.baseUrl())
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    val app get() = RuntimeEnvironment.getApplication()

    /**
     * A registered user with a finished first profile, logged in on this device (token stored, rules
     * agreed, guide seen), as after J04. Returns the server's record of the user.
     */
    fun loggedIn(phone: String = "13800000001", nickName: String = "阿杰", gender: String = "男"): User {
        val user = user(phone, nickName, gender)
        server.store().issueToken(user)
        app.putBoolean(SplashActivity.AGREE_PRIVATE_RULE, true)
        app.putBoolean("never_use", false)
        app.putString("token", user.token)
        return user
    }

    /** A registered user with a finished first profile (password "secret1"), not logged in here. */
    fun user(phone: String, nickName: String, gender: String): User {
        val user = server.store().usersByPhone[phone] ?: server.store().createUser(phone, "secret1")
        user.nickName = nickName; user.gender = gender; user.birthday = "1995-06-01"; user.address = "杭州"; user.job = "设计师"
        return user
    }

    /** The launcher activity of the manifest, as the home screen starts it. */
    fun launch(): AppDriver {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start<Activity>(intent)
        settle()
        print()
        return this
    }

    fun <T : Activity> start(intent: Intent): AppDriver {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        controllers.add(Robolectric.buildActivity(cls, intent).setup())
        return this
    }

    /** Lets time pass, delivers answers, and follows every activity started or finished meanwhile. */
    fun settle(millis: Long = 2500): AppDriver {
        repeat((millis / 250).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            follow()
        }
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null && toast != lastToast) {
            lastToast = toast
            if (log) println("  toast: $toast")
        }
        return this
    }

    private fun follow() {
        var changed = false
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            if (next.component == null || next.component!!.packageName != app.packageName) continue
            val open = controllers.indexOfFirst { it.get().componentName == next.component }
            if (open >= 0 && app.packageManager.getActivityInfo(next.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                controllers.drop(open + 1).forEach { it.get().finish() }
                controllers[open].newIntent(next)
            } else start<Activity>(next)
            changed = true
        }
        val finished = controllers.filter { it.get().isFinishing }
        finished.forEach { it.pause().stop().destroy() }
        if (controllers.removeAll(finished) || changed) print()
    }

    val activity: Activity get() = controllers.last().get()

    /** The activities still open, bottom first. */
    val activities: List<Activity> get() = controllers.map { it.get() }

    val toast: String? get() = ShadowToast.getTextOfLatestToast()

    /** The shown dialogs, top last: dialog fragments of the top activity, then other dialogs. */
    private fun dialogs(): List<Dialog> {
        val found = ArrayList<Dialog>()
        (activity as? FragmentActivity)?.let { walkChildren(it.supportFragmentManager, found) }
        ShadowDialog.getShownDialogs().filter { it.isShowing && it !in found }.forEach { found.add(it) }
        return found
    }

    private fun walkChildren(fm: FragmentManager, found: ArrayList<Dialog>): Unit = fm.fragments.forEach {
        if (it is DialogFragment && it.dialog?.isShowing == true && it.dialog !in found) found.add(it.dialog!!)
        if (it.isAdded) walkChildren(it.childFragmentManager, found)
    }

    private fun roots(): List<View> = dialogs().reversed().map { it.window!!.decorView } + activity.window.decorView

    /** The shown view with this id name, in the top dialog first, then on the activity. */
    fun <V : View> view(idName: String): V {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        fun find(v: View): View? {
            if (!v.isShown) return null
            if (v.id == id) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        for (root in roots()) {
            @Suppress("UNCHECKED_CAST")
            find(root)?.let { return it as V }
        }
        throw AssertionError("no view $idName shown on ${activity.javaClass.simpleName}: ${texts()}")
    }

    fun click(idName: String): AppDriver {
        view<View>(idName).performClick()
        return settle()
    }

    fun type(idName: String, text: String): AppDriver {
        view<TextView>(idName).text = text
        return settle(250)
    }

    fun back(): AppDriver {
        activity.onBackPressed()
        return settle()
    }

    /** Every text shown: the top dialog's first, then the activity's. */
    fun texts(): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        roots().forEach { walk(it) }
        return out
    }

    private var lastScreen = ""

    /** Prints the screen when it changed since it was last printed. */
    fun print() {
        if (controllers.isEmpty()) return
        val screen = "[screen] ${activity.javaClass.simpleName}: ${texts().joinToString(" | ").replace('\n', ' ')}"
        if (log && screen != lastScreen) println(screen)
        lastScreen = screen
    }

    fun close() {
        controllers.reversed().forEach { it.pause().stop().destroy() }
        // Robolectric makes a new Application for each test; the observers of the old one must go.
        ObserverManager.getInstance().unregisterObserver("UNAUTHORIZED_REQUEST_ERROR", SweetApp.instance)
        RxJavaPlugins.reset()
        server.stop()
        io.rong.imlib.ImServer.reset()
    }
}
