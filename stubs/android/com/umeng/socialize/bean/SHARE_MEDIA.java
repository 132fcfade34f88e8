/*
 * Plain stand-in for UMeng's share platforms. Sharing to social apps is a service that is not
 * rebuilt here: nothing is shared.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ
}
