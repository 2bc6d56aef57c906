// Stand-in for CityPicker (not served): the members the app calls.
package com.zaaach.citypicker.model;

/** A city listed in the hot-cities section; its index key is that section's title. */
public class HotCity extends City {
    public HotCity(String name, String province, String code) {
        super(name, province, "热门城市", code);
    }
}
