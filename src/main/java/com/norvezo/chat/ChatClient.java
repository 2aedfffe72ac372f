/*
 * Runs one session with the IM server over a Transport. loginWithVerify opens a SipConnection if
 * none is live, then signs in with a two-step challenge through sendRequest. sendRequest stores a
 * SyncResult in pending under the frame's call id (attribute 20) and blocks. It wakes when
 * onPacket matches a Reply carrying that id, or when close fails every waiter. Replies and pushed
 * Commands are also routed by category and attribute 24 through onReply and onCommand into
 * BuddyXmlParser, which updates the shared contacts and groups maps before the listener is told.
 * Every status change goes through setStatus.
 */
package com.norvezo.chat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.norvezo.chat.net.ConnectionListener;
import com.norvezo.chat.net.SipConnection;
import com.norvezo.chat.net.Transport;
import com.norvezo.chat.protocol.BuddyXmlParser;
import com.norvezo.client.codec.Codec;
import com.norvezo.client.codec.Crypto;
import com.norvezo.client.codec.RequestBuilder;
import com.norvezo.client.codec.SyncResult;
import com.norvezo.client.status.HttpClient;
import com.norvezo.client.status.Result;
import com.norvezo.etfetion.model.Buddy;
import com.norvezo.etfetion.model.Payload;
import com.norvezo.etfetion.model.ServerConfig;
import com.norvezo.etfetion.model.User;
import com.norvezo.protocol.message.Attribute;
import com.norvezo.protocol.message.Command;
import com.norvezo.protocol.message.ControlFrame;
import com.norvezo.protocol.message.Message;
import com.norvezo.protocol.message.Reply;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The session with the IM server: it opens the connection, signs in, sends the requests and waits
 * for their replies, and hands what the server pushes to its listener through the parsers.
 */
public final class ChatClient implements ConnectionListener {
    /** Request type of sign-in and keep-alive. */
    static final int TYPE_REGISTER = 9;
    /** Request type and push category of messages. */
    static final int TYPE_MESSAGE = 6;
    /** Request type of the contact requests. */
    static final int TYPE_SERVICE = 11;
    /** Push category of the account, list and buddy notices. */
    static final int CATEGORY_NOTIFY = 3;

    /**
     * May be null; setStatus and onReply check it before calling, and onCommand drops every push
     * while it is null.
     */
    public ChatListener listener;
    /**
     * Written only through setStatus; volatile so other threads read the latest value.
     */
    public volatile LoginStatus status = LoginStatus.LOGOUT;
    /** Set when the session ended on purpose or the server refused the sign-in: no relogin then. */
    public boolean authFailed;
    public boolean presenceEnabled;
    /** The presence value of the account: 0 hidden, 100 away, 400 online, 600 busy. */
    public int presence;
    /** Buddies by user id (Long). */
    public final HashMap contacts = new HashMap();
    /** Group names by group id. */
    public final HashMap groups = new HashMap();
    public long heartbeatInterval = 60000L;
    /**
     * Reset to 1 on every successful sign-in.
     */
    public int heartbeatSeq = 1;
    /**
     * Holds attribute 19 of the last TYPE_REGISTER reply with code 51; reset to 0 on sign-in.
     */
    public int heartbeatAck;
    /**
     * Hands out call ids: each request takes requestId and post-increments it, so after
     * construction the ids run 2, 3, 4 and on.
     */
    public final RequestBuilder requestBuilder = new RequestBuilder();
    /**
     * The live transport; packets and drops from a transport that has since been replaced are
     * ignored by comparing against this field.
     */
    public Transport connection;
    /**
     * Supplies the server address, the captcha URL and the portrait URL.
     */
    public ServerConfig config;
    /**
     * Taken from the sign-in reply; fetchPortrait puts it into portrait URLs, so it is null before
     * the first sign-in.
     */
    public String credential;
    /**
     * Reset to 0 whenever a new connection is opened.
     */
    public int state;
    /**
     * Starts true and is cleared when loginWithVerify opens a connection; close sets it again.
     * sendRequest refuses to send while it is set, and onDisconnect ignores drops while it is set.
     */
    public volatile boolean closed = true;

    private final Context context;
    private final User user;
    private final String deviceInfo;
    /** Requests waiting for their reply, by call id. */
    private final HashMap pending = new HashMap();

