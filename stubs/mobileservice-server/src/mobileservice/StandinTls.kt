// Part of the stand-in for the mobile-service backend (not part of this project): the app talks to
// its backend over HTTPS only, so the stand-in serves HTTPS with a certificate for 127.0.0.1 that
// the build makes with the JDK's keytool (pom.xml, standin-tls); the test JVM is started trusting
// it (javax.net.ssl.trustStore in surefire's argLine), as the app's HTTPS clients do.
package mobileservice

import java.io.File
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandinTls {
    private const val PASSWORD = "standin"

    fun serverContext(): SSLContext {
        val file = File(System.getProperty("standin.tls.keystore") ?: error("standin.tls.keystore is not set"))
        val keyStore = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASSWORD.toCharArray()) } }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, PASSWORD.toCharArray()) }.keyManagers
        return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
    }
}
