/*
 * Attaches image and video metadata to a media Uri as short query parameters and reads them back.
 * The add methods probe a content or file Uri once, through the content resolver, a bounds-only
 * bitmap decode or a MediaPlayer. They then hand the values to a build method, which first strips
 * any existing query so keys are not repeated. The get methods each parse a single key and fall
 * back to a default when the key is absent or malformed, so callers can pass any Uri. The two
 * sizing methods turn dimensions and the priority setting into a downsampled size or a
 * power-of-two scale.
 */
package com.fenvidor.media.gifmaker.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.fenvidor.media.gifmaker.AppHelper;
import com.fenvidor.media.gifmaker.setting.SettingActivity;

import java.io.FileNotFoundException;

/**
 * Query keys are shared by the build and get methods: w and h hold pixel sizes, r rotation, p the
 * file path, m the MIME type, v the video flag, x and y crop offsets, st and et the time range,
 * and fps the value read by getFps.
 */
public class UriUtil {
	private static int smallSize = 640;
	private static int mediumSize = 820;
	private static int largeSize = 1024;

	public static Uri addImageSize(final Context context, final Uri original) {
		if (context == null || original == null) {
			return null;
		}

		// Already set the image size.
		if (UriUtil.getWidth(original) > 0) {
			return original;
		}

		int width = 0;
		int height = 0;
		int rotate = 0;
		String path = "";
		String mimeType = null;
		// Only content and file Uris are probed, matched by the prefix of their string form; any
		// other scheme is returned unchanged.
		if (original.toString().startsWith("content")) {
			try {
				final String[] projection = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION };
				Cursor cursor = context.getContentResolver().query(original, projection, null, null, null);
				if (cursor != null) {
					try {
						// Only the first row is read; path comes from the DATA column and rotate
						// from ORIENTATION.
						cursor.moveToFirst();
						path = cursor.getString(0);
						rotate = cursor.getInt(1);
					} finally {
						cursor.close();
					}
				}
			} catch (Exception e) {
				// A failed query returns the Uri without any size parameters rather than a partly
				// filled one.
				return original;
			}

			ParcelFileDescriptor fileDescriptor = null;
			try {
				fileDescriptor = context.getContentResolver().openFileDescriptor(original, "r");
				// get width and height without bitmap to speed up.
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// inJustDecodeBounds fills outWidth, outHeight and outMimeType without allocating
				// pixel memory.
				bitmapOptions.inJustDecodeBounds = true;
				BitmapManager bitmapManager = BitmapManager.getInstance();
				bitmapManager.decodeFile(fileDescriptor.getFileDescriptor(), bitmapOptions);

				width = bitmapOptions.outWidth;
				height = bitmapOptions.outHeight;
				mimeType = bitmapOptions.outMimeType;
			} catch (FileNotFoundException e) {
				return original;
			} finally {
				// Closing in finally releases the descriptor on both the success path and the
				// FileNotFoundException path.
				ImageUtil.closeDescriptor(fileDescriptor);
			}
		} else if (original.toString().startsWith("file")) {

			// File Uris keep rotate at 0 because no media columns are queried; the size still
			// comes from a bounds-only decode.
			path = original.getPath();
			ParcelFileDescriptor fileDescriptor = null;
			try {
				fileDescriptor = context.getContentResolver().openFileDescriptor(original, "r");
				// get width and height without bitmap to speed up.
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inJustDecodeBounds = true;
				BitmapManager bitmapManager = BitmapManager.getInstance();
				bitmapManager.decodeFile(fileDescriptor.getFileDescriptor(), bitmapOptions);

				width = bitmapOptions.outWidth;
				height = bitmapOptions.outHeight;
				mimeType = bitmapOptions.outMimeType;
			} catch (FileNotFoundException e) {
				return original;
			} finally {
				ImageUtil.closeDescriptor(fileDescriptor);
			}

		} else {

			return original;

		}

