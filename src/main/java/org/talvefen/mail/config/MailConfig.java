/*
 * Binds spring.mail.username into a bean, and that value serves as the mail sender.
 */
package org.talvefen.mail.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "spring.mail")
@Data
public class MailConfig {
    /**
     * 发件人
     */
    private String username;
}
