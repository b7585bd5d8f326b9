/*
 * Maps protobuf messages to documents in one MongoDB collection and back. write builds the stored
 * form (id filled in, linked fields cut to id-only messages), prints it as protobuf JSON and
 * upserts it by _id. find turns a FIQL query into a filter through SupportedOps, reads each match
 * back into a message and gathers the results in the collection message. fieldPath and jsonName
 * turn dotted proto names into document paths for queries, projections and indexes. All storelets
 * share one lazily created MongoClient.
 */
package de.odil.platform.hn.pl.persistence.impl.mongodb;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.JavaType;
import com.google.protobuf.Internal;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.ReplaceOptions;

import de.dfki.sds.config.reader.PropertiesConfigReader;
import de.odil.platform.hn.pl.persistence.api.QueryOptions;
import de.odil.platform.hn.pl.persistence.api.ReaderOptions;
import de.odil.platform.hn.pl.persistence.api.WriterOptions;
import de.odil.platform.hn.pl.persistence.impl.mongodb.index.StdIndex;
import de.odil.platform.hn.pl.persistence.impl.mongodb.query.SupportedOps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

/**
 * One MongoDB collection holding messages as documents: the id field is stored as {@code _id},
 * and each field linked by {@link #addIdReference} holds only the id of a message in another
 * storelet.
 */
public class MongoStorelet {

    /**
     * Configuration module whose mongodb.uri setting selects the server.
     */
    private static final String CONFIG_MODULE = "protobuf2mongo";

    /**
     * Shared by every storelet in the JVM; set once by client().
     */
    private static MongoClient client;

    private final Message prototype;

    /**
     * Its field number 1 must be the repeated field that find fills with results.
     */
    private final Message collectionPrototype;

    private final FieldDescriptor idField;

    private final SupportedOps ops;

    private final MongoCollection<Document> collection;

    /**
     * Maps each linked field to the storelet holding its messages, in linking order; filled by
     * addIdReference and read by both write and read.
     */
    private final Map<FieldDescriptor, MongoStorelet> references = new LinkedHashMap<>();

    MongoStorelet(MongoStoreletFactoryImpl<?, ?> factory) {
        prototype = Internal.getDefaultInstance(factory.messageClass);
        collectionPrototype = Internal.getDefaultInstance(factory.collectionClass);
        idField = factory.idField;
        ops = factory.ops;
        collection = client().getDatabase(factory.dbName).getCollection(factory.collectionName);
    }

    /**
     * synchronized so that concurrent first calls create a single client; without a configured uri
     * it connects to localhost:27017, where the tests bind their in-memory server.
     */
    private static synchronized MongoClient client() {
        if (client == null) {
            String uri = PropertiesConfigReader.getDefault(CONFIG_MODULE, "mongodb.uri");
            client = MongoClients.create(uri != null ? uri : "mongodb://localhost:27017");
        }
        return client;
    }

    /**
     * Links every top-level field whose type is exactly the target's message type; linking the
     * same target again only puts the same entries again.
     */
    public void addIdReference(MongoStorelet target) {
        for (FieldDescriptor field : prototype.getDescriptorForType().getFields()) {
            if (field.getJavaType() == JavaType.MESSAGE
                    && field.getMessageType() == target.prototype.getDescriptorForType()) {
                references.put(field, target);
            }
        }
    }

    public void ensureIndex(StdIndex index) {
        // Keys the index by document path, so the id field becomes _id; ASC gives a key value of
        // 1.
        collection.createIndex(new Document(jsonName(List.of(index.field())), index.order().value));
    }

    public Message write(Message message, WriterOptions options) throws IOException {
        Message.Builder builder = message.toBuilder();
        // An empty id marks a new document: a fresh ObjectId as 24 hex characters becomes its id,
        // and replaceOne below then inserts it.
        if (id(message).isEmpty()) {
            builder.setField(idField, new ObjectId().toHexString());
        }
        for (Map.Entry<FieldDescriptor, MongoStorelet> reference : references.entrySet()) {
            if (message.hasField(reference.getKey())) {
                MongoStorelet target = reference.getValue();
                Message referenced = (Message) message.getField(reference.getKey());
                // With persistReferences on, a referenced message without an id is first written
                // to its own store, which gives it an id; one that already has an id is not
                // written there again.
                if (options.isPersistReferences() && target.id(referenced).isEmpty()) {
                    referenced = target.write(referenced, options);
                }
                // Only the id survives in the stored field: an address with id X and city C is
                // stored here as a message holding just X.
                builder.setField(reference.getKey(), target.idOnly(target.id(referenced)));
            }
        }
        Message stored = builder.build();
        // JsonFormat omits fields left at their default value and uses lowerCamelCase keys, the
        // same names getJsonName returns.
        Document document = Document.parse(JsonFormat.printer().print(stored));
        // The id is never empty at this point, so the printer has written it and the key can be
        // moved to _id.
        document.put("_id", document.remove(idField.getJsonName()));
        // Overwrites whatever permissions an earlier write stored; with none added the array is
        // empty.
        document.put("_permissions", options.getPermissions().stream().map(Enum::name).toList());
        // The upsert replaces the whole document with this _id or inserts one, so two writes with
        // one id leave a single document.
        collection.replaceOne(Filters.eq("_id", id(stored)), document, new ReplaceOptions().upsert(true));
        // Returns the built message so the caller learns the assigned id.
        return stored;
    }

