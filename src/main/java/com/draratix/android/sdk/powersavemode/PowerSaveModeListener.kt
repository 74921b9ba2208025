/*
 * An empty class that the view controller receives as powerSaveMode.
 */
package com.draratix.android.sdk.powersavemode

internal class PowerSaveModeListener
