/*
 * Adds a regex-based =like= operator to the FIQL query operations of a SimpleRecord store and runs
 * four queries that show substring, case-sensitive, case-insensitive and end-anchored matching.
 * The operator is an anonymous ProtoToMongoTranslationOp that turns the field name and arguments
 * into a MongoDB regex filter. The factory is an anonymous RecordStoreletFacory that also indexes
 * the name field. main empties the collection, writes six records differing only in name, then
 * prints each query with its result.
 */
package examples;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.mongodb.client.model.Filters;

import de.odil.platform.hn.pl.persistence.api.OdilDocumentStoreApi;
import de.odil.platform.hn.pl.persistence.api.ProtobufWriter;
import de.odil.platform.hn.pl.persistence.impl.OdilDocumentStore;
import de.odil.platform.hn.pl.persistence.impl.mongodb.IndexSortOrder;
import de.odil.platform.hn.pl.persistence.impl.mongodb.InitializationContext;
import de.odil.platform.hn.pl.persistence.impl.mongodb.StoreletInitializer;
import de.odil.platform.hn.pl.persistence.impl.mongodb.index.StdIndex;
import de.odil.platform.hn.pl.persistence.impl.mongodb.query.ProtoToMongoTranslationOp;
import de.odil.platform.hn.pl.persistence.impl.mongodb.query.SupportedOps;
import de.odil.platform.hn.pl.query.TranslationOp;

import example.SimpleRecordOuterClass.SimpleRecord;
import example.SimpleRecordOuterClass.SimpleRecords;

import java.util.Arrays;
import java.util.List;

import org.bson.conversions.Bson;

public class UseCustomFiqlOperators {

    public static final String STORE_DATABASE_NAME = "test";

    public static final String STORE_COLLECTION_NAME = "custom_query_ops";

    /**
     * Descriptor of the name field, used for the extra index and matching the field the queries
     * filter on.
     */
    public static final FieldDescriptor NAME_FIELD = SimpleRecord.getDescriptor().findFieldByNumber(SimpleRecord.NAME_FIELD_NUMBER);

    public static void main(String[] args) throws Exception {

        // adding the regex operator "=like=" to supported operations
        // it implicitly provides substring match and is case sensitive unless regex options are given as second argument.
        RecordStoreletFacory factory = new RecordStoreletFacory(STORE_DATABASE_NAME, STORE_COLLECTION_NAME,
                SupportedOps.defaults().extendWith(Arrays.<TranslationOp>asList(
                        new ProtoToMongoTranslationOp("=like=") {
                            // Declares several arguments; translate takes the first as the pattern
                            // and an optional second as regex options, as in (Abc,i).
                            public boolean hasMultiValueArgs() {
                                return true;
                            }

                            @Override
                            public Bson translate(Context context, List<Object> args) {
                                String jsonFieldName = context.getJsonFieldName();
                                // String.valueOf turns any argument object into text, so an
                                // argument such as 789 becomes the pattern 789 whatever type it
                                // arrives as.
                                String regex = String.valueOf(args.get(0));
                                // Without a second argument options stay null and the match is
                                // case sensitive.
                                String options = args.size() > 1 ? String.valueOf(args.get(1)) : null;
                                // A MongoDB regex is unanchored, so a plain pattern matches
                                // anywhere in the value.
                                return Filters.regex(jsonFieldName, regex, options);
                            }
                        })
                )) {

            @Override
            public StoreletInitializer getStorletInitalizer() {
                return (initializationContext) -> {

                    InitializationContext ctxt = (InitializationContext) initializationContext;

                    // super here is RecordStoreletFacory, so its ID index is still created before
                    // the name index is added.
                    super.getStorletInitalizer().accept(ctxt);

                    ctxt.getStorelet().ensureIndex(new StdIndex(NAME_FIELD, IndexSortOrder.ASC));
                };
            }
        };
        OdilDocumentStoreApi store = OdilDocumentStore.createFrom(factory);
        // Empties the collection so the six records below are the only candidates.
        store.deleteAllDouments(false);

        SimpleRecord r1 = SimpleRecord.newBuilder().setName("abc123").build();
        SimpleRecord r2 = SimpleRecord.newBuilder().setName("abc789").build();
        SimpleRecord r3 = SimpleRecord.newBuilder().setName("xyz456").build();
        SimpleRecord r4 = SimpleRecord.newBuilder().setName("xyz789").build();
        SimpleRecord r5 = SimpleRecord.newBuilder().setName("789xyz").build();
        SimpleRecord r6 = SimpleRecord.newBuilder().setName("789abc").build();

        ProtobufWriter writer = store.createWriter();
        writer.addDocumentToCollection(r1);
        writer.addDocumentToCollection(r2);
        writer.addDocumentToCollection(r3);
        writer.addDocumentToCollection(r4);
        writer.addDocumentToCollection(r5);
        writer.addDocumentToCollection(r6);

        // retrieve
        String query = "name=like=(789)";
        // 789 occurs in abc789, xyz789, 789xyz and 789abc, so four of the six records match.
        SimpleRecords like = (SimpleRecords) store.createReader().findDocumentsByQuery(query);
        System.out.println(query +"\n"+like);

        String query1 = "name=like=(ABC)";
        // All names are lower case, so the case-sensitive ABC matches none.
        SimpleRecords like1 = (SimpleRecords) store.createReader().findDocumentsByQuery(query1);
        System.out.println(query1 +"\n"+like1);

        // i == ignore case
        String query2 = "name=like=(Abc,i)";
        // With option i, Abc matches abc123, abc789 and 789abc.
        SimpleRecords like2 = (SimpleRecords) store.createReader().findDocumentsByQuery(query2);
        System.out.println(query2 +"\n"+like2);

        // regex - ends with
        String query3 = "name=like=('abc$')";
        // abc$ requires abc at the end, which only 789abc has.
        SimpleRecords like3 = (SimpleRecords) store.createReader().findDocumentsByQuery(query3);
        System.out.println(query3 +"\n"+like3);
    }
}
