/*
 * Describes one frame of a GIF being edited: its source URI, playback delay, a removal value, the
 * ids of the decorations drawn on it and an optional transparent colour. The frame's bitmap comes
 * either from decoding the URI through a ContentResolver, within fixed size limits, or from a
 * video retriever, using a time parsed from the URI's last path segment. clone gives a frame with
 * its own copies of both id lists. A frame crosses process boundaries as a Parcelable, and
 * writeToParcel and the Parcel constructor must agree on field order.
 */
package com.fenvidor.media.gifmaker.gifedit.info;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvidor.media.gifmaker.util.uri.ImageUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class GifFrame implements Parcelable{

	private static final String TAG = GifFrame.class.getSimpleName();
	private static final long serialVersionUID = -29238982928392L;
	/**
	 * Set only by constructors and the parcel; read through getIndex.
	 */
	private int mIndex;				// frame index
	public String mFrameUri;		// frame uri
	public int textId = -1;
	public ArrayList<Integer> mDecoItemIds = new ArrayList<Integer>();
	public ArrayList<Integer> mGroupItems = new ArrayList<Integer>();	// ids of mTextItems
	public int mDelay = 0;			// 播放间隔ms
	public int bRemoval = 0;
	public boolean transparency = false;	// 是否处理透明背景
	public int transColor = 0;		// 透明颜色
	
	public GifFrame(int index, String uri, int delay, int removal, int txtId) {
		this.mIndex = index;
		this.mDelay = delay;
		this.mFrameUri = uri;
		this.bRemoval = removal;
		this.textId = txtId;
	}
	
	/**
	 * Stores the given list itself without copying it, so later changes by the caller show up
	 * here; a null decoArray leaves mDecoItemIds null, which clone and writeToParcel both handle.
	 */
	public GifFrame(int index, String uri, int delay, int removal, ArrayList<Integer> decoArray) {
		this.mIndex = index;
		this.mDelay = delay;
		this.mFrameUri = uri;
		this.bRemoval = removal;
		this.mDecoItemIds = decoArray;
	}
	
	/**
	 * A null deco list takes the textId constructor, which gives the clone a fresh empty list from
	 * the field initializer; otherwise the ids are copied into a new list so the two frames do not
	 * share it.
	 */
	public GifFrame clone(){
		GifFrame frame = null;
		
		if (null == this.mDecoItemIds) {
			frame = new GifFrame(this.mIndex, this.mFrameUri, this.mDelay, this.bRemoval, this.textId);
		}
		else {
			ArrayList<Integer> array = new ArrayList<Integer> ();
			array.addAll(this.mDecoItemIds);
			frame = new GifFrame(this.mIndex, this.mFrameUri, this.mDelay, this.bRemoval, array);
			frame.textId = this.textId;
		}
		
		frame.transparency = this.transparency;
		frame.transColor = this.transColor;
		frame.mGroupItems.addAll(this.mGroupItems);
		
		return frame;
	}
	
	@Override 
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<GifFrame> CREATOR = new Parcelable.Creator<GifFrame>()
	{
		public GifFrame createFromParcel(Parcel source)
		{
			return new GifFrame(source);
		}
		
		public GifFrame[] newArray(int size)
		{
			return new GifFrame[size];
		}
	};
	
	/**
	 * The deco id count is read before the transparency fields but its array comes last, matching
	 * the writer; ids are appended to the empty list made by the field initializer.
	 */
	private GifFrame(Parcel source)
	{
		this.mIndex = source.readInt();
		this.mFrameUri = source.readString();
		this.mDelay = source.readInt();
		this.bRemoval = source.readInt();
		this.textId = source.readInt();
		int count = source.readInt();
		this.transparency = source.readInt() != 0;
		this.transColor = source.readInt();
		if (count > 0) {
			int[] nums = new int[count];
			// readIntArray needs nums to have exactly the written length, which count guarantees.
			source.readIntArray(nums);
			if (null == this.mDecoItemIds)
				this.mDecoItemIds = new ArrayList<Integer> ();
			for (int num : nums) {
				this.mDecoItemIds.add(num);
			}
		}
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	/**
	 * Scales the stored delay by speed, truncates it to int and puts a floor of 50 ms under it.
	 * Example: mDelay 80 with speed 0.5 gives 40, so 50 is returned; with speed 2 it gives 160.
	 */
	public int getDelayMs(float speed){
		int delay = (int) (mDelay * speed);
		if(delay < 50){
			return 50;
		}else{
			return delay;
		}
	}
	
	public void setDelayMs(float delay){
		// The fraction is dropped, so 33.9 is stored as 33.
		this.mDelay = (int)delay;
	}
	
	/**
	 * 从帧的uri获取Bitmap
	 */
	public Bitmap getFrameBitmap(ContentResolver resolver){
		// These limits are handed to ImageUtil.decodeUri as its pixel and byte bounds.
		final int maxPixel = 2048;
		final int maxByteSize = 1024 * 1024;
		Bitmap bitmap = ImageUtil.decodeUri(maxPixel, maxByteSize, Uri.parse(mFrameUri), resolver, false);
		return bitmap;
	}
	
	public Bitmap getFrameBitmap(FFmpegMediaMetadataRetriever retriever) {
		
		// The last path segment must be a plain long: a path ending in "/1500000" requests time
		// 1500000 with OPTION_CLOSEST, while an empty or non-numeric segment makes parseLong throw
		// NumberFormatException.
		String uriPath = Uri.parse(mFrameUri).getPath();
		String timeStr = uriPath.substring(uriPath.lastIndexOf("/") + 1);
		
		long time = Long.parseLong(timeStr);
		
		return retriever.getFrameAtTime(time, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
	}
	
	public void setTrans(boolean yn, int color){
		this.transparency=yn;
		this.transColor=color;
	}
	
	public void readObject(ObjectInputStream in) {
		try {
			in.defaultReadObject();
		} catch (Exception e) {
		}
	}

	/**
	 * transColor is printed in hex.
	 */
	public String toString() {
		return String.format("[data: mIndex=%1$d, mFrameUri=%2$s, mDelay=%3$d," +
				" bRemoval=%4$d, textId=%5$d], transparency=%6$s, transColor=%7$s",
				mIndex, mFrameUri == null ? "" : mFrameUri.toString(),mDelay,
				bRemoval,textId,transparency,Integer.toHexString(transColor));
	}
	
	public void writeObject(ObjectOutputStream out) {
		try {
			out.defaultWriteObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// count stays 0 for a null or empty list, and then no array is written at all.
		int count = 0;
		int[] nums = null;
		
		if (null == this.mDecoItemIds)
			count = 0;
		else
			count = mDecoItemIds.size();
		
		if (count > 0) {
			nums = new int[count];
			for (int i = 0; i < count; i++)
				nums[i] = this.mDecoItemIds.get(i);
		}
		
		dest.writeInt(this.mIndex);
		dest.writeString(this.mFrameUri);
		dest.writeInt(this.mDelay);
		dest.writeInt(this.bRemoval);
		dest.writeInt(this.textId);
		dest.writeInt(count);
		dest.writeInt(this.transparency ? 1 : 0);
		dest.writeInt(this.transColor);
		
		if (count > 0) {
			dest.writeIntArray(nums);
		}
	}
}
