/*
 * Application class that publishes itself through a static instance, runs ad, bootstrap and
 * startup setup in that order, then builds one shared Picasso loader.
 */
package com.midatec.move_sdcard.activity

import android.content.Context
import android.os.StrictMode
import util.AdManager
import util.AppStartup
import com.squareup.picasso.Picasso
import startup.Bootstrap
import app.BaseApplication
import imageloader.AppIconRequestHandler
import imageloader.MP3RequestHandler

class MyApplication : BaseApplication() {

    lateinit var picasso: Picasso

    override fun onCreate() {
        super.onCreate()
        instance = this

        AdManager.setup(0)
        Bootstrap.init(this)
        AppStartup.start()
        picasso = Picasso.Builder(applicationContext)
                .addRequestHandler(MP3RequestHandler())
                .addRequestHandler(AppIconRequestHandler(this))
                .build()
        // An empty builder gives a VM policy with no checks enabled, replacing any earlier one.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
    }

    companion object {
        /**
         * Any read of appContext before onCreate assigns this throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication

        val appContext: Context
            get() = instance.applicationContext

        val isDebugMode: Boolean
            get() = false
    }
}
