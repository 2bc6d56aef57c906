// Stand-in for the RongCloud IM SDK (not served; its server can't be had): JSON encoding shared by the built-in message types.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Built-in types encode as a JSON object with their fields plus "user" and "mentionedInfo". */
final class Codec {
    private Codec() {
    }

    static JSONObject read(byte[] data, MessageContent into) {
        JSONObject json;
        try {
            json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            json = new JSONObject();
        }
        into.setUserInfo(into.parseJsonToUserInfo(json.optJSONObject("user")));
        into.setMentionedInfo(into.parseJsonToMentionInfo(json.optJSONObject("mentionedInfo")));
        return json;
    }

    static byte[] write(JSONObject json, MessageContent from) {
        try {
            json.putOpt("user", from.getJSONUserInfo());
            json.putOpt("mentionedInfo", from.getJsonMentionInfo());
        } catch (JSONException ignored) {
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value == null ? null : value instanceof Number || value instanceof Boolean ? value : value.toString());
        } catch (JSONException ignored) {
        }
        return json;
    }
}