    /** Returns the collection message holding the documents that match the FIQL query (all for null). */
    public Message find(String query, QueryOptions queryOptions, ReaderOptions options) throws IOException {
        // An empty document matches everything; an unknown field or operator in the query throws
        // here, before MongoDB is contacted.
        Bson filter = query == null ? new Document() : ops.toFilter(query, this);
        // Deselected paths become document paths, e.g. "height.value" stays "height.value" and the
        // id field becomes _id.
        List<String> excluded = queryOptions.getDeselectedAttributes().stream().map(a -> jsonName(fieldPath(a))).toList();
        Message.Builder result = collectionPrototype.newBuilderForType();
        FieldDescriptor list = collectionPrototype.getDescriptorForType().findFieldByNumber(1);
        // Results come in the order MongoDB returns them; no sort is applied.
        for (Document document : collection.find(filter).projection(Projections.exclude(excluded))) {
            result.addRepeatedField(list, read(document, options));
        }
        return result.build();
    }

    private Message read(Document document, ReaderOptions options) throws IOException {
        // Undoes the renaming done in write, so the JSON parser finds the id field.
        document.put(idField.getJsonName(), document.remove("_id"));
        Message.Builder builder = prototype.newBuilderForType();
        // Unknown fields are skipped because every stored document also carries _permissions,
        // which no message type declares.
        JsonFormat.parser().ignoringUnknownFields().merge(document.toJson(), builder);
        // When off, linked fields stay the id-only messages that were stored.
        if (options.isExpandReferences()) {
            for (Map.Entry<FieldDescriptor, MongoStorelet> reference : references.entrySet()) {
                if (builder.hasField(reference.getKey())) {
                    MongoStorelet target = reference.getValue();
                    String id = target.id((Message) builder.getField(reference.getKey()));
                    // Looks the reference up by id in the target's collection; target.read uses
                    // the same options, so the referenced message's own references expand as well.
                    // A missing document leaves the id-only message in place.
                    Document referenced = target.collection.find(Filters.eq("_id", id)).first();
                    if (referenced != null) {
                        builder.setField(reference.getKey(), target.read(referenced, options));
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * drop removes the collection together with its indexes; otherwise only the documents go and
     * the indexes remain.
     */
    public void deleteAll(boolean drop) {
        if (drop) {
            collection.drop();
        } else {
            collection.deleteMany(new Document());
        }
    }

    /** The fields along a dotted path of proto field names, e.g. {@code height.value}. */
    public List<FieldDescriptor> fieldPath(String path) {
        List<FieldDescriptor> fields = new ArrayList<>();
        Descriptor type = prototype.getDescriptorForType();
        // Example: "height.value" finds height in the record type, then value in Height; "name.x"
        // fails because name is not a message, so the step after it has no type.
        for (String name : path.split("\\.")) {
            FieldDescriptor field = type == null ? null : type.findFieldByName(name);
            if (field == null) {
                // find passes this IllegalArgumentException on to the caller.
                throw new IllegalArgumentException("no field " + path);
            }
            fields.add(field);
            type = field.getJavaType() == JavaType.MESSAGE ? field.getMessageType() : null;
        }
        return fields;
    }

    public String jsonName(List<FieldDescriptor> fields) {
        // Only this storelet's own id field becomes _id; other fields use their JSON names, e.g.
        // [height, value] gives "height.value" and postal_code gives postalCode.
        return fields.stream().map(f -> f == idField ? "_id" : f.getJsonName()).collect(Collectors.joining("."));
    }

    private String id(Message message) {
        // The id field must be a string field, or this cast throws.
        return (String) message.getField(idField);
    }

    private Message idOnly(String id) {
        // A message of this type with the id set and every other field at its default.
        return prototype.newBuilderForType().setField(idField, id).build();
    }
}
