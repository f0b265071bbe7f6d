// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads.AdRequest),
// which can't be had here: it holds the targeting the app sets.
package com.google.android.gms.ads;

import java.util.Date;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int gender;
    private final Date birthday;

    private AdRequest(Builder builder) {
        this.gender = builder.gender;
        this.birthday = builder.birthday;
    }

    public static final class Builder {
        private int gender;
        private Date birthday;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
