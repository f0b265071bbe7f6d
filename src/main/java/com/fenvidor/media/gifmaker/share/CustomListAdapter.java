/*
 * List adapter for social sign-in rows built on the SocialAuth library: each row shows a provider
 * icon, a "<Provider> <post text>" label and a Sign In/Sign Out link. Tapping the label starts
 * authorization with isSignOn false, tapping Sign In starts it with isSignOn true, and Sign Out
 * asks the auth adapter to sign out. Whether a row reads Sign In or Sign Out is decided at bind
 * time from default shared preferences, using the provider string plus " key" as the key. Rows
 * come only from the providers array set in the constructor.
 */
package com.fenvidor.media.gifmaker.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvidor.media.gifmaker.R;
import com.fenvidor.media.gifmaker.util.Logger;

import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.Util;

public class CustomListAdapter extends BaseAdapter {
    /**
     * Tag for the debug and info logs written by the click handlers.
     */
    protected static final String TAG = "CustomListAdapter";
    /**
     * Rows shown by the list, in order; images must keep the same length and order because getView
     * reads images[position] for the icon.
     */
    final SocialAuthAdapter.Provider[] providers;
    final Context mContext;
    private final int[] images;
    /**
     * A wider provider table whose entries line up index by index with images2; getView reads only
     * providers and images.
     */
    private final SocialAuthAdapter.Provider[] providers2 = { SocialAuthAdapter.Provider.FACEBOOK,
            SocialAuthAdapter.Provider.TWITTER, SocialAuthAdapter.Provider.LINKEDIN,
            SocialAuthAdapter.Provider.MYSPACE, SocialAuthAdapter.Provider.YAHOO, SocialAuthAdapter.Provider.GOOGLE,
            SocialAuthAdapter.Provider.SALESFORCE, SocialAuthAdapter.Provider.FOURSQUARE,
            SocialAuthAdapter.Provider.GOOGLEPLUS, SocialAuthAdapter.Provider.YAMMER,
            SocialAuthAdapter.Provider.RUNKEEPER, SocialAuthAdapter.Provider.FLICKR,
            SocialAuthAdapter.Provider.INSTAGRAM };
    private final LayoutInflater mInflater;
    private final int[] images2 = { R.drawable.facebook, R.drawable.twitter, R.drawable.linkedin, R.drawable.myspace,
            R.drawable.yahoo, R.drawable.google, R.drawable.salesforce, R.drawable.foursquare, R.drawable.googleplus,
            R.drawable.yammer, R.drawable.runkeeper, R.drawable.flickr, R.drawable.instagram };
    /**
     * Auth adapter shared by every row; the constructor sets its dialog size, and the click
     * handlers register callbacks on it, authorize and sign out through it.
     */
    SocialAuthAdapter mAuthAdapter;
    /**
     * Set to false just before a label tap authorizes and to true just before a Sign In tap does,
     * so code reading it after authorization can tell which control started it.
     */
    public boolean isSignOn;

    public CustomListAdapter(Context context, SocialAuthAdapter authAdapter) {
        // Two rows: position 0 is the first provider here and position 1 the second, matching the
        // images array below.
        this.providers = new SocialAuthAdapter.Provider[] { SocialAuthAdapter.Provider.TWITTER,
                SocialAuthAdapter.Provider.FACEBOOK };
        this.images = new int[] { R.drawable.twitter, R.drawable.facebook };
        this.isSignOn = false;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mAuthAdapter = authAdapter;
        this.mAuthAdapter.setDialogSize(0.0f, 0.0f);
    }

    @Override
    public int getCount() {
        return this.providers.length;
    }

