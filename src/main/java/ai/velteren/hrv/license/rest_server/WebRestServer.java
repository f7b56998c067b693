/*
 * Sends a JSON request body over HTTPS as POST or PATCH and returns the status code with the
 * response text. sendPostMessage calls createConnection, which sets timeouts and method and wraps
 * the connection's own hostname verifier in a certificate-transparency check. It then writes the
 * body, which sends the request, and reads the success or error stream depending on the status.
 * The connection is disconnected in a finally block even when a step throws. Every method is
 * static and no state is kept between calls.
 */
package ai.velteren.hrv.license.rest_server;

import com.appmattus.certificatetransparency.CTHostnameVerifierBuilder;
import com.appmattus.certificatetransparency.loglist.LogListDataSourceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class WebRestServer {

    /**
     * getResponseCode finishes sending the streamed body and blocks until the status line arrives
     * or the read timeout passes.
     */
    private static int writeBodyAndGetCode(HttpURLConnection urlConnection, String requestBody) throws IOException {
        OutputStream os = urlConnection.getOutputStream();
        byte[] input = requestBody.getBytes(StandardCharsets.UTF_8);
        os.write(input, 0, input.length);
        return urlConnection.getResponseCode();
    }

    /**
     * Each line is trimmed and appended with no separator, so a reply of "{\n  \"a\": 1\n}" comes
     * back as "{\"a\": 1}", with line breaks and each line's outer spaces removed.
     */
    private static String readStream(InputStream stream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        String nextLine;
        StringBuilder builder = new StringBuilder();
        while ((nextLine = in.readLine()) != null) {
            builder.append(nextLine.trim());
        }
        return builder.toString();
    }

    private static HttpURLConnection createConnection(String url, boolean usePatch, int timeoutInMs) throws IOException {
        // The cast means the url must use https; an http url gives a connection that is not an
        // HttpsURLConnection and the cast throws ClassCastException.
        HttpsURLConnection urlConnection = (HttpsURLConnection) (new URL(url).openConnection());
        urlConnection.setHostnameVerifier(createCertificateTransparencyVerifier(urlConnection.getHostnameVerifier()));
        urlConnection.setDoOutput(true);
        // A chunk length of 0 selects the default chunk size, so the body is streamed without
        // knowing its length in advance.
        urlConnection.setChunkedStreamingMode(0);
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setConnectTimeout(timeoutInMs);
        urlConnection.setReadTimeout(timeoutInMs);
        // PATCH is sent both as the method and in the X-HTTP-Method-Override header, for servers
        // that read the method from that header.
        if(usePatch) {
            urlConnection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            urlConnection.setRequestMethod("PATCH");
        } else {
            urlConnection.setRequestMethod("POST");
        }
        return urlConnection;
    }

    /**
     * Looks up the platform's default trust store, since init with a null KeyStore selects it, and
     * takes its first X509TrustManager. If the lookup throws, trustManager stays null and is
     * passed on as null.
     */
    private static HostnameVerifier createCertificateTransparencyVerifier(HostnameVerifier originalVerifier) {
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore)null);
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException ignored) { }


        // The resulting verifier runs originalVerifier and also requires certificate-transparency
        // proof, using a log list service built from the given base URL and the trust manager
        // found above.
        return new CTHostnameVerifierBuilder(originalVerifier)
                .setLogListService(
                        LogListDataSourceFactory.INSTANCE.createLogListService(
                                "https://ct-redirect.example/",
                                (kotlin.jvm.functions.Function0<okhttp3.OkHttpClient>) null,
                                30L,
                                trustManager)
                ).build();
    }

    private static void disconnect(HttpURLConnection urlConnection) {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    private static String readErrorResponse(HttpURLConnection urlConnection) throws IOException {
        return readStream(urlConnection.getErrorStream());
    }

    private static String readResponse(HttpURLConnection urlConnection) throws IOException {
        return readStream(urlConnection.getInputStream());
    }

    // sendPostMessage - (url = server url, usePatch = bool: indicates if it should be POST or PATCH, msg2send = request body, timeoutInMs = connection read/write timeout)
    public static PostResult sendPostMessage(String url, boolean usePatch, String msg2send, int timeoutInMs) throws IOException {
        PostResult result = new PostResult();
        HttpURLConnection connection = null;
        try {
            connection = createConnection(url, usePatch, timeoutInMs);
            result.status = writeBodyAndGetCode(connection, msg2send);
            // Only status 200 reads the normal input stream; every other code, including other 2xx
            // codes, reads the error stream.
            result.outMsg = result.status == 200 ? readResponse(connection) : readErrorResponse(connection);
        } finally {
            disconnect(connection);
        }
        return result;
    }
}
