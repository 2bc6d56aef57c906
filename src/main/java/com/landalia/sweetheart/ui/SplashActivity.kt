/*
 * Shows a splash screen that first makes sure the user has accepted the private rule, then loads
 * the sensitive word list and routes to the next screen. Acceptance is kept as a stored boolean,
 * so the rule dialog appears only until the user agrees once. loadData() adds the fetched words to
 * the app-wide store in SweetApp and starts next() from the subscriber's callback hook. After one
 * second, next() picks the guide, login, archive, password-change or main screen and closes the
 * splash.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import android.widget.Toast
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.SensitiveWord
import com.landalia.sweetheart.extension.getBoolean
import com.landalia.sweetheart.extension.isGuest
import com.landalia.sweetheart.extension.putBoolean
import com.landalia.sweetheart.net.RxZipSubscriber
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.ui.view.PrivateRuleFragment
import kotlinx.android.synthetic.main.activity_splash.*
import org.jetbrains.anko.startActivity

class SplashActivity : BaseNetActivity() {
    override fun getLayoutResId() = R.layout.activity_splash

    companion object {
        const val AGREE_PRIVATE_RULE = "agree_private_rule"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag defaults to false, so a first launch or cleared storage shows the dialog before
        // any network request.
        if (!getBoolean(AGREE_PRIVATE_RULE, false)) {
            PrivateRuleFragment().apply {
                show(supportFragmentManager, "PrivateRuleFragment")
                setAction {
                    if (it) {
                        // The flag is saved before loading, so later launches skip the dialog;
                        // declining saves nothing, so the dialog comes back on the next launch.
                        putBoolean(AGREE_PRIVATE_RULE, true)
                        loadData()
                    } else {
                        finish()
                    }
                }
            }
        } else {
            loadData()
        }
    }

    private fun loadData() {
        val params = LinkedHashMap<String, String>()
        val observable = SweetApp.instance.apis.getSensitiveWordList(params)
        val subscriber = SimpleSubscriber<List<SensitiveWord>>()
        // next() hangs off the callback hook rather than success, so the success handler only
        // fills the word store.
        subscriber.callback {
            next()
        }
        subscriber.success { _, list ->
            SweetApp.addAllSensitive(list ?: arrayListOf())
        }
        request(observable, subscriber)
    }

    fun next() {
        iv_bg.postDelayed({
            // "never_use" defaults to true, so a missing key sends the user to GuideActivity.
            if (getBoolean("never_use", true)) {
                startActivity<GuideActivity>()
                finish()
            } else if (isGuest()) {
                startActivity<LoginActivity>()
                finish()
            } else {
                // zip delivers both responses together, the check() result as t1 and the
                // neededChange() result as t2.
                zip(SweetApp.instance.apis.check(), SweetApp.instance.apis.neededChange(),
                    object : RxZipSubscriber<String, String>() {
                        override fun onZipSuccess(t1: String?, t2: String?) {
                            // A t1 other than "f" or "t", or a t2 other than the two listed
                            // values, starts nothing and does not finish, so the splash stays on
                            // screen.
                            when (t1) {
                                "f" -> {
                                    startActivity<ArchiveActivity>()
                                    finish()
                                }

                                "t" -> {
                                    // t2 tells whether the password has to be changed first
                                    when (t2) {
                                        "是" -> {
                                            startActivity<ModifyPwdActivity>("force" to true)
                                            finish()
                                        }

                                        "否" -> {
                                            startActivity<MainActivity>()
                                            finish()
                                        }
                                    }
                                }
                            }
                        }

                        // A failed request still opens MainActivity, and the toast uses this
                        // activity as its context even after finish().
                        override fun onFailure(code: Int, t: String?, msg: String) {
                            startActivity<MainActivity>()
                            finish()
                            Toast.makeText(this@SplashActivity, msg, Toast.LENGTH_SHORT).show()
                        }

                        override fun onCallback() {
                        }

                    })
            }
        }, 1000)
    }
}
