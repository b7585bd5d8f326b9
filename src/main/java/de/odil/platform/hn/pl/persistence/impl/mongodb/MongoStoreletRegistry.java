/*
 * Builds storelets from the added factories and serves them by id; initialize must run after every
 * factory is added, and lookups return null before it runs.
 */
package de.odil.platform.hn.pl.persistence.impl.mongodb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MongoStoreletRegistry implements StoreletProvider {

    private final List<MongoStoreletFactoryImpl<?, ?>> factories = new ArrayList<>();

    private final Map<String, MongoStorelet> storelets = new HashMap<>();

    public void addStoreletFactory(MongoStoreletFactoryImpl<?, ?> factory) {
        factories.add(factory);
    }

    /** Creates every storelet first, so that each initializer can look up any other one. */
    public void initialize() {
        for (MongoStoreletFactoryImpl<?, ?> factory : factories) {
            // A repeated id overwrites the earlier entry.
            storelets.put(factory.getId(), new MongoStorelet(factory));
        }
        for (MongoStoreletFactoryImpl<?, ?> factory : factories) {
            // Each initializer gets the storelet filed under its factory's id, with this registry
            // as provider.
            factory.getStorletInitalizer().accept(new InitializationContext(getStoreletById(factory.getId()), this));
        }
    }

    @Override
    public MongoStorelet getStoreletById(String id) {
        return storelets.get(id);
    }
}
