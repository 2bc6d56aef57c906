// Stand-in for the RongCloud IM SDK (not served; its server can't be had): the @-mentions carried by a message.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MentionedInfo implements Parcelable {
    private final List<String> mentionedUserIdList;
    private final String mentionedContent;

    /**
     * Takes no mention type, unlike the SDK's constructor, which also takes a MentionedType saying
     * whether everyone or only listed users are mentioned.
     */
    public MentionedInfo(List<String> mentionedUserIdList, String mentionedContent) {
        this.mentionedUserIdList = mentionedUserIdList == null ? new ArrayList<String>() : mentionedUserIdList;
        this.mentionedContent = mentionedContent;
    }

    public List<String> getMentionedUserIdList() {
        return mentionedUserIdList;
    }

    public String getMentionedContent() {
        return mentionedContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mentionedUserIdList);
        dest.writeString(mentionedContent);
    }

    public static final Creator<MentionedInfo> CREATOR = new Creator<MentionedInfo>() {
        @Override
        public MentionedInfo createFromParcel(Parcel in) {
            List<String> ids = new ArrayList<>();
            in.readStringList(ids);
            return new MentionedInfo(ids, in.readString());
        }

        @Override
        public MentionedInfo[] newArray(int size) {
            return new MentionedInfo[size];
        }
    };
}
