package org.talvefen.mqtt.customer.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description:Mqtt 消费者注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( ElementType.TYPE)
public @interface MqttReceive {

    /**
     * 订阅主题
     */
    String topicName() default "";

    /**
     * 是否共享订阅
     */
    boolean shared() default false;

    /**
     * 共享订阅的分组名称
     */
    String groupName() default "";
}
