/*
 * Tests the wire layer on its own: it encodes request and response frames, parses a frame back
 * into a Reply with an XML tree, and runs the config and captcha HTTP exchanges against a local
 * HttpServer. serve() sets up a path with a fixed answer, and lastBody shows what the client sent
 * to it.
 */
package com.norvezo.chat.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvezo.client.codec.Codec;
import com.norvezo.client.codec.ConfigSender;
import com.norvezo.client.codec.RequestBuilder;
import com.norvezo.etfetion.model.Payload;
import com.norvezo.etfetion.model.ServerConfig;
import com.norvezo.etfetion.model.User;
import com.norvezo.protocol.message.ControlFrame;
import com.norvezo.protocol.message.DataFrame;
import com.norvezo.protocol.message.Reply;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolLayerTest {
    /**
     * One server per test, created lazily by serve() and stopped in stop() after each test.
     */
    private HttpServer server;
    /**
     * Holds the request body and query of the latest call to any served path, joined by "|".
     * String concatenation turns a missing query into the text "null".
     */
    private String lastBody;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve(final String path, final String answer) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, which is read back when the URL is built.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.start();
        }
        // Each call adds another context to the same server, so a test can serve several paths at
        // once.
        server.createContext(path, exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                body.write(b);
            }
            lastBody = body.toString("UTF-8") + "|" + exchange.getRequestURI().getQuery();
            byte[] data = answer.getBytes("UTF-8");
            // The declared length is the byte count of the UTF-8 answer, which differs from its
            // character count for non-ASCII text.
            exchange.sendResponseHeaders(200, data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void requestFrameHasLengthTypeAndAttributes() {
        RequestBuilder builder = new RequestBuilder();
        builder.userId = "13800000000";
        ControlFrame frame = builder.buildRequest(11, 7L, 3);
        frame.addAttribute(24, "300");
        byte[] data = frame.encode();
        // The first two bytes hold the whole frame's length, big-endian.
        assertEquals(data.length, ((data[0] & 0xff) << 8) | (data[1] & 0xff));
        assertEquals(0x15, data[3]);
        // data[5] must equal the first argument given to buildRequest, 11.
        assertEquals(4, data[4]);
        assertEquals(11, data[5]);
        String text = new String(data, java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("<13800000000>;id-type=mobile"));
        // attribute 24 is a 16-bit value at the end
        assertEquals(24, data[data.length - 3]);
        // The value is two big-endian bytes after the id byte: 300 is encoded as 0x01 0x2C and
        // read back as (1 << 8) | 44 = 300.
        assertEquals(300, ((data[data.length - 2] & 0xff) << 8) | (data[data.length - 1] & 0xff));
    }

    @Test
    public void responseFrameReadsBackWithCodeCategoryAndTree() throws Exception {
        DataFrame frame = new DataFrame(9);
        frame.addAttribute(19, "5");
        frame.addAttribute(24, "300");
        ByteArrayOutputStream tree = new ByteArrayOutputStream();
        Codec.writeTagC0(tree, 0x12);
        Codec.writeTagString(tree, 0x14, "a<b");
        Codec.writeString(tree, "hello & <bye>");
        Codec.writeTagE0(tree, 0);
        frame.data = tree.toByteArray();
        byte[] data = frame.encode();

        // The parser is fed the encoded frame without its first three bytes.
        Reply reply = new MessageParser().readPacket(
                new ByteArrayInputStream(Arrays.copyOfRange(data, 3, data.length)));
        assertEquals(200, reply.status);
        assertEquals(9, reply.category);
        assertEquals("5", reply.getAttribute(19).value);
        assertEquals(300, reply.getIntAttribute(24, -1));
        // Element and attribute names are built from category 9, attribute 24's value 300 and a
        // low byte. For the element this is (9 << 16) | (300 << 8) | 0xD2 = 589824 + 76800 + 210 =
        // 666834, giving "he666834"; 0x94 gives 666772, so the attribute is "ha666772".
        int tag = (9 << 16) | (300 << 8) | 0xD2;
        int attr = (9 << 16) | (300 << 8) | 0x94;
        // < and & come out escaped in both the attribute value and the text, while > in text is
        // left as it is.
        assertEquals("<he" + tag + " ha" + attr + "=\"a&lt;b\">hello &amp; &lt;bye></he" + tag + ">",
                new String(reply.data, "UTF-8"));
    }

    @Test
    public void configAnswerFillsServerConfig() throws Exception {
        ServerConfig config = new ServerConfig();
        config.configUrl = serve("/config", "<config><servers version=\"42\">"
                + "<smartphone-adapter>127.0.0.1:9000</smartphone-adapter>"
                + "<get-pic-code-url>http://127.0.0.1/pic</get-pic-code-url>"
                + "<portrait-url>http://127.0.0.1/hds/</portrait-url></servers></config>");
        // Posts to config.configUrl and fills config from the XML answer; the request body must
        // carry the mobile number as a mobile-no attribute.
        ConfigSender.sendConfig(config, new User("13800000000", "secret"));
        assertTrue(lastBody.contains("mobile-no=\"13800000000\""));
        assertEquals("42", config.serversVersion);
        assertEquals("127.0.0.1:9000", config.serverAddress);
        assertEquals("http://127.0.0.1/pic", config.picCodeUrl);
        // The portrait-url base gets getportrait.aspx appended for downloads and setportrait.aspx
        // for uploads.
        assertEquals("http://127.0.0.1/hds/getportrait.aspx", config.portraitUrl);
        assertEquals("http://127.0.0.1/hds/setportrait.aspx", config.uploadPortraitUrl);
        // the saved config comes back as it was stored
        assertEquals("127.0.0.1:9000", new ServerConfig(config.toJson()).serverAddress);
    }

    @Test
    public void captchaAnswerGivesIdAndPicture() throws Exception {
        byte[] picture = {1, 2, 3, (byte) 0xff};
        String url = serve("/pic", "<results><pic-certificate id=\"p-1\" pic=\""
                + java.util.Base64.getEncoder().encodeToString(picture) + "\"/></results>");
        Payload payload = BuddyXmlParser.fetchPicCertificate(url, "alg1");
        // The algorithm travels in the query string, which is the part of lastBody after "|".
        assertEquals("algorithm=alg1", lastBody.substring(lastBody.indexOf('|') + 1));
        assertEquals("p-1", payload.name);
        assertArrayEquals(picture, payload.data);
        // An answer with no pic-certificate element yields null; this call adds a second path,
        // /bad, to the same server.
        assertNull(BuddyXmlParser.fetchPicCertificate(serve("/bad", "<results/>"), "alg1"));
    }
}
