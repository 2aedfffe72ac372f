/*
 * Status code and upper-cased client type of a contact, written directly by Buddy through package
 * access. getClientLabel and statusName turn them into display text.
 */
package com.norvezo.etfetion.model;

import java.io.Serializable;

/**
 * The presence status and client type of a Fetion user.
 *
 */
@SuppressWarnings("serial")
public final class Presence implements Serializable
{
    int status;

    // 客户端类型，保存时已转换成为了大写。
    String clientType;

    public Presence()
    {
        this.status = 0;
    }

    public int getStatus()
    {
        return this.status;
    }

    public String getClientLabel()
    {
        // Status 0 gets no label at all, whatever the client type.
        if (this.status == 0)
        {
            return "";
        }

        String label;
        if (this.clientType == null)
        {
            // Unknown client means a computer.
            label = "电脑";
        }
        else
        {
            // WEB, SYMBIAN and J2ME must match exactly, while ANDROID, IPHONE and EUTERPE match as
            // substrings. An unmatched type is shown as stored, and every label gets the same
            // suffix.
            label = this.clientType;
            if (clientType.equals("WEB"))
            {
                label = "网页";
            }
            else if (clientType.equals("SYMBIAN"))
            {
                label = "塞班";
            }
            else if (clientType.contains("ANDROID"))
            {
                label = "安卓";
            }
            else if (clientType.contains("IPHONE"))
            {
                label = "iPhone";
            }
            else if (clientType.equals("J2ME"))
            {
                label = "Java";
            }
            else
            {
                if (clientType.contains("EUTERPE"))
                {
                    label = "移动设备";
                }
            }
        }

        return label + "登录";
    }


    /**
     * Unlisted codes map to the unknown-status label. Buddy.setStatus only ever stores the codes
     * listed here.
     */
    public static String statusName(int status)
    {
        String label;
        switch(status)
        {
        // Invisible.
        case 0:
            label = "隐身";
            break;

        // Away.
        case 100:
            label = "离开";
            break;

        // Online.
        case 400:
            label = "在线";
            break;

        // Online as a robot.
        case 499:
            label = "机器人在线";
            break;

        // Busy
        case 600:
            label = "忙碌";
            break;

        default:
            label = "未知状态";
        }

        return label;
    }
}
