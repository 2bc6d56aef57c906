// Stand-in for the RongCloud IM SDK (not served; its server can't be had): a location message, sent by the location plugin.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * This stub has no getters, unlike RongCloud's LocationMessage, which has getLat, getLng, getPoi
 * and getImgUri.
 */
@MessageTag(value = "RC:LBSMsg", flag = MessageTag.ISCOUNTED)
public class LocationMessage extends MessageContent {
    private double lat;
    private double lng;
    private String poi;
    private Uri imgUri;

    private LocationMessage() {
    }

    public LocationMessage(byte[] data) {
        JSONObject json = Codec.read(data, this);
        lat = json.optDouble("latitude");
        lng = json.optDouble("longitude");
        poi = json.optString("poi", null);
        imgUri = ImageMessage.uri(json.optString("imgUri", null));
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage message = new LocationMessage();
        message.lat = lat;
        message.lng = lng;
        message.poi = poi;
        message.imgUri = imgUri;
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        Codec.put(json, "latitude", lat);
        Codec.put(json, "longitude", lng);
        Codec.put(json, "poi", poi);
        Codec.put(json, "imgUri", imgUri);
        return Codec.write(json, this);
    }
}
