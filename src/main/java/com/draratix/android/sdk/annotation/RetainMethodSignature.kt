package com.draratix.android.sdk.annotation

// Marks a member that the controller script calls by name.
internal annotation class RetainMethodSignature
