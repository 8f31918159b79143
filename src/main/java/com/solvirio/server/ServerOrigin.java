/*
 * Redirects a URL to the origin named in a system property.
 */
package com.solvirio.server;

/**
 * 系统属性 server.origin（如 http://127.0.0.1:18080）设置时替换请求地址的协议、主机和端口，路径不变。
 */
public class ServerOrigin {

    public static String apply(String url) {
        String origin = System.getProperty("server.origin");
        int host = url == null ? -1 : url.indexOf("://");
        if (origin == null || origin.isEmpty() || host < 0) {
            return url;
        }
        int path = url.indexOf('/', host + 3);
        return origin + (path < 0 ? "" : url.substring(path));
    }
}