    public ChatClient(Context context, User user, ServerConfig config, String deviceInfo,
            int loginType) {
        this.context = context;
        this.user = user;
        this.config = config;
        this.deviceInfo = deviceInfo;
        // presence starts as loginType, so the first sign-in frame sends the login type as field
        // 3.
        this.presence = loginType;
        // Every request the builder makes carries the account's id.
        this.requestBuilder.userId = user.getFetionId();
        // Call id 1 is the sign-in's (buildDefaultRequest).
        this.requestBuilder.requestId = 2;
    }

    /**
     * Signs in; pid, alg and code answer a captcha the server asked for, or are null.
     */
    public synchronized VerifyResponse loginWithVerify(String pid, String alg, String code) {
        // The method is synchronized, so sign-ins never interleave; LOGING is reported and
        // authFailed cleared before anything can fail.
        setStatus(LoginStatus.LOGING);
        authFailed = false;
        // Only a copy signed with the maker's own certificate signs in.
        if (Crypto.validateCertificate(signingCertificate(), 200) == 444) {
            // The refusal is final: authFailed stays true so no relogin follows, and the response
            // carries code 444.
            authFailed = true;
            VerifyResponse response = new VerifyResponse(LoginStatus.SYSTEM_ERROR);
            response.code = 444;
            setStatus(LoginStatus.SYSTEM_ERROR);
            return response;
        }
        try {
            // A connection is opened only when none is live; a call made while connected reuses
            // the current one.
            if (closed) {
                // Declared final so the listener can compare it with connection.
                final Transport conn = new SipConnection(config.serverAddress);
                // What a replaced connection still reports is not this session's.
                conn.setListener(new ConnectionListener() {
                    public void onPacket(Message packet) {
                        if (conn == connection) {
                            ChatClient.this.onPacket(packet);
                        }
                    }

                    public void onDisconnect() {
                        if (conn == connection) {
                            ChatClient.this.onDisconnect();
                        }
                    }
                });
                // connection is assigned before start so the listener's identity check already
                // passes for the first packet.
                connection = conn;
                // Cleared before start so sendRequest can send and onDisconnect reacts to a drop.
                closed = false;
                state = 0;
                conn.start();
            }
        } catch (Exception e) {
            // A failure to open the transport ends the attempt as DISCONNECTED with the
            // exception's message; authFailed stays false, so a relogin may follow.
            VerifyResponse response = new VerifyResponse(LoginStatus.DISCONNECTED);
            response.errorMessage = e.getMessage();
            setStatus(LoginStatus.DISCONNECTED);
            return response;
        }
        // Asked without a credential, the server answers 401 with its public key and a nonce
        // for this attempt, "key,nonce"; the password hash goes out only encrypted with them.
        Result result = sendRequest(signInFrame(null, null, null, null));
        // Example: a 401 whose text is "K,N" splits into two parts and triggers the second
        // request; text of any other shape skips it, and the 401 falls through as a password
        // error.
        String[] challenge = result.code == 401 && result.text != null ? result.text.split(",")
                : null;
        if (challenge != null && challenge.length == 2) {
            result = sendRequest(signInFrame(Crypto.encryptCredentials(challenge[0],
                    user.getPassword(), challenge[1]), pid, alg, code));
        }

        if (result.code == 200) {
            // The parser reads the credential out of the success body and also applies the account
            // data in it to user.
            credential = BuddyXmlParser.parseAndApply(result.text, user);
            // A new session restarts the keep-alive count.
            heartbeatSeq = 1;
            heartbeatAck = 0;
            setStatus(LoginStatus.ONLINE);
            return new VerifyResponse(LoginStatus.ONLINE);
        }
        // Every failure tears the connection down, which also fails any other waiting request.
        close();
        // Signing in again on its own is of no use once the server has refused.
        authFailed = result.code != 0;
        VerifyResponse response;
        // 420 and 421 ask for a captcha; the status goes back to LOGOUT, and the caller can retry
        // with the picture's pid, its alg and the user's answer.
        if (result.code == 420 || result.code == 421) {
            // The reply names the captcha algorithm; the picture comes from the captcha server.
            response = requestVerifyCode(result.text);
            // This overrides the 421 that requestVerifyCode set, so the caller sees the code the
            // server actually sent.
            response.code = result.code;
            setStatus(LoginStatus.LOGOUT);
        } else if (result.code == 401) {
            response = new VerifyResponse(LoginStatus.PASSWORD_ERROR);
            response.code = 401;
            setStatus(LoginStatus.PASSWORD_ERROR);
        } else {
            // Code 0 becomes DISCONNECTED with no text; any other code becomes SYSTEM_ERROR, with
            // the reply body passed on as the error text.
            response = new VerifyResponse(result.code == 0 ? LoginStatus.DISCONNECTED
                    : LoginStatus.SYSTEM_ERROR);
            response.code = result.code;
            response.errorMessage = result.code == 0 ? null : result.text;
            setStatus(response.status);
        }
        return response;
    }

