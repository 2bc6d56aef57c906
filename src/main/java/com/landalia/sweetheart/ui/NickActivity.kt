/*
 * Edits a nickname received in the "data" extra and returns the edited text to the caller as a
 * RESULT_OK result under the same key. The starting value is filled in before the input filters
 * and the text watcher are attached. After that, each edit decides whether saving is allowed and
 * whether the clear icon shows.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.landalia.sweetheart.R
import com.landalia.sweetheart.base.BaseActivity
import com.landalia.sweetheart.helper.SizeFilterWithTextAndLetter
import com.landalia.sweetheart.helper.SpaceInputFilter
import kotlinx.android.synthetic.main.activity_nick.*
import org.jetbrains.anko.toast

class NickActivity: BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_nick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setNavigationOnClickListener {
            finish()
        }

        // An empty box only shows a toast and keeps the screen open; any other text is returned
        // under "data" and the screen closes.
        tv_save.setOnClickListener {
            if(edt_content.text.isEmpty()){
                toast("昵称不能为空")
            }else{
                setResult(Activity.RESULT_OK, Intent().putExtra("data", edt_content.text.toString()))
                finish()
            }
        }

        iv_del.setOnClickListener {
            edt_content.setText("")
        }

        val data = intent.getStringExtra("data")
        edt_content.setText(data)
        // The clear icon is made visible here only for a non-empty starting value; otherwise it
        // keeps the layout's visibility until the first edit.
        if(data.length > 0){
            iv_del.visibility = View.VISIBLE
        }

        edt_content.filters = arrayOf(SizeFilterWithTextAndLetter(20, 10), SpaceInputFilter())
        edt_content.setSelection(edt_content.text.length)
        edt_content.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Save is enabled only for text that is non-empty and differs from the original,
                // so retyping an original "Amy" back to "Amy" disables it again.
                tv_save.isEnabled = s.isNotEmpty() && s.toString() != data
                iv_del.visibility = if(s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }
}
