/*
 * Storelet factory for SimpleRecord documents in a caller-chosen database and collection, keyed by
 * the record's id field, whose initializer ensures an ascending index on that id. One constructor
 * passes no store id and no operation set; the other passes a null store id together with a given
 * SupportedOps.
 */
package examples;

import com.google.protobuf.Descriptors.FieldDescriptor;

import de.odil.platform.hn.pl.persistence.impl.mongodb.IndexSortOrder;
import de.odil.platform.hn.pl.persistence.impl.mongodb.InitializationContext;
import de.odil.platform.hn.pl.persistence.impl.mongodb.MongoStoreletFactoryImpl;
import de.odil.platform.hn.pl.persistence.impl.mongodb.StoreletInitializer;
import de.odil.platform.hn.pl.persistence.impl.mongodb.index.StdIndex;
import de.odil.platform.hn.pl.persistence.impl.mongodb.query.SupportedOps;

import example.SimpleRecordOuterClass.SimpleRecord;
import example.SimpleRecordOuterClass.SimpleRecords;

public class RecordStoreletFacory extends MongoStoreletFactoryImpl<SimpleRecord, SimpleRecords> {

    public static final FieldDescriptor ID = SimpleRecord.getDescriptor().findFieldByNumber(SimpleRecord.ID_FIELD_NUMBER);

    public RecordStoreletFacory(String dbName, String collectionName) {
        super(dbName, collectionName, SimpleRecord.class, SimpleRecords.class, ID);
    }

    public RecordStoreletFacory(String dbName, String collectionName, SupportedOps ops) {
        // The store id is null here as well; the examples build such stores directly from the
        // factory instead of looking them up by id.
        super(null, dbName, collectionName, SimpleRecord.class, SimpleRecords.class, ID, ops);
    }

    @Override
    public StoreletInitializer getStorletInitalizer() {
        return (initializationContext) -> {
            InitializationContext ctxt = (InitializationContext) initializationContext;

            ctxt.getStorelet().ensureIndex(new StdIndex(ID, IndexSortOrder.ASC));
        };
    }
}
