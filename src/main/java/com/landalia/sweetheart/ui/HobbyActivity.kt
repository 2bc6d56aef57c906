/*
 * Lets the user pick hobbies from a four-column grid of options loaded from the server, then saves
 * the selection. The "ischoose" intent extra switches between two modes. In choose mode, tv_skip
 * confirms and a successful save returns the checked hobbies to the caller. Otherwise, tv_ok
 * confirms, tv_skip jumps to MainActivity, and a save restarts MainActivity. Each request shows a
 * loading indicator that its callback block dismisses, and failures toast the returned message.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.HobbyAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.HobbyEntity
import com.landalia.sweetheart.net.SimpleSubscriber

import kotlinx.android.synthetic.main.activity_hobby.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class HobbyActivity : BaseNetActivity() {

    private val hobbyAdapter by lazy { HobbyAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tv_ok.setOnClickListener {
            // Confirming needs at least two selections: with one hobby chosen, only the toast
            // appears and no request is sent.
            if (hobbyAdapter.hobbySize() < 2)
            {
                Toast.makeText(this@HobbyActivity, "至少选择2项", Toast.LENGTH_SHORT).show()
            }else{
                postHobby()
            }
        }
        rv_hobby.adapter = hobbyAdapter
        rv_hobby.layoutManager = GridLayoutManager(this, 4)
        if(intent.getBooleanExtra("ischoose",false)){
            toolbar_basic.setNavigationIcon(R.mipmap.ic_back)
            toolbar_basic.setNavigationOnClickListener {
                onBackPressed()
            }
            tv_skip.text="完成"
            tv_skip.setOnClickListener {
                if (hobbyAdapter.hobbySize() < 2)
                {
                    Toast.makeText(this@HobbyActivity, "至少选择2项", Toast.LENGTH_SHORT).show()
                }else{
                    postHobby()
                }
            }
            // In choose mode tv_skip takes over as the confirm button with the same two-item
            // check, so tv_ok is hidden.
            tv_ok.visibility = View.GONE
            toolbar_basic.setText("兴趣爱好")
        }else{
            tv_skip.setOnClickListener {
                startActivity<MainActivity>()
                // RESULT_OK is set before finishing, so a caller that launched this screen for a
                // result sees skipping as a completed step.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        loadHobby()
    }

    private fun loadHobby() {
        showLoading()
        val subscriber = SimpleSubscriber<List<HobbyEntity>>().apply {
            callback {
                dismissLoading()
            }
            failure { _, _, msg ->
                toast(msg)
            }
            success { _, list ->
                if(intent.getBooleanExtra("ischoose",false)){
                    if(list != null) {
                        hobbyAdapter.addData(list)
                    }
                }else{
                    if(list != null) {
                        hobbyAdapter.addData(list)
                    }
                }
            }
        }
        request(SweetApp.instance.apis.hobbys(), subscriber)
    }

    private fun postHobby() {
        showLoading()
        val subscriber = SimpleSubscriber<String>().apply {
            callback {
                dismissLoading()
            }
            failure { _, _, msg ->
                toast(msg)
            }
            success { _, _ ->
                if(intent.getBooleanExtra("ischoose",false)){
                    // The caller gets the checked hobbies under the "data" key only after the
                    // server accepted the save.
                    val data = ArrayList<HobbyEntity>()
                    data.addAll(hobbyAdapter.checkedHobbies())
                    setResult(Activity.RESULT_OK, Intent().putExtra("data",data))
                    finish()
                }else{
                    val intent = Intent(this@HobbyActivity, MainActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK discards this activity and everything
                    // beneath it, so going back from MainActivity does not return here.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }
        }
        // The request sends hobbyAdapter.hobbies(), while choose mode returns checkedHobbies() to
        // the caller.
        request(SweetApp.instance.apis.saveHobbys(hobbyAdapter.hobbies()), subscriber)
    }

    override fun onBackPressed() {
        // Outside choose mode, back presses do nothing, so the user leaves only by skipping or by
        // a successful save.
        if(intent.getBooleanExtra("ischoose",false)){
            finish()
        }
    }

    override fun getLayoutResId() = R.layout.activity_hobby
}
