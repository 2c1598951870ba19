/*
 * Runs the JDK's built-in HTTP server on a free local port and records each request's raw query.
 * "/missing" answers 404 with no body, and every other path answers a fixed JSON body. Debug mode
 * is on around each test, so requests run on the calling thread and their results can be read as
 * soon as a call returns. One test rebuilds the signature from the received query the way the
 * service does. Another checks the public parameters and that Timestamp is UTC shifted by
 * mServerDiffTime. The rest cover POST, bodyless 404s and collecting a dropped manager. tearDown
 * restores the default zone and static state.
 */
package com.alivc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signed GETs to the live service, checked the way the service checks them.
 */
public class AlivcNetManagerTest {
    /**
     * The key, secret and token hold "+", "/", "=" and a space, which form encoding and RFC 3986
     * treat differently. A slip in encoding would therefore change the received values or the
     * signature.
     */
    private static final String AK = "STS.testAccessKeyId";
    private static final String SK = "testSecret+/=";
    private static final String TOKEN = "CAIS token/with+chars";

    private HttpServer mServer;
    /**
     * Debug mode makes each request complete before its call returns, so index 0 is the first
     * request and index 1 the second.
     */
    private final List<String> mQueries = new ArrayList<>();
    /**
     * Saved in setUp and restored in tearDown, because the default zone is JVM-wide.
     */
    private TimeZone mZone;

