/*
 * Lets the user pick one of their own gifts and give it to the user named by the "targetId" extra.
 * On creation it shows a loading indicator and loads the gift list from myGifts into the adapter.
 * Tapping a row enables the give button and records that row's gift. Tapping give sends
 * giveMyGifts with the gift's id and the target. When that succeeds, it sends a gift chat message
 * and opens the conversation.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.GiftsAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.GiftEntity
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.rongyun.RongYunHelper

import kotlinx.android.synthetic.main.activity_gifts.*

import org.jetbrains.anko.toast

class GiftsActivity : BaseNetActivity() {

    private val giftAdapter: GiftsAdapter by lazy { GiftsAdapter() }
    /**
     * Assigned only by a row tap, and the give handler reads it, so a row must be tapped before
     * give.
     */
    private lateinit var gift: GiftEntity

    /**
     * Must hold a numeric string, because the give request converts it with toInt.
     */
    private val targetId by lazy { intent.getStringExtra("targetId") }

    override fun getLayoutResId(): Int = R.layout.activity_gifts

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setNavigationOnClickListener { finish() }

        with(rv_gifts) {
            adapter = giftAdapter
            layoutManager = LinearLayoutManager(this@GiftsActivity)
        }

        giftAdapter.setOnItemClickListener { _, _, position ->
            tv_give.isEnabled = true
            // Marks the tapped position as checked in the adapter.
            giftAdapter.notifyItemChecked(position)
            gift = giftAdapter.data[position]
        }

        tv_give.setOnClickListener {
            showLoading()

            // Each give tap builds and sends a fresh request, so repeated taps send repeated
            // requests.
            val observable = SweetApp.getInstance().apis
                    .giveMyGifts(gift.id, targetId.toInt())

            val subscriber = SimpleSubscriber<String>()

            subscriber.callback { dismissLoading() }
            subscriber.failure { _, _, msg ->
                toast(msg)
            }
            subscriber.success { _, _ ->
                // Once the gift is given, notify the target in chat and open the chat screen on success
                RongYunHelper.sendGiftMessage(targetId, gift.giftName, gift.giftName, gift.giftPic, gift.giftGif) {
                    // The conversation opens only when the send result is true.
                    if (it) RongYunHelper.startConversation(this@GiftsActivity, targetId, "")
                }
            }
            request(observable, subscriber)
        }

        showLoading()

        val observable = SweetApp.getInstance().apis.myGifts()
        val subscriber = SimpleSubscriber<List<GiftEntity>>()

        subscriber.callback { dismissLoading() }
        subscriber.failure { _, _, msg ->
            toast(msg)
        }
        subscriber.success { _, gifts ->
            gifts?.let { giftAdapter.addData(it) }
        }
        request(observable, subscriber)
    }

}
