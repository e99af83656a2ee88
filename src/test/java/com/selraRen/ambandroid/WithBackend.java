package com.selraRen.ambandroid;

import backend.Backend;

import org.junit.After;
import org.junit.Before;

/** A test of the app against the backend stand-in, started afresh for each test. */
public abstract class WithBackend {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Runs before each test, so requests and failing paths recorded by one test don't reach
        // the next.
        backend = AppStart.backend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
