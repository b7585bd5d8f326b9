/*
 * Checks store behaviour directly: id assignment and replacement on write, deletion with and
 * without drop, how FIQL comparisons combine and what the parser rejects, and id-only storage of
 * references. The first three tests share one store over a single collection, so each either
 * clears it first or asserts only after deleting. The last test builds a two-storelet registry and
 * reaches it through OdilDocumentStoreProvider.
 */
package examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cz.jirutka.rsql.parser.RSQLParserException;

import de.odil.platform.hn.pl.persistence.api.OdilDocumentStoreApi;
import de.odil.platform.hn.pl.persistence.api.ProtobufWriter;
import de.odil.platform.hn.pl.persistence.impl.OdilDocumentStore;
import de.odil.platform.hn.pl.persistence.impl.OdilDocumentStoreProvider;
import de.odil.platform.hn.pl.persistence.impl.mongodb.MongoStoreletRegistry;

import example.LinkedStores.Address;
import example.LinkedStores.Addresses;
import example.LinkedStores.Employee;
import example.LinkedStores.Employees;
import example.SimpleRecordOuterClass.Height;
import example.SimpleRecordOuterClass.SimpleRecord;
import example.SimpleRecordOuterClass.SimpleRecords;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StoreRulesTest {

    private static OdilDocumentStoreApi store;

    @BeforeAll
    static void startServer() {
        // Reuses the server from ExamplesTest; its null check prevents binding the port twice.
        ExamplesTest.startServer();
        store = OdilDocumentStore.createFrom(new RecordStoreletFacory("test", "rules"));
    }

    private static SimpleRecords find(String query) throws Exception {
        // The cast is needed because the reader returns the collection message as a plain Message.
        return (SimpleRecords) store.createReader().findDocumentsByQuery(query);
    }

    private static SimpleRecord record(String name, int height) {
        return SimpleRecord.newBuilder().setName(name).setHeight(Height.newBuilder().setValue(height)).build();
    }

    @Test
    void writeAssignsIdAndReplacesDocumentWithThatId() throws Exception {
        store.deleteAllDouments(false);
        SimpleRecord stored = (SimpleRecord) store.createWriter().addDocumentToCollection(record("a", 1));
        // A fresh ObjectId in hex has 24 characters.
        assertEquals(24, stored.getId().length());
        // Same id with a new name: the write replaces the document, as the count of one below
        // shows.
        store.createWriter().addDocumentToCollection(stored.toBuilder().setName("b").build());
        assertEquals(stored.toBuilder().setName("b").build(), find(null).getRecord(0));
        assertEquals(1, find(null).getRecordCount());
    }

    @Test
    void deleteAllEmptiesTheStoreForBothFlags() throws Exception {
        for (boolean drop : new boolean[] {false, true}) {
            store.createWriter().addDocumentToCollection(record("a", 1));
            store.deleteAllDouments(drop);
            // Zero after both a plain delete and a drop.
            assertEquals(0, find(null).getRecordCount());
        }
    }

    @Test
    void queriesCombineComparisonsAndRejectWhatTheStoreLacks() throws Exception {
        store.deleteAllDouments(false);
        ProtobufWriter writer = store.createWriter();
        for (SimpleRecord r : new SimpleRecord[] {record("a", 9), record("b", 10), record("c", 100), record("d", 5)}) {
            writer.addDocumentToCollection(r);
        }
        // ';' binds before ','
        SimpleRecords found = find("height.value=gt=9;height.value=lt=100,name==d");
        // With heights 9, 10, 100 and 5, b passes 9 < 10 < 100 and d matches by name; a fails
        // because 9 is not above 9, and c because 100 is not below 100.
        assertEquals(List.of("b", "d"), found.getRecordList().stream().map(SimpleRecord::getName).toList());
        // =like= is not among the default operators, so the parser rejects it.
        assertThrows(RSQLParserException.class, () -> find("name=like=(a)"));
        // colour is not a field of the record, so fieldPath throws.
        assertThrows(IllegalArgumentException.class, () -> find("colour==red"));
    }

    @Test
    void writerWithoutPersistReferencesStoresStoredReferenceAsIdOnly() throws Exception {
        MongoStoreletRegistry registry = new MongoStoreletRegistry();
        registry.addStoreletFactory(new LinkedStoresExample.AddressStoreletFacory());
        registry.addStoreletFactory(new LinkedStoresExample.EmployeeStoreletFacory());
        registry.initialize();
        OdilDocumentStoreProvider provider = new OdilDocumentStoreProvider();
        provider.setStoreletRegistry(registry);
        OdilDocumentStoreApi addresses = provider.getStoreById("address");
        OdilDocumentStoreApi employees = provider.getStoreById("employee");
        addresses.deleteAllDouments(true);
        // drop true also removes collections and indexes left by earlier runs.
        employees.deleteAllDouments(true);

        Address address = (Address) addresses.createWriter().addDocumentToCollection(LinkedStoresExample.createAddress("C", 1, "C"));
        // The employee carries the stored address with its city changed to D, written without
        // persistReferences.
        employees.createWriter().addDocumentToCollection(LinkedStoresExample.createEmployee("Cid", address.toBuilder().setCity("D").build()));

        Employee stored = ((Employees) employees.createReader().findAllDocuments()).getEmployee(0);
        // Only the address id is stored with the employee.
        assertEquals(Address.newBuilder().setId(address.getId()).build(), stored.getAddress());
        // The address store still has city C: the change to D was never written there.
        assertEquals(address, ((Addresses) addresses.createReader().findAllDocuments()).getAddress(0));
    }
}
