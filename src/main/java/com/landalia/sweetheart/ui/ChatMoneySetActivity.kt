/*
 * Lets the user set the number of free chat messages, the per-message price, the free voice-call
 * length and the per-minute voice price. On creation it sends two independent requests: one loads
 * the allowed range for each field, and the other loads the user's current values into the four
 * inputs. The config response stores each range in the four range arrays and adds input filters
 * and focus-loss checks. onSave reads the same range arrays, then either sends the update or, when
 * the permission's isSet is 1, offers the membership dialog instead.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.TipsDialog
import com.landalia.sweetheart.entity.GoldCoinConfig
import com.landalia.sweetheart.entity.UserPermission
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.utils.IntegerInputFilter
import kotlinx.android.synthetic.main.activity_chat_money_set.*
import org.jetbrains.anko.startActivity

class ChatMoneySetActivity : BaseNetActivity() {
    private var mGoldCoinConfig: List<GoldCoinConfig>? = null
    /**
     * Set only by the permission response. It stays null if that request fails or has not returned
     * yet, and onSave then takes the update branch.
     */
    private var mUserPermission: UserPermission? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_chat_money_set
    }

    /**
     * Each range array is [min, max] and is checked inclusively. All four stay null until setHint
     * sees a matching config type, and while null that field skips every range check.
     */
    var chatNumRange: Array<Int>? = null
    var chatPriceRange: Array<Int>? = null
    var audioNumRange: Array<Int>? = null
    var audioPriceRange: Array<Int>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ct_title.setNavigationOnClickListener {
            finish()
        }
        // Only the config subscriber's callback dismisses this loading state. The permission
        // request runs alongside it without a callback of its own.
        showLoading()

        val observable = SweetApp.instance.apis.getGoldCoinConfig(mutableMapOf())
        val subscriber = SimpleSubscriber<List<GoldCoinConfig>>().apply {
            callback {
                dismissLoading()
            }
            // A null data list leaves the hints, filters and ranges unset, so input is not
            // limited.
            success { _, data ->
                data?.let {
                    setHint(it)
                }
            }
        }
        request(observable, subscriber)

        val permissionObservable = SweetApp.instance.apis.getUserPermissions(mutableMapOf())
        val permissionSubscriber =
            SimpleSubscriber<UserPermission>().apply {
                // The two responses can arrive in either order. Filters added later by setHint do
                // not recheck text that is already in the fields.
                success { _, data ->
                    data?.let {
                        mUserPermission = it
                        // A missing server value appears as 0. The cursor is moved to the end so
                        // the user can keep typing after the current value.
                        et_chat_num.setText((it.freeChatNum ?: 0).toString())
                        et_chat_num.setSelection(et_chat_num.text.length)
                        et_chat_price.setText((it.singleChatPrice ?: 0).toString())
                        et_chat_price.setSelection(et_chat_price.text.length)
                        et_audio_num.setText((it.freeVoiceNum ?: 0).toString())
                        et_audio_num.setSelection(et_audio_num.text.length)
                        et_audio_price.setText((it.minuteVoicePrice ?: 0).toString())
                        et_audio_price.setSelection(et_audio_price.text.length)
                    }
                }
            }
        request(permissionObservable, permissionSubscriber)

    }

    /**
     * Runs as a click handler because it takes a View. All four emptiness checks come first, then
     * the range checks in field order. The first failure shows a toast and stops, so only one
     * message appears.
     */
    fun onSave(view: View) {
        val chatNum = et_chat_num.text.toString()
        if (chatNum.isEmpty()) {
            Toast.makeText(this, "请输入免费聊天次数", Toast.LENGTH_SHORT).show()
            return
        }
        val chatNumInt = chatNum.toInt()
        val chatPrice = et_chat_price.text.toString()
        if (chatPrice.isEmpty()) {
            Toast.makeText(this, "请输入单条消息价格", Toast.LENGTH_SHORT).show()
            return
        }
        val chatPriceInt = chatPrice.toInt()
        val audioNum = et_audio_num.text.toString()
        if (audioNum.isEmpty()) {
            Toast.makeText(this, "请输入免费连麦时长", Toast.LENGTH_SHORT).show()
            return
        }
        val audioNumInt = audioNum.toInt()
        val audioPrice = et_audio_price.text.toString()
        if (audioPrice.isEmpty()) {
            Toast.makeText(this, "请输入分钟连麦价格", Toast.LENGTH_SHORT).show()
            return
        }
        val audioPriceInt = audioPrice.toInt()

        // If the range is null, let returns null and null == true is false, so the check is
        // skipped. Example: range [0, 10] and input 12 gives 12 !in 0..10, which shows the toast
        // and returns.
        if (chatNumRange?.let { chatNumInt !in it[0]..it[1] } == true) {
            Toast.makeText(
                this@ChatMoneySetActivity,
                "免费聊天次数请输入[${chatNumRange!![0]} - ${chatNumRange!![1]}]之间的数字",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (chatPriceRange?.let { chatPriceInt !in it[0]..it[1] } == true) {
            Toast.makeText(
                this@ChatMoneySetActivity,
                "单次聊天价格请输入[${chatPriceRange!![0]} - ${chatPriceRange!![1]}]之间的数字",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (audioNumRange?.let { audioNumInt !in it[0]..it[1] } == true) {
            Toast.makeText(
                this@ChatMoneySetActivity,
                "免费连麦时长请输入[${audioNumRange!![0]} - ${audioNumRange!![1]}]之间的数字",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        if (audioPriceRange?.let { audioPriceInt !in it[0]..it[1] } == true) {
            Toast.makeText(
                this@ChatMoneySetActivity,
                "每分钟连麦价格请输入[${audioPriceRange!![0]} - ${audioPriceRange!![1]}]之间的数字",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // A null permission also takes this branch, so only isSet == 1 leads to the membership
        // dialog instead of the update request.
        if (mUserPermission?.isSet != 1) {
            // This loading state is dismissed in the subscriber's callback. Success also closes
            // the screen.
            showLoading()
            val observable = SweetApp.instance.apis.optUpdateConfig(
                chatNumInt,
                chatPriceInt,
                audioNumInt,
                audioPriceInt
            )
            val subscriber = SimpleSubscriber<Any>().apply {
                callback {
                    dismissLoading()
                }
                success { _, _ ->
                    Toast.makeText(this@ChatMoneySetActivity, "设置成功", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
            request(observable, subscriber)

        } else {
            // Reached only when isSet is exactly 1.
            val dialog =
                TipsDialog.newInstance("提示", "充值180天的会员包即可设置聊天费用（有效期180天）", "我再想想", "充值会员")
            dialog.show(supportFragmentManager, "TipsDialog")
            // Every callback value closes the dialog, and only 1 opens MemberActivity. The screen
            // itself stays open either way.
            dialog.setCallback(object : Callback1<Int> {
                override fun run(data: Int) {
                    dialog.dismissAllowingStateLoss()
                    if (data == 1) {
                        startActivity<MemberActivity>()
                    }
                }
            })
        }
    }

    /**
     * Handles only types 2 to 5, one per input field, and ignores any other type. A repeated type
     * overwrites the earlier entry. Example: type 2 with one = 0 and two = 10 gives the hint
     * "0-10", chatNumRange [0, 10], and a filter built from the maximum 10.
     */
    private fun setHint(configList: List<GoldCoinConfig>) {
        // Kept for reference. The range arrays, not this list, drive validation.
        mGoldCoinConfig = configList

        configList.forEach {
            when (it.type) {
                2 -> {
                    et_chat_num.hint = "${it.one}-${it.two}"
                    // Only the upper bound goes to the filter. The lower bound is enforced later
                    // by the focus check and by onSave.
                    val filter = IntegerInputFilter(it.two.toInt())
                    chatNumRange = arrayOf(it.one.toInt(), it.two.toInt())
                    // Assigning a new array replaces any filters the field already had.
                    et_chat_num.filters = arrayOf(filter)
                }
                3 -> {
                    et_chat_price.hint = "${it.one}-${it.two}"
                    val filter = IntegerInputFilter(it.two.toInt())
                    chatPriceRange = arrayOf(it.one.toInt(), it.two.toInt())
                    et_chat_price.filters = arrayOf(filter)
                }
                4 -> {
                    et_audio_num.hint = "${it.one}-${it.two}"
                    val filter = IntegerInputFilter(it.two.toInt())
                    audioNumRange = arrayOf(it.one.toInt(), it.two.toInt())
                    et_audio_num.filters = arrayOf(filter)

                }
                5 -> {
                    et_audio_price.hint = "${it.one}-${it.two}"
                    val filter = IntegerInputFilter(it.two.toInt())
                    audioPriceRange = arrayOf(it.one.toInt(), it.two.toInt())
                    et_audio_price.filters = arrayOf(filter)
                }
            }
        }

        // The focus listeners are registered only after a config arrives, so before that no check
        // runs on focus loss. Each listener only warns: it neither clears nor corrects the text,
        // and onSave checks again.
        et_chat_num.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && chatNumRange != null) {
                val inputVal = et_chat_num.text.toString().let {
                    // An empty field counts as 0 here, while onSave rejects an empty field
                    // separately. Example: with range [1, 5], leaving the field empty gives 0,
                    // which is out of range and shows the toast.
                    if (it.isEmpty()) 0 else it.toInt()
                }
                if (inputVal !in chatNumRange!![0]..chatNumRange!![1]) {
                    Toast.makeText(
                        this@ChatMoneySetActivity,
                        "免费聊天次数请输入[${chatNumRange!![0]} - ${chatNumRange!![1]}]之间的数字",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Same check as the chat-count listener, against chatPriceRange.
        et_chat_price.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && chatPriceRange != null) {
                val inputVal = et_chat_price.text.toString().let {
                    if (it.isEmpty()) 0 else it.toInt()
                }
                if (inputVal !in chatPriceRange!![0]..chatPriceRange!![1]) {
                    Toast.makeText(
                        this@ChatMoneySetActivity,
                        "单次聊天价格请输入[${chatPriceRange!![0]} - ${chatPriceRange!![1]}]之间的数字",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Same check, against audioNumRange.
        et_audio_num.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && audioNumRange != null) {
                val inputVal = et_audio_num.text.toString().let {
                    if (it.isEmpty()) 0 else it.toInt()
                }
                if (inputVal !in audioNumRange!![0]..audioNumRange!![1]) {
                    Toast.makeText(
                        this@ChatMoneySetActivity,
                        "免费连麦时长请输入[${audioNumRange!![0]} - ${audioNumRange!![1]}]之间的数字",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Same check, against audioPriceRange.
        et_audio_price.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && audioPriceRange != null) {
                val inputVal = et_audio_price.text.toString().let {
                    if (it.isEmpty()) 0 else it.toInt()
                }
                if (inputVal !in audioPriceRange!![0]..audioPriceRange!![1]) {
                    Toast.makeText(
                        this@ChatMoneySetActivity,
                        "每分钟连麦价格请输入[${audioPriceRange!![0]} - ${audioPriceRange!![1]}]之间的数字",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

}
