/*
 * Handed to a storelet initializer: the storelet being set up and a provider for looking up other
 * storelets, for example as targets of addIdReference.
 */
package de.odil.platform.hn.pl.persistence.impl.mongodb;

public class InitializationContext {

    private final MongoStorelet storelet;

    private final StoreletProvider storeletProvider;

    InitializationContext(MongoStorelet storelet, StoreletProvider storeletProvider) {
        this.storelet = storelet;
        this.storeletProvider = storeletProvider;
    }

    public MongoStorelet getStorelet() {
        return storelet;
    }

    public StoreletProvider getStoreletProvider() {
        return storeletProvider;
    }
}
