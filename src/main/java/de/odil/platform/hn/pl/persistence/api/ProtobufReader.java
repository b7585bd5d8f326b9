/*
 * Declares the read side of a store: one abstract query method, plus two defaults that fill in
 * empty query options and a null query.
 */
package de.odil.platform.hn.pl.persistence.api;

import com.google.protobuf.Message;

import java.io.IOException;

/** Returns the collection message that holds the matching documents. */
public interface ProtobufReader {

    Message findDocumentsByQuery(String query, QueryOptions options) throws IOException;

    default Message findDocumentsByQuery(String query) throws IOException {
        return findDocumentsByQuery(query, new QueryOptions());
    }

    default Message findAllDocuments() throws IOException {
        // A null query reaches the storelet as "no filter", so every document in the collection is
        // returned.
        return findDocumentsByQuery(null);
    }
}
