// Stand-in for the outside configuration library de.dfki.sds.config, which cannot be had here:
// reads a module's settings as Java properties.
package de.dfki.sds.config.reader;

import de.dfki.sds.config.ConfigSetup;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesConfigReader {

    private static final Map<String, Properties> DEFAULTS = new ConcurrentHashMap<>();

    private final Properties properties = new Properties();

    private String module;

    public void read(String module, InputStream in) throws IOException {
        this.module = module;
        properties.load(in);
        ConfigSetup.getDiagnostics().log("loaded configuration of module {}: {}", module, properties);
    }

    public void setAsDefault() {
        DEFAULTS.put(module, properties);
    }

    /** The setting {@code key} of the module's default configuration, or null. */
    public static String getDefault(String module, String key) {
        Properties defaults = DEFAULTS.get(module);
        String value = defaults == null ? null : defaults.getProperty(key);
        ConfigSetup.getDiagnostics().log("read {}.{} = {}", module, key, value);
        return value;
    }
}
