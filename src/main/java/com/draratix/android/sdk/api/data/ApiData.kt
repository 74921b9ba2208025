/*
 * Declares an empty internal class with no members or state.
 */
package com.draratix.android.sdk.api.data

internal class ApiData
