// Stand-in for the Flutter embedding (not part of this project): the application class that
// Flutter apps extend. The real one also starts the Flutter loader; here it is a plain Application.
package io.flutter.app

import android.app.Application

open class FlutterApplication : Application()