    /** The sign-in request, with the encrypted credential and the captcha answer when given. */
    private ControlFrame signInFrame(String credential, String pid, String alg, String code) {
        // Both sign-in steps come from buildDefaultRequest, not from buildRequest with
        // requestId++.
        ControlFrame frame = requestBuilder.buildDefaultRequest();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The body is one tagged block opened by writeTagC0(1) and closed by writeTagE0(1), with
        // the numbered fields inside it.
        Codec.writeTagC0(stream, 1);
        Codec.writeTagString(stream, 1, user.getFetionId());
        // Left out in the first step; its absence is what draws the 401 challenge.
        if (credential != null) {
            Codec.writeTagString(stream, 2, credential);
        }
        Codec.writeTagString(stream, 3, String.valueOf(presence));
        Codec.writeTagString(stream, 4, deviceInfo);
        // The captcha fields travel together: pid alone decides whether alg and code are written.
        if (pid != null) {
            Codec.writeTagString(stream, 5, pid);
            Codec.writeTagString(stream, 6, alg);
            Codec.writeTagString(stream, 7, code);
        }
        Codec.writeTagE0(stream, 1);
        frame.data = stream.toByteArray();
        return frame;
    }

    /** The first 32 bytes of the app's signing certificate in lowercase hex; null with none. */
    private String signingCertificate() {
        try {
            // GET_SIGNATURES yields the package's signing certificates; only the first one is
            // used.
            Signature[] signatures = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // toCharsString gives two hex characters per byte, so 64 characters are 32 bytes; a
            // shorter string, say of 40 characters, is returned whole.
            String hex = signatures[0].toCharsString();
            return hex.substring(0, Math.min(64, hex.length()));
        } catch (Exception e) {
            return null;
        }
    }

    /** Signs in again with the stored account, as after a dropped connection. */
    public void login() {
        // No captcha fields are sent, so if the server demands one this returns the captcha
        // response instead of signing in.
        loginWithVerify(null, null, null);
    }

    /** Ends the session on purpose. */
    public void logout() {
        // The end is marked as deliberate before the connection closes.
        authFailed = true;
        close();
        // LOGOUT is reported only after close has failed every waiting request.
        setStatus(LoginStatus.LOGOUT);
    }

    /** Fetches a new captcha picture for the algorithm alg. */
    public VerifyResponse requestVerifyCode(String alg) {
        // Uses config.picCodeUrl through BuddyXmlParser rather than sendRequest.
        Payload payload = BuddyXmlParser.fetchPicCertificate(config.picCodeUrl, alg);
        VerifyResponse response = new VerifyResponse(payload == null ? LoginStatus.SYSTEM_ERROR
                : LoginStatus.LOGOUT);
        // alg comes back in errorMessage in both outcomes, so the caller can send it with the
        // answer.
        response.errorMessage = alg;
        if (payload != null) {
            // 421 marks a response that holds a picture; pictureId is the pid for the next
            // loginWithVerify.
            response.code = 421;
            response.pictureId = payload.name;
            response.imageData = payload.data;
        }
        return response;
    }

    public void addBuddy(Buddy buddy) {
        // A buddy whose id is already present replaces the old entry.
        contacts.put(Long.valueOf(buddy.getId()), buddy);
    }

    /** Downloads the portrait of uri, or of the account itself when uri is null. */
    public byte[] fetchPortrait(String uri) {
        // The URL is built from config.portraitUrl, the target uri, the session credential and
        // "96".
        String url = RequestBuilder.buildUrl(config.portraitUrl, uri == null ? user.getUri() : uri,
                credential, "96");
        // Gives null when the URL cannot be built, when the status is not 200, or when the
        // download fails.
        return url == null ? null : HttpClient.fetchBytes(url);
    }

