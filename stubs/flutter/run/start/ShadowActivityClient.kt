// Stand-in for the device (not part of this project): Robolectric leaves
// Activity.finishActivity(requestCode) without effect, so this shadow of the system's activity
// client keeps each such request; AppHost finishes the activity started under that code.
package start

import android.os.IBinder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
class ShadowActivityClient {
    @Implementation
    protected fun finishSubActivity(token: IBinder, resultWho: String?, requestCode: Int) {
        // Only records the request, whereas the platform's ActivityClient asks the system to
        // finish the activity started under that code.
        finishRequests.add(token to requestCode)
    }

    companion object {
        /** The requests to finish an activity, as (token of the activity that started it, request code). */
        val finishRequests: MutableList<Pair<IBinder, Int>> = java.util.Collections.synchronizedList(mutableListOf())
    }
}
