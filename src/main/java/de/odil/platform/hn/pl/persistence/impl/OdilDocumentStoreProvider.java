/*
 * Hands out stores by storelet id from a registry that must be set, and initialized, first.
 */
package de.odil.platform.hn.pl.persistence.impl;

import de.odil.platform.hn.pl.persistence.api.OdilDocumentStoreApi;
import de.odil.platform.hn.pl.persistence.impl.mongodb.MongoStoreletRegistry;

public class OdilDocumentStoreProvider {

    private MongoStoreletRegistry registry;

    public void setStoreletRegistry(MongoStoreletRegistry registry) {
        this.registry = registry;
    }

    public OdilDocumentStoreApi getStoreById(String id) {
        // Each call builds a new wrapper; an unknown id gives a store over null, which throws
        // NullPointerException on first use.
        return new OdilDocumentStore(registry.getStoreletById(id));
    }
}
