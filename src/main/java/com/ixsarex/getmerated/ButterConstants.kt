/*
 * Shared string keys: an intent action and an intent extra name.
 */
package com.ixsarex.getmerated

val INTENT_ACTION_POST_NEW_PHOTO = "com.ixsarex.getmerated.POST_NEW_PHOTO"
val INTENT_EXTRA_IS_FB_SIGN_UP = "com.ixsarex.getmerated.IS_FB_SIGN_UP"
