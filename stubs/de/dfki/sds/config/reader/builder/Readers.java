// Stand-in for the outside configuration library de.dfki.sds.config, which cannot be had here:
// builds a reader over a classpath resource.
package de.dfki.sds.config.reader.builder;

import de.dfki.sds.config.reader.PropertiesConfigReader;

import java.io.InputStream;

public class Readers {

    private final Class<? extends PropertiesConfigReader> readerClass;

    private final String path;

    private String module;

    private Readers(Class<? extends PropertiesConfigReader> readerClass, String path) {
        this.readerClass = readerClass;
        this.path = path;
    }

    public static Readers fromClasspath(Class<? extends PropertiesConfigReader> readerClass, String path) {
        return new Readers(readerClass, path);
    }

    public Readers asModule(String module) {
        this.module = module;
        return this;
    }

    public PropertiesConfigReader build() throws Exception {
        PropertiesConfigReader reader = readerClass.getConstructor().newInstance();
        try (InputStream in = Readers.class.getResourceAsStream(path)) {
            reader.read(module, in);
        }
        return reader;
    }
}
