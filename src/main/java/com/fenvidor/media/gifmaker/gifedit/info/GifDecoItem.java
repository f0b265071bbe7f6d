/*
 * Holds the editable settings of one decoration placed on a GIF: its kind (text, sticker or
 * frame), ids, font, colours, stroke, position, scale and rotation. getGifTextItem finds an item
 * by id in a list, and clone and copy build new instances field by field. The item crosses process
 * boundaries as a Parcelable, so writeToParcel and the private Parcel constructor must write and
 * read the same fields in the same order.
 */
package com.fenvidor.media.gifmaker.gifedit.info;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;

/*
 * gif 编辑时需要保存的属性
 */
public class GifDecoItem implements Parcelable{

	private static final String TAG = GifDecoItem.class.getSimpleName();
	private static final long serialVersionUID = -29238982928393L;
	
	/**
	 * Codes held in type; its default of 10 equals TEXT.
	 */
	public static final int TEXT = 10;		// 文字
	public static final int STICKER = 20;	// 贴纸
	public static final int FRAME = 30;
	
	public int type = 10;					// 类别
	public int id = -1;
	public int groupId = -1;
	public boolean bGrouped = false;
	public String text = null;
	public String stickerPath = null;
	public String FontPath = null;
	public String FontName = null;
	public float textSize = 36.0f;
	public int textColor = Color.BLACK;		// text color
	/**
	 * Defaults to 0xff, the largest 8-bit value, which the field's own comment treats as fully
	 * opaque.
	 */
	public int transparent = 0xff;		// 不透明度
	public int strokeColor = Color.WHITE;	// 描边颜色
	public int strokeWidth = 10;	// 描边宽度
	public int location = 0;
	public float tx = 0;
	public float ty = 0;
	public float decoScale = 0.3f;
	public float rotation = 0f;
	
	/**
	 * Every other field keeps its declared default, e.g. decoScale 0.3 and textSize 36.
	 */
	public GifDecoItem(int id, int groupId, int type) {
		this.id = id;
		this.groupId = groupId;
		this.type = type;
	}
	
	/**
	 * A null fontPath leaves FontPath at its default null.
	 */
	public GifDecoItem(int id, int groupId, int type, int color, String fontPath) {
		this.id = id;
		this.groupId = groupId;
		this.type = type;
		this.textColor = color;
		if (null != fontPath) {
			this.FontPath = fontPath;
		}
	}
	
	/**
	 * Linear scan that returns the first item whose id matches, or null for no match or an empty
	 * list; ls itself must not be null. Example: ids [3, 7, 7] and id 7 give the second element.
	 */
	public static GifDecoItem getGifTextItem(int id, List<GifDecoItem> ls){
		Iterator<GifDecoItem> iterator = ls.iterator();
		while (iterator.hasNext()) {
			GifDecoItem item = iterator.next();
			if(item.id == id)
			{
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Builds the copy through the constructor rather than Object.clone, copying each field by
	 * hand; strings are shared references, everything else is a primitive.
	 */
	@Override 
	public GifDecoItem clone(){
		GifDecoItem item = new GifDecoItem(this.id, this.groupId, this.type);
		item.bGrouped = this.bGrouped;
		item.text = this.text;
		item.stickerPath = this.stickerPath;
		item.FontPath = this.FontPath;
		item.FontName = this.FontName;
		item.decoScale = this.decoScale;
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
	 * Same settings and groupId under a new id.
	 */
	public GifDecoItem copy(int id) {
		GifDecoItem item = this.clone();
		item.id = id;
		return item;
	}
	
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android rebuilds parcelled items through this static CREATOR field.
	 */
	public static final Parcelable.Creator<GifDecoItem> CREATOR = new Parcelable.Creator<GifDecoItem>()
	{
		public GifDecoItem createFromParcel(Parcel source)
		{
			return new GifDecoItem(source);
		}
		
		public GifDecoItem[] newArray(int size)
		{
			return new GifDecoItem[size];
		}
	};
	
	/**
	 * Reads in exactly writeToParcel's order, type first; bGrouped comes back from an int, where
	 * any non-zero value means true.
	 */
	private GifDecoItem(Parcel source)
	{
		this.type = source.readInt();
		
		this.id = source.readInt();
		this.groupId = source.readInt();
		this.bGrouped = source.readInt() != 0;
		this.text = source.readString();
		this.stickerPath = source.readString();
		this.FontPath = source.readString();
		this.FontName = source.readString();
		this.decoScale = source.readFloat();
		this.textSize = source.readFloat();
		this.textColor = source.readInt();
		this.transparent = source.readInt();
		this.strokeColor = source.readInt();
		this.strokeWidth = source.readInt();
		this.location = source.readInt();
		this.tx = source.readFloat();
		this.ty = source.readFloat();
		this.rotation = source.readFloat();
	}
	
	/**
	 * Any exception from defaultReadObject is caught and dropped, so the caller never sees a
	 * failure.
	 */
	public void readObject(ObjectInputStream in) {
		try {
			in.defaultReadObject();
		} catch (Exception e) {
		}
	}

	/**
	 * Only a subset of fields is printed; type, groupId, bGrouped and stickerPath are left out.
	 */
	public String toString() {
		return String.format("GifDecoItem [ " +
				"id=%1$d, " +
				"text=%2$s, " +
				"FontPath=%3$s, " +
				"FontName=%4$s, " +
				"textSize=%5$f, " +
				"textColor=%6$d, " +
				"transparent=%7$d, " +
				"strokeColor=%8$d, " +
				"strokeWidth=%9$d, " +
				"location=%10$d, " +
				"decoScale=%11$f, " +
				"tx=%12$f, " +
				"ty=%13$f, " +
				"rotation=%14$f" +
				"]",
				this.id,
				this.text,
				this.FontPath,
				this.FontName,
				this.textSize,
				this.textColor,
				this.transparent,
				this.strokeColor,
				this.strokeWidth,
				this.location,
				this.decoScale,
				this.tx,
				this.ty,
				this.rotation
				);
	}
	
	/**
	 * An IOException is printed and not rethrown.
	 */
	public void writeObject(ObjectOutputStream out) {
		try {
			out.defaultWriteObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The field order here is the parcel format: a new field must go in the same position here and
	 * in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.type);
		
		dest.writeInt(this.id);
		dest.writeInt(this.groupId);
		dest.writeInt(this.bGrouped ? 1 : 0);
		dest.writeString(this.text);
		dest.writeString(this.stickerPath);
		dest.writeString(this.FontPath);
		dest.writeString(this.FontName);
		dest.writeFloat(this.decoScale);
		dest.writeFloat(this.textSize);
		dest.writeInt(this.textColor);
		dest.writeInt(this.transparent);
		dest.writeInt(this.strokeColor);
		dest.writeInt(this.strokeWidth);
		dest.writeInt(this.location);
		dest.writeFloat(this.tx);
		dest.writeFloat(this.ty);
		dest.writeFloat(this.rotation);
	}
}
