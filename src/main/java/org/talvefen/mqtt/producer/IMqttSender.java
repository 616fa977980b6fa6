/*
 * Publishes text messages to MQTT topics for other beans, and is registered only when
 * blade.mqtt.enabled is "true". Each call looks up the MqttClient bean, wraps the UTF-8 bytes of
 * the payload in a MqttMessage, sets the QoS and publishes. Any failure is rethrown as a
 * ServiceException carrying INTERNAL_SERVER_ERROR.
 */
package org.talvefen.mqtt.producer;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talvefen.core.log.exception.ServiceException;
import org.talvefen.core.tool.api.ResultCode;
import org.talvefen.core.tool.utils.SpringUtil;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * @description：Mqtt 消息发送者
 */

@ConditionalOnProperty(value = "blade.mqtt.enabled",havingValue = "true")
@Component
public class IMqttSender {

	private static final Logger log = LoggerFactory.getLogger(IMqttSender.class);

	/**
	 * 使用该方法进行消息发送的情况下，MQTT默认qos为0
	 * @param topic  ：话题名称
	 * @param payload ：消息内容
	 */
	public void sendToMqtt(String topic, String payload) {
		// A null payload also fails inside this try, so it reaches the caller as the same
		// ServiceException.
		try {
			// SpringUtil.getBean() 获取MQTT client
			final MqttClient mqttClient = SpringUtil.getBean(MqttClient.class);
			// 转化为byte数组，存入 MqttMessage
			MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
			// qos 默认为0
			message.setQos(0);
			mqttClient.publish(topic, message);
		} catch (Exception e) {
			throw new ServiceException(ResultCode.INTERNAL_SERVER_ERROR, e);
		}
	}

	/**
	 * 可以指定Qos
	 * @param topic  ：话题名称
	 * @param qos   ：qos等级
	 * @param payload ：消息内容
	 */
	public void sendToMqtt(String topic, int qos, String payload) {
		try {
			// The client is fetched on each call rather than held in a field, so the sender has no
			// state of its own.
			final MqttClient mqttClient = SpringUtil.getBean(MqttClient.class);
			// 转化为byte数组，存入 MqttMessage
			MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
			// Paho accepts only QoS 0, 1 or 2; any other value throws here and is wrapped below.
			message.setQos(qos);
			mqttClient.publish(topic, message);
		} catch (Exception e) {
			throw new ServiceException(ResultCode.INTERNAL_SERVER_ERROR, e);
		}
	}


}
