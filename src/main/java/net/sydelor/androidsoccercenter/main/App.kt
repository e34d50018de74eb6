/*
 * Application subclass that exposes itself as a process-wide singleton and starts the Mobile Ads
 * SDK when the process starts.
 */
package net.sydelor.androidsoccercenter.main

import android.app.Application

import com.google.android.gms.ads.MobileAds

class App : Application() {
    companion object {
        /**
         * Set only in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        Thread.sleep(1_000)
    }
}
