// Stand-in for the theme server and the greeting catalog (served through ImServer's HTTP port).
package com.norvezo.stub;

import java.net.URI;

final class Catalog {
    /** The body for uri, or null when it is not a catalog address. */
    static byte[] answer(URI uri) {
        return null;
    }

    static String type(String path) {
        return "application/json; charset=utf-8";
    }
}
