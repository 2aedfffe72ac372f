/*
 * Tree node decoded by MessageParser, holding a type byte, attribute objects, child elements and
 * optional text. toXml rebuilds the tree as XML. Its tag and attribute names are decimal numbers
 * that combine the category, the code and each byte's low eight bits.
 */
package com.norvezo.chat.protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Element {

    public List children;
    public List attributes;

    public int type;
    public String text;

    public Element() {
        // 孩子节点数据。
        this.children = new ArrayList();
        this.attributes = new ArrayList();

        this.type = -1;
        this.text = null;
    }

    /**
     * Drops the first two characters and compares the rest as a decimal number, so "he72" matches
     * 72.
     */
    public static boolean matchesCode(String s, int code) {
        if (s == null) {
            // null never has a code.
            return false;
        }

        // s中的值为'he72'格式的字符串。
        if (s.length() < 2) {
            return false;
        }
        int actual = Integer.parseInt(s.substring(2));
        return (actual == code);
    }

    /**
     * Convert this element to XML string.
     * 
     * @param category
     *            The message category.
     * @param code
     *            The fetion code.
     * @return XML string.
     */
    public final String toXml(int category, int code) {
        StringBuffer bs = new StringBuffer();

        // e.g., <heXX...>
        bs.append("<");
        // Category is shifted left by 16, code by 8, and the type's low byte fills bits 0 to 7.
        // For example, category 1, code 2 and type 0xC3 give 65536 + 512 + 195, which produces the
        // tag he66243.
        int tagCode = ((code << 8) | ((type & 0xff) | (category << 16)));
        bs.append("he").append(tagCode);

        // Add the attributes.
        if (attributes.size() > 0) {
            Iterator it = this.attributes.iterator();
            while (it.hasNext()) {
                bs.append(" ");
                BuddyXmlParser attr = (BuddyXmlParser) it.next();
                int attrCode = (attr.type & 0xff) | (category << 16) | (code << 8);
                bs.append("ha" + attrCode + "=\""
                         + attr.value.replaceAll("&", "&amp;").replaceAll(
                                "&#", "").replaceAll("\"", "&quot;").replaceAll(
                                "<", "&lt;") + "\"");
            }
        }
        // End the tag XX>
        bs.append(">");

        // If children not empty, use children text.
        if (children.size() > 0) {
            for (Element element : (List<Element>) children) {
                bs.append(element.toXml(category, code));
            }
        } else if (this.text != null) {
            bs.append(this.text.replaceAll("&", "&amp;").replaceAll("<", "&lt;"));
        }

        // e.g., </heXXX>
        bs.append("</");
        bs.append("he").append(tagCode);
        bs.append(">");

        return bs.toString();
    }

}
