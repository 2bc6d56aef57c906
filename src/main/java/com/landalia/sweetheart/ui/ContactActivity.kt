/*
 * Lets the user type or pick a contact name and phone number, saves them through the saveContact
 * API and hands them back to the caller. onCreate fills both fields from the "data" (phone) and
 * "data1" (name) extras. It also wires the toolbar, the submit button and the phone picker. The
 * picker's result arrives in onActivityResult, which fills the fields. afterTextChanged keeps
 * submit enabled only while both fields are non-empty, and a successful save finishes with
 * RESULT_OK carrying the same two extras keys.
 */
package com.landalia.sweetheart.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.landalia.sweetheart.R
import com.landalia.sweetheart.app.SweetApp
import com.landalia.sweetheart.base.BaseNetActivity
import com.landalia.sweetheart.helper.StatusBarHelper
import com.landalia.sweetheart.net.SimpleSubscriber

import kotlinx.android.synthetic.main.activity_contact.*

class ContactActivity : BaseNetActivity(), TextWatcher {

    // Request code that onActivityResult compares against to recognise the picker's result.
    private val requestCodeForPick = 0x123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarHelper.statusBarLightMode(this)

        toolbar_contact.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        tv_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showLoading()
                request(
                    SweetApp.instance.apis.saveContact(
                        edt_name.text.toString(),
                        edt_phone.text.toString()
                    ), SimpleSubscriber<String>().apply {
                        callback {
                            dismissLoading()
                        }
                        failure { _, _, msg ->
                            Toast.makeText(this@ContactActivity, msg, Toast.LENGTH_SHORT).show()
                        }
                        // Field texts are read again here, so the returned "data" and "data1" hold
                        // whatever the fields contain when the save succeeds.
                        success { _, _ ->
                            setResult(
                                Activity.RESULT_OK,
                                Intent().putExtra("data", edt_phone.text.toString())
                                    .putExtra("data1", edt_name.text.toString())
                            )
                            finish()
                        }
                    }
                )
            }

        })

        val extraPhone = intent.getStringExtra("data")
        edt_phone.setText(extraPhone)
        edt_name.setText(intent.getStringExtra("data1"))
        // The enabled state is set by hand because the watchers are attached only after the
        // setText calls above, so those calls do not run afterTextChanged.
        tv_submit.isEnabled =
            !extraPhone.isNullOrEmpty() && edt_name.text.toString().isNotEmpty()
        edt_phone.setSelection(edt_phone.text.length)
        edt_name.setSelection(edt_name.text.length)
        edt_phone.addTextChangedListener(this)
        edt_name.addTextChangedListener(this)

        tv_contact.setOnClickListener {
            // Picking from phone rows gives a URI whose row carries the NUMBER and DISPLAY_NAME
            // columns read below.
            val intent = Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
            startActivityForResult(intent, requestCodeForPick)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any exception thrown while handling the pick is swallowed, and the fields keep their
        // previous text.
        try {
            if (requestCode == requestCodeForPick) {
                val uri = data?.data
                val cursor = contentResolver.query(uri, null, null, null, null)
                // Only the first row of the picked result is read; use closes the cursor however
                // the read ends.
                if (cursor != null) cursor.use { if (cursor.moveToFirst()) {
                    // Worked example: "+86 123-4567" loses "+86" to become " 123-4567", then loses
                    // dashes and spaces to become "1234567".
                    var phone =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    val name =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    // Drop the country prefix and separators from the picked number
                    if (phone.startsWith("+86")) {
                        // replace removes every "+86" in the string, not only the leading one.
                        phone = phone.replace("+86", "")
                    }
                    phone = phone.replace("-", "").replace(" ", "")
                    // Unlike the prefill in onCreate, these setText calls run afterTextChanged, so
                    // submit is re-enabled when both picked values are non-empty.
                    edt_phone.setText(phone)
                    edt_phone.setSelection(edt_phone.text.length)
                    edt_name.setText(name)
                    edt_name.setSelection(edt_name.text.length)
                } }

            }
        } catch (e: Exception) {

        }
    }


    // Both fields share this activity as their watcher, so this checks both fields whichever one
    // changed and ignores s.
    override fun afterTextChanged(s: Editable?) {
        tv_submit.isEnabled = edt_phone.text.toString().isNotEmpty() && edt_name.text.toString().isNotEmpty()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    // Layout that provides the synthetic views used above, such as edt_phone, edt_name and
    // tv_submit.
    override fun getLayoutResId(): Int {
        return R.layout.activity_contact
    }
}
