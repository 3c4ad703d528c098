/*
 * Performs HTTP and HTTPS GET and POST requests over HttpURLConnection, either on the calling
 * thread through get or on a new thread per call through getAsync and postAsync. Every entry point
 * first calls reset and then funnels into execute. execute configures the connection, writes any
 * body, reads a 200 response into byte chunks and follows 301 and 302 redirects by recursion.
 * Status, content type, length, headers and body land in fields that the getters read afterwards,
 * so each request overwrites the previous results. Async outcomes go to the listener given to
 * setListener.
 */
package com.seldezo.platform;

import app.util.BufferPool;

import app.collections.ItemList;
import app.collections.StringUtils;
import app.collections.TriggerList;
import app.transport.MessageStore;
import app.transport.MessageStoreListener;
import app.transport.ReceivedMessage;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpClient implements MessageStore {
    /**
     * Used as both the connect timeout and the read timeout for every connection opened after it
     * is set.
     */
    private int timeoutMillis = 10000;
    private int statusCode;
    private Map responseHeaders;
    private long contentLength;
    private String contentType;
    private byte[][] responseBody;
    /**
     * reset never clears this table, so a header set once is sent with every later request from
     * this client.
     */
    private Hashtable requestHeaders = new Hashtable();
    private MessageStoreListener listener;

    public HttpClient() {
        reset();
    }

    /**
     * Clears per-response results before each request, and statusCode -1 means no response code
     * has been read yet. Response headers are left as they are.
     */
    private synchronized void reset() {
        responseBody = null;
        contentLength = 0;
        contentType = "";
        statusCode = -1;
    }

    @Override
    public void setTimeoutMillis(int value) {
        timeoutMillis = value;
    }

    @Override
    public void getAsync(String url, String userAgent, boolean useCache, boolean wrapTrust, TriggerList cancel) {
        reset();
        startAsync(url, null, null, userAgent, useCache, wrapTrust, cancel);
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public void setRequestHeader(String name, String value) {
        requestHeaders.put(name, value);
    }

    @Override
    public void setListener(MessageStoreListener value) {
        listener = value;
    }

    @Override
    public byte[][] getResponseBody() {
        return responseBody;
    }

    @Override
    public ReceivedMessage get(String url, String userAgent, boolean removeTime, boolean wrapTrust, TriggerList cancel) {
        reset();
        // Runs on the calling thread with at most nine manual redirect hops, since the counter 10
        // is decremented once per hop.
        return execute(url, null, null, userAgent, removeTime, 10, wrapTrust, cancel);
    }

    private void startAsync(final String url, final Object formData, final String contentType, final String userAgent, final boolean removeTime, final boolean wrapTrust, final TriggerList cancel) {
        // Each call starts its own thread. The listener is read only after execute returns, so a
        // listener set while the request runs still receives the result. A complete result
        // delivers its chunks to onChunks; any other result passes its count and id fields to
        // onStatus.
        new Thread(() -> {
            ReceivedMessage r = execute(url, formData, contentType, userAgent, removeTime, 10, wrapTrust, cancel);
            MessageStoreListener listener = HttpClient.this.listener;
            if (listener != null) {
                if (r.complete) {
                    listener.onChunks(HttpClient.this, r.chunks);
                } else {
                    listener.onStatus(HttpClient.this, r.count, r.id);
                }
            }
        }).start();
    }

    @Override
    public void postAsync(String url, String data, String contentType, String userAgent, boolean removeTime, boolean wrapTrust, TriggerList cancel) {
        reset();
        startAsync(url, data, contentType, userAgent, removeTime, wrapTrust, cancel);
    }

    @Override
    public void postAsync(String url, byte[] data, String contentType, String userAgent, boolean removeTime, boolean wrapTrust, TriggerList cancel) {
        reset();
        startAsync(url, data, contentType, userAgent, removeTime, wrapTrust, cancel);
    }

    @Override
    public void postAsync(String url, ItemList data, String contentType, String userAgent, boolean removeTime, boolean wrapTrust, TriggerList cancel) {
        reset();
        startAsync(url, data, contentType, userAgent, removeTime, wrapTrust, cancel);
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getResponseHeader(String name) {
        String result = null;
        Map headers = responseHeaders;
        if (headers != null) {
            // Returns only the first value of a header. A missing name, an empty value list or no
            // stored headers gives null.
            List list = (List) headers.get(name);
            if ((list != null) && (!list.isEmpty()))
                result = (String) list.get(0);
        }
        return result;
    }

    /**
     * name is sent as User-Agent, and userService decides whether the body of a 200 response is
     * read. counter limits redirect hops, and enableCachePut installs the wrapping trust manager.
     */
    private ReceivedMessage execute(String url, Object formData, String requestType, String name, boolean userService, int counter, boolean enableCachePut, TriggerList cancel) {
        Runnable onCancel = null;
        HttpURLConnection c = null;
        InputStream is = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            if (c == null) {
                throw new Exception("Invalid connection");
            }
            // Registers a runnable that disconnects this connection when the cancel list fires,
            // which makes a blocked read fail and ends the request. The finally block removes it
            // again.
            if (cancel != null) {
                final HttpURLConnection conn = c;
                Runnable r = () -> disconnect(conn);
                onCancel = r;
                cancel.addRunnable(r);
            }
            if (enableCachePut) {
                // Wrap the platform's default X509 trust manager
                try {
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init((KeyStore)null);

                    // Takes the first X509 manager the default factory offers. If there is none,
                    // null is handed to WrappingTrustManager.
                    X509TrustManager defaultTrustManager = null;
                    TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                    for (TrustManager trustManager : trustManagers) {
                        if (trustManager instanceof X509TrustManager) {
                            defaultTrustManager = (X509TrustManager)trustManager;
                            break;
                        }
                    }

                    // Any failure here is swallowed, including the cast failing for a plain http
                    // connection, and the request proceeds with the default socket factory.
                    TrustManager trustManager = new WrappingTrustManager(defaultTrustManager);
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, new TrustManager[] { trustManager }, null);
                    ((HttpsURLConnection)c).setSSLSocketFactory(sslContext.getSocketFactory());
                }
                catch (Throwable ignore) {
                }
            }
            c.setAllowUserInteraction(false);
            c.setInstanceFollowRedirects(true);
            c.setConnectTimeout(timeoutMillis);
            c.setReadTimeout(timeoutMillis);
            c.setRequestProperty("Accept-Encoding", "gzip,deflate");
            if (!Strings.isEmpty(name))
                c.setRequestProperty("User-Agent", name);
            for (Enumeration e = requestHeaders.keys(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                c.setRequestProperty(key, (String) requestHeaders.get(key));
            }
            // Body parts are collected first so the total length is known. A String is encoded
            // with StringUtils.charsetName and a byte array is used as is. An ItemList contributes
            // each String or byte array element in order, skipping nulls and other types.
            if (formData != null) {
                ItemList bufs = new ObjectList();
                int len = 0;
                if (formData instanceof String) {
                    byte[] buf = ((String)formData).getBytes(StringUtils.charsetName);
                    len += buf.length;
                    bufs.add(buf);
                }
                else if (formData instanceof byte[]) {
                    byte[] buf = (byte[])formData;
                    len += buf.length;
                    bufs.add(buf);
                }
                else if (formData instanceof ItemList) {
                    for (int i = 0; i < ((ItemList)formData).size(); i++) {
                        Object obj = ((ItemList)formData).get(i);
                        if (obj != null) {
                            if (obj instanceof String) {
                                byte[] buf = ((String)obj).getBytes(StringUtils.charsetName);
                                len += buf.length;
                                bufs.add(buf);
                            }
                            else if (obj instanceof byte[]) {
                                byte[] buf = (byte[])obj;
                                len += buf.length;
                                bufs.add(buf);
                            }
                        }
                    }
                }
                // If no bytes were collected, nothing is written and the request goes out without
                // a body. setFixedLengthStreamingMode requires exactly len bytes to be written;
                // for example, parts of 3 and 5 bytes give len 8.
                if (!bufs.empty()) {
                    c.setDoOutput(true);
                    c.setFixedLengthStreamingMode(len);
                    if (!Strings.isEmpty(requestType))
                        c.setRequestProperty("Content-Type", requestType);
                    c.setRequestProperty("Content-Length", Integer.toString(len));
                    OutputStream os = c.getOutputStream();
                    for (int i = 0; i < bufs.size(); i++) {
                        os.write((byte[])bufs.get(i));
                    }
                    os.flush();
                }
            }
            c.connect();
            // Catches a cancel that fired during connect or upload, before the response code is
            // read.
            if ((cancel != null) && (cancel.isTriggered())) {
                throw new Exception("cancelled");
            }
            statusCode = c.getResponseCode();
            // Only 200 counts as success. Any other code, including other 2xx codes, ends in an
            // exception unless it is a redirect that gets followed.
            if (statusCode == 200) {
                String encoding = c.getContentEncoding();
                contentType = c.getContentType();
                contentLength = c.getContentLength();
                responseHeaders = c.getHeaderFields();
                if (userService) {
                    is = null;
                    // Chooses the decoder from Content-Encoding. A missing or different encoding
                    // reads the raw stream through a buffer.
                    if ((encoding != null) && (encoding.equalsIgnoreCase("gzip"))) {
                        is = new GZIPInputStream(c.getInputStream());
                    }
                    else if ((encoding != null) && (encoding.equalsIgnoreCase("deflate"))) {
                        is = new InflaterInputStream(c.getInputStream());
                    }
                    else {
                        is = new BufferedInputStream(c.getInputStream());
                    }
                    // Read the body in 1 KB chunks; the last chunk is trimmed to its filled length
                    ItemList buffers = new ObjectList();
                    // The outer loop starts a new chunk and the inner loop fills it. A full chunk
                    // is stored, and at end of stream the partial chunk is copied down to its
                    // filled size. With 1024-byte chunks, a 2500-byte body gives chunks of 1024,
                    // 1024 and 452 bytes, and an empty body gives none.
                    readLoop:
                    while (true) {
                        byte[] buf = null;
                        int pos = 0;
                        while (true) {
                            if (buf == null) {
                                buf = BufferPool.obtain(1024);
                            }
                            if ((cancel != null) && (cancel.isTriggered())) {
                                throw new Exception("cancelled");
                            }
                            int len = is.read(buf, pos, buf.length - pos);
                            if (len == -1) {
                                if (pos > 0) {
                                    if (pos < buf.length) {
                                        byte[] newBuf = BufferPool.obtain(pos);
                                        BufferPool.copy(buf, 0, pos, newBuf, 0);
                                        buf = newBuf;
                                    }
                                    buffers.add(buf);
                                }
                                break readLoop;
                            }
                            // A read of 0 bytes just loops and reads again into the same position.
                            if (len > 0) {
                                pos += len;
                                if (pos >= buf.length) {
                                    buffers.add(buf);
                                    break;
                                }
                            }
                        }
                    }
                    // An empty body leaves data null rather than a zero-length array.
                    byte[][] data = null;
                    if (!buffers.empty()) {
                        data = new byte[buffers.size()][];
                        for (int i = 0; i < buffers.size(); i++) {
                            data[i] = (byte[]) buffers.get(i);
                        }
                    }
                    ReceivedMessage result = new ReceivedMessage(true, data, statusCode, null);
                    responseBody = result.chunks;
                    return result;
                }
                // Without a body read, the result is still complete, but its chunks are null and
                // responseBody stays as reset left it.
                return new ReceivedMessage(true, null, statusCode, null);
            }
            // Follow a redirect manually while hops remain
            if (((statusCode == 301) || (statusCode == 302)) && (counter > 1)) {
                // With counter 10, a 302 to a different Location recurses with 9. At counter 1 the
                // redirect is not followed and the request fails with "http 302", and an empty
                // Location or one equal to the current URL ignoring case also fails. This covers
                // redirects the connection does not follow itself, such as between http and https.
                String location = c.getHeaderField("Location");
                if ((!Strings.isEmpty(location)) && (!location.equalsIgnoreCase(url))) {
                    // The recursive call registers its own cancel runnable on the same list.
                    if (onCancel != null) {
                        cancel.removeRunnable(onCancel);
                    }
                    return execute(location, formData, requestType, name, userService, counter - 1, enableCachePut, cancel);
                }
            }
            throw new Exception("http " + statusCode);
        }
        catch (SocketTimeoutException timeout) {
            // Every failure becomes an incomplete result carrying the last status code, or -1 if
            // none was read, plus a short message.
            return new ReceivedMessage(false, null, statusCode, "timeout");
        }
        catch (OutOfMemoryError e) {
            return new ReceivedMessage(false, null, statusCode, "no memory");
        }
        catch (Throwable ex) {
            return new ReceivedMessage(false, null, statusCode, ex.getMessage());
        }
        finally {
            // Runs after every outcome, including after a redirect's recursive call returns,
            // closing the stream and the connection.
            if (is != null) {
                try {
                    is.close();
                }
                catch (Throwable ignore) {
                }
            }
            disconnect(c);
            if (onCancel != null) {
                cancel.removeRunnable(onCancel);
            }
        }
    }

    /**
     * Ignores null and any error from disconnect. It is called both from finally and from the
     * cancel runnable, so one connection may be disconnected twice.
     */
    private static void disconnect(HttpURLConnection c) {
        if (c == null) {
            return;
        }
        try {
            c.disconnect();
        }
        catch (Throwable ignore) {
        }
    }
}
