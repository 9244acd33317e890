/*
 * Connects a Flutter method channel to a PersonalizationManager so Dart code can drive login,
 * profile and ID-verification calls. onAttachedToEngine makes this object the method handler,
 * keeps the event stream's sink while Dart listens, and stores the application context; the
 * activity arrives later through the ActivityAware callbacks. onMethodCall dispatches on the
 * method name: a few calls answer at once on the calling thread, and most go through run or
 * handle. Those start a GlobalScope coroutine, answer error code "1" until both activity and perso
 * are set, and post the reply to the UI thread through the activity. So "init" must come before
 * the manager calls, and an activity must be attached.
 */
package net.belteria.personalization_plugin

import android.app.Activity
import android.content.Context

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import net.belteria.common.logger.Configuration
import net.belteria.common.logger.ConsoleOutputAppender
import net.belteria.personalization.PersonalizationController
import net.belteria.personalization.data.LibResult
import net.belteria.personalization.data.MainRequestParameters
import net.belteria.personalization.interfaces.PersonalizationManager

class PersonalizationPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Assigned only by "init", and a repeated "init" replaces it; the isInitialized checks in
     * login, run and handle treat it as unset until then.
     */
    lateinit var perso: PersonalizationManager
    private lateinit var methodChannel: MethodChannel
    /**
     * Holds a sink only between onListen and onCancel, and is null before the first listen and
     * after a cancel.
     */
    private var eventSink: EventChannel.EventSink? = null

    private val methodChannelKey = "belteria.personalization/methodChannel"
    private val eventChannelKey = "belteria.personalization/eventChannel"
    private lateinit var context: Context
    /**
     * Serves both as a readiness condition in the guards and as the route to the UI thread for
     * every coroutine reply.
     */
    lateinit var activity: Activity
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, methodChannelKey)
        methodChannel.setMethodCallHandler(this)

        EventChannel(flutterPluginBinding.binaryMessenger, eventChannelKey)
            .setStreamHandler(
                object : EventChannel.StreamHandler {
                    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                        eventSink = events
                    }

                    override fun onCancel(arguments: Any?) {
                        eventSink = null
                    }
                })
        // The application context, not an activity, is kept, so "init" and "getLogsFile" can use
        // it before any activity is attached.
        this.context = flutterPluginBinding.applicationContext

    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "init" -> {
                // An absent or null flag counts as false.
                val isConsoleLoggingEnabled = call.argument<Boolean>("isDebugMode") ?: false
                PersonalizationController.setConsoleLoggingEnabled(isConsoleLoggingEnabled)
                perso = PersonalizationController.create(context)
                // An empty string is the reply for calls that succeed with no payload.
                result.success("")
            }
            "login" -> GlobalScope.launch {
                if (!this@PersonalizationPlugin::activity.isInitialized || !this@PersonalizationPlugin::perso.isInitialized) {
                    result.error("1", "PersonalizationPlugin is not initialized", null)
                    return@launch
                }
                // A missing code or verifier reaches perso.login as an empty string, not as null.
                val code = call.argument<String>("code") ?: ""
                val codeVerifier = call.argument<String>("codeVerifier") ?: ""
                val triple = perso.login(code, codeVerifier)
                val json = JsonConverterHelper.convertLoginResultToJson(
                    triple.first,
                    triple.second,
                    triple.third
                )
                activity.runOnUiThread { result.success(json) }
            }
            "getLoginStatus" -> handle(result) {
                val loginStatus = perso.getLoginStatus()
                // The status pair is passed swapped: its second component is the converter's first
                // argument.
                val json = JsonConverterHelper.convertLoginStatusToJson(
                    loginStatus.second,
                    loginStatus.first
                )
                activity.runOnUiThread { result.success(json) }
            }
            "logout" -> handle(result) {
                perso.logout()
                activity.runOnUiThread { result.success("") }
            }
            "createProfile" -> handle(result) { handleCreateProfile(result, call) }
            "getMainRequestParameters" -> run(result) {
                perso.getMainRequestParameters()
            }
            "setMainRequestParameters" -> {
                // Runs on the calling thread without the readiness guard; both the argument and
                // the parsed value are asserted non-null.
                val json = call.argument<String>("parameters")!!
                val parameters = MainRequestParameters.fromJson(json)!!
                perso.setMainRequestParameters(parameters)
                result.success("")
            }
            "canDeleteUserProfile" -> run(result) {
                return@run perso.canDeleteUserProfile()
            }
            "refreshToken" -> run(result) { return@run perso.refreshToken() }
            "getUserProfile" -> handle(result) { requestUserProfile(result) }
            "refreshProfile" -> run(result) { perso.refreshProfile() }
            "updateUserProfile" -> handle(result) { PersonalizationPluginUpdateUserProfile(this, result, call, this).run() }

            "deleteUserProfile" -> handle(result) { PersonalizationPluginDeleteUserProfile(this, result, call, this).run() }

            "changePassword" -> handle(result) { PersonalizationPluginChangePassword(this, result, call, this).run() }
            "getUserStatus" -> handle(result) { PersonalizationPluginRequestUserStatus(this, result, this).run() }
            "confirmMarketing" -> handle(result) { handleConfirmMarketing(result, call) }
            "changeUserName" -> handle(result) { ChangeUserNameCall(result, call, this)() }
            "changeSecurityQuestion" -> handle(result) { handleChangeSecurityQuestion(result, call) }
            "deactivateUserProfile" -> handle(result) { handleDeactivate(result, call) }
            "getLogsFile" -> result.success(PersonalizationController.getLogFilePaths(context))
            "createIdVerificationSession" -> handle(result) { createIdVerificationSession(result, call) }
            "setConsoleLoggingEnabled" -> {
                // Only an explicit true adds the console appender; false or a missing flag removes
                // it.
                val isDebugMode = call.argument<Boolean>("isDebugMode")
                if (isDebugMode == true)
                    Configuration.addAppender(ConsoleOutputAppender)
                else
                    Configuration.removeAppender(ConsoleOutputAppender)
                result.success("")
            }
            "clearCache" -> {
                // Runs on the calling thread without the guard, and replies with null rather than
                // an empty string.
                perso.clearCache()
                result.success(null)
            }
            "getIdVerificationSessionInfo" -> handle(result) { getIdVerificationSessionInfo(result, call) }
            "deleteIdVerificationSessionInfo" -> handle(result) { deleteIdVerificationSession(result, call) }

        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the method handler is unregistered; eventSink, perso and activity keep their
        // values.
        methodChannel.setMethodCallHandler(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // The new activity after a configuration change replaces the old one, so later replies
        // post to it.
        this.activity = binding.activity
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The detach callbacks below leave this field unchanged.
        this.activity = binding.activity
    }


    override fun onDetachedFromActivity() {

    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    // Runs the block in the background and replies with its JSON on the UI thread.
    @OptIn(DelicateCoroutinesApi::class)
    private inline fun <T> run(
        result: Result,
        crossinline block: suspend () -> LibResult<T>
    ) = GlobalScope.launch {
        // Without an activity there is no UI thread to reply on, and without perso the block would
        // fail on an unset lateinit.
        if (!this@PersonalizationPlugin::activity.isInitialized || !this@PersonalizationPlugin::perso.isInitialized) {
            result.error("1", "PersonalizationPlugin is not initialized", null)
            return@launch
        }
        // Both block and toJson run in the coroutine, and only the finished string is passed to
        // the UI thread; crossinline is needed because block is called inside the launch lambda,
        // where a non-local return is not allowed.
        val json = block().toJson()
        activity.runOnUiThread { result.success(json) }
    }

    // The per-method handlers reply themselves; this gives them run's guard and coroutine.
    @OptIn(DelicateCoroutinesApi::class)
    private inline fun handle(
        result: Result,
        crossinline block: suspend () -> Unit
    ) = GlobalScope.launch {
        // Same readiness check as run, so every handled method reports the same error code "1"
        // before "init" or before an activity is attached.
        if (!this@PersonalizationPlugin::activity.isInitialized || !this@PersonalizationPlugin::perso.isInitialized) {
            result.error("1", "PersonalizationPlugin is not initialized", null)
            return@launch
        }
        try {
            block()
        } catch (e: Exception) {
            // A handler that throws, e.g. on a missing argument, answers with an error as a
            // handler on the calling thread would, instead of ending the app's process.
            activity.runOnUiThread { result.error("error", e.message, null) }
        }
    }
}