		// The false flag marks this as an image Uri, so isVideo reads false for it.
		return UriUtil.buildUri(original, width, height, rotate, path, mimeType, false);
	}

	public static Uri addVideoSize(final Context context, final Uri original) {
		if (context == null || original == null) {
			return null;
		}

		// Already set the image size.
		if (UriUtil.getWidth(original) > 0) {
			return original;
		}

		int width = 0;
		int height = 0;
		int rotate = 0;
		long duration = 0;
		String path = "";
		// This default type is kept for file Uris, which are not queried.
		String mimeType = "video/mp4";

		if (original.toString().startsWith("content")) {
			try {
				final String[] projection = { MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION,
						MediaStore.Video.VideoColumns.RESOLUTION };
				Cursor cursor = context.getContentResolver().query(original, projection, null, null, null);
				if (cursor != null) {
					try {
					cursor.moveToFirst();
					path = cursor.getString(0);
					mimeType = cursor.getString(1);
					// MediaStore stores duration in milliseconds; multiplying by 1000 gives the
					// same unit as the MediaPlayer branch below.
					duration = cursor.getInt(2) * 1000L;
					// RESOLUTION is text such as 1920x1080, split into width 1920 and height 1080;
					// a null value or a malformed part throws, and the outer catch returns the
					// original Uri.
					String[] resolution = cursor.getString(3).split("x");

					width = Integer.parseInt(resolution[0]);
					height = Integer.parseInt(resolution[1]);
					} finally {
						cursor.close();
					}

				}
			} catch (Exception e) {
				return original;
			}
		} else if (original.toString().startsWith("file")) {

			path = original.getPath();

		}

		// This fallback serves file Uris and rows lacking any of the three values; prepare blocks
		// the calling thread until the source is read.
		if (width == 0 || height == 0 || duration == 0) {
			final MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(context, original);
				mp.prepare();// it is synchronism.
				width = mp.getVideoWidth();
				height = mp.getVideoHeight();
				duration = mp.getDuration() * 1000L;
			} catch (Exception e) {
				// A failure is only logged; the values stay 0 and the check below returns the
				// original Uri.
				Log.e("UriUtil", " test : cursor ", e);
			} finally {
				mp.release();
			}
		}

		// Only a complete set of size and duration produces a tagged Uri, covering the whole clip
		// from 0 to its duration with fps 0.
		if (!(width == 0 || height == 0 || duration == 0)) {
			long endTime = duration;
			long startTime = 0;
			int fps = 0;

			return UriUtil.buildVideoUri(original, width, height, rotate, path, mimeType, startTime, endTime, fps, true);
		}

		return original;
	}

	public static Uri buildUri(final Uri original, final int width, final int height, final int rotate, final String path, final String mimeType,
			final boolean isVideo) {
		// Stripping first means re-tagging an already tagged Uri replaces its parameters instead
		// of appending duplicates, since getQueryParameter returns only the first match.
		Uri.Builder builder = UriUtil.stripQuery(original).buildUpon();
		builder.appendQueryParameter("w", Integer.toString(width));
		builder.appendQueryParameter("h", Integer.toString(height));
		builder.appendQueryParameter("r", Integer.toString(rotate));
		builder.appendQueryParameter("p", path);
		builder.appendQueryParameter("m", mimeType);
		builder.appendQueryParameter("v", Boolean.toString(isVideo));

		return builder.build();
	}

	/**
	 * The crop Uri carries x and y offsets but no m or v, so getMimeType returns null and isVideo
	 * false for it.
	 */
	public static Uri buildCropUri(final Uri original, final int width, final int height, final int rotate, final String path, final int offsetX, final int offsetY) {
		Uri.Builder builder = UriUtil.stripQuery(original).buildUpon();
		builder.appendQueryParameter("w", Integer.toString(width));
		builder.appendQueryParameter("h", Integer.toString(height));
		builder.appendQueryParameter("r", Integer.toString(rotate));
		builder.appendQueryParameter("x", Integer.toString(offsetX));
		builder.appendQueryParameter("y", Integer.toString(offsetY));
		builder.appendQueryParameter("p", path);

		return builder.build();
	}

	/**
	 * The scaleSize argument is stored under fps and read back by getFps.
	 */
	public static Uri buildVideoUri(final Uri original, final int width, final int height, final int rotate, final String path, final String mimeType,
			final long startTime, final long endTime, final int scaleSize, final boolean isVideo) {
		Uri.Builder builder = UriUtil.stripQuery(original).buildUpon();
		builder.appendQueryParameter("w", Integer.toString(width));
		builder.appendQueryParameter("h", Integer.toString(height));
		builder.appendQueryParameter("r", Integer.toString(rotate));
		builder.appendQueryParameter("p", path);
		builder.appendQueryParameter("m", mimeType);
		builder.appendQueryParameter("st", Long.toString(startTime));
		builder.appendQueryParameter("et", Long.toString(endTime));
		builder.appendQueryParameter("fps", Integer.toString(scaleSize));
		builder.appendQueryParameter("v", Boolean.toString(isVideo));

		return builder.build();
	}

	/**
	 * Formats the string without encoding and always adds a question mark, so /img.gif with 100,
	 * 50, 90 gives /img.gif?w=100&h=50&r=90.
	 */
	public static String buildSizedUrl(String urlString, final int width, final int height, final int rotate) {
		return String.format("%s?w=%d&h=%d&r=%d", urlString, width, height, rotate).toString();
	}

	/**
	 * Rebuilds the Uri from scheme, encoded authority and encoded path only, so the query and
	 * fragment are dropped and encoded characters are not decoded twice.
	 */
	public static Uri stripQuery(final Uri original) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(original.getScheme());
		builder.encodedAuthority(original.getEncodedAuthority());
		builder.encodedPath(original.getEncodedPath());

		return builder.build();
	}

	public static String getMimeTypeFromUrl(String url) {
		String type = null;
		// The extension is taken from the URL text; an unknown extension yields null.
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}

		return type;
	}

	/**
	 * Each getter returns its default when the key is missing, since parsing null throws, or when
	 * the text is not a number.
	 */
	public static int getRotation(final Uri uri) {
		int rotation = 0;
		try {
			rotation = Integer.parseInt(uri.getQueryParameter("r"));
		} catch (Exception e) {
		}

		return rotation;
	}

	/**
	 * Defaults to 10 when fps is absent; addVideoSize writes 0, which is returned as is.
	 */
	public static int getFps(final Uri uri) {
		int value = 10;
		try {
			value = Integer.parseInt(uri.getQueryParameter("fps"));
		} catch (Exception e) {
		}

		return value;
	}

	public static int getHeight(final Uri uri) {
		int height = 0;
		try {
            height = Integer.parseInt(uri.getQueryParameter("h"));
        } catch (Exception e) {
        }

		return height;
	}

	public static int getWidth(final Uri uri) {
		int width = 0;
		try {
            width = Integer.parseInt(uri.getQueryParameter("w"));
        } catch (Exception e) {
        }

		return width;
	}

	public static int getOffsetX(final Uri uri) {
		int offsetX = 0;
		try {
            offsetX = Integer.parseInt(uri.getQueryParameter("x"));
        } catch (Exception e) {
        }

		return offsetX;
	}

	public static int getOffsetY(final Uri uri) {
		int offsetY = 0;
		try {
            offsetY = Integer.parseInt(uri.getQueryParameter("y"));
        } catch (Exception e) {
        }

		return offsetY;
	}

	public static long getStartTime(final Uri uri) {
		long value = 0;
		try {
            value = Long.parseLong(uri.getQueryParameter("st"));
        } catch (Exception e) {
        }

		return value;
	}

	public static long getEndTime(final Uri uri) {
		long value = 0;
		try {
            value = Long.parseLong(uri.getQueryParameter("et"));
        } catch (Exception e) {
        }

		return value;
	}

	public static String getFilePath(final Uri uri) {
		String str;
		try {
            str = uri.getQueryParameter("p");
            // The literal text null is mapped back to a real null path.
            if ("null".equals(str)) {
				str = null;
			}
        } catch (Exception e) {
            str = null;
        }

		return str;
	}

	public static String getMimeType(final Uri uri) {
		String str;
		try {
            str = uri.getQueryParameter("m");
        } catch (Exception e) {
            str = null;
        }

		return str;
	}

	/**
	 * Any value other than true, ignoring case, reads as false.
	 */
	public static boolean isVideo(final Uri uri) {
		boolean value = false;
		try {
            value = Boolean.parseBoolean(uri.getQueryParameter("v"));
        } catch (Exception e) {
        }

		return value;
	}

	/**
	 * Halves the size until its pixel count fits into the available size (at most 1024 * 1024).
	 *
	 * @param actualWidth
	 *            Actual width of the bitmap
	 * @param actualHeight
	 *            Actual height of the bitmap
	 */
	public static Point getDownsampledSize(Context context, int actualWidth, int actualHeight) {
        // The pixel budget is capped at 1024 * 1024 and lowered further when AppHelper reports a
        // nonzero limit.
        int availableSize = 1024 * 1024;
        int leftSize = AppHelper.getSafelySize(context);
        if (leftSize != 0) {
            availableSize = Math.min(leftSize, 1024 * 1024);
        }

        int desiredWidth = actualWidth;
        int desiredHeight = actualHeight;
        int sampleSize = 1;
        // Each doubling of sampleSize roughly quarters the pixel count; 4000x3000 exceeds 1048576,
        // becomes 2000x1500, then 1000x750, which fits.
        while (desiredWidth * desiredHeight > availableSize) {
            sampleSize = sampleSize << 1;
            desiredWidth = actualWidth / sampleSize;
            desiredHeight = actualHeight / sampleSize;
        }

        return new Point(desiredWidth, desiredHeight);
    }

	public static float getScaleFactor(final Context context, final int width, final int height, final int rotation) {
		// calculate the scaleFactor based on the original image size.
		int maxWidth;
		int maxHeight;

		// Priority 2 keeps the full size, priority 1 uses a 3 * 1024 * 1024 budget, and any other
		// value a 15 * 1024 * 1024 budget.
		final int type = SettingActivity.getPriority(context);
		if (type == 2) {
			maxHeight = height;
			maxWidth = width;
		} else if (type == 1) {
			// The budget is divided by width * height * rotation / 3, and the scale is the square
			// root of that ratio capped at 1. For 4000x3000 with rotation 90, the ratio is near
			// 0.0087, the scale near 0.093 and maxWidth about 373. With rotation 0 the divisor is
			// 0, the float ratio becomes infinite and the scale is 1.
			float ratio = 3 * 1024 * 1024F / ((long) width * height * rotation / 3L);
			float scale = (float) Math.sqrt(ratio > 1.0F ? 1.0F : ratio);
			maxWidth = (int) (width * scale);
			maxHeight = (int) (scale * height);
		} else {
			float ratio = 15 * 1024 * 1024F / ((long) width * height * rotation / 3L);
			float scale = (float) Math.sqrt(ratio > 1.0F ? 1.0F : ratio);
			maxWidth = (int) (width * scale);
			maxHeight = (int) (scale * height);
		}

		int factor;
		// The factor doubles until the longer side fits its limit; in the example, 4000 halves to
		// 250 at factor 16, so 0.0625 is returned, while priority 2 stops at factor 1.
		if (width >= height) {
			for (factor = 1; (float) width / factor > maxWidth; factor *= 2) {
			}
			int scaledWidth = width / factor;
			int scaledHeight = height / factor;
		} else {
			for (factor = 1; (float) height / factor > maxHeight; factor *= 2) {
			}
			int scaledWidth = width / factor;
			int scaledHeight = height / factor;
		}

		return 1f / factor;
	}
}
