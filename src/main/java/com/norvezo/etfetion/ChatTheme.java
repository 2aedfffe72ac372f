/*
 * Serializable value type describing a chat theme: colors, text sizes, background URLs,
 * transparencies, a decoded preview and a local flag. parseThemes builds themes from a JSON array,
 * and fetchThemes feeds it the server's reply. toJson writes the same keys back out. getThumbKey
 * derives the file names under which a theme's thumbnail and its two backgrounds are cached.
 */
package com.norvezo.etfetion;

import android.graphics.Bitmap;

import com.norvezo.client.status.HttpClient;
import com.norvezo.client.status.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatTheme implements Serializable {
    public String id;
    /**
     * When true, thumb holds a drawable resource id as decimal text, which ThemeListAdapter parses
     * with Integer.parseInt. Parsed themes set it false, and thumb is then the address
     * ThemeHandler downloads from.
     */
    public boolean thumbIsResId = true;
    public String name;
    public String thumb;
    public String centerColor;
    public String titleColor;
    public String chatColor;
    public int centerSize;
    public int titleSize;
    public int chatSize;
    public boolean showPortrait;
    public String chatStyle;

    public String portraitBackground;
    public String landscapeBackground;
    public int titleTransparency;
    public int chatTransparency;

    /**
     * Set outside this class; neither toJson nor parseThemes touches it.
     */
    public Bitmap preview;
    /**
     * True for themes parsed with local set. ThemeHandler then reuses the cached images instead of
     * downloading them.
     */
    public boolean local = false;

    public ChatTheme(String id, boolean thumbIsResId, String name, String thumb,
            String centerColor, String titleColor, String chatColor,
            int centerSize, int titleSize, int chatSize, boolean showPortrait,
            String chatStyle, String portraitBackground,
            String landscapeBackground, int titleTransparency,
            int chatTransparency) {
        super();
        this.id = id;
        this.thumbIsResId = thumbIsResId;
        this.name = name;
        this.thumb = thumb;
        this.centerColor = centerColor;
        this.titleColor = titleColor;
        this.chatColor = chatColor;
        this.centerSize = centerSize;
        this.titleSize = titleSize;
        this.chatSize = chatSize;
        this.showPortrait = showPortrait;
        this.chatStyle = chatStyle;
        this.portraitBackground = portraitBackground;
        this.landscapeBackground = landscapeBackground;
        this.titleTransparency = titleTransparency;
        this.chatTransparency = chatTransparency;
    }

    /**
     * Selects the prefix: 1 gives t_p_ for portrait, 2 gives t_l_ for landscape, and any other
     * value gives t_thumb_. Slashes and backslashes in id become underscores so the key is a flat
     * file name; id a/b with o of 1 gives t_p_a_b. A null id becomes t_p_null through
     * String.valueOf.
     */
    public final String getThumbKey(int o) {
        String key = "t_thumb_";
        switch (o) {
        case 1:
            key = "t_p_";
            break;
        case 2:
            key = "t_l_";
            break;
        }
        return key + String.valueOf(this.id).replace('/', '_').replace('\\', '_');
    }

    /**
     * Writes every field except thumbIsResId, preview and local, using the keys parseThemes reads.
     * A round trip therefore gives thumbIsResId false and takes local from the caller. If a put
     * throws, the keys after it are left out.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("name", this.name);
            json.put("thumb", this.thumb);
            json.put("centerColor", this.centerColor);
            json.put("titleColor", this.titleColor);
            json.put("chatColor", this.chatColor);
            json.put("centerSize", this.centerSize);
            json.put("titleSize", this.titleSize);
            json.put("chatSize", this.chatSize);
            json.put("showPortrait", this.showPortrait);
            json.put("chatStyle", this.chatStyle);
            json.put("portraitBackground", this.portraitBackground);
            json.put("landscapeBackground", this.landscapeBackground);
            json.put("titleTransparency", this.titleTransparency);
            json.put("chatTransparency", this.chatTransparency);
        } catch (JSONException e) {
        }
        return json;
    }

    public static List fetchThemes() {
        Result result = HttpClient
                .get("http://client.themes.example/ettheme/gettheme.jsp");
        // Null when the request returns no text or when parsing fails.
        return result.text == null ? null : ChatTheme.parseThemes(result.text,
                false);
    }

    /**
     * A missing key or a value of the wrong type throws JSONException, which discards the whole
     * list and returns null rather than skipping that entry. Content that is not a JSON array also
     * gives null, while an empty array gives an empty list.
     */
    public static List parseThemes(String content, boolean local) {
        List themes = null;
        try {
            JSONArray array = new JSONArray(content);
            themes = new ArrayList();
            JSONObject json;
            ChatTheme theme;
            for (int i = 0; i < array.length(); i++) {
                json = array.getJSONObject(i);
                theme = new ChatTheme(json.getString("id"), false,
                        json.getString("name"), json.getString("thumb"),
                        json.getString("centerColor"),
                        json.getString("titleColor"),
                        json.getString("chatColor"),
                        json.getInt("centerSize"), json.getInt("titleSize"),
                        json.getInt("chatSize"),
                        json.getBoolean("showPortrait"),
                        json.getString("chatStyle"),
                        json.getString("portraitBackground"),
                        json.getString("landscapeBackground"),
                        json.getInt("titleTransparency"),
                        json.getInt("chatTransparency"));
                theme.local = local;
                themes.add(theme);
            }
        } catch (JSONException e) {
            themes = null;
        }
        return themes;
    }
}
