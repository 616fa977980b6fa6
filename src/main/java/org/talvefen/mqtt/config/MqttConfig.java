/*
 * Binds the blade.mqtt properties into one Lombok bean: broker URLs, client id, keep-alive, user
 * name and password.
 */
package org.talvefen.mqtt.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "blade.mqtt")
@Data
public class MqttConfig {
    private String urls;
    private String clientId;
    private int keepAlive;
    private String userName;
    private String password;
}
