package launcher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command's entry (the host's part, not the app's): points this JVM's name lookups for
 * the .example hosts that the code names at 127.0.0.1 (jdk.net.hosts.file), makes a self-signed
 * certificate for them with keytool and trusts it, starts the stand-in server on their ports,
 * then runs the app under Robolectric (Host) until "quit".
 */
public class Start {
    public static void main(String[] args) throws Exception {
        Path work = Files.createTempDirectory("wordbliss-start");
        Set<String> hosts = new TreeSet<>();
        Set<Integer> httpsPorts = new TreeSet<>(Set.of(443));
        Set<Integer> httpPorts = new TreeSet<>(Set.of(80));
        // the .example hosts, and the UID2 operator's hosts that the UID2 integration names
        Pattern url = Pattern.compile("(https?)://([a-zA-Z0-9.-]+\\.example|[a-z-]+\\.uidapi\\.com)(?::(\\d+))?");
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Matcher m = url.matcher(Files.readString(f));
                while (m.find()) {
                    hosts.add(m.group(2));
                    if (m.group(3) != null) (m.group(1).equals("https") ? httpsPorts : httpPorts).add(Integer.parseInt(m.group(3)));
                }
            }
        }
        StringBuilder hostsFile = new StringBuilder("127.0.0.1 localhost\n");
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String h : hosts) {
            hostsFile.append("127.0.0.1 ").append(h).append('\n');
            san.append(",dns:").append(h);
        }
        Files.writeString(work.resolve("hosts"), hostsFile);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        String ks = work.resolve("server.p12").toString(), ts = work.resolve("trust.p12").toString();
        String cert = work.resolve("server.cer").toString();
        run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in", "-ext", san.toString(), "-keystore", ks, "-storetype", "PKCS12", "-storepass", "standin");
        run(keytool, "-exportcert", "-alias", "standin", "-keystore", ks, "-storepass", "standin", "-file", cert);
        run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert, "-keystore", ts,
                "-storetype", "PKCS12", "-storepass", "standin");
        System.setProperty("jdk.net.hosts.file", work.resolve("hosts").toString());
        System.setProperty("javax.net.ssl.trustStore", ts);
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Activities get a context of their own, with the display, as on a device (Robolectric's setting).
        System.setProperty("robolectric.createActivityContexts", "true");
        StandInServer.start(httpsPorts.stream().mapToInt(i -> i).toArray(), httpPorts.stream().mapToInt(i -> i).toArray(),
                ks, "standin".toCharArray());
        // One request before the app's host starts: TLS sets itself up on the JDK's own providers.
        ((java.net.HttpURLConnection) new java.net.URL("https://localhost/").openConnection()).getResponseCode();
        System.out.println("[host] stand-in server on 127.0.0.1, https " + httpsPorts + ", http " + httpPorts
                + ", for " + hosts.size() + " .example hosts");
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.out.println("[host] failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
