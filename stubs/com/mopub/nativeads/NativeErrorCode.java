/*
 * Stand-in for MoPub's NativeErrorCode (com.mopub.nativeads), which no registry serves. Ad
 * services are not rebuilt; the only answer a request gets is that no ad is available.
 */
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
