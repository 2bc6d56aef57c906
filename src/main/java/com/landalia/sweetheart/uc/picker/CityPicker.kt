/*
 * The picker holds the hot cities, the loaded city list and the listener. The inner adapter
 * rebuilds a flat list of header and city rows whenever either list changes. show asks CityHelper
 * for the cities if they are missing and creates the dialog on first use. Because rebuild notifies
 * the adapter, an open list fills in as soon as the cities arrive. Setters can be called before or
 * after show.
 */
package com.landalia.sweetheart.uc.picker

import android.app.AlertDialog
import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.landalia.sweetheart.extension.dp2px
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity

/**
 * 城市选择
 *
 * `CityPicker.from(activity).setHotCities(hot).setOnPickListener(listener)` gives a picker whose
 * show() opens a dialog listing the hot cities first, then every city from assets/city.json (via
 * CityHelper) under its pinyin initial. A tap calls onPick(position, city), where position counts
 * the cities in list order (hot cities first, section titles not counted). Closing the dialog
 * any other way calls onCancel(). The dialog is built once and reused by later show() calls.
 */
class CityPicker private constructor(private val activity: FragmentActivity) {

    companion object {
        @JvmStatic
        fun from(activity: FragmentActivity): CityPicker = CityPicker(activity)
    }

    /**
     * Never null; a null passed to setHotCities becomes empty, which leaves out the hot section
     * and its header.
     */
    private var hotCities: List<HotCity> = emptyList()
    private var onPickListener: OnPickListener? = null
    /**
     * Null until the first successful load; that null makes loadCities try again.
     */
    private var allCities: List<City>? = null
    /**
     * Created on the first show and kept, so later show calls reuse the same list view and
     * listeners.
     */
    private var dialog: AlertDialog? = null
    private val adapter = CityAdapter()

    fun setHotCities(data: List<HotCity>?): CityPicker {
        hotCities = data ?: emptyList()
        adapter.rebuild()
        return this
    }

    fun setOnPickListener(listener: OnPickListener?): CityPicker {
        onPickListener = listener
        return this
    }

    fun show() {
        // A finishing activity can no longer host a dialog, so the call does nothing.
        if (activity.isFinishing) return
        loadCities()
        val shown = dialog ?: createDialog().also { dialog = it }
        // Calling show again while the dialog is open does nothing.
        if (!shown.isShowing) shown.show()
    }

    /**
     * Loads the cities until one load succeeds. CityHelper only reports success (a failure shows
     * a toast), so each show() tries again while the list is still missing.
     */
    private fun loadCities() {
        if (allCities != null) return
        CityHelper.getCities(activity) { cities: List<City> ->
            allCities = cities
            adapter.rebuild()
        }
    }

    private fun createDialog(): AlertDialog {
        val listView = ListView(activity)
        listView.adapter = adapter
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, index, _ ->
            val row = adapter.getItem(index) as? Row.Item ?: return@OnItemClickListener
            // dismiss does not fire the cancel listener, so a pick reports only onPick and never
            // onCancel.
            dialog?.dismiss()
            onPickListener?.onPick(row.position, row.city)
        }
        // The negative button dismisses the dialog without cancelling it, while back or an outside
        // touch cancels it. Each way out therefore calls onCancel exactly once.
        return AlertDialog.Builder(activity)
            .setTitle("选择城市")
            .setView(listView)
            .setNegativeButton("取消") { _, _ -> onPickListener?.onCancel() }
            .setOnCancelListener { onPickListener?.onCancel() }
            .create()
    }

    private sealed class Row {
        class Header(val title: String) : Row()
        class Item(val city: City, val position: Int) : Row()
    }

    private inner class CityAdapter : BaseAdapter() {

        private var rows: List<Row> = emptyList()

        fun rebuild() {
            val list = ArrayList<Row>()
            // position counts only city rows across all sections; with 3 hot cities, the first
            // city of the full list is position 3.
            var position = 0
            if (hotCities.isNotEmpty()) {
                list.add(Row.Header("热门城市"))
                hotCities.forEach { list.add(Row.Item(it, position++)) }
            }
            val all = allCities
            if (all != null) {
                var section: String? = null
                all.forEach {
                    val initial = it.pinyin?.firstOrNull()?.toUpperCase()
                    // A missing pinyin or an initial outside A–Z goes under "#"; pinyin "beijing"
                    // gives "B".
                    val title = if (initial != null && initial in 'A'..'Z') initial.toString() else "#"
                    // A header is added only when the title changes, so cities must arrive grouped
                    // by initial. A letter that appears again later gets a second header.
                    if (title != section) {
                        section = title
                        list.add(Row.Header(title))
                    }
                    list.add(Row.Item(it, position++))
                }
            }
            rows = list
            // Lets a list that is already showing redraw with the new rows.
            notifyDataSetChanged()
        }

        override fun getCount(): Int = rows.size

        override fun getItem(position: Int): Any = rows[position]

        override fun getItemId(position: Int): Long = position.toLong()

        /**
         * Keeping header and city views apart means a recycled convertView already has the padding
         * and colours of its row kind.
         */
        override fun getViewTypeCount(): Int = 2

        override fun getItemViewType(position: Int): Int = if (rows[position] is Row.Header) 0 else 1

        /**
         * Header rows are disabled, so they take no taps and show no selection highlight.
         */
        override fun areAllItemsEnabled(): Boolean = false

        override fun isEnabled(position: Int): Boolean = rows[position] is Row.Item

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = rows[position]
            // Because getItemViewType separates the two kinds, the view reused here always matches
            // the kind of the row.
            val view = convertView as? TextView ?: createRowView(row is Row.Header)
            view.text = when (row) {
                is Row.Header -> row.title
                is Row.Item -> row.city.name
            }
            return view
        }

        private fun createRowView(header: Boolean): TextView {
            val horizontal = activity.dp2px(16f)
            val vertical = activity.dp2px(if (header) 6f else 12f)
            return TextView(activity).apply {
                setPadding(horizontal, vertical, horizontal, vertical)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, if (header) 13f else 15f)
                if (header) {
                    setTextColor(Color.parseColor("#999999"))
                    setBackgroundColor(Color.parseColor("#F5F5F5"))
                } else {
                    setTextColor(Color.parseColor("#333333"))
                }
            }
        }
    }
}
