/*
 * When Spring Boot startup fails, prints the causing exception's stack trace to standard error.
 */
package com.hd.supermarket.config;

import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.context.ApplicationListener;

public class ApplicationFailedListener implements ApplicationListener<ApplicationFailedEvent> {
    @Override
    public void onApplicationEvent(ApplicationFailedEvent event) {
        event.getException().printStackTrace();
    }
}
