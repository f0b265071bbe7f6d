// Stand-in for com.pinterest.pinit.PinItButton (Pinterest "Pin It" SDK, not served here):
// a button that, when clicked, opens the pin-create page for its image URL, URL and description.
package com.pinterest.pinit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A click opens the pin-create web page through a view intent; the partner id and debug mode are
 * stored but never read.
 */
public class PinItButton extends ImageView {
    private static String partnerId;
    private static boolean debugMode;

    private String imageUrl;
    private String url;
    private String description;
    private PinItListener listener;

    public PinItButton(Context context) {
        super(context);
    }

    public PinItButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setPartnerId(String id) {
        partnerId = id;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setListener(PinItListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onStart();
        }
        Uri.Builder builder = Uri.parse("https://www.pinterest.com/pin/create/button/").buildUpon();
        // Null fields are left out of the query, so with none set the bare create page opens.
        if (url != null) {
            builder.appendQueryParameter("url", url);
        }
        if (imageUrl != null) {
            builder.appendQueryParameter("media", imageUrl);
        }
        if (description != null) {
            builder.appendQueryParameter("description", description);
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            if (listener != null) {
                listener.onComplete(true);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onException(e);
            }
        }
        return handled;
    }
}
