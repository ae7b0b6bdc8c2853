package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's AdRequest: an empty request, since no ad server exists here to
 * read targeting from.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
