package com.landalia.sweetheart

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.content.FileProvider
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.extension.putBoolean
import com.landalia.sweetheart.extension.putString
import com.landalia.sweetheart.helper.UmengHelper
import com.landalia.sweetheart.ui.SplashActivity
import standin.server.User
import com.landalia.sweetheart.utils.observer.ObserverManager
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.SweetServer
import java.io.File
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Runs the app as a user would under Robolectric: the server stand-in on 127.0.0.1, the manifest's
 * launcher activity, each activity the app starts, and taps, typing and Back on what is shown.
 * Requests run at once on the calling thread; their answers arrive through the main looper.
 */
class AppDriver(val log: Boolean = false) {
    val server: SweetServer = SweetServer.start(0)
    private val controllers = ArrayList<ActivityController<out Activity>>()
    private val stopped = HashSet<ActivityController<out Activity>>()
    private var lastToast: String? = null

    init {
        // LocalBroadcastManager keeps the first test's Application (and its preferences) in a static field,
        // FileProvider the first test's folders; each test has new ones.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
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
        // As on Android: the screen below pauses, the new one shows, then the one below stops.
        val below = controllers.lastOrNull()?.takeIf { it !in stopped && !it.get().isFinishing }
        below?.pause()
        controllers.add(Robolectric.buildActivity(cls, intent).setup())
        below?.stop()?.let { stopped.add(it) }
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
            // Robolectric hands the started activities back newest first; Android starts them in order.
            val started = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
            if (started.isEmpty()) break
            for (next in started) {
                if (next.component == null || next.component!!.packageName != app.packageName) continue
                val open = controllers.indexOfFirst { it.get().componentName == next.component }
                if (open >= 0 && app.packageManager.getActivityInfo(next.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    controllers.drop(open + 1).forEach { it.get().finish() }
                    controllers[open].newIntent(next)
                } else start<Activity>(next)
                changed = true
            }
        }
        // A finished screen pauses, the one it uncovers comes back to the front, then the finished one is destroyed.
        val finished = controllers.filter { it.get().isFinishing }
        finished.filter { it !in stopped }.forEach { it.pause() }
        val removed = controllers.removeAll(finished)
        controllers.lastOrNull()?.takeIf { stopped.remove(it) }?.restart()?.resume()
        finished.forEach { (if (stopped.remove(it)) it else it.stop()).destroy() }
        if (removed || changed) print()
    }

    val activity: Activity get() = controllers.last().get()

    /** The top screen's class name. */
    fun screen(): String = activity.javaClass.simpleName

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

