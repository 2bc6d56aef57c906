/*
 * Lets the user set search filters (a distance range, an age range, a city, and height, body
 * shape, education and income choices) and returns them to the calling activity as a SearchEntity.
 * In onCreate the two range sliders write their thumb values into the ageMin/ageMax and
 * distanceMin/distanceMax fields and labels, and the four option pickers get their title lists.
 * Any SearchEntity passed in under "data" pre-fills the controls. Each picker's select callback
 * writes the chosen title straight into its TextView, so those TextViews hold the choice state.
 * onFilterOnClick reads the TextViews and fields back, turning each "不限" label into an empty
 * string before building the result.
 */
package com.landalia.sweetheart.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseActivity
import com.landalia.sweetheart.entity.SearchEntity
import com.landalia.sweetheart.extension.userInfo
import com.landalia.sweetheart.uc.picker.CityPicker
import com.landalia.sweetheart.uc.picker.OptionsPickerBuilder
import android.support.v4.content.ContextCompat
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import kotlinx.android.synthetic.main.activity_filter.*

class FilterActivity : BaseActivity() {

    private val requestCodeForLocation = 0x10
    // These defaults match the slider values set in onCreate when no data is passed. A top value
    // of 66 for age or 101 for distance stands for no upper limit, as the label logic below shows.
    private var ageMin = 18
    private var ageMax = 66
    private var distanceMin = 0
    private var distanceMax = 101

    // Loaded on first use by the gender-dependent title lists. The !! means userInfo must return
    // non-null here, or a NullPointerException is thrown.
    private val user by lazy { userInfo(this)!! }

    private var city = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_filter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Reading the lazy pickers here builds all four of them during onCreate rather than on the
        // first click, and with them the lazy title lists and user.
        pvHigh.setPicker(highTitles)
        pvShape.setPicker(shapeTitles)
        pvEdc.setPicker(edcTitles)
        pvIncome.setPicker(incomeTitles)

