// Stand-in for wseemann.media.FFmpegMediaMetadataRetriever (FFmpegMediaMetadataRetriever library,
// native FFmpeg code that can't be had here): hands every call on to android.media.MediaMetadataRetriever.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FFmpegMediaMetadataRetriever {
    public static final int OPTION_PREVIOUS_SYNC = MediaMetadataRetriever.OPTION_PREVIOUS_SYNC;
    public static final int OPTION_NEXT_SYNC = MediaMetadataRetriever.OPTION_NEXT_SYNC;
    public static final int OPTION_CLOSEST_SYNC = MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
    public static final int OPTION_CLOSEST = MediaMetadataRetriever.OPTION_CLOSEST;

    /** Config of the frames handed back. */
    public static Bitmap.Config IN_PREFERRED_CONFIG;

    private static final Map<String, Integer> KEYS = new HashMap<String, Integer>();

    static {
        KEYS.put("duration", MediaMetadataRetriever.METADATA_KEY_DURATION);
        KEYS.put("rotate", MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        KEYS.put("video_width", MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        KEYS.put("video_height", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        KEYS.put("framerate", MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
        KEYS.put("mime_type", MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
    }

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) throws IllegalArgumentException {
        retriever.setDataSource(path);
    }

    public void setDataSource(String path, Map<String, String> headers) throws IllegalArgumentException {
        retriever.setDataSource(path, headers);
    }

    public String extractMetadata(String key) {
        // Only the six keys put into KEYS give a value in this stub; any other key gives null,
        // unlike the FFmpeg library, which also answers keys such as "title" or "filesize" from
        // the file's metadata.
        Integer code = KEYS.get(key);
        return code == null ? null : retriever.extractMetadata(code);
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        return convert(retriever.getFrameAtTime(timeUs, option));
    }

    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        Bitmap frame = retriever.getFrameAtTime(timeUs, option);
        if (frame == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
        if (scaled != frame) {
            frame.recycle();
        }
        return convert(scaled);
    }

    private static Bitmap convert(Bitmap frame) {
        if (frame == null || IN_PREFERRED_CONFIG == null || frame.getConfig() == IN_PREFERRED_CONFIG) {
            return frame;
        }
        Bitmap copy = frame.copy(IN_PREFERRED_CONFIG, false);
        frame.recycle();
        return copy;
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
        }
    }
}
