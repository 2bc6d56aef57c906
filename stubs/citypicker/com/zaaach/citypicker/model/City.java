// Stand-in for CityPicker (not served): the members the app calls.
package com.zaaach.citypicker.model;

/** A city: name and pinyin (the sort / index key); province and code are not kept. */
public class City {
    private final String name;
    private final String pinyin;

    public City(String name, String province, String pinyin, String code) {
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
