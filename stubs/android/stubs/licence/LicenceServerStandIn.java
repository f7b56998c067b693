/*
 * Stand-in for the licence server (not the licence server): an HTTPS server on this machine, in a
 * process of its own, that refuses every licence, whatever it is sent: 403 with {"status": 2001}. No key, setting or date
 * makes it accept one. It serves with localhost.p12 beside it, a self-signed certificate for
 * localhost that the build's JVM trusts (pom.xml); point the SDK's licence server setting at
 * url().
 */
package stubs.licence;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LicenceServerStandIn {

    public static final String KEYSTORE = "stubs/android/stubs/licence/localhost.p12";
    /** The status of every refusal. */
    public static final int REFUSED = 2001;
    private static final char[] PASSWORD = "standin".toCharArray();

    private final Process process;
    private final String url;

    private LicenceServerStandIn(Process process, String url) {
        this.process = process;
        this.url = url;
    }

    /**
     * Starts the server in a process of its own, as a server runs, apart from the Android
     * sandbox's security providers; it prints its address on its first line.
     */
    public static LicenceServerStandIn start() throws IOException {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), LicenceServerStandIn.class.getName())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        return new LicenceServerStandIn(process, out.readLine());
    }

    public String url() {
        return url;
    }

    public void stop() {
        process.destroy();
    }

    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            try (InputStream request = exchange.getRequestBody()) {
                request.readAllBytes();
            }
            byte[] answer = ("{\"status\": " + REFUSED + ", \"message\": \"licence refused\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, answer.length);
            try (OutputStream response = exchange.getResponseBody()) {
                response.write(answer);
            }
        });
        server.start();
        System.out.println("https://localhost:" + server.getAddress().getPort() + "/v1/license");
        System.out.flush();
    }
}
