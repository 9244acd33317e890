// Part of the stand-in for the mobile-service backend (not part of this project): the app talks to
// its backend over HTTPS only, so the stand-in serves HTTPS with a certificate for 127.0.0.1 that
// the JDK's keytool makes once per run, and the JVM's default trust (the one the app's HTTPS
// clients use) is made to accept it.
package mobileservice

import java.io.File
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandinTls {
    private const val ALIAS = "mobileservice-standin"
    private const val PASSWORD = "standin"

    private val keyStore: KeyStore by lazy {
        val file = File.createTempFile("mobileservice-standin", ".p12").apply { delete(); deleteOnExit() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(
            keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "EC", "-groupname", "secp256r1",
            "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", file.path, "-storepass", PASSWORD, "-keypass", PASSWORD
        ).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { "keytool failed: $output" }
        KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASSWORD.toCharArray()) } }
    }

    fun serverContext(): SSLContext {
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, PASSWORD.toCharArray()) }.keyManagers
        return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
    }

    /**
     * Adds the certificate to the trust store the JVM is set to (javax.net.ssl.trustStore), or to
     * a new one that trusts only the stand-ins.
     */
    @Synchronized
    fun trust() {
        val current = System.getProperty("javax.net.ssl.trustStore")?.let(::File)
        val trusted = KeyStore.getInstance("PKCS12")
        if (current != null && current.isFile) {
            val password = System.getProperty("javax.net.ssl.trustStorePassword")?.toCharArray()
            current.inputStream().use { trusted.load(it, password) }
        } else {
            trusted.load(null, null)
        }
        val certificate = keyStore.getCertificate(ALIAS)
        if (trusted.getCertificateAlias(certificate) != null) return
        trusted.setCertificateEntry("$ALIAS-${trusted.size()}", certificate)
        val file = File.createTempFile("standin-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { trusted.store(it, PASSWORD.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }
}
