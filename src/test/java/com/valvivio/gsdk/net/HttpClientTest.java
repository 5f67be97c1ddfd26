/*
 * Tests how HttpClient turns raw replies into HttpResult codes, using a JDK HttpServer on a free
 * loopback port. The server's handler answers with whatever content type and body the current case
 * has set. reply() stores these, opens a GET through the client singleton, and parses the answer
 * with or without decryption. One test maps content types and bodies to codes; the other checks
 * that an encrypted reply opens only with the key signed from the session.
 */
package com.valvivio.gsdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.valvivio.gsdk.GameSdk;
import com.valvivio.gsdk.utils.DesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String contentType;
    private String body;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // With the JDK server, a length of -1 sends no body, while 0 would mean chunked
            // streaming, so an empty body needs -1.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private HttpResult reply(String type, String text, boolean encrypt) {
        contentType = type;
        body = text;
        HttpClient client = HttpClient.getInstance();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
        return client.parseResponse(client.openConnection(url, HttpMethod.HTTP_METHOD_GET, null, null), encrypt);
    }

    @Test
    public void repliesMapToCodesByContentTypeAndBody() {
        HttpResult text = reply("text/plain", "1700000000", false);
        assertEquals(0, text.code);
        assertEquals("1700000000", text.stringData);
        HttpResult json = reply("application/json", "{\"c\":7,\"m\":\"no\",\"d\":{\"k\":1}}", false);
        assertEquals(7, json.code);
        assertEquals(1, json.jsonData.optInt("k"));
        // A charset parameter after the media type still counts as JSON.
        assertEquals(0, reply("application/json; charset=utf-8", "{\"c\":0,\"m\":\"ok\",\"d\":{}}", false).code);
        HttpResult refused = reply("application/json", "{\"c\":10001,\"m\":\"unknown token\"}", false);
        assertEquals(10001, refused.code);
        assertEquals("unknown token", refused.message);
        // A JSON body without an m field gives 400003 instead of its own c of 7. A non-JSON type
        // gives 400004, and an empty JSON body gives 400005.
        assertEquals(400003, reply("application/json", "{\"c\":7}", false).code);
        assertEquals(400004, reply("application/xml", "<c>0</c>", false).code);
        assertEquals(400005, reply("application/json", "", false).code);
    }

    @Test
    public void encryptedReplyOpensOnlyWithTheSessionKey() throws Exception {
        HttpClient.getInstance().setSession("abcdefgh12345678extra");
        // The test expects the key to be signed from the token and the first two eight-character
        // pieces of the session, with the trailing rest unused.
        String key = CryptoUtil.sign(GameSdk.getToken(), "abcdefgh", "12345678");
        String inner = "{\"c\":0,\"m\":\"ok\",\"d\":\"令牌\"}";
        // CryptoUtil.decrypt must open what DesUtil.encrypt produced with the same key.
        assertEquals(inner, CryptoUtil.decrypt(DesUtil.encrypt(inner, key), key));

        HttpResult result = reply("application/json", CryptoUtil.encrypt(inner, key).toString(), true);
        assertEquals(0, result.code);
        assertEquals("令牌", result.stringData);
        // A string d goes to stringData and leaves jsonData null.
        assertNull(result.jsonData);

        String other = CryptoUtil.sign(GameSdk.getToken(), "hgfedcba", "87654321");
        // Other pieces give another key, and a reply encrypted with it yields 400003 instead of
        // the payload's code 0.
        assertEquals(400003, reply("application/json", CryptoUtil.encrypt(inner, other).toString(), true).code);
    }
}
