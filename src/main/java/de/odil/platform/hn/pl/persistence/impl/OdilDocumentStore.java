/*
 * Turns one MongoStorelet into the public store API. Writers and readers are lambdas that pass
 * each call to the storelet's write or find, together with the options they were created with.
 * Deleting goes straight to the storelet.
 */
package de.odil.platform.hn.pl.persistence.impl;

import de.odil.platform.hn.pl.persistence.api.OdilDocumentStoreApi;
import de.odil.platform.hn.pl.persistence.api.ProtobufReader;
import de.odil.platform.hn.pl.persistence.api.ProtobufWriter;
import de.odil.platform.hn.pl.persistence.api.ReaderOptions;
import de.odil.platform.hn.pl.persistence.api.WriterOptions;
import de.odil.platform.hn.pl.persistence.impl.mongodb.MongoStorelet;
import de.odil.platform.hn.pl.persistence.impl.mongodb.MongoStoreletFactoryImpl;
import de.odil.platform.hn.pl.persistence.impl.mongodb.MongoStoreletRegistry;

public class OdilDocumentStore implements OdilDocumentStoreApi {

    private final MongoStorelet storelet;

    OdilDocumentStore(MongoStorelet storelet) {
        this.storelet = storelet;
    }

    /** A store over the factory's storelet alone, initialized as a registry of one. */
    public static OdilDocumentStore createFrom(MongoStoreletFactoryImpl<?, ?> factory) {
        MongoStoreletRegistry registry = new MongoStoreletRegistry();
        registry.addStoreletFactory(factory);
        registry.initialize();
        // An initializer of this factory that looks up any other id gets null, since this registry
        // holds nothing else.
        return new OdilDocumentStore(registry.getStoreletById(factory.getId()));
    }

    @Override
    public ProtobufWriter createWriter() {
        return createWriter(new WriterOptions());
    }

    @Override
    public ProtobufWriter createWriter(WriterOptions options) {
        // The lambda keeps the options object itself, so changes made to it later still affect
        // this writer.
        return message -> storelet.write(message, options);
    }

    @Override
    public ProtobufReader createReader() {
        return createReader(new ReaderOptions());
    }

    @Override
    public ProtobufReader createReader(ReaderOptions options) {
        // The reader options are fixed here, while query options arrive with each call.
        return (query, queryOptions) -> storelet.find(query, queryOptions, options);
    }

    @Override
    public void deleteAllDouments(boolean drop) {
        storelet.deleteAll(drop);
    }
}
