/*
 * Holds the editable state of one overlay placed on a GIF image frame (text, sticker or frame, per
 * the type constants), with its font, size, colours, stroke, placement and rotation. Items cross
 * Android component boundaries as a Parcelable. writeToParcel and the Parcel constructor, reached
 * through CREATOR, write and read the same eighteen fields in the same order, so any new field
 * must be added to both at the same position. clone copies every field into a new item, and copy
 * does the same but assigns a new id, since ids must differ within one image frame.
 */
package com.fenvidor.media.gifmaker.gifedit.info;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * GifSubText Item
 */
public class GifTextItem implements Parcelable {
	public static final int TEXT = 10;
	public static final int STICKER = 20;
	public static final int FRAME = 30;

	private static final String TAG = "GifTextItem";
	private static final long serialVersionUID = -29238982928393L;

	public int type = TEXT; // TEXT, STICKER or FRAME

	public int id = -1; // must be unique for an image frame
	public int groupId = -1; // image frame id
	public boolean bGrouped = false;

	public String text = null;
	public String stickerPath = null;

	public String FontPath = null; // full font file path.
	public String FontName = null;
	public float textScale = 1.0f;
	public float textSize = 36f;
	public int textColor = Color.BLACK;
	public int transparent = 255;

	public int strokeColor = Color.WHITE;
	public int strokeWidth = 2;

	public int location = 0;

	public float tx = 0.0f;
	public float ty = 0.0f;
	public float rotation = 0.0f;

	public GifTextItem(int id, int groupId, int type) {
		this.id = id;
		this.groupId = groupId;
		this.type = type;
	}

	/**
	 * Does the same as the three-argument constructor, but also sets the text colour and, when
	 * fontPath is non-null, the font path. Every other field keeps its declared default.
	 */
	public GifTextItem(int id, int groupId, int type, int textColor,
	        String fontPath) {
		this.id = id;
		this.groupId = groupId;
		this.type = type;
		this.textColor = textColor;
		if (fontPath != null) {
			FontPath = fontPath;
		}
	}

	/**
	 * Restores an item from a Parcel. The reads must mirror writeToParcel field by field, starting
	 * with type, because a Parcel carries no field names and a shifted order would put values into
	 * the wrong fields.
	 */
	GifTextItem(Parcel in) {
		type = in.readInt();
		id = in.readInt();
		groupId = in.readInt();
		// bGrouped travels as an int, 1 for true and 0 for false, because writeToParcel writes it
		// that way.
		bGrouped = in.readInt() != 0;
		text = in.readString();
		stickerPath = in.readString();
		FontPath = in.readString();
		FontName = in.readString();
		textScale = in.readFloat();
		textSize = in.readFloat();
		textColor = in.readInt();
		transparent = in.readInt();
		strokeColor = in.readInt();
		strokeWidth = in.readInt();
		location = in.readInt();
		tx = in.readFloat();
		ty = in.readFloat();
		rotation = in.readFloat();
	}

	@Override
	public GifTextItem clone() {
		// Builds the copy field by field instead of calling Object.clone. Strings are shared by
		// reference, which is harmless because String is immutable.
		GifTextItem item = new GifTextItem(id, groupId, type);
		item.bGrouped = this.bGrouped;
		item.text = this.text;
		item.stickerPath = this.stickerPath;
		item.FontPath = this.FontPath;
		item.FontName = this.FontName;
		item.textScale = this.textScale;
		item.textSize = this.textSize;
		item.textColor = this.textColor;
		item.transparent = this.transparent;
		item.strokeColor = this.strokeColor;
		item.strokeWidth = this.strokeWidth;
		item.location = this.location;
		item.tx = this.tx;
		item.ty = this.ty;
		item.rotation = this.rotation;
		return item;
	}

	/**
	 * Returns a full clone with only the id replaced. For example, copy(7) on item 3 of group 2
	 * gives item 7 in group 2 with the same text and placement.
	 */
	public GifTextItem copy(int newId) {
		GifTextItem item = clone();
		item.id = newId;
		return item;
	}

	public void writeObject(ObjectOutputStream out) {
		try {
			out.defaultWriteObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void readObject(ObjectInputStream in) {
		try {
			in.defaultReadObject();
		} catch (Exception e) {
		}
	}

	@Override
	public String toString() {
		// Lists the fields by position; type, groupId, bGrouped and stickerPath are left out of
		// the text.
		return String
		        .format("GifTextItem [ id=%1$d, text=%2$s, FontPath=%3$s, FontName=%4$s, textSize=%5$f, textColor=%6$d, transparent=%7$d, strokeColor=%8$d, strokeWidth=%9$d, location=%10$d, textScale=%11$f, tx=%12$f, ty=%13$f, rotation=%14$f]",
		                id, text, FontPath, FontName, textSize, textColor,
		                transparent, strokeColor, strokeWidth, location,
		                textScale, tx, ty, rotation);
	}

	@Override
	public int describeContents() {
		// Zero tells the framework the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the fields in exactly the order the Parcel constructor reads them back.
		dest.writeInt(type);
		dest.writeInt(id);
		dest.writeInt(groupId);
		dest.writeInt(bGrouped ? 1 : 0);
		dest.writeString(text);
		dest.writeString(stickerPath);
		dest.writeString(FontPath);
		dest.writeString(FontName);
		dest.writeFloat(textScale);
		dest.writeFloat(textSize);
		dest.writeInt(textColor);
		dest.writeInt(transparent);
		dest.writeInt(strokeColor);
		dest.writeInt(strokeWidth);
		dest.writeInt(location);
		dest.writeFloat(tx);
		dest.writeFloat(ty);
		dest.writeFloat(rotation);
	}

	/**
	 * Parcelable requires this object so the framework can rebuild single items and arrays of
	 * items from a Parcel.
	 */
	public static final Parcelable.Creator<GifTextItem> CREATOR = new Parcelable.Creator<GifTextItem>() {
		public GifTextItem createFromParcel(Parcel in) {
			return new GifTextItem(in);
		}

		public GifTextItem[] newArray(int size) {
			return new GifTextItem[size];
		}
	};
}
