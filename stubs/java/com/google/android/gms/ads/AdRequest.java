// Stand-in for Google Mobile Ads (not the real library, which no registry here serves): an ad
// request that carries nothing, since the stand-in ad views never fetch an ad.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
