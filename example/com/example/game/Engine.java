package com.example.game;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game engine's native side, a stand-in: the library built from example/jni/engine.c
 * implements the bridge's native* methods. Each call it receives is appended to {@link #calls}
 * as "name(arg, ...)" and printed. The pom builds the library and names its file in the system
 * property {@link #LIBRARY_PROPERTY}.
 */
public final class Engine {
    public static final String LIBRARY_PROPERTY = "engine.library";
    /** The native calls received, oldest first; the native code appends to it. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    private static boolean loaded;

    private Engine() {
    }

    static synchronized void load() {
        if (loaded) {
            return;
        }
        // Without the property, the path is relative and so resolves against the working
        // directory.
        File library = new File(System.getProperty(LIBRARY_PROPERTY, "target/engine/libengine.so"));
        try {
            // A failed load leaves loaded false, so the next call tries again.
            System.load(library.getAbsolutePath());
        } catch (UnsatisfiedLinkError e) {
            // A library file joins one class loader only; another Robolectric sandbox loads a copy.
            try {
                // The copy has a new file name, so this class loader can load it even though
                // another loader holds the original.
                File copy = File.createTempFile("engine", ".so");
                copy.deleteOnExit();
                Files.copy(library.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.load(copy.getAbsolutePath());
            } catch (IOException io) {
                // If the copy fails, the original link error is thrown rather than the IO error.
                throw e;
            }
        }
        loaded = true;
    }
}
