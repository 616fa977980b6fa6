/*
 * Stand-in for the platform core library's BladeProperties, which no registry serves:
 * the service name and the Spring Environment, the two members this project calls.
 */
package org.talvefen.core.launch.props;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class BladeProperties implements EnvironmentAware {

    private Environment environment;

    /**
     * 服务名称: spring.application.name
     */
    public String getName() {
        return environment.getProperty("spring.application.name");
    }

    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
