/*
 * Lets the user edit a signature passed in as the "data" extra and returns the edited text as a
 * "data" result with RESULT_OK. A text watcher keeps the save button and the remaining-character
 * counter in step with the field. A save attempt on empty input shows a toast instead of
 * finishing.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseActivity
import com.landalia.sweetheart.helper.StatusBarHelper

import kotlinx.android.synthetic.main.activity_slogan.*
import org.jetbrains.anko.toast

class SloganActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_slogan;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.statusBarLightMode(this)


        toolbar.setNavigationOnClickListener { finish() }
        tv_save.setOnClickListener {
            if (edt_content.text.isNotEmpty()) {

                setResult(Activity.RESULT_OK, Intent().putExtra("data", edt_content.text.toString()))
                finish()
            } else {
                toast("签名不能为空")
            }
        }
        val data = intent.getStringExtra("data")

        edt_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Save is enabled only for non-empty text that differs from the original
                // signature.
                tv_save.isEnabled = s.isNotEmpty() && s.toString() != data
                // Counts down from 30, so 12 typed characters show 18.
                tv_count.text = (30 - s.length).toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The watcher is attached before setText, so this initial fill runs it once. That sets the
        // counter and leaves save disabled because the text still equals data. The cursor then
        // moves to the end of the text.
        edt_content.setText(data)
        edt_content.setSelection(edt_content.text.length)


    }
}
