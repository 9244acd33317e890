/*
 * Application object whose onCreate only defers to FlutterApplication's startup.
 */
package com.ixvatro.VGNCompanion

import io.flutter.app.FlutterApplication

class Application : FlutterApplication() {
    override fun onCreate() {
        super.onCreate()
    }
}
