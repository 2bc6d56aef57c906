/*
 * Fetches the user's bank cards and shows only the first one's name and account number. The bank
 * name is matched exactly against R.array.bank_titles. The matching index then selects a
 * background from R.array.bank_bgs and a logo from R.array.bank_logos, so those three arrays must
 * line up by position. A failed request or an empty list closes the screen.
 */
package com.landalia.sweetheart.ui

import android.os.Bundle
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.BankCardEntity
import com.landalia.sweetheart.helper.StatusBarHelper
import com.landalia.sweetheart.net.SimpleSubscriber
import kotlinx.android.synthetic.main.activity_bankcards.*
import org.jetbrains.anko.toast

/**
 * 银行卡
 *
 */
class BankCardsActivity : BaseNetActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_bankcards

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.statusBarLightMode(this)
        toolbar_authenticationidcard2.setOnClickListener { finish() }

        showLoading()

        val subscriber = SimpleSubscriber<List<BankCardEntity>>()
        subscriber.callback { dismissLoading() }
        subscriber.failure { _, _, msg ->
            toast(msg)
            finish()
        }
        subscriber.success { _, data ->
            if (data.isNullOrEmpty()) {
                finish()
            } else {
                val bank = data!!.first()
                tv_name.text = bank.bankName
                tv_code.text = bank.bkAcctNo

                // -1 means no title matched. If titles repeat, the loop leaves the last match.
                // Example: a name equal to the third title gives index 2, so the third background
                // and logo are used.
                var index: Int = -1
                resources.getStringArray(R.array.bank_titles).forEachIndexed { i, name ->
                    if (name == bank.bankName) index = i
                }
                if (index > -1) {
                    // getResourceId returns 0 if the index has no entry. Each TypedArray is
                    // recycled as soon as its single value has been read.
                    val bgArray = resources.obtainTypedArray(R.array.bank_bgs)
                    val bankBg = bgArray.getResourceId(index, 0)
                    bgArray.recycle()

                    val logoArray = resources.obtainTypedArray(R.array.bank_logos)
                    val bankLogo = logoArray.getResourceId(index, 0)
                    logoArray.recycle()

                    layout_bank.setBackgroundResource(bankBg)
                    // When no title matches, the layout's default background and icon remain.
                    iv_ic.setImageResource(bankLogo)
                }
            }
        }

        request(
            SweetApp.getInstance().apis.banks(),
            subscriber
        )
    }
}
