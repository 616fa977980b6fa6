/*
 * Stand-in for the platform core library's INetUtil, which no registry serves: this host's IP address.
 */
package org.talvefen.core.launch.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class INetUtil {

    /**
     * 本机IP地址, 取不到时为 127.0.0.1
     */
    public static String getHostIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }
}
