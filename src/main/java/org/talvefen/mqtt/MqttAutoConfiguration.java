/*
 * Creates and connects a single Paho MqttClient bean and routes incoming messages to beans
 * annotated with MqttReceive. At creation it maps each annotated bean's topic name to its
 * IMqttReceive instance, and the client callback keeps that map. On each completed connection,
 * connectSuccess subscribes to every annotated topic and adds shared-subscription prefixes where
 * asked. On connection loss, reConnection waits and calls reconnect. Arriving payloads are decoded
 * as UTF-8 and passed to the handler whose topic name equals the message topic.
 */
package org.talvefen.mqtt;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talvefen.core.launch.props.BladeProperties;
import org.talvefen.core.tool.utils.Func;
import org.talvefen.core.tool.utils.SpringUtil;
import org.talvefen.mqtt.config.MqttConfig;
import org.talvefen.mqtt.customer.IMqttReceive;
import org.talvefen.mqtt.customer.annotation.MqttReceive;
import org.talvefen.mqtt.utils.MqttUtil;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * The whole MQTT setup is active only when blade.mqtt.enabled is "true".
 */
@Component
@ConditionalOnProperty(value = "blade.mqtt.enabled", havingValue = "true")
public class MqttAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(MqttAutoConfiguration.class);
    @Autowired
    private MqttConfig mqttConfig;
    @Autowired
    private BladeProperties bladeProperties;
    /**
     * Prefixes for shared subscriptions: SHARE is used together with a group name, and QUEUE is
     * used when the group name is blank.
     */
    private final static String SHARE = "$share/";
    private final static String QUEUE = "$queue/";
    // 重连次数默认10次
    static int reConnectCount = 10;

    @Bean
    public MqttClient mqttClient() {
        int count = 1;
        // Built once, before connecting, and read by messageArrived for as long as the client
        // lives.
        Map<String, IMqttReceive> allMqttReceive = getAllMqttReceive();
        try {
            MemoryPersistence persistence = new MemoryPersistence();
            String clientId = MqttUtil.getFullClientId(mqttConfig.getClientId(), bladeProperties.getEnvironment().getProperty("server.port"));
            // MemoryPersistence keeps in-flight message state only in memory, so it does not
            // survive a restart.
            MqttClient mqttClient = new MqttClient(mqttConfig.getUrls(), clientId, persistence);
            //MQTT 的连接设置
            MqttConnectOptions connOpts = new MqttConnectOptions();
            //设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录，这里设置为true表示每次连接到服务器都以新的身份连接
            connOpts.setCleanSession(true);
            // 设置会话心跳时间 单位为秒
            connOpts.setKeepAliveInterval(mqttConfig.getKeepAlive());
            // 设置连接的用户名
            connOpts.setUserName(mqttConfig.getUserName());
            // 设置连接的密码
            connOpts.setPassword(mqttConfig.getPassword().toCharArray());
            // The callback is set before connect, so connectComplete also fires for the first
            // connection; that is where subscribing happens, not after connect returns.
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectionLost(Throwable cause) {
                    // 连接丢失后，一般在这里面进行重连
                    reConnection(mqttClient, count, cause);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }

                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // With a clean session the broker keeps no subscriptions between connections,
                    // so they are sent again after every connect and reconnect.
                    connectSuccess(mqttClient, count);
                }

                @Override
                public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                    // subscribe后得到的消息会执行到这里面
                    Iterator<Map.Entry<String, IMqttReceive>> it = allMqttReceive.entrySet().iterator();
                    while(it.hasNext()){
                        Map.Entry<String,IMqttReceive>entry=it.next();
                        // Exact string match: a message reaches a handler only when its topicName
                        // equals the arriving topic, and wildcard filters are not expanded here.
                        if (entry.getKey().equals(topic)) {
                            String message = new String(mqttMessage.getPayload(), StandardCharsets.UTF_8);
                            entry.getValue().handlerMessage(message);
                        }
                    }
                }
            });
            mqttClient.connect(connOpts);
            return mqttClient;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // After any failure during setup or connect, the error is logged and the bean method
            // returns null instead of failing startup.
            return null;
        }
    }

    /**
     * Topic "t" shared with group "g1" subscribes to "$share/g1/t", shared with a blank group
     * subscribes to "$queue/t", and unshared subscribes to plain "t". The logged list ends with a
     * trailing comma. Any MqttException stops the loop, so later topics stay unsubscribed.
     */
    private void connectSuccess(MqttClient mqttClient, int count) {
        try {
            List<MqttReceive> list = getAllTopicName();
            StringBuilder sb = new StringBuilder();
            for (MqttReceive receive : list) {
                String topicName = receive.topicName();
                // 处于共享订阅的主题，需要添加上$queue/前缀或者$share/前缀
                if (receive.shared()) {
                    if (Func.isBlank(receive.groupName())) {
                        topicName = QUEUE + receive.topicName();
                    } else {
                        topicName = SHARE + receive.groupName() + "/" + receive.topicName();
                    }
                }
                mqttClient.subscribe(topicName);
                sb.append(topicName).append(",");
            }
            log.info("客户端{}连接MQTT成功,订阅的主题有:{}", mqttClient.getClientId(), sb.toString());
        }catch (MqttException e){
            log.error("订阅主题异常:{}",e.getMessage(),e);
        }
    }

    /**
     * When count is above reConnectCount, it only logs at debug level and returns. Otherwise it
     * sleeps 30 seconds on the callback's thread and calls reconnect once; a failure is logged and
     * is not retried here.
     */
    private void reConnection(MqttClient mqttClient, int count, Throwable exception) {
        if(count > reConnectCount){
            log.debug("重连次数过多:{}", exception.getMessage(), exception);
            return;
        }
        log.error("连接中断:{}", exception.getMessage(), exception);
        log.info("正在尝试第" + count + "重连");
        try {
            count++;
            TimeUnit.SECONDS.sleep(30L);
            mqttClient.reconnect();
        } catch (MqttException|InterruptedException e) {
            log.error("重连异常:{}", e.getMessage(), e);
        }
    }

    /**
     * 获取所有的topicFilter和对应的mqttReceive映射关系
     * @return
     */
    private Map<String, IMqttReceive> getAllMqttReceive() {
        // Keyed by topic name, so when two beans share a topicName, only the one iterated last
        // remains.
        Map<String, IMqttReceive> receiveMap = Maps.newHashMap();
        Map<String, Object> map = SpringUtil.getContext().getBeansWithAnnotation(MqttReceive.class);
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            // Each annotated bean must implement IMqttReceive, or this cast throws
            // ClassCastException. That exception escapes mqttClient, because this runs before its
            // try block.
            IMqttReceive receive = (IMqttReceive) entry.getValue();
            // getTargetClass reads the annotation from the underlying class, since a proxy class
            // may not carry it.
            Class<?> aClass = AopUtils.getTargetClass(entry.getValue());
            MqttReceive annotation = aClass.getAnnotation(MqttReceive.class);
            String topicName = annotation.topicName();
            receiveMap.put(topicName, receive);
        }
        return receiveMap;
    }

    /**
     * 获取所有topicFilter的数组
     * @return
     */
    private List<MqttReceive> getAllTopicName() {
        // Called on every connect, so each reconnect reads the annotations from the context again.
        List<MqttReceive> list = Lists.newArrayList();
        Map<String, Object> map = SpringUtil.getContext().getBeansWithAnnotation(MqttReceive.class);
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            Class<?> aClass = AopUtils.getTargetClass(entry.getValue());
            MqttReceive annotation = aClass.getAnnotation(MqttReceive.class);
            list.add(annotation);
        }
        return list;
    }

}
