package com.fenvidor.media.gifmaker.common.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.provider.FontRequest;
import android.support.v4.provider.FontsContractCompat;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FontLoader {

    private final String authority = "com.google.android.gms.fonts";
    private final String providerPackage = "com.google.android.gms";
    private static FontLoader instance = null;

    public FontLoader(Context context) {
        handler = null;
        familyNames = new ArrayList<>();
        familyNames.addAll(Arrays.asList(context.getResources().getStringArray(R.array.family_names)));
        preloadedFamilyNames = new ArrayList<>();
        preloadedFamilyNames.addAll(Arrays.asList(context.getResources().getStringArray(R.array.preloaded_family_names)));
        // Cache of strings to Typefaces.
        typefaceCache = new HashMap<>();
    }


    public static FontLoader getInstance(Context context) {
        if (instance == null) {
            instance = new FontLoader(context);
        }
        return instance;
    }

    /**
     * Cache of Strings to Typefaces, so that we don't make too many requests for the same
     * Typeface.
     */
    private HashMap<String, Typeface> typefaceCache;

    /**
     * A Handler for (down)loading fonts on.
     */
    private Handler handler;
    private ArrayList<String> familyNames;
    private ArrayList<String> preloadedFamilyNames;

    /**
     * Gives access to the Handler used to (down)load fonts on,
     * create a Handler if there currently isn't one.
     *
     * @return a Handler to "post" (down)loading Fonts on.
     */
    private Handler getHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }


    /**
     * Attempts to retrieve a downloadable font (synchronously), constructing a query from all of the
     * parameters passed to this method.
     *
     * @param context    is a Context used to retrieve the downloadable font.
     * @param familyName is the font family to retrieve.
     * @return a Typeface for the given family name, null in case retrieving it failed.
     */
    public Typeface getTypeface(Context context, String familyName) {
        // First check in the cache, to avoid making too many requests of the same font.
        Typeface typeface = null;
        typeface = typefaceCache.get(familyName);
        if (typeface == null) {
            // This is a familyName not yet in the cache.
            if (!isKnownFamily(familyName)) {
                return null;
            }
            // Construct the query.
            String queryString = new FontQuery(familyName).build();
            // Log the query to the screen.
            Log.d("MainActivity", "Requesting a font. Query: " + queryString);
            // Construct the FontRequest.
            FontRequest request = new FontRequest(authority, providerPackage, queryString, R.array.com_google_android_gms_fonts_certs);
            try {

                FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, request);
                // Create the Typeface
                typeface = FontsContractCompat.buildTypeface(context, null, result.getFonts());

                // Place the Typeface in the cache.
                typefaceCache.put(familyName, typeface);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


        }

        return typeface;
    }

    public ArrayList<String> getPreloadedFamilyNames() {
        return preloadedFamilyNames;
    }

    public void loadInto(final Context context, String familyName, final TextView textView, final ProgressBar progressBar) {

        if (isKnownFamily(familyName)) {

            // This is a familyName that can be loaded.
            // Construct the query.
            final String queryString = new FontQuery(familyName).width(toWidth(10)).weight(toWeight(40)).italic(toItalic(0)).bestEffort(true).build();
            // Log the query to the screen.
            Log.d("MainActivity", "Requesting a font. Query: " + queryString);
            // Construct the FontRequest.
            final FontRequest request = new FontRequest(authority, providerPackage, queryString, R.array.com_google_android_gms_fonts_certs);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Perform an async query to the downloadable fonts provider and load the result into textView.
            FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {
                @Override
                public void onTypefaceRetrieved(Typeface typeface) {
                    textView.setTypeface(typeface);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTypefaceRequestFailed(int i) {
                    Toast.makeText(context, context.getString(R.string.request_failed, i), Toast.LENGTH_LONG).show();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            };
            FontsContractCompat.requestFont(
                    context, request, callback, getHandler());
        }

    }

    private boolean isKnownFamily(String familyName) {
        return familyName != null && familyNames.contains(familyName);
    }

    private float toWidth(int value) {
        // Scales a 0-100 based value to the width the downloadable fonts provider expects.
        if (value == 0) {
            return 1;
        } else return (value * 1000) / 100;
    }


    private int toWeight(int value) {
        // Scales a 0-100 based value to a weight between 1 and 999.
        if (value == 0) {
            return 1;
        } else if (value == 100) {
            return 999;
        } else return (value * 1000) / 100;
    }


    private float toItalic(int value) {
        // Scales a 0-100 based value to the 0..1 italic range.
        return (float) value / 100;
    }

    /**
     * A class that allows references to be used to construct a query string,
     * this class does not execute requests against fonts.
     */
    class FontQuery {
        String familyName;
        Float width = null;
        Integer weight = null;
        Float italic = null;
        Boolean bestEffort = null;

        FontQuery(String familyName) {
            this.familyName = familyName;
        }

        FontQuery width(float width) {
            if (width <= 0) {
                throw new IllegalArgumentException("Width must be more than 0");
            }
            this.width = width;
            return this;
        }

        FontQuery weight(int weight) {
            if (weight <= 0 || weight >= 1000) {
                throw new IllegalArgumentException("Weight must be between 0 and 1000 (exclusive)");
            }
            this.weight = weight;
            return this;
        }

        FontQuery italic(float italic) {
            if (italic < 0 || italic > 1) {
                throw new IllegalArgumentException("Italic must be between 0 and 1 (inclusive)");
            }
            this.italic = italic;
            return this;
        }

        FontQuery bestEffort(boolean bestEffort) {
            this.bestEffort = bestEffort;
            return this;
        }

        String build() {
            if (this.weight == null && this.width == null &&
                    this.italic == null && this.bestEffort == null) {
                return this.familyName;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("name=").append(this.familyName);

            // Name is the only required value.
            if (weight != null) {
                builder.append("&weight=").append(weight);
            }

            if (width != null) {
                builder.append("&width=").append(width);
            }

            if (italic != null) {
                builder.append("&italic=").append(italic);
            }

            if (bestEffort != null) {
                builder.append("&besteffort=").append(bestEffort);
            }

            return builder.toString();
        }
    }
}
