/*
 * Defines a chat message content that carries a title, description, image URL, integer type and
 * extra string, plus user info and mention info held by the base class. It converts to and from
 * two forms. The first is UTF-8 JSON bytes, written by encode and read by the byte-array
 * constructor. The second is a Parcel, written by writeToParcel and read by the Parcel constructor
 * through CREATOR. JSON matches fields by key name, while the Parcel form depends only on write
 * order matching read order, so a new field must be added to all four paths. obtain builds an
 * outgoing instance from its four display fields.
 */
package com.landalia.sweetheart.rongyun;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag registers this content under "RC:UserInfo", and the flags make such messages both stored
 * and counted as unread.
 */
@MessageTag(value = "RC:UserInfo", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class UserInfoMessage extends MessageContent {

    private String desc;

    private String image;

    private String title;

    private int type;

    private String extra;

    public UserInfoMessage() {
    }


    /**
     * Any key missing from the JSON leaves its field at the default null or 0. A JSONException is
     * caught silently, so fields already set before the failing key keep their values and later
     * keys are not read.
     */
    public UserInfoMessage(byte[] bytes) {
        String jsonStr = null;
        try {
            jsonStr = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The has check matters because optString returns an empty string for a missing key.
            // Without it, an absent "extra" would become "" instead of staying null.
            if (jsonObject.has("extra")) {
                setExtra(jsonObject.optString("extra"));
            }

            if (jsonObject.has("image")) {
                setImage(jsonObject.optString("image"));
            }
            if (jsonObject.has("title")) {
                setTitle(jsonObject.optString("title"));
            }
            if (jsonObject.has("desc")) {
                setDesc(jsonObject.optString("desc"));
            }

            if (jsonObject.has("type")) {
                setType(jsonObject.optInt("type"));
            }

            // Both nested objects are parsed by base-class helpers. getJSONObject throws if the
            // value is not an object, and that skips "mentionedInfo" when it comes after.
            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }

            if (jsonObject.has("mentionedInfo")) {
                setMentionedInfo(parseJsonToMentionInfo(jsonObject.getJSONObject("mentionedInfo")));
            }


        } catch (JSONException e) {

        }

    }

    /**
     * Only the four display fields are set here; extra, user info and mention info stay unset.
     */
    public static UserInfoMessage obtain(String title, String desc, String imageUrl, int type) {
        UserInfoMessage model = new UserInfoMessage();
        model.setDesc(desc);
        model.setImage(imageUrl);
        model.setTitle(title);
        model.setType(type);
        return model;
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        // Null or empty strings are left out, so an empty title encoded here decodes back as null
        // rather than "".
        try {
            if (!TextUtils.isEmpty(this.getExtra())) {
                jsonObject.put("extra", this.getExtra());
            }

            if (!TextUtils.isEmpty(this.getImage())) {
                jsonObject.put("image", this.getImage());
            }

            if (!TextUtils.isEmpty(this.getTitle())) {
                jsonObject.put("title", this.getTitle());
            }

            if (!TextUtils.isEmpty(this.getDesc())) {
                jsonObject.put("desc", this.getDesc());
            }

            // type is always written, even when it is 0, so decoding always restores it.
            jsonObject.put("type", this.getType());


            // User and mention info are added only when the base class yields a non-null JSON form
            // for them.
            if (getJSONUserInfo() != null) {
                jsonObject.putOpt("user", this.getJSONUserInfo());
            }


            if (getJsonMentionInfo() != null) {
                jsonObject.putOpt("mentionedInfo", this.getJsonMentionInfo());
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is extra, image, title, desc, type, user info, mention info. It must
        // match the read order in the Parcel constructor exactly, or values land in the wrong
        // fields.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, image);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, desc);
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    /**
     * Reads in the same order writeToParcel wrote; reordering either side alone corrupts every
     * later field.
     */
    public UserInfoMessage(Parcel in) {

        setExtra(ParcelUtils.readFromParcel(in));
        setImage(ParcelUtils.readFromParcel(in));
        setTitle(ParcelUtils.readFromParcel(in));
        setDesc(ParcelUtils.readFromParcel(in));
        setType(ParcelUtils.readIntFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));

    }


    /**
     * Android uses this to rebuild instances from a Parcel, delegating to the Parcel constructor.
     */
    public static final Creator<UserInfoMessage> CREATOR = new Creator<UserInfoMessage>() {

        @Override
        public UserInfoMessage createFromParcel(Parcel source) {
            return new UserInfoMessage(source);
        }

        @Override
        public UserInfoMessage[] newArray(int size) {
            return new UserInfoMessage[size];
        }
    };


    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