    /** Creates the group name; returns its id, or null when the server refused. */
    public String createGroup(String name) {
        // Attribute 24 carries the code that onReply and onCommand also dispatch on.
        ControlFrame frame = requestBuilder.buildRequest(TYPE_SERVICE, requestBuilder.requestId++, 1);
        frame.addAttribute(24, "60");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Codec.writeTagC0(stream, 2);
        Codec.writeTagString(stream, 1, name);
        Codec.writeTagE0(stream, 2);
        frame.data = stream.toByteArray();
        Result result = sendRequest(frame);
        // A parsed pair holds [0] the new contact-list version and [1] the new group id; a failed
        // request or a body that cannot be parsed gives null.
        String[] pair = result.isSuccess() ? BuddyXmlParser.parseVersionPair(result.text) : null;
        if (pair == null) {
            return null;
        }
        // The server's new version is recorded before the group is added to the local map.
        user.updateContactsVersion(pair[0], false);
        groups.put(pair[1], name);
        return pair[1];
    }

    /** Sends text to uri as a message; returns the server's code. */
    public int sendMessage(String uri, String text) {
        // Attribute 29 carries the target uri; the body is the bare text, not a tagged block.
        ControlFrame frame = requestBuilder.buildRequest(TYPE_MESSAGE, requestBuilder.requestId++, 1);
        frame.addAttribute(29, uri);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Codec.writeString(stream, text);
        frame.data = stream.toByteArray();
        return sendRequest(frame).code;
    }

    /** Sets the account's presence. */
    public boolean setPresence(int presence) {
        ControlFrame frame = requestBuilder.buildRequest(TYPE_SERVICE, requestBuilder.requestId++, 1);
        frame.addAttribute(24, "52");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Codec.writeTagC0(stream, 2);
        Codec.writeTagString(stream, 1, String.valueOf(presence));
        Codec.writeTagE0(stream, 2);
        frame.data = stream.toByteArray();
        // The local presence changes only after the server accepts it, so after a refusal the next
        // sign-in frame still sends the old value.
        if (sendRequest(frame).isSuccess()) {
            this.presence = presence;
            return true;
        }
        return false;
    }

    /**
     * Sends the request and waits for its reply: code is the server's status (0 when none came),
     * text the reply's body.
     */
    public Result sendRequest(ControlFrame frame) {
        Result result = new Result();
        // Read once into a local so a concurrent close or reconnect cannot swap it between the
        // check and the send.
        Transport conn = connection;
        if (conn == null || closed) {
            result.setMessage("not connected");
            return result;
        }
        // Attribute 20 is the call id, and it is the key onPacket uses to find the waiter.
        String callId = frame.getAttribute(20).value;
        SyncResult sync = new SyncResult();
        // The waiter is registered before the send, so a reply that arrives at once still finds
        // it.
        synchronized (pending) {
            pending.put(callId, sync);
        }
        conn.send(frame);
        try {
            // Blocks until onPacket sets a result or close sets an error; an error lands in the
            // catch and its message is returned.
            return (Result) sync.await();
        } catch (Exception e) {
            result.setMessage(e.getMessage());
            return result;
        } finally {
            // Removed in every case, so a late reply finds no waiter and is only dispatched.
            synchronized (pending) {
                pending.remove(callId);
            }
        }
    }

    @Override
    public void onPacket(Message packet) {
        // Attribute 24 is read as a number, 0 when missing, and selects the handler together with
        // the category or command type.
        int code = packet.getIntAttribute(24, 0);
        String body = Codec.fromUtf8(packet.data);
        if (packet instanceof Reply) {
            Reply reply = (Reply) packet;
            // Each reply is dispatched first and then handed to a waiter; a reply with no waiter,
            // such as the answer to requestDetails, is only dispatched.
            onReply(reply.category, code, body, reply);
            Attribute callId = reply.getAttribute(20);
            SyncResult sync;
            synchronized (pending) {
                sync = callId == null ? null : (SyncResult) pending.get(callId.value);
            }
            if (sync != null) {
                Result result = new Result();
                // The waiter's code is the reply's status, not attribute 24.
                result.code = reply.status;
                result.text = body;
                sync.setResult(result);
            }
        } else {
            onCommand(((Command) packet).type, code, body, packet);
        }
    }

    private void onReply(int category, int code, String body, Reply reply) {
        if (category == TYPE_REGISTER && code == 51) {
            // The previous value is kept when attribute 19 is missing.
            heartbeatAck = reply.getIntAttribute(19, heartbeatAck);
        } else if (category == TYPE_SERVICE && code == 57 && listener != null) {
            // The parser updates contacts from the details body; an empty result is not reported.
            List buddies = BuddyXmlParser.parseBuddyList(body, contacts);
            if (buddies != null && buddies.size() > 0) {
                listener.onContactsLoaded(buddies);
            }
        } else if (category == TYPE_SERVICE && code == 68 && listener != null) {
            Object[] answer = BuddyXmlParser.parseBuddyStatus(body);
            // answer[1] is the added buddy; it is put in contacts before the listener hears of it.
            if (answer != null && answer[1] != null) {
                addBuddy((Buddy) answer[1]);
                listener.onContactsUpdated(true, (Buddy) answer[1]);
            }
        }
    }

