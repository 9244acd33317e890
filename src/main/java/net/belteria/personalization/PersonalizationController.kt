/*
 * create wires one PersistentManager into the login, token and manager parts, and network-backed
 * repositories into the manager. It registers the file appender before anything can log. Logging
 * is global through Configuration, so enabling console output here affects every logger that uses
 * it.
 */
package net.belteria.personalization

import android.content.Context
import java.io.File
import net.belteria.common.logger.Configuration
import net.belteria.common.logger.ConsoleOutputAppender
import net.belteria.common.logger.FileOutputAppender
import net.belteria.common.util.DateTime
import net.belteria.personalization.implementations.PersonalizationManagerImpl
import net.belteria.personalization.interfaces.PersonalizationManager
import net.belteria.personalization.provider.network.DefaultCustomerNetworkProvider
import net.belteria.personalization.provider.network.DefaultRegistryNetworkProvider
import net.belteria.personalization.repository.DefaultCustomerRepository
import net.belteria.personalization.repository.DefaultRegistryRepository
import net.belteria.personalization.util.LoginManager
import net.belteria.personalization.util.PersistentManager
import net.belteria.personalization.util.TokenRefreshmentManager
import net.belteria.personalization.util.UserProfileManager

/** Builds the personalization library and holds its logging: console on request, always a log file. */
object PersonalizationController {

    fun create(context: Context): PersonalizationManager {
        // The appender is equal for the same file and the set keeps only one, so repeated create
        // calls do not double entries. The directory is made on the first write.
        Configuration.addAppender(FileOutputAppender(File(logDirectory(context), "personalization.log")))
        val persistentManager = PersistentManager(context)
        return PersonalizationManagerImpl(
            LoginManager(persistentManager, DateTime()),
            persistentManager,
            TokenRefreshmentManager(persistentManager),
            UserProfileManager(),
            DefaultCustomerRepository(DefaultCustomerNetworkProvider()),
            DefaultRegistryRepository(DefaultRegistryNetworkProvider()),
        )
    }

    fun setConsoleLoggingEnabled(enabled: Boolean) {
        // ConsoleOutputAppender is a single object, so enabling twice adds it only once.
        if (enabled) Configuration.addAppender(ConsoleOutputAppender) else Configuration.removeAppender(ConsoleOutputAppender)
    }

    /** The paths of the log files written so far. */
    fun getLogFilePaths(context: Context): List<String> =
        logDirectory(context).listFiles()?.filter { it.isFile }?.map { it.absolutePath }?.sorted() ?: emptyList()

    private fun logDirectory(context: Context) = File(context.filesDir, "logs")
}
