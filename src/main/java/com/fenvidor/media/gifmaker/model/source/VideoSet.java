/*
 * Queries the media store for videos and turns each row into a VideoItem for the base set. It
 * applies the same bucket, date range and excluded-bucket filters as the image set, but adds no
 * mime type filter and no distinct parameter. A static helper groups every video row by bucket
 * into AlbumInfo folder entries.
 */
package com.fenvidor.media.gifmaker.model.source;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;

import com.fenvidor.media.gifmaker.model.AlbumInfo;
import com.fenvidor.media.gifmaker.model.MediaManager;
import com.fenvidor.media.gifmaker.model.item.BaseMediaItem;
import com.fenvidor.media.gifmaker.model.item.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoSet extends BaseMediaSet {
    /**
     * createItem reads columns by the indexes listed here, so the order must stay in step with it.
     */
    private static final String[] PROJECTION = new String[] {
        VideoColumns._ID, // 0
        VideoColumns.DATA, // 1
        VideoColumns.MIME_TYPE, // 2
        VideoColumns.TITLE, // 3
        VideoColumns.DATE_MODIFIED, // 4
        VideoColumns.MINI_THUMB_MAGIC, // 5
        VideoColumns.DATE_TAKEN, // 6
    };
    
    public VideoSet(ContentResolver resolver, Uri uri, int sortOrder, String bucketId, long start, long end,
    		List<String> excludes) {
        super(resolver, uri, sortOrder, bucketId, start, end, excludes);
    }

    /**
     * Returns null when no filter applies, which queries every row. A bucket id again overrides
     * the exclusion list. For example, a bucket with both range bounds gives "bucket_id = ?  AND
     * datetaken >= ? AND datetaken <= ? ".
     */
    protected String buildSelection() {
    	String whereClause = null;
		if (bucketId != null) {
			whereClause = "bucket_id = ?";
			if (rangeStart != -1 && rangeEnd != -1) {
				whereClause += "  AND datetaken >= ? AND datetaken <= ? ";
			}
		} else {
			if (rangeStart != -1 && rangeEnd != -1) {
				whereClause = "datetaken >= ? AND datetaken <= ? ";
			}
			
			if(null != excludedBuckets && excludedBuckets.size() > 0) {
				String tmp = "";
				// Excluded ids are written into the text as quoted values, so they take no place
				// in buildSelectionArgs.
				for(String id: excludedBuckets) {
    				tmp += tmp.equals("") ? "  bucket_id not in ( " : ",";
    				tmp += " '" + id + "' ";
				}
				tmp += " ) ";
				if(whereClause != null && whereClause.length() != 0) {
					whereClause += " AND " + tmp;
				}else{
					whereClause = tmp;
				}
			}
		}
        return whereClause;
    }

    /**
     * Arguments follow the placeholder order of buildSelection. Null is returned exactly when the
     * selection has no placeholder, including when it holds only the exclusion list.
     */
    protected String[] buildSelectionArgs() {
    	if(bucketId != null) {
			if(rangeStart != -1 && rangeEnd != -1) {
				return new String[] { bucketId, Long.valueOf(rangeStart).toString(), Long.valueOf(rangeEnd).toString() };
			} else {
				return new String[] { bucketId };
			}
		} else {
			if(rangeStart != -1 && rangeEnd != -1) {
				return new String[] {  Long.valueOf(rangeStart).toString(), Long.valueOf(rangeEnd).toString() };
			} else {
				return null;
			}
		}
    }

    @Override
    protected Cursor createCursor() {
        return Images.Media.query(resolver, baseUri, PROJECTION,
                buildSelection(), buildSelectionArgs(),  buildSortOrder());
    }

    @Override
    protected BaseMediaItem createItem(Cursor cursor) {
        long id = cursor.getLong(0);  // _id
        String filePath = cursor.getString(1); // _data
        long dateToken = cursor.getLong(6);
        // As with images, a zero capture time is replaced by date_modified scaled from seconds to
        // milliseconds.
        if(dateToken == 0) {
        	dateToken = cursor.getLong(4) * 1000;
        }
        long thumb=cursor.getLong(5); // mini_thumb_magic
        String caption = cursor.getString(3);  // title
        String mimeType = cursor.getString(2);  // mime_type

        // Untitled videos are captioned with their file path.
        if (caption == null || caption.length() == 0) {
        	caption = filePath;
        }

        return new VideoItem(this, resolver, id, cursor.getPosition(),
                getItemUri(id), filePath, mimeType, dateToken, caption);
    }
    
    /**
     * Groups every video row, sorted by bucket id, into one AlbumInfo per bucket. It counts each
     * run of equal ids and takes the name from the parent folder of the run's first file. Ids A,
     * B, B yield (A, 1) when B first appears and (B, 2) after the loop.
     */
    public static List<AlbumInfo> listBuckets(ContentResolver resolver) {
    	Uri watchUri = MediaManager.VIDEOS_URI.buildUpon().appendQueryParameter("distinct", "true").build();
		Cursor cursor = Images.Media.query(resolver, watchUri, new String[] { ImageColumns.DATA, ImageColumns.BUCKET_ID }, null, null, ImageColumns.BUCKET_ID + " ASC");
		List<AlbumInfo> list = new ArrayList<AlbumInfo>();
		try {
	    	cursor.moveToFirst();
	    	
	        String bucketId = "";
	        String lastFolderPath = null;
	        int count = 0;
	        
	        while (!cursor.isAfterLast()) {
	            String id = cursor.getString(1);
	            if(!bucketId.equals(id)) {
	            	if(lastFolderPath != null) {
	            		File file = new File(lastFolderPath).getParentFile();
		    			list.add(new AlbumInfo(file.getAbsolutePath(), file.getName(), bucketId, count));
	            	}
	            	
	            	lastFolderPath = cursor.getString(0);
	            	bucketId = id;
	            	count = 1;
	            } else {
	            	count++;
	            }
	            
	            cursor.moveToNext();
	        } 
	    	
	        // Emits the final run, which the loop never adds. With no rows, lastFolderPath is
	        // null, the File constructor throws, and the catch returns the empty list.
	        File file = new File(lastFolderPath).getParentFile();
			list.add(new AlbumInfo(file.getAbsolutePath(), file.getName(), bucketId, count));
			return list;
	
		} catch (Exception e) {
	    	Log.e("VideoSet", "error cursor");	
	    	return list;
		} finally {
			cursor.close();			
		}
    }
    
}
