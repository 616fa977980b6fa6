/*
 * Binds blade.module.single from configuration into a Lombok-generated bean, defaulting to false
 * when unset.
 */
package org.talvefen.support.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "blade.module")
@Data
public class ModuleConfig {
    private boolean single = false;
}
