/*
 * Shared card styling values; CustomButton and LikeView use ELEVATION and RADIUS_10DP.
 */
package com.ixsarex.getmerated.widget

val ELEVATION : Float = 5f
val RADIUS_3DP : Float = 3f
val RADIUS_5DP : Float = 5f
val RADIUS_10DP : Float = 10f
