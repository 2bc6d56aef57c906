/*
 * Lets the signed-in user fill in seven profile fields through wheel pickers, choose interest
 * tags, and submit the fields. onCreate loads each lazily built picker with a list from a string
 * array. It then sends two requests: checkSupplement prefills the seven text views, and
 * getProfileById fills the tag grid. The text views are the only store of the chosen values, and
 * saving, leaving and both completeness checks read them. Tags go out to HobbyActivity and come
 * back through onActivityResult. Leaving with some but not all fields filled asks for confirmation
 * first.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.TasteAdapter
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.dialog.TipsDialog
import com.landalia.sweetheart.entity.HobbyEntity
import com.landalia.sweetheart.entity.ProfileEntity
import com.landalia.sweetheart.entity.Supplement
import com.landalia.sweetheart.entity.SysConfigEntity
import com.landalia.sweetheart.extension.dp2px
import com.landalia.sweetheart.extension.userInfo
import com.landalia.sweetheart.helper.Callback1
import com.landalia.sweetheart.helper.StatusBarHelper
import com.landalia.sweetheart.net.SimpleSubscriber
import com.landalia.sweetheart.uc.picker.OptionPickerView
import com.landalia.sweetheart.uc.picker.OptionsPickerBuilder
import com.sxu.shadowdrawable.ShadowDrawable

import kotlinx.android.synthetic.main.activity_my_profile.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MyProfileActivity:BaseNetActivity() {

    /**
     * Read once from the launching intent and false when the extra is absent. It only decides
     * which exit dialog showSaveDialog opens.
     */
    private val isDiscovery:Boolean by lazy { intent.getBooleanExtra("discovery",false) }
    /**
     * Request code that onActivityResult matches to pick out the tag chooser's result.
     */
    private val CHOOSE_TASTES_CODE = 2

    /**
     * Each picker is built on first access, which happens in onCreate through setPicker after
     * super.onCreate. The listener writes heights[options1] straight into the text view, so
     * options1 must index the same list that was given to setPicker.
     */
    private val pvHeight:OptionPickerView<String> by lazy {
        setPickerOptions(OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                tv_height.text = heights[options1]
            }
        })).setDecorView(window.decorView.findViewById(android.R.id.content) as ViewGroup)
                .build<String>()
    }

    private val pvShape:OptionPickerView<String> by lazy {
        setPickerOptions(OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                tv_wight.text = shapeTitles[options1]
            }
        })).setDecorView(window.decorView.findViewById(android.R.id.content) as ViewGroup)
                .build<String>()
    }

    private val pvDiploma:OptionPickerView<String> by lazy {
        setPickerOptions(OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                tv_diploma.text = diplomas[options1]
            }
        })).setDecorView(window.decorView.findViewById(android.R.id.content) as ViewGroup)
                .build<String>()
    }

    private val pvMoney:OptionPickerView<String> by lazy {
        setPickerOptions(OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                tv_money.text = moneys[options1]
            }
        })).setDecorView(window.decorView.findViewById(android.R.id.content) as ViewGroup)
                .build<String>()
    }

    private val pvMarriage:OptionPickerView<String> by lazy {
        setPickerOptions(OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                tv_marriage.text = marriages[options1]
            }
        })).setDecorView(window.decorView.findViewById(android.R.id.content) as ViewGroup)
                .build<String>()
    }

    private val pvDrink:OptionPickerView<String> by lazy {
        setPickerOptions(OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                tv_drink.text = drinks[options1]
            }
        })).setDecorView(window.decorView.findViewById(android.R.id.content) as ViewGroup)
                .build<String>()
    }

    private val pvSmoking:OptionPickerView<String> by lazy {
        setPickerOptions(OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                tv_smoking.text = drinks[options1]
            }
        })).setDecorView(window.decorView.findViewById(android.R.id.content) as ViewGroup)
                .build<String>()
    }

    /**
     * The list depends on the user's gender string. Exactly "男" selects the boy array, and any
     * other value, including an empty one, selects the girl array. First access also triggers the
     * user lookup.
     */
    private val heights by lazy {
        resources.getStringArray(if (user.gender == "男") R.array.high_titles_boy else R.array.high_titles_girl)
                .toList()
    }
    private val shapeTitles by lazy {
        resources.getStringArray(if (user.gender == "男") R.array.shape_titles_boy else R.array.shape_titles_girl)
                .toList()
    }
    private val diplomas by lazy { resources.getStringArray(R.array.edc_titles).toList() }
    private val moneys by lazy { resources.getStringArray(R.array.income_titles).toList() }
    private val marriages by lazy { resources.getStringArray(R.array.marriage_titles).toList() }
    private val drinks by lazy { resources.getStringArray(R.array.drink_titles).toList() }

    /**
     * Non-null asserted, so opening this screen without a stored user throws. The first access
     * comes in onCreate, through heights or getProfileById.
     */
    private val user by lazy { userInfo()!! }
    /**
     * Holds the tags shown in the grid. Its data list is also what the tag chooser receives as the
     * current selection.
     */
    private val mAdapter:TasteAdapter by lazy { TasteAdapter() }

    /**
     * 检测是否所有条目都已设置
     */
    private fun checkDone():Boolean{
        // Returns true only when all seven views hold non-empty text. A prefill that sets null
        // text leaves a view empty, so that field counts as unset.
        if (tv_height.text.isNotEmpty()
                && tv_wight.text.isNotEmpty()
                && tv_diploma.text.isNotEmpty()
                && tv_money.text.isNotEmpty()
                && tv_marriage.text.isNotEmpty()
                && tv_drink.text.isNotEmpty()
                && tv_smoking.text.isNotEmpty()
                ){
            return true
        }else{
            return false
        }
    }

    /**
     * 检测是否已设置任意条目
     */
    private fun checkNotNullDone():Boolean{
        // Returns false only when all seven views are empty. Together with checkDone, this sorts
        // the screen into nothing filled, some filled, or all filled.
        if (tv_height.text.isEmpty()
                && tv_wight.text.isEmpty()
                && tv_diploma.text.isEmpty()
                && tv_money.text.isEmpty()
                && tv_marriage.text.isEmpty()
                && tv_drink.text.isEmpty()
                && tv_smoking.text.isEmpty()
                ){
            return false
        }else{
            return true
        }
    }

    /**
     * Applies the shared title and button styling and returns the same builder, so each picker
     * initialiser can chain setDecorView and build onto it.
     */
    fun setPickerOptions(mOptions:OptionsPickerBuilder):OptionsPickerBuilder {
        return mOptions.setContentTextSize(14)
                .setContentTextSize(14)
                .setTitleBgColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("完成")//确认按钮文字
                .setTitleBgColor(ContextCompat.getColor(this, R.color.colorWhite))
                .setSubmitColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setCancelColor(ContextCompat.getColor(this, R.color.colorTitle))
    }

    override fun getLayoutResId(): Int = R.layout.activity_my_profile

    override fun onBackPressed() {
        // Does not call super. The activity closes only through finish() inside showSaveDialog.
        showSaveDialog()
    }

    private fun showSaveDialog(){
        // Prompts only in the partly filled state. For example, 3 of 7 fields set opens a dialog,
        // while 0 or 7 set finishes at once. Nothing is saved on exit either way.
        if (checkNotNullDone() && !checkDone()){
            if (isDiscovery){
                showLoading()
                // Fetches the system config each time so its perfectVipDay value can go into the
                // message. On failure only a toast appears and the screen stays open.
                request(SweetApp.instance.apis.sysConfig(), SimpleSubscriber<SysConfigEntity>().apply {
                    callback {
                        dismissLoading()
                    }
                    failure { _, _, msg ->
                        toast(msg)
                    }
                    success { _, t ->
                        TipsDialog.newInstance("提示","完善资料将获得${t?.perfectVipDay}金币，是否确认放弃${t?.perfectVipDay}金币？","确认，放弃","否，继续完善")
                                .apply {
                                    setCallback(object : Callback1<Int> {
                                        override fun run(data: Int) {
                                            // Only data 0 finishes the activity. Any other value
                                            // just closes the dialog and keeps the user on this
                                            // screen.
                                            if (data == 0){
                                                finish()
                                            }
                                            dismissDialog()
                                        }
                                    })
                                }
                                .showDialog(supportFragmentManager)
                    }
                })
            }else{
                TipsDialog.newInstance("提示","退出后您填写的资料将不会被保存，是否继续退出？","继续退出","我再想想")
                        .apply {
                            setCallback(object : Callback1<Int> {
                                override fun run(data: Int) {
                                    if (data == 0){
                                        finish()
                                    }
                                    dismissDialog()
                                }
                            })
                        }
                        .showDialog(supportFragmentManager)
            }
        }else{
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.statusBarLightMode(this)

        // The toolbar navigation button goes through the same exit check as the back key.
        toolbar_profile.setNavigationOnClickListener {
            showSaveDialog()
        }

        val color = Color.parseColor("#ffffff")
        val shadowColor = Color.parseColor("#1a000000")
        // Draws a white card with a shadow behind the tag area. The sizes pass through dp2px so
        // they scale with screen density.
        ShadowDrawable.setShadowDrawable(rl_taste,
                color,
                dp2px(10f),
                shadowColor,
                dp2px(10f),
                0,
                dp2px(5f))

        // Touching each lazy picker here builds it and loads its list. The list each picker gets
        // must be the one its listener indexes, or a selection would display a different entry.
        pvHeight.setPicker(heights)
        pvShape.setPicker(shapeTitles)
        pvDiploma.setPicker(diplomas)
        pvMoney.setPicker(moneys)
        pvMarriage.setPicker(marriages)
        pvDrink.setPicker(drinks)
        pvSmoking.setPicker(drinks)


        //体象
        rv_taste.layoutManager = GridLayoutManager(this,3)
        rv_taste.adapter = mAdapter

        showLoading()
        // Prefills the fields from the server. Failure code 1 is tolerated and leaves the fields
        // empty; any other code shows the message and closes the screen.
        request(SweetApp.instance.apis.checkSupplement(), SimpleSubscriber<Supplement>().apply {
            callback {
                dismissLoading()
            }
            failure { code, _, msg ->
                if (code != 1){
                    toast(msg)
                    finish()
                }
            }
            success { _, t ->
                t?.run {
                    // Overwrites any value the user picked before the response arrived.
                    tv_height.text = height
                    tv_diploma.text = edu
                    tv_money.text = income
                    tv_marriage.text = marriage
                    tv_drink.text = drink
                    tv_smoking.text = smoke
                    tv_wight.text = shape//体象
                }
            }
        })

        // Has no loading view and no failure handler, so a failed request leaves the grid empty
        // and the hint hidden. An empty or missing tag list shows the tv_hobby hint instead.
        request(SweetApp.instance.apis.getProfileById(user.id), SimpleSubscriber<ProfileEntity>().apply {
            success { _, t ->
                t?.run {
                    val taste = txTags
                    if (taste != null && taste.isNotEmpty()){
                        mAdapter.addData(taste)
                    }else{
                        tv_hobby.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    fun onProfileClick(view: View) {
        when (view.id) {
            R.id.rl_height -> pvHeight.show()
            R.id.rl_weight -> pvShape.show()
            R.id.rl_diploma -> pvDiploma.show()
            R.id.rl_money -> pvMoney.show()
            R.id.rl_marriage -> pvMarriage.show()
            R.id.rl_drink -> pvDrink.show()
            R.id.rl_smoking -> pvSmoking.show()
            //体象
            R.id.rl_taste -> {
                // Copied into an ArrayList so it can travel in the intent. The chooser then starts
                // from the tags already shown.
                val tastes = arrayListOf<HobbyEntity>()
                tastes.addAll(mAdapter.data)
                startActivityForResult<HobbyActivity>(CHOOSE_TASTES_CODE,"ischoose" to true,"data" to tastes)
            }
            R.id.tv_save -> {
                // The same test as !checkDone(), written inline. Tags are not checked here and are
                // not part of the request below.
                if (tv_height.text.isEmpty()
                        || tv_wight.text.isEmpty()
                        || tv_diploma.text.isEmpty()
                        || tv_money.text.isEmpty()
                        || tv_marriage.text.isEmpty()
                        || tv_drink.text.isEmpty()
                        || tv_smoking.text.isEmpty()
                        ){
                    toast("请先填写资料哦~")
                }else{
                    showLoading()
                    // Sends the displayed picker labels as they are. The argument order here must
                    // match the parameter order of supplement, which differs from the order of the
                    // fields on screen.
                    val request = SweetApp.instance.apis.supplement(
                            tv_drink.text.toString(),
                            tv_diploma.text.toString(),
                            tv_height.text.toString(),
                            tv_money.text.toString(),
                            tv_marriage.text.toString(),
                            tv_wight.text.toString(),//体象
                            tv_smoking.text.toString())
                    request(request, SimpleSubscriber<String>().apply {
                        callback {
                            dismissLoading()
                        }
                        failure { _, _, msg ->
                            toast(msg)
                        }
                        success { _, _ ->
                            LocalBroadcastManager.getInstance(this@MyProfileActivity).sendBroadcast(Intent("action_profile_complete"))
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    })
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled results. data!! assumes that a RESULT_OK from the chooser always
        // carries an intent.
        if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_TASTES_CODE) {
            val tastes = data!!.getParcelableArrayListExtra<HobbyEntity>("data")
            // Clearing and notifying before addData replaces the old tags instead of appending to
            // them.
            mAdapter.data.clear()
            mAdapter.notifyDataSetChanged()
            mAdapter.addData(tastes)
            // Hides the hint even if the returned list is empty. INVISIBLE keeps the hint's space
            // in the layout.
            tv_hobby.visibility = View.INVISIBLE
        }
    }

}
