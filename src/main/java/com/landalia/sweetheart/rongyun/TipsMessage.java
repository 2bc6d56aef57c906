/*
 * Holds one line of notice text and converts it to and from a UTF-8 JSON body with optional
 * "content" and "user" keys. obtain builds a message locally. The byte-array constructor decodes a
 * stored body. The flag persists it without counting it.
 */
package com.landalia.sweetheart.rongyun;

import android.text.TextUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notice shown in the chat, such as the per-message charge. RongYunHelper.sendTipsMessage only
 * posts it to the open conversation; it is never sent. Not counted as unread.
 */
@MessageTag(value = "app:TipsMsg", flag = MessageTag.ISPERSISTED)
public class TipsMessage extends MessageContent {

    private String content;

    /**
     * obtain uses this constructor; content stays null until obtain sets it.
     */
    public TipsMessage() {
    }

    public TipsMessage(byte[] bytes) {
        String jsonStr = null;
        try {
            // Every Java platform must support UTF-8, so this catch is not expected to run.
            jsonStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("content")) {
                // optString returns the value as text, so a non-string value such as a number
                // becomes its string form.
                content = jsonObject.optString("content");
            }
            if (jsonObject.has("user")) {
                // getJSONObject throws when "user" is not an object. The empty catch then leaves
                // the user info unset, while content keeps the value it already has.
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
        } catch (JSONException e) {

        }
    }

    /**
     * text is the notice as shown.
     */
    public static TipsMessage obtain(String text) {
        TipsMessage model = new TipsMessage();
        model.content = text;
        return model;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null or empty text is left out, so it decodes back as null, not "".
            if (!TextUtils.isEmpty(getContent())) {
                jsonObject.put("content", getContent());
            }
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {

        }
        try {
            // For example, content "hi" with no user encodes as {"content":"hi"}.
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getContent() {
        return content;
    }
}
