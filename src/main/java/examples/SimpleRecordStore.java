/*
 * Stores two SimpleRecord documents with embedded image bytes, then queries them by height while
 * leaving the image out of the result. The store is built straight from a RecordStoreletFacory,
 * with no registry, and emptied first so only these two records exist.
 */
package examples;

import com.google.protobuf.ByteString;

import de.odil.platform.hn.pl.persistence.api.OdilDocumentStoreApi;
import de.odil.platform.hn.pl.persistence.api.ProtobufReader;
import de.odil.platform.hn.pl.persistence.api.ProtobufWriter;
import de.odil.platform.hn.pl.persistence.api.QueryOptions;
import de.odil.platform.hn.pl.persistence.impl.OdilDocumentStore;

import example.SimpleRecordOuterClass.Height;
import example.SimpleRecordOuterClass.Image;
import example.SimpleRecordOuterClass.SimpleRecord;
import example.SimpleRecordOuterClass.SimpleRecords;

import java.io.InputStream;

public class SimpleRecordStore {

    public static final String STORE_DATABASE_NAME = "test";

    public static final String STORE_COLLECTION_NAME = "simple_record";

    public static void main(String[] args) throws Exception {
        RecordStoreletFacory factory = new RecordStoreletFacory(STORE_DATABASE_NAME, STORE_COLLECTION_NAME);
        OdilDocumentStoreApi store = OdilDocumentStore.createFrom(factory);
        // Clears the collection so repeated runs do not pile up copies of bob and patrick.
        store.deleteAllDouments(false);

        // demo: respective files together with this file
        ProtobufWriter writer = store.createWriter();
        // The resource name is relative, so it is resolved in this class's package;
        // try-with-resources closes the stream once ByteString.readFrom has copied its bytes into
        // the record.
        try (InputStream is = SimpleRecordStore.class.getResourceAsStream("Spongebob.jpg")) {
            SimpleRecord bob = SimpleRecord.newBuilder()
                    .setName("bob")
                    .setHeight(Height.newBuilder()
                            .setValue(4)
                            .setUnit("in"))
                    .setImage(Image.newBuilder()
                            .setMimeType("image/jpg")
                            .setData(ByteString.readFrom(is)))
                    .build();
            writer.addDocumentToCollection(bob);
        }

        try (InputStream is = SimpleRecordStore.class.getResourceAsStream("Patrick_Star.png")) {
            SimpleRecord star = SimpleRecord.newBuilder()
                    .setName("patrick")
                    .setHeight(Height.newBuilder()
                            .setValue(6)
                            .setUnit("in"))
                    .setImage(Image.newBuilder()
                            .setMimeType("image/png")
                            .setData(ByteString.readFrom(is)))
                    .build();
            writer.addDocumentToCollection(star);
        }

        // query, leaving out the 'image' field
        ProtobufReader reader = store.createReader();
        // gt is strict: bob has height 4 and patrick 6, so 4 > 4 fails and only patrick matches;
        // deselectAttributes drops the image field from the returned records.
        SimpleRecords result = (SimpleRecords) reader.findDocumentsByQuery("height.value=gt=4", new QueryOptions().deselectAttributes("image"));
        // this should print "patrick"
        for (SimpleRecord r : result.getRecordList()) {
            System.out.println(">" + r);
        }
    }
}
