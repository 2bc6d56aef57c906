/*
 * Shows the user's gifts in a four-column grid and offers a button that opens CoinConvertActivity.
 * The gift list is fetched from the network once in onCreate. When the conversion screen returns
 * RESULT_OK, the adapter is emptied and the list is fetched again.
 */
package com.landalia.sweetheart.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.MyGiftsAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.GiftEntity
import com.landalia.sweetheart.helper.StatusBarHelper
import com.landalia.sweetheart.net.SimpleSubscriber

import kotlinx.android.synthetic.main.activity_my_gifts.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MyGiftsActivity : BaseNetActivity()
{
    private val giftAdapter by lazy {
        MyGiftsAdapter()
    }

    /**
     * The request code sent with CoinConvertActivity; onActivityResult reloads only when the
     * result carries this code.
     */
    private val requestCodeForConvert = 1

    override fun getLayoutResId() = R.layout.activity_my_gifts
    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState)
        StatusBarHelper.statusBarLightMode(this)

        ctb_mygifts.setNavigationOnClickListener { finish() }
        rv_mygifts.layoutManager = GridLayoutManager(this, 4)
        rv_mygifts.adapter = giftAdapter

        tv_submit.setOnClickListener {
            startActivityForResult<CoinConvertActivity>(requestCodeForConvert)
        }

        // The layout and adapter are already attached, so any data that arrives can be drawn at
        // once.
        loadGifts()
    }

    private fun loadGifts()
    {
        showLoading()
        val observable = SweetApp.instance.apis.myGifts()
        val subscriber = SimpleSubscriber<List<GiftEntity>>()
        // Hides the loading indicator that loadGifts shows before it starts the request.
        subscriber.callback {
            dismissLoading()
        }
        subscriber.failure { _, _, msg ->
            toast(msg)
        }
        // The adapter's addData adds to whatever the adapter already holds, and a null list
        // changes nothing.
        subscriber.success { _, data ->
            data?.apply { giftAdapter.addData(this) }
        }
        request(observable, subscriber)
    }

    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeForConvert && resultCode == RESULT_OK) {
            // Clearing first matters because loadGifts appends; without it, a reload would show
            // every gift twice.
            giftAdapter.data.clear()
            giftAdapter.notifyDataSetChanged()
            loadGifts()
        }
    }
}