    @Before
    public void setUp() throws Exception {
        mZone = TimeZone.getDefault();
        // A zone away from UTC, so a missing zone correction shows in the Timestamp.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer picks the longest matching context, so "/missing" wins for its own path and
        // "/" takes everything else.
        mServer.createContext("/", exchange -> {
            mQueries.add(exchange.getRequestURI().getRawQuery());
            byte[] body = "{\"RequestId\":\"r1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.createContext("/missing", exchange -> {
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        mServer.start();
        // Requests on the calling thread and no NTP traffic.
        AlivcNetManager.setDebugMode(true);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
        AlivcNetManager.setDebugMode(false);
        // mServerDiffTime is static, so the hour shift from one test would otherwise leak into the
        // next.
        AlivcNetManager.mServerDiffTime = 0;
        TimeZone.setDefault(mZone);
    }

    @Test
    public void signedGetCarriesTheSignatureTheServiceChecks() throws Exception {
        AlivcNetManager netManager = new AlivcNetManager(AK, SK, TOKEN, "2030-01-01T00:00:00Z");
        Map<String, String> params = new HashMap<>();
        params.put("Action", "EnterRoom");
        // The value covers "&", space, "*" and "~". URLEncoder encodes "*" and "~" unlike RFC
        // 3986, so a wrongly encoded value would break the signature below.
        params.put("UserData", "Tom & Jerry*~");
        final String[] reply = new String[1];
        // In debug mode the callback runs before httpRequestGet returns, so reply[0] is already
        // set at the assert.
        netManager.httpRequestGet(host(), params, new AlivcNetManager.HttpResponse() {
            @Override
            public void onSendFail(int errCode, String errMsg) {
                reply[0] = "fail " + errCode;
            }

            @Override
            public void onSendSucResponse(String responseStr) {
                reply[0] = responseStr;
            }
        });

        assertEquals("{\"RequestId\":\"r1\"}", reply[0]);
        // decode returns a TreeMap sorted by name, which is the order serverSignature needs.
        Map<String, String> query = decode(mQueries.get(0));
        assertEquals("Tom & Jerry*~", query.get("UserData"));
        // Signature is taken out because it is computed over all the other parameters.
        String signature = query.remove("Signature");
        assertEquals(serverSignature(query, SK), signature);
    }

    @Test
    public void publicParametersCarryTheStsAndServerUtcTime() throws Exception {
        AlivcNetManager netManager = new AlivcNetManager(AK, SK, TOKEN, "2030-01-01T00:00:00Z");
        // No listener is given, because only the recorded query matters here.
        netManager.httpRequestGet(host(), new HashMap<String, String>(), null);
        // The local clock runs an hour ahead of the NTP server.
        AlivcNetManager.mServerDiffTime = 3600 * 1000L;
        netManager.httpRequestGet(host(), new HashMap<String, String>(), null);

        Map<String, String> first = decode(mQueries.get(0));
        Map<String, String> second = decode(mQueries.get(1));
        assertEquals("JSON", first.get("Format"));
        assertEquals("2016-11-01", first.get("Version"));
        assertEquals(AK, first.get("AccessKeyId"));
        assertEquals(TOKEN, first.get("SecurityToken"));
        assertEquals("HMAC-SHA1", first.get("SignatureMethod"));
        assertEquals("1.0", first.get("SignatureVersion"));
        // Each request must carry its own nonce, so two calls in a row differ.
        assertNotEquals(first.get("SignatureNonce"), second.get("SignatureNonce"));

        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // The default zone is +5:30, so a Timestamp written in local time and parsed here as UTC
        // would be off by 5.5 h. Being within 5 s proves it is UTC.
        assertTrue(first.get("Timestamp"), Math.abs(utc.parse(first.get("Timestamp")).getTime() - now) < 5000);
        long shifted = utc.parse(second.get("Timestamp")).getTime();
        assertTrue(second.get("Timestamp"), Math.abs(shifted - (now - 3600 * 1000L)) < 5000);
    }

    @Test
    public void postsInDebugModeAndErrorsWithoutABodyReachTheListener() throws Exception {
        AlivcNetManager netManager = new AlivcNetManager(AK, SK, TOKEN, "2030-01-01T00:00:00Z");
        Reply posted = new Reply();
        // The POST with body "{}" goes to "/" and must get the same fixed JSON reply.
        netManager.httpRequestPost(host(), "{}", posted);
        Reply missing = new Reply();
        netManager.httpRequestGet(host() + "missing", new HashMap<String, String>(), missing);
        Reply missingPost = new Reply();
        netManager.httpRequestPost(host() + "missing", "{}", missingPost);

        assertEquals("{\"RequestId\":\"r1\"}", posted.text);
        // "fail 404 " with its trailing space means errMsg arrives as an empty string for a reply
        // without a body.
        assertEquals("fail 404 ", missing.text);
        assertEquals("fail 404 ", missingPost.text);
    }

    @Test
    public void aManagerDroppedWithoutReleaseCanBeCollected() throws Exception {
        // Debug mode is switched off so the manager is built on its normal, non-debug path.
        AlivcNetManager.setDebugMode(false);
        // Only the weak reference holds the new manager, so it can be collected unless something
        // it started keeps it reachable.
        WeakReference<AlivcNetManager> dropped = new WeakReference<>(new AlivcNetManager());

        long end = System.currentTimeMillis() + 10000;
        while (dropped.get() != null && System.currentTimeMillis() < end) {
            // System.gc is only a hint, so the loop retries every 50 ms for up to 10 s.
            System.gc();
            Thread.sleep(50);
        }
        assertNull(dropped.get());
    }

    /** Records a request's outcome as its body, or "fail", its code and its message. */
    private static class Reply implements AlivcNetManager.HttpResponse {
        String text;

        @Override
        public void onSendFail(int errCode, String errMsg) {
            text = "fail " + errCode + " " + errMsg;
        }

        @Override
        public void onSendSucResponse(String responseStr) {
            text = responseStr;
        }
    }

    private String host() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * Splitting with a limit of 2 keeps any "=" inside a value. Keys and values are form-decoded
     * back to their plain text.
     */
    private static Map<String, String> decode(String rawQuery) throws Exception {
        Map<String, String> query = new TreeMap<>();
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return query;
    }

    /**
     * Signature version 1.0 of the RPC API: the parameters sorted by name and RFC 3986 encoded,
     * "GET&%2F&" + the encoded query, HMAC-SHA1 keyed with the secret and "&", in Base64.
     */
    private static String serverSignature(Map<String, String> sortedQuery, String secret) throws Exception {
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedQuery.entrySet()) {
            if (canonical.length() > 0) {
                canonical.append('&');
            }
            // Names and values are encoded one by one before being joined with "=" and "&".
            canonical.append(rfc3986(entry.getKey())).append('=').append(rfc3986(entry.getValue()));
        }
        // The joined query is encoded again as a whole, so "=" becomes %3D, "&" becomes %26 and an
        // earlier %20 becomes %2520.
        String stringToSign = "GET&" + rfc3986("/") + "&" + rfc3986(canonical.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        // The HMAC key is the secret with "&" appended.
        mac.init(new SecretKeySpec((secret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
    }

    private static String rfc3986(String value) throws Exception {
        // Turns form encoding into RFC 3986. "Tom & Jerry*~" first becomes "Tom+%26+Jerry*%7E" and
        // then "Tom%20%26%20Jerry%2A~". A literal "+" was already encoded as %2B, so the first
        // replace only touches spaces.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
