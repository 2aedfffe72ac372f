/*
 * Decodes a compact binary encoding of commands and replies from a byte stream into Command and
 * Reply objects. readMessage and readPacket read a short header, then a run of items, each
 * introduced by one byte. That byte is an attribute id, a node byte with bits 7 and 6 set, or 0x00
 * followed by plain text. Nodes are parsed recursively into Element trees by parseNode and rebuilt
 * as UTF-8 XML through Element.toXml. All strings are UTF-8 ended by a zero byte.
 */
package com.norvezo.chat.protocol;

import com.norvezo.protocol.message.Attribute;
import com.norvezo.protocol.message.Command;
import com.norvezo.protocol.message.Reply;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MessageParser {

    /**
     * Parse a node of the given type from <code>in</code>.
     * 
     * @param type
     *            The node type.
     * @param in
     *            The stream to read.
     * @throws IOException
     */
    // 读到一个满足 (next & 0xE0) == 0xE0 的字节时，当前节点结束。
    private Element parseNode(int type, InputStream in) throws IOException {

        Element element = new Element();
        element.type = type;

        int next;
        while (true) {
            next = in.read();

            if (next == -1) {
                break;
            }

            // 当前节点结束。
            if ((next & 0xE0) == 0xE0) {
                break;
            } else if ((next & 0xC0) == 0xC0) {
                // to include a child node.
                Element child = parseNode(next, in);
                // The child consumed its own end marker, so this loop resumes with the parent's
                // next item.
                element.children.add(child);
            } else if ((next & 0x80) == 0x80) {
                BuddyXmlParser attr = new BuddyXmlParser();
                attr.type = next;
                attr.value = readString(in);
                element.attributes.add(attr);
            } else if (next == 0x00) {
                // 读取分隔符之间的字符串。
                element.text = readString(in);
            } else {
                System.out.println("unknown node type: 0x"
                                 + Integer.toHexString(next));
            }
        }

        // Running out of input inside a node always fails, even after part of the tree was read,
        // so a truncated body never yields a partial element.
        if (next == -1) {
            throw new IOException("stream closed.");
        }
        return element;
    }

    /**
     * Read a attribute from in.
     */
    private static Attribute parseTag(int id, InputStream in, Reply reply)
             throws IOException {
        Attribute attr = new Attribute();
        attr.id = id;

        // Attribute 24 carries a two-byte big-endian number, stored as decimal text. Every other
        // id carries a zero-terminated string.
        if (id == 24) {
            // A 16-bit short value.
            attr.value = Integer.toString(readShort(in));
        } else if (id == 28 || id == 35) {
            // TODO: Figure out the purpose of this two types.
            attr.value = readString(in);
        } else {
            // 以字符串的形似输出。
            attr.value = readString(in);
        }

        // Attribute 19 is followed by one extra byte after its string. That byte is always
        // consumed, but it becomes the reply category only when a Reply is passed, so readMessage
        // drops it.
        if (id == 19) {
            int code = in.read();
            if (reply != null) {
                reply.category = code;
            }
        }

        return attr;
    }

    /**
     * @param type
     *            The node type.
     * @param in
     *            The incoming stream.
     * @param category
     *            The message category.
     * @param code
     *            The fetion code.
     * @return The utf-8 XML text.
     * @throws IOException
     */
    private byte[] nodeToBytes(int type, InputStream in, int category, int code)
             throws IOException {
        // The node byte was already read by the caller and arrives here as type.
        Element element = parseNode(type, in);
        String text = element.toXml(category, code);

        return text.getBytes("UTF-8");
    }

    /**
     * Read a null-terminated utf-8 string from <code>in</code>
     */
    private static String readString(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    /**
     * Read bytes from a null-terminated stream.
     */
    // NULL表示字符串的结尾。
    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while (true) {
            int read = in.read();
            // The terminating zero is consumed but not returned, so a zero byte can never be part
            // of a string.
            if (read == 0x00) {
                break;
            }

            if (read == -1) {
                throw new IOException("stream closed.");
            }

            byteArrayOutputStream.write(read);
        }

        return byteArrayOutputStream.toByteArray();
    }

    private static int readShort(InputStream in) throws IOException {
        int high = in.read();
        int low = in.read();
        // Big-endian: bytes 0x01 and 0xC8 give 456.
        return (high << 8) | low;
    }

    /**
     * Read a message from sipc connection.
     * 
     * @param in
     *            The input stream to parse.
     * @return A decoded <code>Command<code> object.
     * @throws IOException
     */
    public final Command readMessage(InputStream in) throws IOException {

        // Two leading bytes are skipped, and the third is the category used in XML tag names.
        in.read();
        in.read();
        int category = in.read();

        String content = readString(in);

        // The content must be a number.
        Integer.parseInt(content);
        Command command = new Command(category);

        // The code taken from attribute 24.
        int code = 0;

        int type;
        // Items are read until end of stream. Attribute 24 must come before a node for its code to
        // appear in that node's tag names; otherwise 0 is used. A later node or text item replaces
        // an earlier data payload.
        while ((type = in.read()) != -1) {
            Attribute attr;
            if (BuddyXmlParser.isAttributeId(type)) {
                attr = parseTag(type, in, null);
                if (attr.id == 24) {
                    code = Integer.parseInt(attr.value);
                }
                command.appendAttribute(attr);
            } else if ((type & 0xC0) == 0xC0) {
                byte[] payload = nodeToBytes(type, in, category, code);
                command.data = payload;
            } else if (type == 0x00) {
                String payload = readString(in);
                command.data = payload.getBytes("UTF-8");
            } else {
                System.out.println("unknown type:0x"
                                 + Integer.toHexString(type));
            }

        }

        return command;
    }

    /**
     * Parse a reply from sipc connection.
     * 
     * @param in
     *            The input stream to parse.
     * @return A decoded <code>Reply<code> object.
     * @throws IOException
     */
    public final Reply readPacket(InputStream in) throws IOException {

        in.read();
        in.read();

        // After two skipped bytes, a two-byte big-endian status starts the reply.
        int status = readShort(in);

        // The reply object.
        Reply reply = new Reply(status);
        int code = 0;

        int type;
        // Uses the same item loop as readMessage, except that attribute 19 sets reply.category
        // here. Both it and attribute 24 must come before a node to shape its tag names.
        while ((type = in.read()) != -1) {   
            if (BuddyXmlParser.isAttributeId(type)) {
                Attribute attr = parseTag(type, in, reply);
                reply.appendAttribute(attr);
                if (attr.id == 24) {
                    code = Integer.parseInt(attr.value);
                }
            } else if ((type & 0xC0) == 0xC0) {
                // 解析XML节点。
                byte[] payload = nodeToBytes(type, in, reply.category, code);
                reply.data = payload;
            } else if (type == 0x00) {
                // 读取一个将以0x00字节结尾的字符串。
                String payload = readString(in);
                reply.data = payload.getBytes("UTF-8");
            } else {
                System.out.println("unknown type:0x"
                                 + Integer.toHexString(type));
            }
        }
        return reply;
    }
    
    
}
