/*
 * Holds one piece of a message as a type tag, a content string and an emoji id, and can be passed
 * through a Parcel. writeToParcel and CREATOR must keep the same field order, type, then content,
 * then id, or the values land in the wrong fields.
 */
package com.gardano.yzw.ctrlmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TextEmoji implements Parcelable {

    /**
     * Two tag values offered for mType; setType does not check its argument against them.
     */
    public static final String TEXT_TYPE = "text";
    public static final String EMOJI_TYPE = "emoji";


    private String mType;
    private String mContent;
    private int mEmojiId;


    public TextEmoji() {

    }

    public TextEmoji(String type, String content, int emojiid) {
        this.mType = type;
        this.mContent = content;
        this.mEmojiId = emojiid;
    }


    public String getType() {
        return mType;
    }

    public void setType(String tag) {
        this.mType = tag;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public int getEmojiId() {
        return mEmojiId;
    }

    public void setEmojiId(int emojiId) {
        this.mEmojiId = emojiId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mContent);
        dest.writeInt(mEmojiId);
    }

    public static final Creator<TextEmoji> CREATOR = new Creator<TextEmoji>() {

        @Override
        public TextEmoji createFromParcel(Parcel source) {

            // Java evaluates arguments left to right, so the reads follow the write order: type,
            // content, id.
            return new TextEmoji(source.readString(), source.readString(), source.readInt());
        }

        @Override
        public TextEmoji[] newArray(int size) {

            return new TextEmoji[size];
        }
    };

    @Override
    public String toString() {
        return "TextEmoji [mType=" + mType + ", mContent=" + mContent + ", mEmojiId=" + mEmojiId + "]";
    }


    public static ArrayList<TextEmoji> getTextEmojiList(String content) {
        ArrayList<TextEmoji> result = new ArrayList<TextEmoji>();


        return result;
    }


}
