/*
 * Reads city.json through ReadAssetsFileUtil and parses it with Gson into CityPickerBean. Both
 * getCities overloads do this work on the io scheduler and hand the result to the callback on the
 * Android main thread. Any error is shown as a short Toast instead. One overload gives province
 * names with their city names; the other gives a sorted flat City list.
 */
package com.landalia.sweetheart.uc.picker

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import com.google.gson.Gson
import com.zaaach.citypicker.model.City
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object CityHelper {
    /**
     * 获取省份及其城市列表
     * */
    @SuppressLint("CheckResult")
    @JvmStatic
    fun getCities(
        context: Context,
        callback: (provinces: List<String>, citiesByProvince: List<List<String>>) -> Unit
    ) {
        // A two-slot array carries two differently typed lists in one emission. The subscriber
        // casts index 0 back to provinces and index 1 back to cities, so the slots must stay in
        // this order.
        Observable.create<Array<Any>> {
            val data: Array<Any> = arrayOf(Unit, Unit)
            val provinces = ArrayList<String>()
            val citiesByProvince = ArrayList<List<String>>()
            val json = ReadAssetsFileUtil.getJson(context, "city.json")
            val cityPickerBean = Gson().fromJson(json, CityPickerBean::class.java)
            cityPickerBean.data.areas.forEach { areaBean ->
                provinces.add(areaBean.name.replace("　", ""))
                val secondLayer = ArrayList<String>()
                areaBean.children.forEach {
                    secondLayer.add(it.name)
                }
                // One city list is added per province, which keeps citiesByProvince[i] aligned
                // with provinces[i]. For example, the third area's city names sit at index 2.
                citiesByProvince.add(secondLayer)
            }
            data[0] = provinces
            data[1] = citiesByProvince
            // A single onNext is emitted and there is no onComplete, so the callback runs once per
            // call.
            it.onNext(data)
        }.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                callback(it[0] as List<String>, it[1] as List<List<String>>)
            }, Consumer { throwable ->
                Toast.makeText(context, throwable.localizedMessage, Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * 获取城市字母表列表
     * */
    @SuppressLint("CheckResult")
    @JvmStatic
    fun getCities(context: Context, callback: (cities: List<City>) -> Unit) {
        Observable.create<List<City>> {
            val json = ReadAssetsFileUtil.getJson(context, "city.json")
            val cityPickerBean = Gson().fromJson(json, CityPickerBean::class.java)
            val cities = arrayListOf<City>()
            cityPickerBean.data.areas.forEach {
                it.children.forEach { bean ->
                    cities.add(City(bean.name, "", PinyinUtils.getPinYinHeadChar(bean.name), ""))
                }
            }
            // Cities are ordered by comparing the strings PinyinUtils.getPinYinHeadChar returned
            // for each name, not the names themselves. Cities with equal head-char strings keep
            // their file order, since sortWith is stable.
            cities.sortWith(Comparator { o1, o2 -> o1.pinyin.compareTo(o2.pinyin) })
            it.onNext(cities)
        }.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                callback(it)
            }, Consumer { throwable ->
                Toast.makeText(context, throwable.localizedMessage, Toast.LENGTH_SHORT).show()
            })
    }


}
