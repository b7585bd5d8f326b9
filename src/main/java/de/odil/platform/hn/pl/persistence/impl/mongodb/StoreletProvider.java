/*
 * Looks up a storelet by factory id; the registry returns null for unknown ids.
 */
package de.odil.platform.hn.pl.persistence.impl.mongodb;

public interface StoreletProvider {

    MongoStorelet getStoreletById(String id);
}
