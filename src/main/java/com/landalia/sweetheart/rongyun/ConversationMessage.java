package com.landalia.sweetheart.rongyun;

import android.text.TextUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain conversation message: its text only. Registered in RongYunHelper.initRongyun so that a
 * received one decodes; nothing in the app sends it. The tag string identifies the type on the
 * wire, so changing it stops older messages from decoding as this class.
 */
@MessageTag(value = "app:ConversationMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ConversationMessage extends MessageContent {

    private String content;

    /**
     * Absent keys leave the field null. A malformed body leaves everything unset.
     */
    public ConversationMessage(byte[] bytes) {
        String jsonStr = null;
        try {
            jsonStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("content")) {
                content = jsonObject.optString("content");
            }
            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }
            if (jsonObject.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObject.getJSONObject("mentionedInfo")));
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // An empty text is left out and decodes back as null.
            if (!TextUtils.isEmpty(content)) {
                jsonObject.put("content", content);
            }
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", getJSONUserInfo());
            }
            if (getJsonMentionInfo() != null) {
                jsonObject.putOpt("mentionedInfo", getJsonMentionInfo());
            }
        } catch (JSONException e) {

        }
        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
