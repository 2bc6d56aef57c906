/*
 * Runs a withdrawal form. On open it loads the last withdrawal's account type and number, and a
 * name, from the server. The user can pick an account type from a two-entry picker. On submit it
 * sends the name, amount, account type and account number through the withdrawal API. The activity
 * is its own TextWatcher, so edits to the account number, amount or name fields update the clear
 * icon and the submit button's enabled state. A failure loading the last withdrawal closes the
 * screen, and a successful submit returns RESULT_OK after a delay.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.entity.LastWithdraw
import com.landalia.sweetheart.helper.KeyBoardHelper
import com.landalia.sweetheart.helper.StatusBarHelper
import com.landalia.sweetheart.net.RxSubscriber
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.uc.CustomToolbar
import com.landalia.sweetheart.utils.NumberInputFilter

/**
 * One watcher instance serves three fields, so afterTextChanged cannot tell which field changed
 * and recomputes every derived view state each time.
 */
class WithdrawDepositActivity : BaseNetActivity(), TextWatcher {


    override fun getLayoutResId(): Int = R.layout.activity_withdraw_deposit

    /**
     * The helper's onCreate and onDestroy are called from this activity's matching lifecycle
     * methods, so both must stay paired.
     */
    private val keyBoardHelper: KeyBoardHelper by lazy {
        KeyBoardHelper(this)
    }

