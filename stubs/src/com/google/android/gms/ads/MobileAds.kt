// Stand-in for the ad service's MobileAds (not served here): only the call that main/App makes,
// which starts no ads.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, appId: String) {
    }
}
