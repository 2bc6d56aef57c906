/*
 * Shows the signed-in user's phone number partly masked and offers three actions: changing the
 * number, changing the password, and dialing a service line. Tapping the number first calls
 * changeMobilePhone on the server and opens ChangeTelActivity only when that request succeeds. The
 * service number arrives asynchronously from the sysConfig request made at the end of onCreate.
 * onNewIntent accepts a new "tel" extra, shows it masked and saves the updated user as JSON.
 */
package com.landalia.sweetheart.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.google.gson.Gson
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.SysConfigEntity
import com.landalia.sweetheart.extension.putString
import com.landalia.sweetheart.extension.userInfo
import com.landalia.sweetheart.net.SimpleSubscriber

import kotlinx.android.synthetic.main.activity_safe_center.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SafeCenterActivity : BaseNetActivity() {
    private val user by lazy { userInfo() }
    /**
     * Holds the current unmasked number; while it is empty the change-number tap does nothing and
     * tv_phone keeps its layout text.
     */
    private var tel = ""
    private var servicePhone = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_safe_center
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setNavigationOnClickListener { finish() }

        tel = user?.phoneNumber ?: ""
        if (tel.isNotEmpty()) {
            tv_phone.text = encodeTel(tel)
        }

        tv_phone.setOnClickListener {
            if (tel.isNotEmpty()) {
                showLoading()
                // The loading indicator is cleared in callback, and on success ChangeTelActivity
                // receives the unmasked number under the "tel" key.
                request(SweetApp.instance.apis.changeMobilePhone(),
                        SimpleSubscriber<String>().apply {
                            callback { dismissLoading() }
                            failure { _, _, msg ->
                                toast(msg)
                            }
                            success { _, _ ->
                                startActivity<ChangeTelActivity>("tel" to tel)
                            }
                        })
            }
        }

        tv_modify.setOnClickListener { startActivity<ModifyPwdActivity>() }

        // servicePhone stays empty until the sysConfig request below succeeds, so an earlier tap
        // opens the dialer with a bare "tel:" URI.
        tv_call.setOnClickListener {
            var intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$servicePhone")
            startActivity(intent)
        }

        request(SweetApp.instance.apis.sysConfig(), SimpleSubscriber<SysConfigEntity>().apply {
            success { _, t ->
                servicePhone = t?.platPhone ?: ""
            }
        })
    }

    // Masks the digits at positions 3..6 of the phone number
    private fun encodeTel(tel: String): CharSequence {
        var stringBuilder = StringBuilder()
        var i = 0
        for (c in tel.toCharArray()) {
            // i is compared before it increments, so indices 3 through 6 become stars:
            // "13812345678" turns into "138****5678", and a number of three characters or fewer
            // comes back unchanged.
            if (i++ in 3..6) {
                stringBuilder.append("*")
            } else {
                stringBuilder.append(c)
            }
        }
        return stringBuilder
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // started the activity.
        setIntent(intent)

        tel = intent?.getStringExtra("tel") ?: ""
        if (tel.isNotEmpty()) {
            tv_phone.text = encodeTel(tel)

            // Writes the new number into the cached user and stores the whole object as JSON under
            // "user", so the saved user matches what is shown.
            user?.phoneNumber = tel
            val json = Gson().toJson(user)
            putString("user", json)
        }
    }
}
