// Stand-in for the Open Measurement SDK's obstruction purposes, which no registry serves.
package com.iab.omid.library.jungroup.adsession

enum class FriendlyObstructionPurpose {
  /**
   * Only CLOSE_AD here; the real enum also has VIDEO_CONTROLS, NOT_VISIBLE and OTHER.
   */
  CLOSE_AD
}
