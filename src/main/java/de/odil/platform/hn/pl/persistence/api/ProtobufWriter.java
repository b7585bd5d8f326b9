package de.odil.platform.hn.pl.persistence.api;

import com.google.protobuf.Message;

import java.io.IOException;

/**
 * Read the id from the returned message, which carries any id assigned on write.
 */
public interface ProtobufWriter {

    /** Stores the message, replacing a document with the same id, and returns the stored form. */
    Message addDocumentToCollection(Message message) throws IOException;
}
