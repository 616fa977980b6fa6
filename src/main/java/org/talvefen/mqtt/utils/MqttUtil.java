/*
 * Builds MQTT client ids that differ per host and port by joining the given id, the host IP
 * without dots and the port with underscores.
 */
package org.talvefen.mqtt.utils;

import org.talvefen.core.launch.utils.INetUtil;

public class MqttUtil {

    /**
     * 生成唯一的客户端id
     * 【mqtt客户端-ip地址-端口】
     * @param clientId
     * @param port
     * @return
     */
    public static String getFullClientId(String clientId,String port){
        StringBuilder sb = new StringBuilder();
        // For clientId "c", host "a.b.c.d" and port "1883" this gives "c_abcd_1883".
        sb.append(clientId).append("_").append(INetUtil.getHostIp().replace(".","")).append("_").append(port);
        return sb.toString();
    }


}
