/*
 * Carries the settings a MongoStorelet is built from: database and collection names, message and
 * collection classes, id field and the FIQL operators. The storelet reads the package-private
 * fields directly, and the registry files the storelet under the id.
 */
package de.odil.platform.hn.pl.persistence.impl.mongodb;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import de.odil.platform.hn.pl.persistence.impl.mongodb.query.SupportedOps;

/**
 * Describes a storelet: documents of the message type T in one collection, listed in the
 * collection message type C, with {@code idField} as the document id.
 */
public class MongoStoreletFactoryImpl<T extends Message, C extends Message> {

    private final String id;

    final String dbName;

    final String collectionName;

    final Class<T> messageClass;

    final Class<C> collectionClass;

    final FieldDescriptor idField;

    final SupportedOps ops;

    public MongoStoreletFactoryImpl(String dbName, String collectionName, Class<T> messageClass,
            Class<C> collectionClass, FieldDescriptor idField) {
        // Without an id the storelet is filed under null; two such factories in one registry share
        // that key, and the storelet created last holds it.
        this(null, dbName, collectionName, messageClass, collectionClass, idField);
    }

    public MongoStoreletFactoryImpl(String id, String dbName, String collectionName, Class<T> messageClass,
            Class<C> collectionClass, FieldDescriptor idField) {
        // Uses the six comparison operators from SupportedOps.defaults().
        this(id, dbName, collectionName, messageClass, collectionClass, idField, SupportedOps.defaults());
    }

    public MongoStoreletFactoryImpl(String id, String dbName, String collectionName, Class<T> messageClass,
            Class<C> collectionClass, FieldDescriptor idField, SupportedOps ops) {
        this.id = id;
        this.dbName = dbName;
        this.collectionName = collectionName;
        this.messageClass = messageClass;
        this.collectionClass = collectionClass;
        this.idField = idField;
        this.ops = ops;
    }

    public String getId() {
        return id;
    }

    public StoreletInitializer getStorletInitalizer() {
        // Does nothing, so a storelet built from this class alone gets no references or indexes
        // during initialization.
        return initializationContext -> { };
    }
}