        rsb_distance.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // Thumb values are truncated to whole kilometres, so 12.7 becomes 12.
                val minValue = leftValue.toInt()
                val maxValue = rightValue.toInt()
                distanceMin = minValue
                distanceMax = maxValue
                // a value past the top of the range means "no upper limit"
                if (maxValue > 100) {
                    // Thumbs at 5 and 101 give "5公里 - 100+公里", so the stored 101 is shown as 100+.
                    tv_distance.text =
                        "$minValue" + "公里 - " + "${maxValue - 1}" + "+公里"
                } else {
                    tv_distance.text =
                        "$minValue" + "公里 - " + "$maxValue" + "公里"
                }
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

        })

        rsb_age.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                val minValue = leftValue.toInt()
                val maxValue = rightValue.toInt()
                ageMin = minValue
                ageMax = maxValue
                // Same scheme as distance, with 66 as the open top: 20 and 66 display as "20周岁 -
                // 65+周岁", while ageMax still keeps 66.
                if (maxValue > 65) {
                    tv_age.text = "$minValue" + "周岁 - " + "${maxValue - 1}" + "+周岁"
                } else {
                    tv_age.text = "$minValue" + "周岁 - " + "$maxValue" + "周岁"
                }
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
            }

        })

        // A SearchEntity passed by the caller restores earlier filters. Without one, the sliders
        // go to their full ranges and the city shows the no-limit label.
        val data = intent.getParcelableExtra<SearchEntity>("data")
        if (data != null) {
            rsb_distance.setValue(data.distanceMin.toFloat(), data.distanceMax.toFloat())
            rsb_age.setValue(data.ageMin.toFloat(), data.ageMax.toFloat())
            // Both a null and an empty address fall back to the "不限" label, which the submit
            // branch later turns back into an empty string.
            if (data.address != null && data.address.length != 0) {
                tv_city.text = data.address
            } else {
                tv_city.text = "不限"
            }
            // Empty strings are skipped, so the TextView keeps the text set in the layout.
            if (data.edu.isNotEmpty()) {
                tv_edc.text = data.edu
            }
            if (data.height.isNotEmpty()) {
                tv_high.text = data.height
            }
            if (data.income.isNotEmpty()) {
                tv_income.text = data.income
            }
            if (data.shape.isNotEmpty()) {
                tv_shape.text = data.shape
            }
        } else {
            rsb_distance.setValue(0f, 101f)
            rsb_age.setValue(18f, 66f)
            tv_city.text = "不限"
        }

    }

    // When the user's gender is "男" the _girl arrays are listed, otherwise the _boy arrays. The
    // index the picker returns indexes this same list.
    private val highTitles by lazy {
        resources.getStringArray(if (user.gender == "男") R.array.high_titles_girl else R.array.high_titles_boy)
            .toList()
    }

    private val shapeTitles by lazy {
        resources.getStringArray(if (user.gender == "男") R.array.shape_titles_girl else R.array.shape_titles_boy)
            .toList()
    }
    private val edcTitles by lazy { resources.getStringArray(R.array.edc_titles).toList() }

    private val incomeTitles by lazy {
        resources.getStringArray(R.array.income_titles).toList()
    }

    private val pvHigh by lazy {
        // options1 is the row index in the first wheel. Only that index is used to look up the
        // chosen title.
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, view ->
            tv_high.text = highTitles[options1]
        })
            .setContentTextSize(15)//设置滚轮文字大小
            .setContentTextSize(15)//设置滚轮文字大小
            .setSubmitText("完成")//确定按钮文字
            .setTitleBgColor(ContextCompat.getColor(this, R.color.colorWhite))//标题背景颜色
            .setSubmitColor(ContextCompat.getColor(this, R.color.colorAccent))//确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(this, R.color.colorTitle))//取消按钮文字颜色
            .setDecorView(window.decorView.findViewById(android.R.id.content))
            .build<String>()
    }

    private val pvShape by lazy {
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, view ->
            tv_shape.text = shapeTitles[options1]
        })
            .setContentTextSize(15)//设置滚轮文字大小
            .setContentTextSize(15)//设置滚轮文字大小
            .setSubmitText("完成")//确定按钮文字
            .setTitleBgColor(ContextCompat.getColor(this, R.color.colorWhite))//标题背景颜色
            .setSubmitColor(ContextCompat.getColor(this, R.color.colorAccent))//确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(this, R.color.colorTitle))//取消按钮文字颜色
            .setDecorView(window.decorView.findViewById(android.R.id.content))
            .build<String>()
    }

    private val pvEdc by lazy {
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            tv_edc.text = edcTitles[options1]
        })
            .setContentTextSize(15)//设置滚轮文字大小
            .setContentTextSize(15)//设置滚轮文字大小
            .setSubmitText("完成")//确定按钮文字
            .setTitleBgColor(ContextCompat.getColor(this, R.color.colorWhite))//标题背景颜色
            .setSubmitColor(ContextCompat.getColor(this, R.color.colorAccent))//确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(this, R.color.colorTitle))//取消按钮文字颜色
            .setDecorView(window.decorView.findViewById(android.R.id.content))
            .build<String>()
    }

    private val pvIncome by lazy {
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, view ->
            tv_income.text = incomeTitles[options1]
        })
            .setContentTextSize(15)//设置滚轮文字大小
            .setContentTextSize(15)//设置滚轮文字大小
            .setSubmitText("完成")//确定按钮文字
            .setTitleBgColor(ContextCompat.getColor(this, R.color.colorWhite))//标题背景颜色
            .setSubmitColor(ContextCompat.getColor(this, R.color.colorAccent))//确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(this, R.color.colorTitle))//取消按钮文字颜色
            .setDecorView(window.decorView.findViewById(android.R.id.content))
            .build<String>()
    }

    private val pvCity by lazy {
        // Each hot_cities entry must hold three parts separated by "|", passed in order to
        // HotCity. An entry with fewer parts throws IndexOutOfBoundsException when the picker is
        // first built.
        val hotCities = ArrayList<HotCity>()
        resources.getStringArray(R.array.hot_cities).forEach {
            val all = it.split("|")
            hotCities.add(HotCity(all[0], all[1], all[2]))
        }
        CityPicker
            .from(this)
            .setHotCities(hotCities)
            .setOnPickListener(object : OnPickListener {
                override fun onPick(position: Int, data: City?) {
                    // A null City sets the text to null, which a TextView shows as empty.
                    tv_city.text = data?.name
                }

                override fun onCancel() {

                }

                override fun onLocate() {

                }

            })
    }

    // Dispatches on the clicked view's id: the field views open their picker, tv_show returns the
    // filters and tv_reset asks the caller to clear them.
    fun onFilterOnClick(view: View) {
        when (view.id) {
            R.id.tv_city -> {
                pvCity.show()
            }
            R.id.tv_high -> {
                pvHigh.show()
            }

            R.id.tv_shape -> {
                pvShape.show()
            }

            R.id.tv_income -> {
                pvIncome.show()
            }

            R.id.tv_edc -> {
                pvEdc.show()
            }

            R.id.tv_show -> {
                // Mapping "不限" to "" means an untouched field and an explicit no-limit choice
                // reach the caller the same way.
                var city = tv_city.text.toString()
                if (city == "不限") {
                    city = ""
                }
                var edu = tv_edc.text.toString()
                if (edu == "不限") {
                    edu = ""
                }
                var height = tv_high.text.toString()
                if (height == "不限") {
                    height = ""
                }
                var income = tv_income.text.toString()
                if (income == "不限") {
                    income = ""
                }
                var shape = tv_shape.text.toString()
                if (shape == "不限") {
                    shape = ""
                }
                // The constructor takes max before min for both age and distance; swapping the
                // arguments would invert the ranges the caller receives.
                val data =
                    SearchEntity(city, ageMax, ageMin, distanceMax, distanceMin, edu, height, income, shape)
                // Result code 256 carries the SearchEntity under "data", the same key onCreate
                // reads, so the caller can pass it back to reopen the screen with these filters.
                setResult(256, Intent().putExtra("data", data))
                finish()
            }

            R.id.tv_reset -> {
                // Code 257 carries no data. A toolbar back press instead finishes without
                // setResult, which gives the caller RESULT_CANCELED.
                setResult(257)
                finish()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
