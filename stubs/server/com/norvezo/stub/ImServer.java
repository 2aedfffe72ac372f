// Stand-in for the IM network's servers, for tests and local runs: one process on this machine
// that answers the app's configuration, captcha and portrait requests over HTTP (the app reaches
// it through the system HTTP proxy setting) and speaks the app's binary protocol over TCP: sign-in
// against the accounts file, contact list and groups, presence and its pushes, messages relayed
// between signed-in accounts and kept for those signed out, the profile, buddy and group edits,
// add-buddy requests passed on to the other account (at once or at its next sign-in) and their
// answers. It also stands in for the sign-in service: the password hash comes encrypted with the
// server's RSA key together with a nonce handed out for the attempt.
// Run on its own: ImServer ACCOUNTS_FILE [HTTP_PORT]
package com.norvezo.stub;

import com.norvezo.client.codec.Codec;
import com.norvezo.etfetion.model.User;
import com.norvezo.protocol.message.DataFrame;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImServer {
    static final String DOMAIN = "im.example";
    private static final byte[] IV = {0, 57, -97, 61, 18, 93, -75, 83, 10, -75, -32, 0, -42, -80,
            -12, 90};

    /** An account of the accounts file and what the server keeps for it. */
    public static final class Account {
        public final String number;
        public final String sid;
        public final long userId;
        String passwordHash;
        public String nickname;
        public String impresa;
        public boolean captcha;
        public final Map<String, String> groups = new LinkedHashMap<String, String>();
        public final List<Account> buddies = new ArrayList<Account>();
        public final List<String[]> offline = new ArrayList<String[]>();
        /** The names and groups this account gave its buddies. */
        public final Map<Account, String> localNames = new HashMap<Account, String>();
        public final Map<Account, String> buddyGroups = new HashMap<Account, String>();
        /** Add requests waiting for this account: asker's number, name shown, asker's local name
         * and group for this account. */
        public final List<String[]> applications = new ArrayList<String[]>();
        public int presence;
        public byte[] portrait;
        public int contactVersion = 1;
        Session session;
        String credential;

        Account(JSONObject json, long userId) throws Exception {
            this.number = json.getString("number");
            this.sid = json.getString("sid");
            this.userId = userId;
            this.passwordHash = new User(number, json.getString("password")).getPassword();
            this.nickname = json.optString("nickname");
            this.impresa = json.optString("impresa");
            this.captcha = json.optBoolean("captcha");
            JSONObject gs = json.optJSONObject("groups");
            if (gs != null) {
                for (Iterator it = gs.keys(); it.hasNext();) {
                    String id = (String) it.next();
                    groups.put(id, gs.getString(id));
                }
            }
        }

        public String uri() {
            return "sip:" + sid + "@" + DOMAIN + ";p=1";
        }

        public boolean online() {
            return session != null;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> captchas = new HashMap<String, String>();
    private String lastCaptcha;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keys;
    /** The public key as the client reads it: 128 bytes of modulus, then the exponent, in hex. */
    private final String publicKey;
    private final ServerSocket tcp;
    private final HttpServer http;
    private volatile boolean stopped;

    public ImServer(File accountsFile, int httpPort) throws Exception {
        JSONArray list = new JSONObject(new String(Files.readAllBytes(accountsFile.toPath()),
                "UTF-8")).getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            Account account = new Account(list.getJSONObject(i), 100001 + i);
            accounts.put(account.number, account);
        }
        for (int i = 0; i < list.length(); i++) {
            JSONArray bs = list.getJSONObject(i).getJSONArray("buddies");
            Account account = account(list.getJSONObject(i).getString("number"));
            JSONObject in = list.getJSONObject(i).optJSONObject("buddyGroups");
            for (int j = 0; j < bs.length(); j++) {
                Account buddy = account(bs.getString(j));
                account.buddies.add(buddy);
                if (in != null && in.has(buddy.number)) {
                    account.buddyGroups.put(buddy, in.getString(buddy.number));
                }
            }
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024, random);
        keys = generator.generateKeyPair();
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        byte[] modulus = key.getModulus().toByteArray();
        publicKey = Codec.toHex(Arrays.copyOfRange(modulus, modulus.length - 128, modulus.length))
                + Codec.toHex(key.getPublicExponent().toByteArray());
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket(0, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::onHttp);
        http.start();
        Thread acceptor = new Thread(this::accept, "im-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        ImServer server = new ImServer(new File(args.length > 0 ? args[0]
                : "stubs/server/accounts.json"), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("http proxy 127.0.0.1:" + server.httpPort() + ", tcp 127.0.0.1:"
                + server.tcp.getLocalPort());
    }

    public String tcpAddress() {
        return "127.0.0.1:" + tcp.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Points this process's HTTP traffic at the server, as a phone's proxy setting does. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort()));
    }

    public synchronized Account account(String number) {
        return accounts.get(number);
    }

    /** The text of the newest captcha picture, as a person reads it off the screen. */
    public synchronized String lastCaptchaText() {
        return lastCaptcha;
    }

    /** Changes an account's password, as the user does elsewhere. */
    public synchronized void setPassword(String number, String password) {
        account(number).passwordHash = new User(number, password).getPassword();
    }

    /** Closes every signed-in connection, as when the network drops. */
    public synchronized void dropAll() {
        for (Account account : accounts.values()) {
            if (account.session != null) {
                account.session.close();
            }
        }
    }

    public void stop() {
        stopped = true;
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException e) {
        }
        dropAll();
    }

    // ---- HTTP: configuration, captcha, portraits ----

    private void onHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        int code = 200;
        byte[] answer;
        String type = "text/xml; charset=utf-8";
        if (path.endsWith("/getnetsystemconfig.aspx")) {
            String base = "http://127.0.0.1:" + httpPort();
            answer = utf8("<config><servers version=\"1\"><smartphone-adapter>127.0.0.1:"
                    + tcp.getLocalPort() + "</smartphone-adapter><get-pic-code-url>" + base
                    + "/pic</get-pic-code-url><portrait-url>" + base
                    + "/hds/</portrait-url></servers></config>");
        } else if (path.equals("/pic")) {
            answer = utf8(captcha());
        } else if (path.endsWith("/getportrait.aspx")) {
            Account account = byUri(query(exchange.getRequestURI(), "Uri"));
            answer = account == null ? null : account.portrait;
            if (answer == null) {
                code = 404;
                answer = new byte[0];
            }
            type = "image/jpeg";
        } else if (path.endsWith("/setportrait.aspx")) {
            Account account = byCredential(exchange.getRequestHeaders().getFirst("Cookie"));
            if (account == null || body.length == 0) {
                code = 401;
                answer = new byte[0];
            } else {
                synchronized (this) {
                    account.portrait = body;
                }
                answer = utf8(Integer.toHexString(java.util.Arrays.hashCode(body)));
            }
        } else if ((answer = Catalog.answer(exchange.getRequestURI())) != null) {
            type = Catalog.type(path);
        } else {
            code = 404;
            answer = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private String captcha() throws IOException {
        String pid = Long.toHexString(random.nextLong());
        String text = String.valueOf(1000 + random.nextInt(9000));
        synchronized (this) {
            captchas.put(pid, text);
            lastCaptcha = text;
        }
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(text, 14, 22);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return "<results><pic-certificate id=\"" + pid + "\" pic=\""
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"/></results>";
    }

    static String query(URI uri, String name) {
        String q = uri.getQuery();
        if (q != null) {
            for (String part : q.split("&")) {
                if (part.startsWith(name + "=")) {
                    return part.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private synchronized Account byUri(String uri) {
        for (Account account : accounts.values()) {
            if (account.uri().equals(uri)) {
                return account;
            }
        }
        return null;
    }

    private synchronized Account byCredential(String cookie) {
        for (Account account : accounts.values()) {
            if (account.credential != null && cookie != null
                    && cookie.equals("credential=" + account.credential)) {
                return account;
            }
        }
        return null;
    }

    // ---- TCP: the binary protocol ----

    private void accept() {
        while (!stopped) {
            try {
                Socket socket = tcp.accept();
                Session session = new Session(socket);
                Thread t = new Thread(session, "im-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A request as the client's Codec writes it. */
    static final class Request {
        int type;
        final Map<Integer, String> attrs = new HashMap<Integer, String>();
        Node tree;
        String text;

        int code() {
            String v = attrs.get(24);
            return v == null ? 0 : Integer.parseInt(v);
        }
    }

    /** A node of a request body: its id, attributes by id, children and text. */
    static final class Node {
        int id;
        final Map<Integer, String> attrs = new HashMap<Integer, String>();
        final List<Node> children = new ArrayList<Node>();
        String text;

        Node child(int childId) {
            for (Node n : children) {
                if (n.id == childId) {
                    return n;
                }
            }
            return null;
        }
    }

    static Request parse(byte[] frame) throws IOException {
        InputStream in = new ByteArrayInputStream(frame, 3, frame.length - 3);
        Request request = new Request();
        in.read();
        int count = in.read();
        request.type = in.read();
        switch (request.type) {
        case 1: case 2: case 3: case 4: case 5: case 6: case 13: case 14:
            readString(in);
            break;
        default:
            in.read();
        }
        for (int i = 0; i < count; i++) {
            int id = in.read();
            if (id == 24) {
                request.attrs.put(id, String.valueOf((in.read() << 8) | in.read()));
                continue;
            }
            request.attrs.put(id, readString(in));
            if (id == 19) {
                in.read();
            }
        }
        int next = in.read();
        if (next == 0) {
            request.text = readString(in);
        } else if ((next & 0xC0) == 0xC0) {
            request.tree = readNode(next, in);
        }
        return request;
    }

    private static Node readNode(int open, InputStream in) throws IOException {
        Node node = new Node();
        node.id = open & 0x1F;
        int next;
        while ((next = in.read()) != -1 && (next & 0xE0) != 0xE0) {
            if ((next & 0xC0) == 0xC0) {
                node.children.add(readNode(next, in));
            } else if ((next & 0x80) == 0x80) {
                node.attrs.put(next & 0x3F, readString(in));
            } else if (next == 0) {
                node.text = readString(in);
            }
        }
        return node;
    }

    private static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) > 0) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    final class Session implements Runnable {
        private final Socket socket;
        private final OutputStream out;
        Account account;
        /** The nonce handed out for this connection's sign-in attempt; used once. */
        String nonce;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                InputStream in = socket.getInputStream();
                while (true) {
                    int high = in.read();
                    int low = in.read();
                    if (high < 0 || low < 0) {
                        break;
                    }
                    byte[] frame = new byte[(high << 8) | low];
                    frame[0] = (byte) high;
                    frame[1] = (byte) low;
                    int read = 2;
                    while (read < frame.length) {
                        int n = in.read(frame, read, frame.length - read);
                        if (n < 0) {
                            throw new IOException("closed");
                        }
                        read += n;
                    }
                    handle(parse(frame));
                }
            } catch (Exception e) {
                // the connection ends
            }
            close();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
            synchronized (ImServer.this) {
                if (account != null && account.session == this) {
                    account.session = null;
                    account.presence = 0;
                    pushPresence(account);
                }
            }
        }

        synchronized void write(byte[] data) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        /** Answers request with status, echoing its sequence, call id and event code. */
        void reply(Request request, int status, byte[] body) {
            DataFrame frame = new DataFrame(request.type);
            frame.status = status;
            frame.addAttribute(19, request.attrs.get(19));
            frame.addAttribute(20, request.attrs.get(20));
            if (request.attrs.containsKey(24)) {
                frame.addAttribute(24, request.attrs.get(24));
            }
            frame.data = body;
            write(frame.encode());
        }

        /** Sends the server's own notice of the category and event code. */
        void push(int category, int event, String from, byte[] body) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0);
            frame.write(0);
            frame.write(0);
            frame.write(0x15);
            frame.write(0);
            frame.write(category);
            writeString(frame, "0");
            if (event != 0) {
                frame.write(24);
                frame.write(event >> 8);
                frame.write(event);
            }
            if (from != null) {
                frame.write(26);
                writeString(frame, from);
            }
            if (body != null) {
                frame.write(body, 0, body.length);
            }
            byte[] data = frame.toByteArray();
            data[0] = (byte) (data.length >> 8);
            data[1] = (byte) data.length;
            write(data);
        }

        void handle(Request request) throws Exception {
            int code = request.code();
            if (request.type == 9 && request.attrs.containsKey(25)) {
                login(request);
                return;
            }
            if (account == null) {
                reply(request, 401, null);
                return;
            }
            if (request.type == 9 && code == 51) {
                reply(request, 200, null);
            } else if (request.type == 6) {
                deliver(request.attrs.get(29), request.text, request);
            } else if (request.type == 11 && code == 52) {
                synchronized (ImServer.this) {
                    account.presence = Integer.parseInt(request.tree.attrs.get(1));
                    pushPresence(account);
                }
                reply(request, 200, null);
            } else if (request.type == 11 && code == 57) {
                reply(request, 200, details(request.tree));
            } else if (request.type == 11 && code == 60) {
                reply(request, 200, createGroup(request.tree.attrs.get(1)));
            } else if (request.type == 11 && buddyRequest(request, code)) {
                // answered there
            } else {
                reply(request, 501, null);
            }
        }

        private void login(Request request) throws Exception {
            Node node = request.tree;
            String id = node.attrs.get(1);
            Account found = null;
            synchronized (ImServer.this) {
                for (Account a : accounts.values()) {
                    if (a.number.equals(id) || a.sid.equals(id)) {
                        found = a;
                    }
                }
            }
            if (found == null) {
                reply(request, 404, null);
                return;
            }
            String credential = node.attrs.get(2);
            if (credential == null) {
                nonce = Long.toHexString(random.nextLong());
                reply(request, 401, text(publicKey + "," + nonce));
                return;
            }
            byte[] aesKey = credentialKey(credential, found);
            if (found.captcha) {
                String pid = node.attrs.get(5);
                if (pid == null) {
                    reply(request, 421, text("alg1"));
                    return;
                }
                String expected;
                synchronized (ImServer.this) {
                    expected = captchas.remove(pid);
                }
                if (expected == null || !expected.equals(node.attrs.get(7))) {
                    reply(request, 420, text("alg1"));
                    return;
                }
                found.captcha = false;
            }
            if (aesKey == null) {
                reply(request, 401, null);
                return;
            }
            synchronized (ImServer.this) {
                if (found.session != null && found.session != this) {
                    found.session.close();
                }
                account = found;
                found.session = this;
                found.credential = Long.toHexString(random.nextLong());
                found.presence = Integer.parseInt(node.attrs.get(3));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            Codec.writeTagC0(body, 0x12);
            Codec.writeTagString(body, 0x14, encrypt(found.credential, aesKey));
            Codec.writeTagE0(body, 0);
            reply(request, 200, body.toByteArray());

            synchronized (ImServer.this) {
                push(3, 54, null, accountInfo(found));
                push(3, 56, null, contactList(found));
                for (Account buddy : found.buddies) {
                    if (buddy.presence != 0) {
                        push(3, 59, null, changes(buddy));
                    }
                }
                for (String[] message : found.offline) {
                    push(6, 0, message[0], text(message[1]));
                }
                found.offline.clear();
                for (String[] application : found.applications) {
                    push(3, 66, null, application(account(application[0]), application[1]));
                }
                pushPresence(found);
            }
        }

        /**
         * Decrypts the credential: this attempt's nonce, the password hash and the AES key for the
         * answer. Returns that key, or null when the nonce or the hash is not the expected one.
         */
        private byte[] credentialKey(String credential, Account found) {
            byte[] expected = utf8(nonce == null ? "" : nonce);
            nonce = null;
            byte[] data;
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                data = cipher.doFinal(Codec.fromHex(credential));
            } catch (Exception e) {
                return null;
            }
            byte[] hash = Codec.fromHex(found.passwordHash);
            int keyAt = expected.length + hash.length;
            if (expected.length == 0 || data.length != keyAt + 32
                    || !Arrays.equals(expected, Arrays.copyOfRange(data, 0, expected.length))
                    || !Arrays.equals(hash, Arrays.copyOfRange(data, expected.length, keyAt))) {
                return null;
            }
            return Arrays.copyOfRange(data, keyAt, data.length);
        }

        private void deliver(String to, String message, Request request) {
            Account target = byUri(to);
            if (target == null || message == null) {
                reply(request, 404, null);
                return;
            }
            synchronized (ImServer.this) {
                if (target.session != null) {
                    target.session.push(6, 0, account.uri(), text(message));
                } else {
                    target.offline.add(new String[] {account.uri(), message});
                }
            }
            reply(request, 200, null);
        }

        private byte[] details(Node list) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            Codec.writeTagC0(body, 0);
            if (list != null) {
                for (Node item : list.children) {
                    Account buddy = byId(item.attrs.get(0));
                    if (buddy == null) {
                        continue;
                    }
                    Codec.writeTagC0(body, 2);
                    Codec.writeTagString(body, 0, String.valueOf(buddy.userId));
                    if (account.localNames.get(buddy) != null) {
                        Codec.writeTagString(body, 6, account.localNames.get(buddy));
                    }
                    Codec.writeTagString(body, 7, buddy.nickname);
                    Codec.writeTagString(body, 5, buddy.number);
                    Codec.writeTagString(body, 10, buddy.portrait == null ? "0"
                            : Integer.toHexString(java.util.Arrays.hashCode(buddy.portrait)));
                    Codec.writeTagE0(body, 2);
                }
            }
            Codec.writeTagE0(body, 0);
            return body.toByteArray();
        }

        /**
         * Profile (53), edit buddy (58), delete group (61), rename group (62), add buddy (65),
         * delete buddy (67) and the answer to an add request (68); false for other codes.
         */
        private boolean buddyRequest(Request request, int code) {
            Node node = request.tree;
            while (node != null && !node.children.isEmpty()) {
                node = node.children.get(0);
            }
            Map<Integer, String> a = node == null ? new HashMap<Integer, String>() : node.attrs;
            int status = 200;
            byte[] body = null;
            Account added = null;
            synchronized (ImServer.this) {
                Account buddy = byId(a.get(0));
                switch (code) {
                case 53:
                    if (a.get(1) != null) {
                        account.nickname = a.get(1);
                    }
                    if (a.get(3) != null) {
                        account.impresa = a.get(3);
                    }
                    break;
                case 58:
                    if (!account.buddies.contains(buddy)) {
                        status = 404;
                    } else {
                        account.localNames.put(buddy, a.get(1));
                        account.buddyGroups.put(buddy, a.get(5));
                    }
                    break;
                case 61:
                case 62:
                    String group = a.get(0);
                    if (group == null || !account.groups.containsKey(group)) {
                        status = 404;
                    } else if (code == 61 && account.buddyGroups.containsValue(group)) {
                        status = 403;
                    } else if (code == 61) {
                        account.groups.remove(group);
                        account.contactVersion++;
                    } else {
                        account.groups.put(group, a.get(1));
                        account.contactVersion++;
                    }
                    break;
                case 65:
                    Account target = null;
                    for (Account other : accounts.values()) {
                        if (("tel:" + other.number).equals(a.get(0))
                                || ("sip:" + other.sid).equals(a.get(0))) {
                            target = other;
                        }
                    }
                    if (target == null) {
                        status = 522;
                    } else if (target == account || account.buddies.contains(target)) {
                        status = 521;
                    } else {
                        Iterator<String[]> it = target.applications.iterator();
                        while (it.hasNext()) {
                            if (it.next()[0].equals(account.number)) {
                                it.remove();
                            }
                        }
                        target.applications.add(new String[] {account.number, a.get(4), a.get(1),
                                a.get(2)});
                        if (target.session != null) {
                            target.session.push(3, 66, null, application(account, a.get(4)));
                        }
                    }
                    break;
                case 67:
                    if (!account.buddies.remove(buddy)) {
                        status = 404;
                    } else {
                        account.localNames.remove(buddy);
                        account.buddyGroups.remove(buddy);
                        account.contactVersion++;
                    }
                    break;
                case 68:
                    String[] asked = null;
                    for (String[] application : account.applications) {
                        if (buddy != null && application[0].equals(buddy.number)) {
                            asked = application;
                        }
                    }
                    if (asked == null) {
                        status = 404;
                        break;
                    }
                    account.applications.remove(asked);
                    boolean allow = "1".equals(a.get(1));
                    if (allow) {
                        account.buddies.add(buddy);
                        account.localNames.put(buddy, a.get(2));
                        account.buddyGroups.put(buddy, a.get(3));
                        account.contactVersion++;
                        buddy.buddies.add(account);
                        buddy.localNames.put(account, asked[2]);
                        buddy.buddyGroups.put(account, asked[3]);
                        buddy.contactVersion++;
                        if (buddy.session != null) {
                            buddy.session.push(3, 56, null, contactList(buddy));
                            buddy.session.push(3, 59, null, changes(account));
                        }
                        added = buddy;
                    }
                    body = answer(buddy, allow);
                    break;
                default:
                    return false;
                }
            }
            reply(request, status, body);
            if (added != null) {
                synchronized (ImServer.this) {
                    push(3, 56, null, contactList(account));
                    push(3, 59, null, changes(added));
                }
            }
            return true;
        }

        private byte[] createGroup(String name) {
            synchronized (ImServer.this) {
                int id = 1;
                while (account.groups.containsKey(String.valueOf(id))) {
                    id++;
                }
                account.groups.put(String.valueOf(id), name);
                account.contactVersion++;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                Codec.writeTagC0(body, 2);
                Codec.writeTagString(body, 1, String.valueOf(account.contactVersion));
                Codec.writeTagC0(body, 4);
                Codec.writeTagString(body, 2, String.valueOf(id));
                Codec.writeTagE0(body, 4);
                Codec.writeTagE0(body, 2);
                return body.toByteArray();
            }
        }
    }

    private synchronized Account byId(String id) {
        for (Account account : accounts.values()) {
            if (String.valueOf(account.userId).equals(id)) {
                return account;
            }
        }
        return null;
    }

    /** Tells every signed-in account that lists account of its presence. */
    private synchronized void pushPresence(Account account) {
        for (Account other : accounts.values()) {
            if (other.session != null && other.buddies.contains(account)) {
                other.session.push(3, 59, null, changes(account));
            }
        }
    }

    /** A buddy's nickname and presence, as a change notice. */
    private static byte[] changes(Account buddy) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Codec.writeTagC0(body, 5);
        Codec.writeTagString(body, 1, String.valueOf(buddy.userId));
        Codec.writeTagC0(body, 6);
        Codec.writeTagString(body, 0x0B, buddy.nickname);
        Codec.writeTagE0(body, 6);
        Codec.writeTagC0(body, 7);
        Codec.writeTagString(body, 0x11, String.valueOf(buddy.presence));
        Codec.writeTagE0(body, 7);
        Codec.writeTagE0(body, 5);
        return body.toByteArray();
    }

    /** An add request from asker, who gave the name shown. */
    private static byte[] application(Account asker, String shown) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Codec.writeTagC0(body, 3);
        Codec.writeTagString(body, 0, "AddBuddyApplication");
        Codec.writeTagC0(body, 4);
        Codec.writeTagString(body, 1, String.valueOf(asker.userId));
        Codec.writeTagString(body, 2, asker.uri());
        Codec.writeTagString(body, 3, shown == null || shown.isEmpty() ? asker.nickname : shown);
        Codec.writeTagE0(body, 4);
        Codec.writeTagE0(body, 3);
        return body.toByteArray();
    }

    /** The answer to an add request: the asker, as the answerer's new buddy when allowed. */
    private static byte[] answer(Account asker, boolean allow) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Codec.writeTagC0(body, 2);
        Codec.writeTagC0(body, 4);
        Codec.writeTagString(body, 0, String.valueOf(asker.userId));
        Codec.writeTagString(body, 1, allow ? "1" : "0");
        Codec.writeTagString(body, 2, asker.sid);
        Codec.writeTagString(body, 3, asker.nickname);
        Codec.writeTagString(body, 0x0A, "1");
        Codec.writeTagString(body, 0x0C, asker.uri());
        Codec.writeTagE0(body, 4);
        Codec.writeTagE0(body, 2);
        return body.toByteArray();
    }

    private static byte[] accountInfo(Account account) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Codec.writeTagC0(body, 0);
        Codec.writeTagC0(body, 5);
        Codec.writeTagString(body, 1, "1");
        Codec.writeTagString(body, 8, account.nickname);
        Codec.writeTagString(body, 0x0B, account.impresa);
        Codec.writeTagString(body, 0x0A, account.portrait == null ? "0"
                : Integer.toHexString(java.util.Arrays.hashCode(account.portrait)));
        Codec.writeTagString(body, 6, account.uri());
        Codec.writeTagString(body, 0x0E, "CMCC");
        Codec.writeTagString(body, 3, String.valueOf(account.userId));
        Codec.writeTagE0(body, 5);
        Codec.writeTagC0(body, 8);
        Codec.writeTagString(body, 1, String.valueOf(account.contactVersion));
        Codec.writeTagE0(body, 8);
        Codec.writeTagE0(body, 0);
        return body.toByteArray();
    }

    private static byte[] contactList(Account account) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Codec.writeTagC0(body, 4);
        Codec.writeTagString(body, 1, String.valueOf(account.contactVersion));
        Codec.writeTagString(body, 0x0E, "1");
        for (Map.Entry<String, String> group : account.groups.entrySet()) {
            Codec.writeTagC0(body, 6);
            Codec.writeTagString(body, 2, group.getKey());
            Codec.writeTagString(body, 3, group.getValue());
            Codec.writeTagE0(body, 6);
        }
        for (Account buddy : account.buddies) {
            Codec.writeTagC0(body, 8);
            Codec.writeTagString(body, 4, String.valueOf(buddy.userId));
            Codec.writeTagString(body, 5, buddy.uri());
            Codec.writeTagString(body, 6, buddy.sid);
            String name = account.localNames.get(buddy);
            Codec.writeTagString(body, 7, name != null ? name : buddy.nickname);
            if (account.buddyGroups.get(buddy) != null) {
                Codec.writeTagString(body, 8, account.buddyGroups.get(buddy));
            }
            Codec.writeTagString(body, 9, "1");
            Codec.writeTagE0(body, 8);
        }
        Codec.writeTagE0(body, 4);
        return body.toByteArray();
    }

    private static byte[] text(String value) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Codec.writeString(body, value);
        return body.toByteArray();
    }

    private static void writeString(ByteArrayOutputStream out, String value) {
        byte[] data = utf8(value);
        out.write(data, 0, data.length);
        out.write(0);
    }

    private static byte[] utf8(String value) {
        return Codec.toUtf8(value);
    }

    private static String encrypt(String value, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(IV));
        return Base64.getEncoder().encodeToString(cipher.doFinal(utf8(value)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
