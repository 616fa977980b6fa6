/*
 * Stand-in for the platform core library's SpringUtil, which no registry serves: static access to the
 * application context. As a BeanFactoryPostProcessor it is made before any ordinary bean, so the
 * context is already held when beans such as the MQTT client are created.
 */
package org.talvefen.core.tool.utils;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SpringUtil implements ApplicationContextAware, BeanFactoryPostProcessor {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
    }

    public static ApplicationContext getContext() {
        return context;
    }

    /**
     * 没有该类型的bean时返回 null
     */
    public static <T> T getBean(Class<T> clazz) {
        return context.getBeanProvider(clazz).getIfAvailable();
    }
}
