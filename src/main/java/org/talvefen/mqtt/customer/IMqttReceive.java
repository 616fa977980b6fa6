package org.talvefen.mqtt.customer;

/**
 * @Description:MQTT 订阅接口
 */
public interface IMqttReceive {

    /**
     * 处理消息
     * @param messageString
     */
    public void handlerMessage(String messageString);
}
