/*
 * Spring component that deletes config/app.pid, if present, when the application context closes.
 */
package com.hd.supermarket.config;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.stereotype.Component;

@Component
public class ApplicationClosedListener implements ApplicationListener<ContextClosedEvent> {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public void onApplicationEvent(ContextClosedEvent contextClosedEvent) {
        // A relative path, so it is resolved against the process's working directory.
        File pidFile = new File("config/app.pid");
        if (pidFile.exists()) {
            pidFile.delete();
        }
    }
}
