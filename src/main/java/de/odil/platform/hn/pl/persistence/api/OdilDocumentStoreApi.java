package de.odil.platform.hn.pl.persistence.api;

/**
 * Each store works on one storelet; its readers and writers share that storelet's collection.
 */
public interface OdilDocumentStoreApi {

    ProtobufWriter createWriter();

    ProtobufWriter createWriter(WriterOptions options);

    ProtobufReader createReader();

    ProtobufReader createReader(ReaderOptions options);

    /** Removes all documents; {@code drop} drops the collection with its indexes as well. */
    void deleteAllDouments(boolean drop);
}
