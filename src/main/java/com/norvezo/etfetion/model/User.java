/*
 * Account of the signed-in user: ids, profile fields, contact-list versions and a hashed password,
 * saved through toJson and restored by the JSON constructor. The first constructor hashes a plain
 * password, while the JSON constructor restores the stored hash unchanged. setUri parses a sip URI
 * into the account id and domain, and also rewrites the global Constants.DOMAIN.
 */
package com.norvezo.etfetion.model;

import com.norvezo.chat.protocol.BuddyXmlParser;
import com.norvezo.chat.protocol.Constants;
import com.norvezo.client.codec.Codec;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public final class User implements Serializable
{
    private long userId;
    private String domain = "fetion.com.cn";
    private String fetionId;
    private String mobileNo;
    private String password;
    private String contactsVersion = "0";
    private String personalVersion = "0";
    private String uri;
    private String nickname;
    private String impresa;
    private String name;
    private String portraitCrc;
    private String carrier = "CMCC";
    private int loginPresence = 0; // 当前王账号登录状态

    public User(String fetionId, String password)
    {
        // An id containing @ or shorter than 11 characters is kept only as the account id. Any
        // other id, such as an 11-character string without @, is also stored as the mobile number.
        if(fetionId.indexOf("@")!=-1 || fetionId.length()<11)
        {
            this.fetionId = fetionId;
        }
        else
        {
            this.fetionId = fetionId;
            this.mobileNo = fetionId;
        }

        // The argument is plain text here and is replaced by its hash at once.
        this.setPasswordHash(password);
    }

   public User(JSONObject json)
    {
        this.nickname = json.optString("nickname");
        this.impresa = json.optString("impresa");
        this.name = json.optString("name");
        this.portraitCrc = json.optString("portraitCrc");
        this.contactsVersion = json.optString("contactsVersion");
        this.personalVersion = json.optString("personalVersion");
        this.uri = json.optString("uri");
        this.mobileNo = json.optString("mobileNo");
        this.fetionId = json.optString("fetionId");
        this.userId = json.optLong("userId");
        this.password = json.optString("password");
        this.carrier = json.optString("carrier", "CMCC");
        // Missing keys become empty strings or 0. A missing domain therefore gives an empty string
        // rather than the field's default, while carrier falls back to its usual default.
        this.domain = json.optString("domain");
        this.loginPresence = json.optInt("loginPresence");
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public void setPersonalVersion(String personalVersion)
    {
        this.personalVersion = personalVersion;
    }

    public boolean updateContactsVersion(String version, boolean force)
    {
        boolean result = false;
        try
        {
            // Both versions must parse as integers. If either does not, nothing changes and false
            // is returned even with force. With a current version of 5, "7" updates it, and "3"
            // updates it only when force is true.
            int i1 = Integer.parseInt(version);
            int i2 = Integer.parseInt(this.contactsVersion);

            if(i1>i2 || force)
            {
                this.contactsVersion = version;
                result = true;
            }
        }
        catch(Exception e)
        {
        }
        return result;
    }

    public boolean updateContactsVersionIfNewer(String version)
    {
        return this.updateContactsVersion(version, false);
    }

    public boolean hasPortrait()
    {
        // A crc of null or "0" means no portrait.
        return this.portraitCrc!=null && !this.portraitCrc.equals("0");
    }

    public String getPersonalVersion()
    {
        return personalVersion;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setImpresa(String impresa)
    {
        this.impresa = impresa;
    }

    public String getImpresa()
    {
        return impresa;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setPortraitCrc(String portraitCrc)
    {
        this.portraitCrc = portraitCrc;
    }

    public String getPortraitCrc()
    {
        return this.portraitCrc;
    }

    public String getContactsVersion()
    {
        return this.contactsVersion;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
        // For "sip:123@d;p=x", fetionId becomes "123" and domain "d", taken between @ and the
        // first semicolon. A sip URI lacking @ or a semicolon throws
        // StringIndexOutOfBoundsException. Other URIs are stored without parsing.
        if(uri.startsWith("sip"))
        {
            this.fetionId = uri.substring(4, uri.indexOf('@'));
            this.domain = uri.substring(uri.indexOf("@")+1, uri.indexOf(";"));
            // Changes the shared domain for all code that reads Constants.DOMAIN.
            Constants.DOMAIN = this.domain;
        }
    }

    public int getContactsVersionNumber()
    {
        // Returns 0 when the stored version is not numeric.
        int result = 0;
        try
        {
            result = Integer.parseInt(this.contactsVersion);
        }
        catch(NumberFormatException ex)
        {
        }
        return result;
    }

    public void setPasswordHash(String password)
    {
        // The input is the fixed literal prefix followed by the UTF-8 password bytes, so a domain
        // changed by setUri never alters the hash. The SHA-1 digest is stored as hex.
        byte[] b1 = Codec.toUtf8("fetion.com.cn:");
        byte[] b2 = Codec.toUtf8(password);
        byte[] b = new byte[b1.length+b2.length];
        System.arraycopy(b1, 0, b, 0, b1.length);
        System.arraycopy(b2, 0, b, b1.length, b2.length);

        // Compute the SHA-1 digest of the domain and password.
        byte[] digest = BuddyXmlParser.digest("SHA-1", b);

        this.password = Codec.toHex(digest);
    }

    public String getUri()
    {
        return uri;
    }

    public void setCarrier(String carrier)
    {
        this.carrier = carrier;
    }

    public String getFetionId()
    {
        return fetionId;
    }

    public long getUserId()
    {
        return userId;
    }

    public String getPassword()
    {
        return password;
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("nickname", this.nickname);
            json.put("impresa", this.impresa);
            json.put("name", this.name);
            json.put("portraitCrc", this.portraitCrc);
            json.put("contactsVersion", this.contactsVersion);
            json.put("personalVersion", this.personalVersion);
            json.put("uri", this.uri);
            json.put("carrier", this.carrier);
            json.put("mobileNo", this.mobileNo);
            json.put("fetionId", this.fetionId);
            json.put("userId", this.userId);
            // The hash, not a plain password, is written, matching what the JSON constructor
            // expects.
            json.put("password", this.password);
            json.put("domain", this.domain);
            json.put("loginPresence", this.loginPresence);
        }
        catch (JSONException e)
        {
        }
        return json;
    }

    public boolean isCmcc()
    {
        return "CMCC".equals(this.carrier);
    }
}
