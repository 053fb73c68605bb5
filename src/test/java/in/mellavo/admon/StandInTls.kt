/*
 * Builds a short-lived PKCS12 key store and a matching trust store with the JDK's keytool, then
 * points the JVM's default trust settings at the trust store before handing the key store to
 * StandInServer.
 */
package `in`.mellavo.admon

import launcher.StandInServer
import org.junit.Assert.assertEquals
import java.nio.file.Files
import java.nio.file.Paths

/** Starts the launcher's stand-in server on 443 with a certificate for the given hosts, which the JVM then trusts. */
object StandInTls {
    @JvmStatic
    fun start(vararg hosts: String) {
        val dir = Files.createTempDirectory("admon-tls")
        val ks = dir.resolve("k.p12").toString()
        val ts = dir.resolve("t.p12").toString()
        val cer = dir.resolve("k.cer").toString()
        fun keytool(vararg args: String) {
            val p = ProcessBuilder(listOf(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()) + args)
                .redirectErrorStream(true).start()
            // The output is drained so the child process cannot block on a full pipe before
            // waitFor returns.
            p.inputStream.readAllBytes()
            assertEquals(0, p.waitFor())
        }
        // The SAN lists each host as a dns entry, so hosts a and b give "dns:a,dns:b" and hostname
        // checks pass for both.
        keytool("-genkeypair", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=s", "-validity", "2",
            "-ext", "SAN=" + hosts.joinToString(",") { "dns:$it" }, "-keystore", ks, "-storetype", "PKCS12", "-storepass", "secret")
        keytool("-exportcert", "-alias", "s", "-keystore", ks, "-storepass", "secret", "-file", cer)
        keytool("-importcert", "-noprompt", "-alias", "s", "-file", cer, "-keystore", ts, "-storetype", "PKCS12", "-storepass", "secret")
        // JSSE reads these properties when the default SSL context is first built, so they must be
        // set before any HTTPS connection.
        System.setProperty("javax.net.ssl.trustStore", ts)
        System.setProperty("javax.net.ssl.trustStorePassword", "secret")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        StandInServer.start(intArrayOf(443), intArrayOf(), ks, "secret".toCharArray())
    }
}
