package com.example.game;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a Robolectric sandbox (class loader) of its own, so that each test starts the
 * game as a new process does: the SDK's static state (GameSDK's once-only init, the router, the
 * stand-in server's state) starts empty. Tests that start from the game activity run with it and
 * stop the stand-in server when they end.
 */
public class GameRunner extends RobolectricTestRunner {

    public GameRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Robolectric keeps one sandbox per class loader configuration; a configuration named after
     * the test method gives each test its own.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Excluding this invented class name changes only the configuration's identity, so no two
        // test methods share a sandbox. Each sandbox loads the engine again, which Engine.load
        // handles by copying the library.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("start." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
