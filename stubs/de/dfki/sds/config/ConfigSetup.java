// Stand-in for the outside configuration library de.dfki.sds.config, which cannot be had here:
// only the members this project calls.
package de.dfki.sds.config;

import org.slf4j.Logger;

public class ConfigSetup {

    private static final Diagnostics DIAGNOSTICS = new Diagnostics();

    public static Diagnostics getDiagnostics() {
        return DIAGNOSTICS;
    }

    /** When enabled, logs through its logger what configuration is loaded and read. */
    public static class Diagnostics {

        private boolean enabled;

        private Logger logger;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setLogger(Logger logger) {
            this.logger = logger;
        }

        public void log(String format, Object... args) {
            if (enabled && logger != null) {
                logger.info(format, args);
            }
        }
    }
}