    @Override
    public Object getItem(int position) {
        return this.providers[position];
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Standard view recycling: a new row is inflated and its holder stored in the tag, and a
        // recycled row reuses that holder.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.providers_list, null);
            holder = new ViewHolder(this);
            holder.text = (TextView) convertView.findViewById(R.id.providerText);
            holder.icon = (ImageView) convertView.findViewById(R.id.provider);
            holder.signIn = (TextView) convertView.findViewById(R.id.signstatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon bitmap is decoded from resources on every bind, recycled or not.
        Bitmap bm = BitmapFactory.decodeResource(this.mContext.getResources(), this.images[position]);
        holder.icon.setImageBitmap(bm);
        String provider = this.providers[position].toString();
        // A null or empty provider string falls back to a fixed name, which also keeps charAt(0)
        // below from failing on an empty string.
        if (provider == null || provider.isEmpty()) {
            provider = "Tumblr";
        }
        // Only the first character is upper-cased and the rest is kept, so a string "abc" gives
        // "Abc" and then the label "Abc " followed by post_button_text.
        provider = new StringBuilder(String.valueOf(String.valueOf(provider.charAt(0)).toUpperCase())).append(
                provider.substring(1, provider.length())).toString();
        holder.text.setText(new StringBuilder(String.valueOf(provider)).append(" ").append(
                this.mContext.getString(R.string.post_button_text)).toString());
        // Tag 0 marks the label and tag 1 marks the sign-in link.
        holder.text.setTag(0);
        // Listeners are replaced on every bind and capture the final position, so a recycled view
        // always acts on the provider it currently shows.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug(TAG, " social onClick name " + providers[position].name());
                // Without a network, authorization is skipped and only a toast is shown.
                if (Util.isNetworkAvailable(mContext)) {
                    // Some providers need a callback address registered before authorize;
                    // providers without a branch go straight to authorization.
                    if (providers[position].equals(SocialAuthAdapter.Provider.GOOGLE)) {
                        mAuthAdapter.addCallBack(SocialAuthAdapter.Provider.GOOGLE, "http://socialauth.in/socialauthdemo");
                    } else if (providers[position].equals(SocialAuthAdapter.Provider.FOURSQUARE)) {
                        mAuthAdapter.addCallBack(SocialAuthAdapter.Provider.FOURSQUARE,
                                "http://socialauth.in/socialauthdemo/socialAuthSuccessAction.do");
                    } else if (providers[position].equals(SocialAuthAdapter.Provider.SALESFORCE)) {
                        mAuthAdapter.addCallBack(SocialAuthAdapter.Provider.SALESFORCE,
                                "https://socialauth.in:8443/socialauthdemo/socialAuthSuccessAction.do");
                    } else if (providers[position].equals(SocialAuthAdapter.Provider.YAMMER)) {
                        mAuthAdapter.addCallBack(SocialAuthAdapter.Provider.YAMMER,
                                "http://socialauth.in/socialauthdemo/socialAuthSuccessAction.do");
                    } else if (providers[position].equals(SocialAuthAdapter.Provider.FLICKR)) {
                        mAuthAdapter.addCallBack(SocialAuthAdapter.Provider.FLICKR,
                                "http://socialauth.in/socialauthdemo/socialAuthSuccessAction.do");
                    } else if (providers[position].equals(SocialAuthAdapter.Provider.INSTAGRAM)) {
                        mAuthAdapter.addCallBack(SocialAuthAdapter.Provider.INSTAGRAM,
                                "http://opensource.brickred.com/socialauthdemo/socialAuthSuccessAction.do");
                    }
                    isSignOn = false;
                    mAuthAdapter.authorize(mContext, providers[position]);
                } else {
                    Toast.makeText(mContext, "Please check your Internet connection", 1).show();
                }
            }
        });

        // The link text is set only here, so a sign-in started from this row shows as Sign Out
        // only after the row is bound again.
        if (isAuthorize(this.mContext, this.providers[position])) {
            holder.signIn.setText("Sign Out");
        } else {
            holder.signIn.setText("Sign In");
        }

        holder.signIn.setTag(1);
        holder.signIn.setBackgroundResource(android.R.drawable.list_selector_background);
        holder.signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen by the link's current text, compared case-insensitively, so
                // renaming the displayed words means changing these checks too.
                String status = (String) ((TextView) v).getText();
                Logger.logInfo(TAG, " social signIn name " + status);
                if (status.equalsIgnoreCase("sign in")) {
                    if (Util.isNetworkAvailable(mContext)) {
                        // Same callback registration as the label handler, covering four of the
                        // six providers handled there.
                        if (providers[position].equals(SocialAuthAdapter.Provider.GOOGLE)) {
                            mAuthAdapter.addCallBack(SocialAuthAdapter.Provider.GOOGLE,
                                    "http://socialauth.in/socialauthdemo");
                        } else if (providers[position].equals(SocialAuthAdapter.Provider.FOURSQUARE)) {
                            mAuthAdapter.addCallBack(SocialAuthAdapter.Provider.FOURSQUARE,
                                    "http://socialauth.in/socialauthdemo/socialAuthSuccessAction.do");
                        } else if (providers[position].equals(SocialAuthAdapter.Provider.SALESFORCE)) {
                            mAuthAdapter.addCallBack(SocialAuthAdapter.Provider.SALESFORCE,
                                    "https://socialauth.in:8443/socialauthdemo/socialAuthSuccessAction.do");
                        } else if (providers[position].equals(SocialAuthAdapter.Provider.YAMMER)) {
                            mAuthAdapter.addCallBack(SocialAuthAdapter.Provider.YAMMER,
                                    "http://socialauth.in/socialauthdemo/socialAuthSuccessAction.do");
                        }
                        isSignOn = true;
                        mAuthAdapter.authorize(mContext, providers[position]);
                    } else {
                        Toast.makeText(mContext, "Please check your Internet connection", 1).show();
                    }
                } else if (status.equalsIgnoreCase("sign out")) {
                    // Sign-out uses the provider's string form; the text flips to Sign In only
                    // when the adapter reports success, otherwise it stays Sign Out.
                    boolean isSignOut = mAuthAdapter.signOut(mContext, providers[position].toString());
                    Logger.logDebug(TAG, String.valueOf(isSignOut));

                    if (isSignOut) {
                        ((TextView) v).setText("Sign In");
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * True when default shared preferences hold any value under the provider string plus " key",
     * for example "abc key" for a provider string "abc"; the stored value itself is not read.
     */
    public boolean isAuthorize(Context mContext, SocialAuthAdapter.Provider provider) {
        SharedPreferences authPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = new StringBuilder(String.valueOf(provider.toString())).append(" key").toString();

        return authPref.contains(key);
    }

    /**
     * Caches a row's icon, label and sign-in views so a recycled row skips findViewById.
     */
    static class ViewHolder {
        final CustomListAdapter adapter;
        ImageView icon;
        TextView signIn;
        TextView text;

        ViewHolder(CustomListAdapter adapter) {
        	this.adapter = adapter;
        }
    }

}
