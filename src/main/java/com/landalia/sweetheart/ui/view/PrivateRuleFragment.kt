/*
 * Shows a dialog with two agreement pages and reports whether the user agreed. A ViewPager with
 * two RuleFragment pages is kept in step with two radio buttons in both directions: checking the
 * privacy button selects page 0 and unchecking it selects page 1, while selecting a page checks
 * the matching button. Either text button dismisses the dialog and then passes true or false to
 * the action given through setAction. If setAction was never called, the choice is not reported.
 */
package com.landalia.sweetheart.ui.view

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import android.support.v4.view.ViewPager

import com.landalia.sweetheart.R
import com.landalia.sweetheart.adapter.TabAdapter
import com.landalia.sweetheart.entity.TabTag
import com.landalia.sweetheart.utils.Action1
import com.landalia.sweetheart.utils.DensityUtil

class PrivateRuleFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_private_rule, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back key and outside taps cannot close it, so only the agree and not-agree buttons
        // do.
        isCancelable = false
        // Fragments and tab tags pair by position: index 0 is 隐私协议 with RuleFragment "1", and
        // index 1 is 用户协议 with RuleFragment "2".
        val adapter = TabAdapter(
            childFragmentManager, arrayListOf(
                RuleFragment.newInstance("1"),
                RuleFragment.newInstance("2")
            ), arrayListOf(TabTag("隐私协议", "1"), TabTag("用户协议", "2"))
        )
        view.findViewById<ViewPager>(R.id.view_pager).adapter = adapter

        // Only the privacy button has a listener, and any uncheck of it moves to page 1.
        view.findViewById<RadioButton>(R.id.rb_private_rule).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                view.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(0, true)
            } else {
                view.findViewById<ViewPager>(R.id.view_pager).setCurrentItem(1, true)
            }
        }

        view.findViewById<ViewPager>(R.id.view_pager)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Setting isChecked here can fire the listener above, which selects the page
                    // that is already shown.
                    if (position == 0) {
                        view.findViewById<RadioButton>(R.id.rb_private_rule).isChecked = true
                    } else {
                        view.findViewById<RadioButton>(R.id.rb_user_rule).isChecked = true
                    }
                }
            })

        view.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            // The dialog is dismissed before the action runs, and allowing state loss avoids an
            // exception if the host state has already been saved.
            dismissAllowingStateLoss()
            mAction?.onEvent(true)
        }
        view.findViewById<TextView>(R.id.tv_not_agree).setOnClickListener {
            dismissAllowingStateLoss()
            mAction?.onEvent(false)
        }
    }

    private var mAction: Action1<Boolean>? = null

    /**
     * Wraps the lambda in an Action1; the click handlers only ever pass true or false, so the !!
     * holds.
     */
    fun setAction(action: (Boolean) -> Unit) {
        this.mAction = object : Action1<Boolean> {
            override fun onEvent(t: Boolean?) {
                action(t!!)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Width is 80% of the screen, for example 1080 px gives 864 px.
        dialog.window.setLayout((DensityUtil.getScreenWidth(activity) * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
