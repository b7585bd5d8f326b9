package de.odil.platform.hn.pl.persistence.impl.mongodb;

/** Run by the registry once all storelets exist; it is handed an {@link InitializationContext}. */
@FunctionalInterface
public interface StoreletInitializer {

    /**
     * Typed as Object; implementations cast it to InitializationContext.
     */
    void accept(Object initializationContext);
}
