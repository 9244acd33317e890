/*
 * Uploads stored log messages from a periodic background job and deletes them from the repository
 * once the server has accepted them. doWork injects its dependencies, stops if offline, then
 * splits the stored messages into groups of ten. Each group is first sent in one request; on an
 * unexpected answer or a thrown error, sendMessagesIndividually retries that group one message at
 * a time. Messages stay stored whenever the server answers with a 5xx status or the request
 * throws. scheduleWork registers the job under one unique name.
 */
package de.rendavia.mticket.services.log

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import de.rendavia.mobileservice.log.LogRequestHandler
import de.rendavia.mobileservice.log.dto.LogMessageDto
import de.rendavia.mobileservice.log.dto.LogMessageParamDto
import de.rendavia.mobileservice.log.dto.LogRequestDto
import de.rendavia.mticket.common.DeviceUtils
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.common.LogMessageRepository
import de.rendavia.mticket.common.NetworkTimeUtilsImpl
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.internal.TickeosLibraryInternal
import de.rendavia.mticket.model.KeyValueParam
import de.rendavia.mticket.model.log.LogMessage
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.net.ssl.HttpsURLConnection

/**
 * Creates an Android worker that fetches stored log messages and sends them to the
 * TICKEOS backend.
 */
class LogWorker(
    context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {
    /**
     * Filled by component.inject in doWork; reading any of these fields before that throws,
     * because they are lateinit.
     */
    @Inject
    internal lateinit var logMessageRepository: LogMessageRepository

    @Inject
    internal lateinit var logRequestHandler: LogRequestHandler

    @Inject
    internal lateinit var networkTimeUtils: NetworkTimeUtilsImpl

    override suspend fun doWork(): Result {
        LogCat.v(TAG, "doWork()")

        // Library setup runs before the component lookup and injection on each run, so it comes
        // before any injected field is used.
        TickeosLibraryInternal.init(applicationContext)

        val component = MainComponentLocator.getMainComponent(applicationContext)
        component.inject(this)

        // Offline runs end as failure without reading the repository.
        if (!DeviceUtils.isConnectedToInternet(applicationContext)) {
            return Result.failure()
        }

        // For example, 23 stored messages become groups of 10, 10 and 3.
        val logMessages: List<List<LogMessage>> =
            logMessageRepository.getAll().chunked(MAX_BULK_LOG_MESSAGES)

        if (logMessages.isEmpty()) {
            return Result.success()
        } else {
            var status = true
            // Every group is attempted even after one fails; a single failed group makes the whole
            // run a failure.
            for (messages in logMessages) {
                val result = sendMessagesInBulk(messages)
                if (result == Result.failure()) {
                    status = false
                }
            }
            return if (status) Result.success() else Result.failure()
        }
    }

    /**
     * Status 200 deletes the whole group and returns success; 503 keeps the group and returns
     * failure; any other status or a thrown error hands the group to sendMessagesIndividually.
     */
    private suspend fun sendMessagesInBulk(messages: List<LogMessage>): Result {
        try {
            val response = logRequestHandler.sendMessage(
                toDto(
                    messages
                )
            )
            val statusCode = response.statusCode
            when (statusCode) {
                HttpsURLConnection.HTTP_OK -> deleteLogMessages(messages)
                HttpsURLConnection.HTTP_UNAVAILABLE -> {
                    return Result.failure()
                }

                else -> {
                    return sendMessagesIndividually(messages)
                }
            }
        } catch (throwable: Throwable) {
            LogCat.stackTrace(TAG, throwable)
            // A thrown error also falls back to one-by-one sending.
            return sendMessagesIndividually(messages)
        }

        return Result.success()
    }

    /**
     * Deletes a message unless the server answers with a status from 500 to 599. For example, 400
     * or 200 deletes it, while 502 keeps it. Only a thrown error makes the result failure; a 5xx
     * answer alone still returns success.
     */
    private suspend fun sendMessagesIndividually(messages: List<LogMessage>): Result {
        var status = true
        for (message in messages) {
            try {
                val response = logRequestHandler.sendMessage(
                    toDto(
                        listOf(message)
                    )
                )
                val statusCode = response.statusCode
                // Messages answered with a server error (5xx) are kept for a later attempt
                if (statusCode < HttpsURLConnection.HTTP_INTERNAL_ERROR || statusCode >= 600) {
                    logMessageRepository.deleteLogMessage(message.message, message.messageCode)
                }
            } catch (throwable: Throwable) {
                // The message never reached the server, so it is kept for a later attempt
                status = false
            }
        }
        return if (status) Result.success() else Result.failure()
    }

    /**
     * Each entry is removed by its message text and message code.
     */
    private suspend fun deleteLogMessages(logs: List<LogMessage>) {
        for (log in logs) {
            logMessageRepository.deleteLogMessage(log.message, log.messageCode)
        }
    }

    /**
     * Copies code, text and key/value params of each message into request objects, keeping their
     * order.
     */
    private fun toDto(logs: List<LogMessage>): LogRequestDto {
        return LogRequestDto(
            logs.map { log: LogMessage ->
                LogMessageDto(
                    log.messageCode,
                    log.message,
                    log.params.map { param: KeyValueParam ->
                        LogMessageParamDto(
                            param.key,
                            param.value,
                        )
                    },
                )
            },
        )
    }

    companion object {
        private const val TAG: String = "LogWorker"

        private const val MAX_BULK_LOG_MESSAGES = 10

        /**
         * Repeats every two hours after the given initial delay. Because the unique name is the
         * class name and the policy is REPLACE, another call cancels the current schedule and
         * restarts it with the new delay.
         */
        fun scheduleWork(context: Context, delaySeconds: Long) {
            val logWorkerRequest =
                PeriodicWorkRequest.Builder(
                    LogWorker::class.java,
                    2,
                    TimeUnit.HOURS,
                ).setInitialDelay(delaySeconds, TimeUnit.SECONDS).build()
            val manager: WorkManager = WorkManager.getInstance(context)
            manager.enqueueUniquePeriodicWork(
                LogWorker::class.java.name,
                ExistingPeriodicWorkPolicy.REPLACE,
                logWorkerRequest,
            )
        }
    }
}