    private void onCommand(int category, int code, String body, Message command) {
        // Pushes that arrive with no listener are dropped before parsing, so the maps are not
        // updated either.
        if (listener == null) {
            return;
        }
        if (category == TYPE_MESSAGE) {
            // Attribute 26 names the sender; a message with no sender or no body is ignored.
            Attribute from = command.getAttribute(26);
            if (from != null && body != null) {
                listener.onNotify(from.value, body);
            }
        } else if (category == CATEGORY_NOTIFY && code == 54) {
            // The parser applies the account details to user; info[0], when present, is a
            // contact-list version.
            Object[] info = BuddyXmlParser.parseAccountInfo(body, user, new Buddy());
            if (info != null) {
                listener.onAccountChanged(user);
                if (info[0] != null) {
                    listener.onContactsVersion((String) info[0]);
                }
            }
        } else if (category == CATEGORY_NOTIFY && code == 56) {
            // The group list rebuilds groups and contacts against the local contacts version;
            // afterwards the whole list is reported and the details of every buddy are requested.
            Object[] list = BuddyXmlParser.parseGroupList(body, groups, contacts,
                    user.getContactsVersionNumber());
            if (list == null) {
                return;
            }
            if (list[0] != null) {
                listener.onContactsVersion((String) list[0]);
            }
            listener.onContactsUpdated(false,
                    (Buddy[]) contacts.values().toArray(new Buddy[contacts.size()]));
            requestDetails();
        } else if (category == CATEGORY_NOTIFY && code == 59) {
            Object[] changes = BuddyXmlParser.parseBuddyChanges(body, contacts);
            if (changes != null) {
                // changes[0] holds buddies with new details, changes[1] those with new presence.
                listener.onContactsLoaded((List) changes[0]);
                listener.onPresenceChanged((List) changes[1]);
            }
        } else if (category == CATEGORY_NOTIFY && code == 66) {
            listener.onBuddyRequests(BuddyXmlParser.parseBuddyApplications(body));
        }
    }

    /** Asks for the details of every buddy; the reply goes to onContactsLoaded. */
    private void requestDetails() {
        ControlFrame frame = requestBuilder.buildRequest(TYPE_SERVICE, requestBuilder.requestId++, 1);
        frame.addAttribute(24, "57");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Codec.writeTagC0(stream, 0);
        // The keys are copied so the loop never iterates the live map.
        List ids = new ArrayList(contacts.keySet());
        for (Iterator it = ids.iterator(); it.hasNext();) {
            // Each id gets its own tag-2 block inside the outer tag-0 block; for ids 5 and 7 the
            // body is C0(0), C0(2) "5" E0(2), C0(2) "7" E0(2), E0(0).
            Codec.writeTagC0(stream, 2);
            Codec.writeTagString(stream, 0, String.valueOf(it.next()));
            Codec.writeTagE0(stream, 2);
        }
        Codec.writeTagE0(stream, 0);
        frame.data = stream.toByteArray();
        // Sent straight on the connection with no waiter, so only onReply handles the answer.
        connection.send(frame);
    }

    @Override
    public void onDisconnect() {
        // A drop that arrives after close, from logout or a failed sign-in, is not reported again.
        if (closed) {
            return;
        }
        close();
        // authFailed is left as it was, so whether a relogin follows depends on how the session
        // ended.
        setStatus(LoginStatus.DISCONNECTED);
    }

    private void close() {
        // Set first so sendRequest refuses new requests and onDisconnect ignores the transport's
        // own drop report.
        closed = true;
        Transport conn = connection;
        if (conn != null) {
            conn.close();
        }
        synchronized (pending) {
            // Every waiter is failed so no sendRequest call stays blocked; each waiter removes its
            // own entry in its finally block.
            for (Iterator it = pending.values().iterator(); it.hasNext();) {
                ((SyncResult) it.next()).setError(new Exception("connection closed"));
            }
        }
    }

    private void setStatus(LoginStatus value) {
        // status is stored before the listener runs, so the listener reads the new value.
        status = value;
        if (listener != null) {
            listener.onStatusChanged(value);
        }
    }
}
