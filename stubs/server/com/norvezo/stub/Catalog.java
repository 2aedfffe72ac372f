// Stand-in for the theme server and the greeting catalog (served through ImServer's HTTP port).
// Themes come from stubs/server/themes.json, their pictures (plain one-colour PNGs) from
// stubs/server/themes/; greeting categories and their texts come from stubs/server/greetings.json,
// the texts served a page at a time.
package com.norvezo.stub;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Catalog {
    private static final File DIR = new File("stubs/server");
    private static final String THEMES = "client.themes.example";
    private static final String GREETINGS = "catalog.example";
    private static final String[] PICTURES = {"thumb", "portraitBackground", "landscapeBackground"};

    /** The body for uri, or null when it is not a catalog address. */
    static byte[] answer(URI uri) {
        String host = uri.getHost();
        String path = uri.getPath();
        try {
            if (THEMES.equals(host) && path.equals("/ettheme/gettheme.jsp")) {
                return themes().toString().getBytes("UTF-8");
            } else if (THEMES.equals(host) && path.startsWith("/ettheme/img/")) {
                File file = new File(DIR, "themes/" + path.substring("/ettheme/img/".length()));
                return file.getParentFile().getName().equals("themes") && file.isFile()
                        ? Files.readAllBytes(file.toPath()) : null;
            } else if (GREETINGS.equals(host) && path.equals("/json/sms/cate_list.jsp")) {
                return categories().toString().getBytes("UTF-8");
            } else if (GREETINGS.equals(host) && path.equals("/json/sms/sms_list.jsp")) {
                return texts(Integer.parseInt(ImServer.query(uri, "cid")),
                        Integer.parseInt(ImServer.query(uri, "p")),
                        Integer.parseInt(ImServer.query(uri, "size"))).toString().getBytes("UTF-8");
            }
        } catch (IOException | JSONException | NumberFormatException e) {
            // a malformed request is not a catalog address
        }
        return null;
    }

    static String type(String path) {
        return path.endsWith(".png") ? "image/png" : "application/json; charset=utf-8";
    }

    /** The theme list, each picture given by its address on the theme server. */
    private static JSONArray themes() throws IOException, JSONException {
        JSONArray list = read("themes.json").getJSONArray("themes");
        for (int i = 0; i < list.length(); i++) {
            JSONObject theme = list.getJSONObject(i);
            for (String key : PICTURES) {
                theme.put(key, "http://" + THEMES + "/ettheme/img/" + theme.getString(key));
            }
        }
        return list;
    }

    private static JSONArray categories() throws IOException, JSONException {
        JSONArray all = read("greetings.json").getJSONArray("categories");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            out.put(new JSONObject().put("cateId", c.getInt("cateId"))
                    .put("count", c.getJSONArray("texts").length())
                    .put("cateName", c.getString("cateName")));
        }
        return out;
    }

    /** Page p (from 1) of size texts of category cid; each text's id is cid * 1000 + its number. */
    private static JSONArray texts(int cid, int p, int size) throws IOException, JSONException {
        JSONArray all = read("greetings.json").getJSONArray("categories");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("cateId") == cid) {
                JSONArray texts = all.getJSONObject(i).getJSONArray("texts");
                for (int n = Math.max(0, (p - 1) * size); n < Math.min(texts.length(), p * size); n++) {
                    out.put(new JSONObject().put("id", cid * 1000 + n + 1).put("content",
                            texts.getString(n)));
                }
            }
        }
        return out;
    }

    private static JSONObject read(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(DIR, name).toPath()), "UTF-8"));
    }
}
