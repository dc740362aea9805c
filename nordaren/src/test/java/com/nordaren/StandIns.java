package com.nordaren;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import standin.StandInServers;

/** Runs the directory and STS stand-ins for a test class, with CDHelper pointed at the directory. */
public class StandIns implements BeforeAllCallback, AfterAllCallback {

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        StandInServers.start();
        System.setProperty("starnet.config-bootstrap-provider-url", StandInServers.DIRECTORY_URL);
    }

    @Override
    public void afterAll(ExtensionContext context) {
        StandInServers.stop();
    }
}
