/*
 * Server endpoints and refresh state, with built-in defaults that a saved JSON object can
 * override. toJson writes the same keys the JSON constructor reads, so a saved config reloads
 * unchanged.
 */
package com.norvezo.etfetion.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfig
{
    public String picCodeUrl;
    public String portraitUrl;
    public String uploadPortraitUrl;
    public long lastUpdateTime;
    public String serversVersion;

    public String configUrl;
    public String serverAddress;
    public boolean needUpdate;

    public ServerConfig()
    {
        this.configUrl = "http://mnav.fetion.com.cn/mnav/getnetsystemconfig.aspx";

        this.lastUpdateTime = 1340957500118L;
        this.needUpdate = false;

        this.serversVersion = "-1";
        this.serverAddress = "221.176.31.144:8000";
        this.picCodeUrl = "http://mnav.fetion.com.cn/mnav/GetPicCode.aspx";
        this.portraitUrl = "http://hdss1ftb.fetion.com.cn/HDS_S00/getportrait.aspx";
        this.uploadPortraitUrl = "http://hdss1ftb.fetion.com.cn/HDS_S00/setportrait.aspx";
    }

    public ServerConfig(JSONObject json)
    {
        this();
        // Endpoint fields are taken only when the saved clientVersion equals the one toJson
        // writes; otherwise the defaults stay. In a matching object, missing keys become empty
        // strings, except setPortraitUrl, which falls back to the default.
        if("3.1.4".equals(json.optString("clientVersion")))
        {
            this.serverAddress = json.optString("adapter");
            this.picCodeUrl = json.optString("getPicCodeUrl");
            this.portraitUrl = json.optString("getPortraitUrl");
            this.uploadPortraitUrl = json.optString("setPortraitUrl", "http://hdss1ftb.fetion.com.cn/HDS_S00/setportrait.aspx");
            this.configUrl = json.optString("configUrl");
            this.serversVersion = json.optString("serversVersion");
        }

        // Read regardless of version. A missing lastUpdateTime becomes 0, which makes needsUpdate
        // true.
        this.lastUpdateTime = json.optLong("lastUpdateTime");
        this.needUpdate = json.optBoolean("needUpdate");
    }

    public boolean needsUpdate()
    {
        // Seven days is 604,800,000 ms, which fits in an int before the long subtraction.
        // needUpdate forces a refresh regardless of age.
        return this.needUpdate || System.currentTimeMillis()-this.lastUpdateTime>7*24*3600*1000;
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("lastUpdateTime", lastUpdateTime);
            json.put("needUpdate", needUpdate);
            json.put("configUrl", configUrl);
            // Fixed values here mean a reloaded config always passes the version check in the JSON
            // constructor.
            json.put("clientType", "Android");
            json.put("clientVersion", "3.1.4");
            json.put("serversVersion", serversVersion);
            json.put("adapter", serverAddress);
            json.put("getPicCodeUrl", picCodeUrl);
            json.put("getPortraitUrl", portraitUrl);
            json.put("setPortraitUrl", uploadPortraitUrl);
        }
        catch (JSONException e)
        {
        }
        return json;
    }
}
