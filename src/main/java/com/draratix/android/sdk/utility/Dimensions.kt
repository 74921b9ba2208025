/*
 * Converts between dp and px by display density, rounding to the nearest integer. At density 2, 15
 * dp is 30 px and 200 px is 100 dp.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import kotlin.math.roundToInt

internal fun Int.toPx(context: Context): Int = (this * context.resources.displayMetrics.density).roundToInt()

internal fun Int.toDp(context: Context): Int = (this / context.resources.displayMetrics.density).roundToInt()
