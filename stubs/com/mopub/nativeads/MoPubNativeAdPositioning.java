/*
 * Stand-in for MoPub's MoPubNativeAdPositioning (com.mopub.nativeads), which no registry serves.
 * Ad services are not rebuilt: MoPubRecyclerAdapter places no ad, so the positions are accepted
 * and not used.
 */
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }

    public static class MoPubServerPositioning {
    }

    public static class MoPubClientPositioning {

        public MoPubClientPositioning addFixedPosition(int position) {
            return this;
        }

        public MoPubClientPositioning enableRepeatingPositions(int interval) {
            return this;
        }
    }
}
