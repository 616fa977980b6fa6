package org.talvefen.common.config;

import org.springframework.context.annotation.Configuration;

/**
 * 公共配置类
 *
 */
@Configuration
public class BladeCommonConfiguration {

}
