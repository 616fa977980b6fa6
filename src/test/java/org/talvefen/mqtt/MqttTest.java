/*
 * Sends MQTT messages through IMqttSender and checks that each receiver bound by @MqttReceive gets
 * only its own topic. The properties switch MQTT on under a fixed client id. Two receivers are
 * imported as beans and queue every message they handle: one on a plain topic, and one on a shared
 * subscription in group blade. A further test checks that an out-of-range QoS surfaces as a
 * ServiceException.
 */
package org.talvefen.mqtt;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.talvefen.core.log.exception.ServiceException;
import org.talvefen.core.tool.api.ResultCode;
import org.talvefen.mqtt.customer.IMqttReceive;
import org.talvefen.mqtt.customer.annotation.MqttReceive;
import org.talvefen.mqtt.producer.IMqttSender;

@SpringBootTest(properties = {"blade.mqtt.enabled=true", "blade.mqtt.client-id=blade-mqtt-test"})
@Import({MqttTest.PlainReceiver.class, MqttTest.SharedReceiver.class})
class MqttTest {

    abstract static class Receiver implements IMqttReceive {
        /**
         * A thread-safe blocking queue, so the test can poll it with a timeout while
         * handlerMessage adds from whichever thread delivers the message.
         */
        final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

        @Override
        public void handlerMessage(String messageString) {
            messages.add(messageString);
        }
    }

    @MqttReceive(topicName = "blade/test/plain")
    static class PlainReceiver extends Receiver {
    }

    // shared = true with groupName blade asks for a shared subscription. The test only needs it to
    // still deliver the topic's messages.
    @MqttReceive(topicName = "blade/test/shared", shared = true, groupName = "blade")
    static class SharedReceiver extends Receiver {
    }

    @Autowired
    private IMqttSender sender;

    @Autowired
    private PlainReceiver plain;

    @Autowired
    private SharedReceiver shared;

    /** The subscriptions are made once the connection completes, so the first sends may come too early. */
    private String sendUntilReceived(String topic, Integer qos, String payload, Receiver receiver) throws InterruptedException {
        // Up to 20 rounds of sending, each followed by a 500 ms wait, cap the wait at about 10
        // seconds. Repeated sends may leave extra copies in the queue.
        for (int i = 0; i < 20; i++) {
            // A null qos picks the overload that takes no QoS argument.
            if (qos == null) {
                sender.sendToMqtt(topic, payload);
            } else {
                sender.sendToMqtt(topic, qos, payload);
            }
            String message = receiver.messages.poll(500, TimeUnit.MILLISECONDS);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    @Test
    void sentMessagesReachTheReceiverOfTheirTopic() throws Exception {
        assertThat(sendUntilReceived("blade/test/plain", null, "你好", plain)).isEqualTo("你好");
        assertThat(sendUntilReceived("blade/test/shared", 1, "shared", shared)).isEqualTo("shared");
        // Waits briefly so that a message wrongly delivered to the other receiver would have time
        // to arrive before the negative checks.
        Thread.sleep(300);
        assertThat(plain.messages).doesNotContain("shared");
        assertThat(shared.messages).doesNotContain("你好");
    }

    @Test
    void invalidQosIsAServiceException() {
        // QoS 3 lies outside MQTT's range of 0 to 2. The IllegalArgumentException it causes
        // arrives wrapped, with INTERNAL_SERVER_ERROR as its result code.
        assertThatThrownBy(() -> sender.sendToMqtt("blade/test/plain", 3, "x"))
                .isInstanceOf(ServiceException.class).hasCauseInstanceOf(IllegalArgumentException.class)
                .extracting("resultCode").isEqualTo(ResultCode.INTERNAL_SERVER_ERROR);
    }
}
