// Stand-in for the device that runs the app (not part of this project): under Robolectric it
// launches the manifest's launcher activity, runs the activities the app starts (for a result or
// not) as a stack, hands results back when they finish, lets the main looper and the app's
// background work run until a reply arrives or the screen settles, and reads the texts the top
// activity and its dialogs show.
package start

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.dart.DartExecutor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class AppHost {
    val app: Application = RuntimeEnvironment.getApplication()

    private class Entry(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int)

    private val stack = ArrayDeque<Entry>()

    val top: Activity? get() = stack.lastOrNull()?.controller?.get()

    val activities: List<Activity> get() = stack.map { it.controller.get() }

    /** The Dart side of the first Flutter activity. */
    val dart: DartExecutor
        get() = activities.filterIsInstance<FlutterActivity>().first().flutterEngine.dartExecutor

    /**
     * Creates the content providers of the manifest (WorkManager's start among them), as the
     * system does when the app's process starts. Once per process: the libraries they start keep
     * process-wide state, so tests set up their own (e.g. WorkManagerTestInitHelper) instead.
     */
    fun startProviders() {
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            ?.forEach { app.contentResolver.acquireContentProviderClient(it.authority)?.close() }
    }

    /** Starts the launcher activity of the manifest, as the home screen does. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        start(intent, -1)
        settle()
        return top!!
    }

    private fun start(intent: Intent, requestCode: Int) {
        val className = intent.component?.className ?: return
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(className) as Class<out Activity>
        stack.lastOrNull()?.controller?.pause()?.stop()
        stack.addLast(Entry(Robolectric.buildActivity(cls, intent), intent, requestCode))
        stack.last().controller.setup()
    }

    /** Runs the main looper and follows activity starts and finishes until [done] or [timeoutMs]. */
    fun settle(timeoutMs: Long = 0, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            var moved = true
            while (moved) {
                shadowOf(Looper.getMainLooper()).idle()
                moved = follow()
            }
            if (done()) return true
            if (System.currentTimeMillis() >= end) return false
            Thread.sleep(20)
        }
    }

    private fun follow(): Boolean {
        val top = stack.lastOrNull() ?: return false
        val activity = top.controller.get()
        // finishActivity(requestCode) of the activity below finishes the one it started under that code
        val parent = stack.getOrNull(stack.size - 2)?.controller?.get()
        if (parent != null && ShadowActivityClient.finishRequests.remove(token(parent) to top.requestCode)) {
            activity.finish()
        }
        // A finishing top leaves first, so that what was started meanwhile (by it or by the
        // activity below) goes on top of the activities that stay.
        if (activity.isFinishing || activity.isDestroyed) {
            stack.removeLast()
            if (!activity.isDestroyed) top.controller.pause().stop().destroy()
            val parent = stack.lastOrNull() ?: return true
            if (top.requestCode >= 0) {
                shadowOf(parent.controller.get()).receiveResult(
                    top.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
            }
            parent.controller.restart().resume()
            return true
        }
        val started = shadowOf(activity).nextStartedActivityForResult
        if (started != null) {
            shadowOf(app).nextStartedActivity
            start(started.intent, started.requestCode)
            return true
        }
        return false
    }

    private fun token(activity: Activity): Any? =
        Activity::class.java.getDeclaredField("mToken").apply { isAccessible = true }.get(activity)

    /** Sends a call from the Dart side and waits for its reply. */
    fun call(channel: String, method: String, arguments: Any?, timeoutMs: Long = 20_000): DartExecutor.Reply {
        val reply = dart.invokeMethod(channel, method, arguments)
        settle(timeoutMs) { reply.done }
        settle()
        return reply
    }

    /**
     * Lets the app's work go on until the texts the top activity shows have not changed for
     * [quietMs], [timeoutMs] at most (so that an endless animation does not hold it up).
     */
    fun settleTexts(quietMs: Long = 1_000, timeoutMs: Long = 5_000) {
        var shown = texts()
        var since = System.currentTimeMillis()
        settle(timeoutMs) {
            texts().let { if (it != shown) { shown = it; since = System.currentTimeMillis() } }
            System.currentTimeMillis() - since >= quietMs
        }
    }

    /** The texts the activity shows (the top one by default): its text views and its Compose texts, then its dialogs'. */
    fun texts(activity: Activity? = top): List<String> {
        activity ?: return emptyList()
        val out = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is RootForTest) walk(view.semanticsOwner.unmergedRootSemanticsNode, out)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        fun Context.activity(): Activity? = this as? Activity ?: (this as? ContextWrapper)?.baseContext?.activity()
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing && it.context.activity() === activity }
        (listOf(activity.window) + dialogs.map { it.window }).forEach { it?.decorView?.let(::walk) }
        return out
    }

    private fun walk(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
        node.children.forEach { walk(it, out) }
    }
}