    /**
     * Built on first access, which is the setPicker call in onCreate. The decor view is the
     * activity's content root. The chosen label goes into the edt_phone view, whose text is later
     * sent as the account type.
     */
    private val pvType: OptionsPickerView<String> by lazy {
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            //返回的分别是三个级别的选中位置
            val tvPickResult = findViewById<TextView>(R.id.edt_phone)
            // options1 indexes accountTypes, the same list passed to setPicker, so it is always in range.
            tvPickResult.text = accountTypes[options1]
        })
                .setContentTextSize(14)
                .setTitleBgColor(ContextCompat.getColor(this , R.color.colorWhite))
                .setSubmitColor(ContextCompat.getColor(this , R.color.colorAccent))
                .setCancelColor(ContextCompat.getColor(this , R.color.colorTitle))
                .setDecorView(findViewById(android.R.id.content) as ViewGroup)
                .build()
    }

    /**
     * The account type labels in picker order; a picker position of 0 selects the first entry.
     */
    val accountTypes: ArrayList<String> by lazy {
        arrayListOf("支付宝" , "银行卡")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.statusBarLightMode(this)

        findViewById<CustomToolbar>(R.id.toolbar_withdraw_deposit).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The picker offers the two entries in accountTypes.
        pvType.setPicker(accountTypes)

        findViewById<ImageView>(R.id.iv_code_del).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.edt_code).setText("")
            }
        })
        // The edt_phone view is not watched, so choosing a type in the picker does not by itself
        // re-run afterTextChanged.
        findViewById<EditText>(R.id.edt_code).addTextChangedListener(this)
        findViewById<EditText>(R.id.withdraw_money).addTextChangedListener(this)
        findViewById<EditText>(R.id.edt_name).addTextChangedListener(this)

        // Replaces the amount field's filters with a NumberInputFilter given the upper bound
        // 99999999.00.
        findViewById<EditText>(R.id.withdraw_money).filters = arrayOf(NumberInputFilter(99999999.00))

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var name = findViewById<EditText>(R.id.edt_name).text.toString().trim()
                var money = findViewById<EditText>(R.id.withdraw_money).text.toString().trim()

                // The checks run in order: name, then amount, then minimum. The first failing
                // check shows a toast and returns before any request. For example, "9.5" passes
                // the empty check but stops at 9.5 < 10, while "10" goes on to the request.
                if (name.isEmpty()) {
                    Toast.makeText(this@WithdrawDepositActivity , "请输入姓名" , Toast.LENGTH_SHORT).show()
                    return
                }
                if (money.isEmpty()) {
                    Toast.makeText(this@WithdrawDepositActivity , "请输入提现金额" , Toast.LENGTH_SHORT).show()
                    return
                }

                if (money.toDouble() < 10) {
                    Toast.makeText(this@WithdrawDepositActivity , "提现金额最低10元" , Toast.LENGTH_SHORT).show()
                    return
                }

                // Loading is shown here and dismissed in the callback block. The withdrawal
                // request receives the account number from edt_code, the account type text from
                // edt_phone, and the trimmed name and amount strings.
                showLoading()
                request(SweetApp.instance.apis.withdrawal(findViewById<EditText>(R.id.edt_code).text.toString() ,
                                                          findViewById<TextView>(R.id.edt_phone).text.toString() , name , money) ,
                        SimpleSubscriber<Any?>().apply {
                            callback {
                                dismissLoading()
                            }
                            failure { code , _ , msg ->
                                Toast.makeText(this@WithdrawDepositActivity , msg , Toast.LENGTH_SHORT).show()
                            }
                            success { msg , data ->
                                Toast.makeText(this@WithdrawDepositActivity , "已提交" , Toast.LENGTH_SHORT).show()
                                // Posting on the submit button delays setResult(RESULT_OK) and
                                // finish by 2000 ms after the success toast.
                                findViewById<TextView>(R.id.tv_submit).postDelayed({
                                                                                       setResult(Activity.RESULT_OK)
                                                                                       finish()
                                                                                   } , 2000)
                            }
                        })
            }
        })

        findViewById<TextView>(R.id.edt_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pvType.show()
            }
        })

        // This indicator covers only the last-withdrawal request. The name request below runs
        // alongside it with no indicator of its own.
        showLoading()

        request(SweetApp.instance.apis.lastProfitWithdraw() , object : RxSubscriber<LastWithdraw?>() {
            override fun onSuccess(msg: String , data: LastWithdraw?) {
                // The edt_phone view is filled before edt_code because setText on edt_code fires
                // afterTextChanged. That check then already sees the account type when it decides
                // whether submit is enabled.
                findViewById<TextView>(R.id.edt_phone).text = data?.accountType
                findViewById<EditText>(R.id.edt_code).setText(data?.accountNumber)
            }

            override fun onCallback() {
                dismissLoading()
            }

            // A failure shows the server message and closes the activity, so the form stays open
            // only after this load succeeds.
            override fun onFailure(code: Int , t: LastWithdraw? , msg: String) {
                Toast.makeText(this@WithdrawDepositActivity , msg , Toast.LENGTH_SHORT).show()
                finish()
            }
        })

        // Filling in the name does not block the form: completion and failure do nothing, and a
        // success sets edt_name, which also triggers afterTextChanged.
        request(SweetApp.instance.apis.promoName() , object : RxSubscriber<String>() {
            override fun onSuccess(msg: String , data: String?) {
                findViewById<EditText>(R.id.edt_name).setText(data)
            }

            override fun onCallback() {

            }

            override fun onFailure(code: Int , t: String? , msg: String) {

            }
        })

        // Each time the keyboard shows or hides, the helper scrolls layout_container with respect
        // to tv_submit.
        keyBoardHelper.onCreate()
        keyBoardHelper.setOnKeyBoardStatusChangeListener(object : KeyBoardHelper.OnKeyBoardStatusChangeListener {
            override fun onKeyBoardChanged(visible: Boolean , keyBoardHeight: Int) {
                keyBoardHelper.scrollView(findViewById(R.id.layout_container) , findViewById<TextView>(R.id.tv_submit) , visible)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the keyboard helper after the base teardown, matching the onCreate call in
        // onCreate.
        keyBoardHelper.onDestroy()
    }

    override fun beforeTextChanged(s: CharSequence? , start: Int , count: Int , after: Int) {

    }

    override fun onTextChanged(s: CharSequence? , start: Int , before: Int , count: Int) {

    }

    /**
     * The clear icon is shown only while edt_code has text. Submit is enabled only when all four
     * fields are non-empty, and the Boolean `and` evaluates every operand. For example, an empty
     * name with the other three filled leaves submit disabled.
     */
    override fun afterTextChanged(s: Editable?) {
        findViewById<ImageView>(R.id.iv_code_del).visibility = if (findViewById<EditText>(R.id.edt_code).text.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_submit).isEnabled = findViewById<TextView>(R.id.edt_phone).text.isNotEmpty() and findViewById<EditText>(
                R.id.edt_code).text.isNotEmpty() and findViewById<EditText>(R.id.edt_name).text.isNotEmpty() and findViewById<EditText>(
                R.id.withdraw_money).text.isNotEmpty()
    }
}