    /** The first shown view that [match] accepts, in the top dialog first, then on the activity. */
    private fun find(match: (View) -> Boolean): View? {
        fun search(v: View): View? {
            if (!v.isShown) return null
            if (match(v)) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) search(v.getChildAt(i))?.let { return it }
            return null
        }
        return roots().firstNotNullOfOrNull { search(it) }
    }

    /** The shown view with this id name, in the top dialog first, then on the activity. */
    fun <V : View> view(idName: String): V {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        @Suppress("UNCHECKED_CAST")
        return find { it.id == id } as V? ?: throw AssertionError("no view $idName shown on ${screen()}: ${texts()}")
    }

    fun text(idName: String): String = view<TextView>(idName).text.toString()

    fun click(idName: String): AppDriver {
        view<View>(idName).performClick()
        return settle()
    }

    fun type(idName: String, text: String): AppDriver {
        view<TextView>(idName).text = text
        return settle(250)
    }

    /** Rebuilds the top screen from its saved state, as a rotation does. */
    fun recreate(): AppDriver {
        controllers.last().recreate()
        return settle()
    }

    fun back(): AppDriver {
        activity.onBackPressed()
        return settle()
    }

    /** Taps the shown view whose text is [text], in the top dialog first (rows, sheet items and buttons without an id). */
    fun clickText(text: String): AppDriver {
        val found = find { it is TextView && it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" on ${screen()}: ${texts()}")
        found.performClick()
        return settle()
    }

    /** Taps row [index] of the shown list dialog (picker or item list), then its confirm button if it has one. */
    fun pick(index: Int): AppDriver {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val list = dialog.listView
        if (list != null) list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.takeIf { it.isShown }?.performClick()
        return settle()
    }

    /** Does [action] on the top screen and, when that screen closes, hands its result to the screen below. */
    fun returning(action: () -> Unit): AppDriver {
        val top = activity
        val caller = activities[activities.size - 2]
        action()
        if (top.isFinishing) {
            shadowOf(caller).receiveResult(top.intent, shadowOf(top).resultCode, shadowOf(top).resultIntent)
            settle()
        }
        return this
    }

    /** Answers the gallery or camera the top screen just opened with [bytes]: written at the camera's output, or picked as the file [name]. */
    fun answerPicker(bytes: ByteArray, name: String = "picked_${System.nanoTime()}.jpg"): AppDriver {
        val shadow = shadowOf(activity)
        val started = shadow.nextStartedActivityForResult.intent
        val output = started.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        val result = Intent()
        if (output != null) fileOf(output).writeBytes(bytes)
        else result.data = Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(bytes) })
        shadow.receiveResult(started, Activity.RESULT_OK, result)
        return settle()
    }

    /** The file a FileProvider content Uri names, as the provider maps it. */
    private fun fileOf(uri: Uri): File = FileProvider::class.java.getDeclaredMethod("getPathStrategy", Context::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(null, app, uri.authority)
            .let { it.javaClass.getMethod("getFileForUri", Uri::class.java).apply { isAccessible = true }.invoke(it, uri) as File }

    /** Taps the first conversation of the messages tab: the IM opens it through the manifest's rong:// intent filter. */
    fun openChat(): AppDriver {
        val list = view<ListView>("rc_list")
        list.performItemClick(list.getChildAt(0), 0, 0)
        return openConversation()
    }

    /** Starts the screen the rong:// conversation intent just sent resolves to, as Android would. */
    fun openConversation(): AppDriver {
        val intent = shadowOf(app).nextStartedActivity
        val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return start<Activity>(Intent(intent).setClassName(info.packageName, info.name)).settle()
    }

    /** Taps the chat extension panel's plugin with this title. */
    fun plugin(title: String): AppDriver {
        val bar = view<ViewGroup>("rc_plugin_bar")
        (0 until bar.childCount).map { bar.getChildAt(it) as TextView }.first { it.text == title }.performClick()
        return settle()
    }

    /** A request of another client of the same server (an invitee's phone, a payment the test makes directly). */
    fun call(user: User, path: String) {
        synchronized(server.store()) { if (user.token == null) server.store().issueToken(user) }
        (URL(server.baseUrl() + path).openConnection() as HttpURLConnection).apply { setRequestProperty("token", user.token) }.inputStream.readBytes()
    }

    /** Does [action] with the network down: each server request it makes fails as a refused connection. */
    fun offline(action: () -> Unit): AppDriver {
        val down = Observable.error<Any>(ConnectException("offline"))
        RxJavaPlugins.setOnObservableAssembly { if (it.javaClass.name.startsWith("retrofit2.")) down else it }
        try { action() } finally { RxJavaPlugins.setOnObservableAssembly(null) }
        return this
    }

    /** Pulls the shown list up at its end, as a user does for its next page. */
    fun loadMore(): AppDriver {
        view<SmartRefreshLayout>("smartRefreshLayout").autoLoadMore()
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
        val screen = "[screen] ${screen()}: ${texts().joinToString(" | ").replace('\n', ' ')}"
        if (log && screen != lastScreen) println(screen)
        lastScreen = screen
    }

    fun close() {
        controllers.reversed().forEach { (if (it in stopped) it else it.pause().stop()).destroy() }
        // Robolectric makes a new Application for each test; the observers of the old one must go.
        ObserverManager.getInstance().unregisterObserver("UNAUTHORIZED_REQUEST_ERROR", SweetApp.instance)
        RxJavaPlugins.reset()
        server.stop()
        io.rong.imlib.ImServer.reset()
        UmengHelper.signIn = null
    }
}
