/*
 * Sends a single HTTP POST whose inputs and outputs all live in static fields, so every caller
 * shares one request slot and each execute overwrites the previous results. A caller runs init to
 * reset the fields, sets url, requestHeader, postData and timeout, then calls execute and reads
 * status, responseHeader, responseBody and message. Headers are passed in both directions as
 * "Name\tValue" strings. On failure execute returns the last progress code reached and stores the
 * stack trace in message instead of throwing.
 */
package gig.giftplanetclient.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RPCRequest {
    public static byte[] postData;
    public static String[] requestHeader;
    public static byte[] responseBody;
    public static String[] responseHeader;
    public static String url = "";
    /**
     * Passed to setConnectTimeout, where 0 means wait without limit; it does not bound reading the
     * response.
     */
    public static int timeout = 0;
    public static int status = 0;
    public static String message = "";

    /**
     * Clears every field except url and sets status to 600, the value left when a failure happens
     * before the URI is parsed. It always returns 0.
     */
    public static int init() {
        timeout = 0;
        postData = new byte[0];
        requestHeader = new String[0];
        responseHeader = new String[0];
        responseBody = new byte[0];
        status = 600;
        message = "";
        return 0;
    }

    // Status codes 601-610 mark how far the request got before a failure.
    public static int execute() {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            try {
                // If parsing throws, status is still 600 from init, since the 601 step comes
                // after.
                URI uri = new URI(url);
                status = 601;
                URL parsedUrl = uri.toURL();
                status = 602;
                URLConnection openConnection = parsedUrl.openConnection();
                // A non-HTTP scheme such as file: ends here with 690, without setting message.
                if (!(openConnection instanceof HttpURLConnection)) {
                    status = 690;
                    return status;
                }
                status = 603;
                httpURLConnection = (HttpURLConnection) openConnection;
                httpURLConnection.setConnectTimeout(timeout);
                httpURLConnection.setRequestMethod("POST");
                // With redirects off, a 3xx reply comes back as status instead of being followed.
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.setDoOutput(true);
                status = 604;
                // Each entry is split on tabs. An entry without a tab is skipped, and any text
                // after a second tab is dropped, so "A\tb\tc" sets header A to b.
                for (String str : requestHeader) {
                    String[] split = str.split("\t");
                    if (split.length >= 2) {
                        httpURLConnection.setRequestProperty(split[0], split[1]);
                    }
                }
                status = 605;
                // Opening the output stream makes the connection, so network failures usually show
                // up as status 605.
                outputStream = httpURLConnection.getOutputStream();
                outputStream.write(postData);
                outputStream.close();
                outputStream = null;
                status = 606;
                ArrayList<String> headers = new ArrayList<>();
                // Only the first value of each header is kept. A null key, which the JDK uses for
                // the status line, becomes the text null.
                for (Map.Entry<String, List<String>> entry : httpURLConnection.getHeaderFields().entrySet()) {
                    List<String> value = entry.getValue();
                    if (!value.isEmpty()) {
                        headers.add(entry.getKey() + "\t" + value.get(0));
                    }
                }
                responseHeader = headers.toArray(new String[headers.size()]);
                status = 607;
                // HttpURLConnection throws here for 4xx and 5xx replies, so those return 607 with
                // a trace in message instead of the HTTP code.
                inputStream = httpURLConnection.getInputStream();
                status = 608;
                responseBody = toByteArray(inputStream);
                status = 609;
                inputStream.close();
                inputStream = null;
                status = 610;
                // Replaces the progress code with the real HTTP code, for example 200.
                status = httpURLConnection.getResponseCode();
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception unused) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception unused) {
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                return status;
            } catch (Throwable th) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                th.printStackTrace(printWriter);
                printWriter.flush();
                message = stringWriter.toString();
                printWriter.close();
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception unused) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception unused) {
                    }
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                return status;
            }
        } catch (Throwable th2) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception unused) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception unused) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            throw th2;
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, and returns an empty array for
     * an empty body. The caller still has to close the input stream.
     */
    private static byte[] toByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer, 0, buffer.length);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byteArrayOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } finally {
            byteArrayOutputStream.close();
        }
    }
}
