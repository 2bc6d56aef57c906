/*
 * Shows a notice for an account event chosen by the "action" extra, setting its message and button
 * label. Tapping the button sends a matching local broadcast and then leaves the screen. The
 * offline and frozen cases call logout as soon as the screen is created, before any tap; the
 * reset-password and account_remove cases do not. Touching outside is ignored and back is
 * swallowed, so the button is the only way out.
 */
package com.landalia.sweetheart.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseActivity
import kotlinx.android.synthetic.main.activity_offline.*
import org.jetbrains.anko.startActivity

class OfflineActivity : BaseActivity(){


    override fun getLayoutResId(): Int {
        return R.layout.activity_offline
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setFinishOnTouchOutside(false)

        // An action matching none of the four cases keeps the layout's default text and attaches
        // no click listener, so nothing on screen responds.
        when(intent.getStringExtra("action")){
            "action_reset_pwd" ->{
                tv_content.text = intent.getStringExtra("message")
                tv_positive.text = "修改密码"
                tv_positive.setOnClickListener {
                    // 不退出登录，退出首页
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_reset_pwd"))
                    startActivity<MainActivity>()
                }
            }
            "action_offline" ->{
                tv_content.text = "您的账号已在其他设备登录，请确认是否为本人操作，如有问题，请联系平台客服"
                tv_positive.text = "重新登录"
                SweetApp.getInstance().logout()
                tv_positive.setOnClickListener {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_offline"))
                    startActivity<MainActivity>()
                }
            }
            "action_frozen" ->{
                tv_content.text = intent.getStringExtra("message")
                tv_positive.text = "确定"
                SweetApp.getInstance().logout()
                tv_positive.setOnClickListener {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_frozen"))
                    startActivity<MainActivity>()
                }
            }
            "account_remove" ->{
                tv_content.text = intent.getStringExtra("message")
                tv_positive.text = "确定"
                tv_positive.setOnClickListener {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("action_offline"))
                    finish()
                }
            }
        }

    }




    override fun onBackPressed() {

    }

}
