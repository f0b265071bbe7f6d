/*
 * Holds the settings for building a GIF from one source GIF, one video clip or a list of images,
 * together with the edit state of its frames, decorations and text items. initGIFMetaInfo builds
 * an instance from an Intent. It resolves the source, measures it, calls the constructor, then
 * getGifFrames to make one frame entry per output frame. After that it picks an output path with
 * gainGifPath and shrinks rescaleFactor with calculateRescalFacotor. The size getters chain:
 * request size, swapped for rotation, divided by sampleSize, replaced by any crop, then scaled and
 * rounded to even. Instances move between components through getExtra/putExtra Bundles or through
 * toJson/parseJson.
 */
package com.fenvidor.media.gifmaker.gifedit.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.fenvidor.media.gifmaker.GifApp;
import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.gifedit.tool.gifdecoder.GifDecoder2;
import com.fenvidor.media.gifmaker.setting.SettingActivity;
import com.fenvidor.media.gifmaker.util.AppLogger;
import com.fenvidor.media.gifmaker.util.uri.FileUtil;
import com.fenvidor.media.gifmaker.util.uri.UriUtil;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GifInfo {
	/**
	 * Codes stored in mediaType; getGifFrames builds frames only for Images, Gif and Video, and
	 * returns null for any other code.
	 */
	public static final int MediaType_Gif = 0;
	public static final int MediaType_Video = 1;
	public static final int MediaType_Images = 2;
	public static final int MediaType_Deco = 3;
	public static final int MediaType_Photo = 4;
	public static final int MediaType_Gifs = 5;
	private static final String TAG = GifInfo.class.getSimpleName();
	private static final long  serialVersionUID = -29238982928391L;
	private static final int TRANS_COLOR = 0xffc0c0c0;
	
	public String version = "2.0";
	public String code = null;
	public int mediaType = MediaType_Gif;
	public ArrayList<String> sourceUriList = new ArrayList<String>();
	/**
	 * Stored in unrotated source orientation; getOrgWidth/getOrgHeight swap them by srcRotated,
	 * and equals compares them.
	 */
	private int requestWidth = 0;
	private int requestHeight = 0;
	public int extractFps = 1;
	public int startTime = 0;
	public int endTime = 0;
	public String sourcePath;
	/**
	 * Rotation in degrees; only a value with srcRotated % 180 == 90 swaps width and height.
	 */
	public int srcRotated;
	
	// Gif parameter
	public int gifDelay = 50; //ms
	/**
	 * Feeds the size estimate as sizeRatio = 2 + (quality - 10) / 10, so quality 10 gives 2, 20
	 * gives 3 and 0 gives 1.
	 */
	public int quality = 10;
	
	// editing parameter
	public float sampleSize = 1.f; 
	/**
	 * Multiplies the cropped or frame size in getDisplayWidth/Height; initGIFMetaInfo lowers it
	 * through calculateRescalFacotor to meet the size budget.
	 */
	public float rescaleFactor = 1.f;
	public float delayFactor = 1.f;
	public int bReverse = 1;
	/**
	 * A nonzero shape makes getTransColor return 0 whatever the first frame says.
	 */
	public int mCropShape = 0;
	/**
	 * When set, its width and height replace the sampled frame size in the cropped and display
	 * getters.
	 */
	public RectF mCropRect = null;
	public int round = 0;
	public long gifSize = 0; //byte 
	
	// make output image size
	public float viewScale = 1.0f;
	public int background = 0;
	public int padding = 0;
	public String filterName;
	
	//Object para
	public ArrayList<GifFrame> mGifFrames = new ArrayList<GifFrame>();
	public ArrayList<GifDecoItem> mDecoItems = new ArrayList<GifDecoItem>();
	/**
	 * Searched by getGifTextItem; getExtra does not write it, so putExtra leaves the receiving
	 * instance's own list in place.
	 */
	public ArrayList<GifTextItem> mTextItems = new ArrayList<GifTextItem>();
	
	public String gifPath;
	public String videoPath;
	public String picFramePath;
		
	public String decoUri =  null;
	public ArrayList<String> decoUris = new ArrayList<String>();
	public String workPath;
	public String resultUri;
	
	/**
	 * Field initializers still apply here, so sampleSize, delayFactor, viewScale and rescaleFactor
	 * start at 1 and gifDelay at 50.
	 */
	public GifInfo(){
		decoUri =  null;
		// default effect 
		filterName = "None";		
		picFramePath = null;
	}
	
	/**
	 * The list is stored by assignment, not copied; fields not in the parameter list keep their
	 * initializers, such as sampleSize 1 and delayFactor 1.
	 */
	public GifInfo(ArrayList<String> sourceUriList, String sourceUri, String sourcePath,
			int mediaType, int extractFps, int startTime, int endTime, 
			int requestWidth, int requestHeight, int srcRotated, int gifDelay, int quality, float rescaleFactor, 
			int background, int padding, String filterName) {
		super();
		this.sourceUriList = sourceUriList;
		this.sourcePath = sourcePath;
		this.mediaType = mediaType;
		this.extractFps = extractFps;
		this.startTime = startTime;
		this.endTime = endTime;
		this.srcRotated = srcRotated;
		this.requestWidth = requestWidth;
		this.requestHeight = requestHeight;

		this.gifDelay = gifDelay;
		this.quality = quality;
		this.rescaleFactor = rescaleFactor;
		this.background = background;
		this.padding = padding;
		this.filterName = filterName;		
	}
	
	/**
	 * Gson writes every non-transient field, private ones included, so requestWidth and
	 * requestHeight travel too; any exception makes the result null.
	 */
	public static String toJson(GifInfo info, Context context){
		String data = null;
		try {
			data = new GsonBuilder().create().toJson(info);
	    } catch (Exception e) {
	        // Silence exception
	    }
		return data;
	}
	
	/**
	 * Any parse or mapping exception yields null, so callers must check the result.
	 */
	public static GifInfo parseJson(String jsonStr){
		GifInfo gifInfo = null;
		try {		
			gifInfo = new GsonBuilder().create().fromJson(jsonStr, GifInfo.class);
	    } catch (Exception e) {
	        // Silence exception
	    }
		return gifInfo;
	}

	public static ArrayList<GifFrame> getGifFrames(
			List<String> sourceUriList, int mediaType, int width, int height, 
			int delay, int[] frameDelays, int startTime, int endTime, 
			boolean firstTransparency, int firstTransColor) {
		ArrayList<GifFrame> gifFrames = new ArrayList<GifFrame>();
		GifFrame frame;
		if(mediaType == MediaType_Images){
			int length = sourceUriList.size();
			String source;
			for(int i = 0; i < length; i++){
				source = sourceUriList.get(i);			
				frame = new GifFrame(i, source, delay, 0, -1);
				gifFrames.add(frame);
				if(i == 0){
					gifFrames.get(0).setTrans(firstTransparency, firstTransColor);
				}
			}
		} else {
			
			// Non-image types use only the first URI; an empty list throws
			// IndexOutOfBoundsException.
			Uri sourceUri = Uri.parse(sourceUriList.get(0));
			int srcRotated = UriUtil.getRotation(sourceUri);
			String sourcePath = UriUtil.getFilePath(sourceUri);
			AppLogger.info(TAG,  "getGifFrames  srcRotated " + srcRotated);
			if(mediaType == MediaType_Gif) {
				// A caller-supplied delay array skips decoding and keeps the passed transparency
				// arguments; otherwise the decoder supplies both.
				if(frameDelays == null){
					GifDecoder2 gifDecoder = new GifDecoder2();
					if(gifDecoder.decode(sourcePath) == null)
						return null;
					
					Integer color =  gifDecoder.getTransparentColor();
					// The decoded transparent color overrides the arguments; a GIF without one
					// gets transparency off and color 0.
					firstTransparency = false;
					firstTransColor = 0;
					if(color != null){
						firstTransparency = true;
						firstTransColor = color;
					}
					frameDelays = gifDecoder.getFrameDelays();
				}
				
				int frameCount = frameDelays.length;
				String source;
				String sourcePrefix = "gif://"+ sourcePath + "/";
				for(int i = 0; i < frameCount; i++){
					source = UriUtil.buildImageUrl(sourcePrefix+i, width, height, srcRotated);
					
					frame = new GifFrame(i, source, frameDelays[i], 0, -1);
					gifFrames.add(frame);
					if(i == 0){
						gifFrames.get(0).setTrans(firstTransparency, firstTransColor);
					}
				}
			} else if(mediaType == MediaType_Video) {
				String sourcePrefix;
				if(sourcePath != null)
					sourcePrefix = "video://"+ sourcePath + "/";
				else
					sourcePrefix = UriUtil.baseUri(sourceUri).toString() + "/";
				long startTimeExact = startTime*1000L;
				long endTimeEact = endTime*1000L;
				// delay must be nonzero or this divides by zero. Example: startTime 1000, endTime
				// 3000, delay 200 gives 10 frames keyed 1000000, 1200000 … 2800000, since both
				// times and steps are multiplied by 1000.
				int frameCount = (endTime - startTime)/delay;
				String source;
				for(int i = 0; i < frameCount; i++){
					long dstTime = i * delay * 1000 + startTimeExact;
					if(dstTime > endTimeEact)
						break;
					source = UriUtil.buildImageUrl(sourcePrefix + dstTime, width, height, srcRotated);
					
					frame = new GifFrame(i, source, delay, 0, -1);
					gifFrames.add(frame);
				}
			} else {
				gifFrames = null;
			}
			
		}
		return gifFrames;
	}

	/**
	 * Follows the same frame counts and delays as getGifFrames, but builds each source with
	 * UriUtil.appendIdOptions on the base URI. It passes the frame index or frame time, the
	 * rotation, a type flag (0 for GIF, 1 for video) and the file path. It releases the decoder
	 * once delays are read, and also gives the first video frame the transparency arguments.
	 */
	public static ArrayList<GifFrame> getGifFrames2(
			List<String> sourceUriList, int mediaType, int width, int height, 
			int delay, int[] frameDelays, int startTime, int endTime, 
			boolean firstTransparency, int firstTransColor) {
		ArrayList<GifFrame> gifFrames = new ArrayList<GifFrame>();
		GifFrame frame;
		if(mediaType == MediaType_Images){
			int length = sourceUriList.size();
			String source;
			for(int i = 0; i < length; i++){
				source = sourceUriList.get(i);			
				frame = new GifFrame(i, source, delay, 0, -1);
				gifFrames.add(frame);
				if(i == 0){
					gifFrames.get(0).setTrans(firstTransparency, firstTransColor);
				}
			}
		} else {
			
			Uri sourceUri = Uri.parse(sourceUriList.get(0));
			Uri dataUri = UriUtil.baseUri(sourceUri);
			int srcRotated = UriUtil.getRotation(sourceUri);
			String sourcePath = UriUtil.getFilePath(sourceUri);
			if(mediaType == MediaType_Gif) {
				if(frameDelays == null){
					GifDecoder2 gifDecoder = new GifDecoder2();
					if(gifDecoder.decode(sourcePath) == null)
						return null;
					
					Integer color =  gifDecoder.getTransparentColor();
					firstTransparency = false;
					firstTransColor = 0;
					if(color != null){
						firstTransparency = true;
						firstTransColor = color;
					}
					frameDelays = gifDecoder.getFrameDelays();
					gifDecoder.release();
				}
				
				int frameCount = frameDelays.length;
				String source;
				for(int i = 0; i < frameCount; i++){
					source = String.valueOf(UriUtil.appendIdOptions(dataUri, i, srcRotated, 0, sourcePath));
					
					frame = new GifFrame(i, source, frameDelays[i], 0, -1);
					gifFrames.add(frame);
					if(i == 0){
						gifFrames.get(0).setTrans(firstTransparency, firstTransColor);
					}
				}
			} else if(mediaType == MediaType_Video) {
				long startTimeExact = startTime*1000L;
				long endTimeEact = endTime*1000L;
				int frameCount = (endTime - startTime)/delay;
				String source;
				for(int i = 0; i < frameCount; i++){
					long dstTime = i * delay * 1000 + startTimeExact;
					if(dstTime > endTimeEact)
						break;
					source = String.valueOf(UriUtil.appendIdOptions(dataUri, dstTime, srcRotated, 1, sourcePath));
					
					frame = new GifFrame(i, source, delay, 0, -1);
					gifFrames.add(frame);
					if(i == 0){
						gifFrames.get(0).setTrans(firstTransparency, firstTransColor);
					}
				}
			} else {
				gifFrames = null;
			}
			
		}
		return gifFrames;
	}
	
	/**
	 * Chooses the output .gif path. When the save-folder setting equals the source_folder string
	 * and a source path exists, the GIF goes beside the source and is named after it. Otherwise it
	 * is named GM_ plus a timestamp in the save folder. GifApp.getSettingDir is the fallback for a
	 * missing path or an empty folder.
	 */
	public String gainGifPath(Context context) {
		String saveDir = SettingActivity.getSaveFolder(context);	
		String gifName = null;
		
		String SourceFolderName = context.getString(R.string.source_folder);
		if(SourceFolderName.equals(saveDir)) {
			if(sourcePath != null) {
				File srcFile = new File(sourcePath);
	            gifName = srcFile.getName();
	            saveDir = srcFile.getParent();
			} else {
				saveDir = GifApp.getSettingDir();
			}
		} 
		// Also catches a null parent, which File.getParent returns for a bare file name.
		if(TextUtils.isEmpty(saveDir)){
			saveDir = GifApp.getSettingDir();
		}
		
		if(gifName != null) {
			// The extension is cut and GM_ added once: "cat.mp4" becomes "GM_cat", while
			// "GM_cat.gif" stays "GM_cat".
			int pos = gifName.lastIndexOf(".");
			String name = pos == -1 ? gifName : gifName.substring(0, pos);
			if(!name.startsWith("GM_")) {
				gifName = "GM_" + name;
			} else {
				gifName = name;
			}
		} else {
			if(SourceFolderName.equals(saveDir)){
				saveDir = GifApp.getSettingDir();
			}
			Date date = new Date();
			// Two GIFs started in the same second get the same base name;
			// FileUtil.generateUniqueName receives folder, name and extension to settle the final
			// name.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
			gifName = "GM_" + format.format(date);
		}
		
	
		String unikueName = FileUtil.generateUniqueName(saveDir, gifName, ".gif");
		String path = saveDir+"/"+ unikueName+ ".gif";
		return path;
	}
	
    public String getSourceUri() {
    	return sourceUriList != null && sourceUriList.size() > 0 ? sourceUriList.get(0) : null;
    }
    
    /**
     * Example: requestWidth 1080, requestHeight 1920, srcRotated 90 gives 1920; a negative angle
     * such as -90 gives -90 % 180 == -90 and does not swap.
     */
    public int getOrgWidth() {
    	return srcRotated % 180 == 90 ? requestHeight : requestWidth;
    }
    
    public int getOrgHeight() {
    	return srcRotated % 180 == 90 ? requestWidth : requestHeight;
    }
    
    /**
     * Truncates after dividing, e.g. 1081 with sampleSize 2 gives 540.
     */
    public int getFrameWidth() {
    	return (int)(this.getOrgWidth()/this.sampleSize);
    }
    
    public int getFrameHeight() {
    	return (int)(this.getOrgHeight()/sampleSize);
    }
    
    public int getCroppedWidth() {
    	return (int)(mCropRect == null ? getFrameWidth() : mCropRect.width());
    }
    
    public int getCroppedHeight() {
    	return (int)(mCropRect == null ? getFrameHeight() : mCropRect.height());
    }
    
	public float getDisplayScale() {
		return viewScale * this.rescaleFactor;
	}
	
	/**
	 * Truncates the scaled width, then rounds down to even: 333 × 1 gives 332, and 361 × 0.5 =
	 * 180.5 gives 180.
	 */
	public int getDisplayWidth() {
		float originWidth = this.getFrameWidth();
		if(this.mCropRect != null) {
			originWidth = this.mCropRect.width();
		} 
		return ((int)(originWidth *this.rescaleFactor)/2*2);
	}
	
	public int getDisplayHeight() {
		float originHeight = this.getFrameHeight();
		if(this.mCropRect != null) {
			originHeight = this.mCropRect.height();
		}
		return ((int)(originHeight *this.rescaleFactor)/2*2);
	}
	
	/**
	 * Needs a non-null mGifFrames, which putExtra can leave null if the Bundle lacks the key.
	 */
	public int getMadeCount() {
		int cnt = 0;
		for(GifFrame frame: this.mGifFrames) {
			if(!(frame.bRemoval == 1)) {
				cnt++;
			}
		}
		return cnt;
	}
    
    /**
     * Estimated output bytes: display area × kept frames ÷ sizeRatio. Example: 480×360, 20 frames,
     * quality 10 gives 172800 × 20 / 2 = 1728000.
     */
    public long getMakeSize() {
    	float sizeRatio = 2 + (this.quality - 10)/10f;
    	return (long)(this.getDisplayWidth()*this.getDisplayHeight() * this.getMadeCount()/(sizeRatio));
    }

	/**
	 * Repeats the getMakeSize estimate and compares it with the budget for the priority setting.
	 * Mode 0 allows 15 MiB and mode 1 allows 3 MiB; other modes return the current factor. Both
	 * sides scale by the factor, so the area scales by its square, and dividing by the square root
	 * of the excess fits the budget. Example: mode 1 with a 12 MiB estimate gives het 4, so the
	 * factor halves and the estimate drops to about 3 MiB. The caller must store the result.
	 */
	public float calculateRescalFacotor(Context context) {
		int mode = SettingActivity.getPriority(context);
		float absSize = getDisplayWidth() * getDisplayHeight() * getMadeCount();
		float sizeRatio = 2 + (this.quality - 10)/10f;
		absSize = absSize/sizeRatio;
		float rescaleFactor = this.rescaleFactor;
		if(mode == 0) {// 15 M
			if(absSize > 15*1048576f) {
				float het = (float)(absSize/15/1048576f);
				rescaleFactor = (float)(rescaleFactor/Math.sqrt(het));
			}
		} else if(mode == 1){
			if(absSize > 3 * 1048576f) {
				float het = (float)(absSize/3/1048576f);
				rescaleFactor = (float)(rescaleFactor/Math.sqrt(het));
			}
		}
		return rescaleFactor;
	}
    
    /**
     * defaultWriteObject works only while the stream is serializing this object; otherwise it
     * throws, and the exception is printed and dropped.
     */
    public void writeObject(ObjectOutputStream out)   {
        try{
            out.defaultWriteObject();
        } catch(IOException  e ) {
       	 	e.printStackTrace();
        }
   } 

	 /**
	  * Any failure, including a call outside deserialization, is ignored and leaves fields
	  * unchanged.
	  */
	 public void readObject(ObjectInputStream in){
	      try {
	    	  in.defaultReadObject();
	      } catch (Exception ex) {
	      }
    }    
	 
	 /**
	  * Returns null with no frames, 0 for any nonzero crop shape, or else the first frame's color
	  * only when that frame is flagged transparent.
	  */
	 public Integer getTransColor() {
		 if(mGifFrames == null || mGifFrames.size() == 0)
			 return null;
		 if(mCropShape != 0){
			 return new Integer(0);
		 }
		 if(mGifFrames.get(0).transparency) {
			 return Integer.valueOf(mGifFrames.get(0).transColor);
		 }
		 return null;
	 }
	 
	 
	@Override
	public String toString() {
		String srcUri = null;
		if(sourceUriList.size() > 0) {
			srcUri = sourceUriList.get(0);
		}
		
		return String.format("GifInfo [ mediaType=%1$d, sourceUri=%2$s, extractFps=%3$d, startTime=%4$d," +
				" endTime=%5$d, srcRotated=%6$d, sourcePath=%7$s, requestWidth=%8$d, requestHeight=%9$d," +
				" gifDelay=%10$d, bReverse=%11$d, quality=%12$d, decoUri=%13$s, rescaleFactor=%14$f," +
				" delayFactor=%15$f, shape=%16$d, cropRect=%17$s, round=%18$d, background=%19$d, padding=%20$d," +
				" gifPath=%21$s, sourceUriList=%22$s, mGifFrames=%23$s, mDecoItems=%24$s]", 
				mediaType, getSourceUri(), extractFps, startTime, endTime, srcRotated, sourcePath == null? "" : sourcePath, 
				requestWidth, requestHeight, gifDelay, bReverse, quality, decoUri, rescaleFactor,
				delayFactor, mCropShape, mCropRect == null ? null :mCropRect.toString(), 
				round, background, padding, gifPath == null? "" : gifPath, sourceUriList, mGifFrames, mDecoItems);
	}

	/**
	 * Two instances are equal when request width, height and gifDelay match, whatever their
	 * sources or frames; other types fall back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof GifInfo) {
			GifInfo mInfo = (GifInfo)o;
			return mInfo.requestWidth == requestWidth && mInfo.requestHeight == requestHeight && mInfo.gifDelay == gifDelay;
		}
		return super.equals(o);
	}

	/**
	 * Linear search returning the first item with the id, or null.
	 */
	public GifDecoItem getGifDecoItem(int id) {
		GifDecoItem decoItem = null;
		for(GifDecoItem mDecoItem: mDecoItems) {
			if(mDecoItem.id == id) {
				decoItem = mDecoItem;
				break;
			}
		}
		return decoItem;
	}

	public GifTextItem getGifTextItem(int id) {
		for(GifTextItem textItem: mTextItems) {
			if(textItem.id == id) {
				return textItem;
			}
		}
		return null;
	}

	/**
	 * Writes the state under the keys putExtra reads back. It omits version, code, sampleSize,
	 * gifSize and mTextItems, and writes the crop rect only when set. frameCount is written for
	 * readers of the Bundle; putExtra ignores it. GifFrame and GifDecoItem must be Parcelable for
	 * the list puts to compile.
	 */
	public Bundle getExtra() {
		Bundle bundle = new Bundle();
		bundle.putInt("mediaType", mediaType);
		bundle.putStringArrayList("sourceUriList", sourceUriList); 
		bundle.putInt("extractFps", extractFps);
		bundle.putInt("startTime", startTime);
		bundle.putInt("endTime", endTime);
		bundle.putInt("srcRotated", srcRotated);
		bundle.putString("sourcePath", sourcePath); 
		bundle.putInt("requestWidth", requestWidth);
		bundle.putInt("requestHeight", requestHeight);
		bundle.putInt("gifDelay", gifDelay);
		bundle.putInt("bReverse", bReverse);
		bundle.putInt("quality", quality); 
		bundle.putString("decoUri", decoUri);
		bundle.putStringArrayList("decoUris", decoUris); 
		bundle.putFloat("rescaleFactor", rescaleFactor); 
		bundle.putFloat("delayFactor", delayFactor); 
		bundle.putInt("shape", mCropShape);
		if(mCropRect != null)
			bundle.putParcelable("cropRect", mCropRect); 
		bundle.putInt("round", round); 
		bundle.putFloat("viewScale", viewScale);
		bundle.putInt("background", background);
		bundle.putInt("padding", padding); 
		bundle.putString("filterName", filterName);
		bundle.putInt("frameCount", (mGifFrames == null?0:mGifFrames.size()));
		bundle.putParcelableArrayList("mGifFrames", mGifFrames);
		bundle.putParcelableArrayList("mDecoItems", mDecoItems);		
		bundle.putString("picFramePath", picFramePath);
		bundle.putString("gifPath", gifPath);
		bundle.putString("videoPath", videoPath);
		bundle.putString("workPath", workPath);
		bundle.putString("resultUri", resultUri);
		return bundle;
	}
	
	/**
	 * Overwrites every field it names, so an absent key sets 0, 0f or null rather than keeping the
	 * current value; a missing "rescaleFactor" gives 0. A null bundle changes nothing.
	 */
	public void putExtra(Bundle bundle) {
		if (bundle != null) {
			mediaType = bundle.getInt("mediaType");
			sourceUriList = bundle.getStringArrayList("sourceUriList"); 
			// A single "sourceUri" string fills the list only when the list is missing or empty.
			String oldSourceUri = bundle.getString("sourceUri");
			if(!TextUtils.isEmpty(oldSourceUri) && (sourceUriList == null ||sourceUriList.size() == 0 )){
				sourceUriList = new ArrayList<String>();
				sourceUriList.add(oldSourceUri);
			}
			extractFps = bundle.getInt("extractFps");
			startTime = bundle.getInt("startTime");
			endTime = bundle.getInt("endTime");
			srcRotated = bundle.getInt("srcRotated");
			sourcePath = bundle.getString("sourcePath"); 
			requestWidth = bundle.getInt("requestWidth");
			requestHeight = bundle.getInt("requestHeight");
			gifDelay = bundle.getInt("gifDelay");
			bReverse = bundle.getInt("bReverse");
			quality = bundle.getInt("quality"); 
			decoUri = bundle.getString("decoUri"); 
			decoUris = bundle.getStringArrayList("decoUris"); 
			rescaleFactor = bundle.getFloat("rescaleFactor"); 
			delayFactor = bundle.getFloat("delayFactor"); 
			mCropShape = bundle.getInt("shape");
			mCropRect = (RectF)bundle.getParcelable("cropRect"); 
			round = bundle.getInt("round"); 
			viewScale = bundle.getFloat("viewScale");
			background = bundle.getInt("background");
			padding = bundle.getInt("padding"); 
			filterName = bundle.getString("filterName");
			mGifFrames = bundle.getParcelableArrayList("mGifFrames");
			mDecoItems = bundle.getParcelableArrayList("mDecoItems");		
			picFramePath = bundle.getString("picFramePath");
			gifPath = bundle.getString("gifPath");
			videoPath = bundle.getString("videoPath");
			workPath = bundle.getString("workPath");
			resultUri = bundle.getString("resultUri");
		 }
	}

	/**
	 * Builds a ready instance from an Intent. Data with the "is_video" flag is one video; data
	 * without it is one GIF; no data means the EXTRA_STREAM image list. The result is null on any
	 * exception during resolution, with no data and no images, or when no frames can be built.
	 */
	public static GifInfo initGIFMetaInfo(Context context, Intent intent) {
		GifInfo gifInfo = null;
		int srcRotated = 0, width = 0, height = 0;
		int mediaType = 0, extractFps = 1, startTime = 0, endTime = 0;
		ArrayList<String> sourceUriList = new ArrayList<String>();
		int gifDelay = 50;
		String sourceUri = null;
		Uri sourceUriT;
		boolean firstTransparency = false;
		int firstTransColor = 0;
		String sourcePath = null;
		int[] frameDelays = null;
		int quality = 5;
		float rescaleFactor = 1;
		try {
			sourceUriT = intent.getData();
			if (sourceUriT != null) {
				boolean isVideo = intent.getBooleanExtra("is_video", false);
				sourceUriT = isVideo ? UriUtil.resolveVideoUri(context, sourceUriT) : UriUtil.resolveImageUri(context, sourceUriT);
				sourceUri = sourceUriT.toString();
				sourcePath = UriUtil.getFilePath(sourceUriT);

				int actualWidth, actualHeight;
				
				srcRotated = UriUtil.getRotation(sourceUriT);
				AppLogger.info(TAG, " initGIFMetaInfo  rotated " + srcRotated);
				
				if (isVideo) {
					mediaType = GifInfo.MediaType_Video;
					// Video size comes from intent extras defaulting to 0, delay defaults to 200
					// and quality to 10; fps and the time range are read from the resolved URI.
					actualWidth = intent.getIntExtra("width", 0);
					actualHeight = intent.getIntExtra("height", 0);
					
					gifDelay = intent.getIntExtra("delay", 200);
					quality = intent.getIntExtra("quality", 10);

					extractFps = UriUtil.getFps(sourceUriT);
					startTime = (int) UriUtil.getStartTime(sourceUriT);
					endTime = (int) UriUtil.getEndTime(sourceUriT);

				} else {
					mediaType = GifInfo.MediaType_Gif;
					actualWidth = UriUtil.getWidth(sourceUriT);
					actualHeight = UriUtil.getHeight(sourceUriT);
					
					// A caller may pass precomputed delays and transparency; the first delay
					// becomes gifDelay, and without them getGifFrames decodes the file itself.
					frameDelays = intent.getIntArrayExtra("frameDelays");
					if(frameDelays != null && frameDelays.length > 0){
						gifDelay = frameDelays[0];
					} 
					firstTransparency = intent.getBooleanExtra("firstTransparency", false);
					if (firstTransparency) {
						firstTransColor = intent.getIntExtra("firstTransColor", 0);
					}
				}
				
				Point actualSize = UriUtil.scaledSize(context, actualWidth, actualHeight);
				width = actualSize.x;
				height = actualSize.y;
				sourceUriList.add(sourceUri);
			} else {
				ArrayList<Uri> photos = new ArrayList<Uri>();
				ArrayList<Uri> imageList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if(imageList != null &&  imageList.size() > 0) {
					int maxWidth = 0;
					int maxHeight = 0;
			    	Iterator<Uri> imageIter = imageList.iterator();
					while(imageIter.hasNext()){
						Uri mDataUri = imageIter.next();
						sourceUriList.add(mDataUri.toString());
						// the first image with a resolvable path is the source
						if(sourcePath == null) {
							sourcePath = UriUtil.getFilePath(mDataUri);
							// Reassigned while no path has resolved, so it ends as the first image
							// with a path, or the last image when none resolves.
							sourceUriT = mDataUri;
						}
						
						// Takes the largest upright size over all images: a 1920×1080 image
						// rotated 90 and a 1280×720 one at 0 give max width 1280 and max height
						// 1920.
						int srcRotation = UriUtil.getRotation(mDataUri);
						if(srcRotation == 90 || srcRotation == 270) {
							maxWidth = Math.max(maxWidth,UriUtil.getHeight(mDataUri));
							maxHeight = Math.max(maxHeight,UriUtil.getWidth(mDataUri));
						} else {
							maxWidth = Math.max(maxWidth,UriUtil.getWidth(mDataUri));
							maxHeight = Math.max(maxHeight,UriUtil.getHeight(mDataUri));
						}
					}
				
					Uri firstUri = imageList.get(0);
					String mimeType = UriUtil.getMimeTypeParam(firstUri);
					// A PNG first image turns on first-frame transparency with color 0, since
					// firstTransColor is never set here.
					if(mimeType != null && mimeType.toLowerCase().contains("png")){
						firstTransparency = true;
					}
					Point maxSize = UriUtil.scaledSize(context, maxWidth, maxHeight);
					width = maxSize.x;
					height = maxSize.y;
					rescaleFactor = UriUtil.sampleScale(context, width, height, imageList.size());
					// Each image's rotation is already folded into the maximum size, so the
					// combined frame uses 0.
					srcRotated = 0;
					gifDelay = SettingActivity.getDelayTime(context);
					mediaType = MediaType_Images;
					
				}  else {
					return null;
				}
					
			}
		} catch (Exception ex) {
			return null;
		}
		// Rounds both sides down to even: 641×479 becomes 640×478.
		width = width / 2 * 2;
		height = height / 2 * 2;


		gifInfo = new GifInfo(sourceUriList, sourceUriT.toString(), sourcePath,
				mediaType, extractFps, startTime, endTime, width, height, srcRotated, 
				gifDelay, quality,  rescaleFactor, Color.BLACK, 0, "None");

		gifInfo.mGifFrames = getGifFrames(sourceUriList, mediaType, width,
				height, gifDelay,  frameDelays, startTime, endTime, firstTransparency,
				firstTransColor);
		if (gifInfo.mGifFrames == null) {
			return null;
		}

		if (mediaType == GifInfo.MediaType_Gif && sourcePath != null) {	
			gifInfo.gifSize = new File(sourcePath).length();
		}
		gifInfo.gifPath = gifInfo.gainGifPath(context);
		// Runs after the frames exist because the estimate counts kept frames; with no frames it
		// would be 0 and never shrink.
		gifInfo.rescaleFactor = gifInfo.calculateRescalFacotor(context);
		return gifInfo;
	}

	/**
	 * Changes only the default delay; existing frames keep the delays they were built with.
	 */
	public void setDelay(int delay) {
		gifDelay = delay;
	}
	 
}
