package com.mivalix.trainsity.hongkong.common

import android.app.Application
import android.content.Context

/**
 * The application, reachable from code that has no context of its own.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: App
            private set

        val appContext: Context
            get() = instance.applicationContext
    }
}
