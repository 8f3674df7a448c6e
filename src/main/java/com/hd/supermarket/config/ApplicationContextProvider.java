/*
 * Spring calls setApplicationContext when it creates this component, storing the context in a
 * static field. getBean then lets code that Spring does not manage fetch beans by type.
 */
package com.hd.supermarket.config;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有 Spring 上下文，供非 Spring 管理的类按类型获取 Bean
 */
@Component
public class ApplicationContextProvider implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static <T> T getBean(Class<T> clazz) {
        // Throws NullPointerException if called before Spring sets the context; Spring itself
        // throws if no single bean matches the type.
        return applicationContext.getBean(clazz);
    }
}
