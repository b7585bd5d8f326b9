/*
 * Runs three example programs against an in-memory MongoDB server and checks what they print.
 * output captures System.out while a program runs, and values picks field values out of the
 * printed protobuf text. Each test runs its program twice and checks only the second run's output.
 */
package examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs each example program against an in-process mongo-java-server on localhost:27017. */
class ExamplesTest {

    private static MongoServer server;

    @BeforeAll
    static synchronized void startServer() {
        // StoreRulesTest calls this as well, so the null check stops port 27017 from being bound
        // twice; 27017 is the storelet's default address.
        if (server == null) {
            server = new MongoServer(new MemoryBackend());
            server.bind("localhost", 27017);
        }
    }

    interface Main {
        void run() throws Exception;
    }

    static String output(Main main) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush puts everything printed into the buffer before it is read.
        System.setOut(new PrintStream(bytes, true));
        try {
            main.run();
        } finally {
            // Restored in finally, so a failing program does not leave System.out redirected.
            System.setOut(out);
        }
        return bytes.toString();
    }

    /** The values of {@code field: "..."} lines in printed messages, in order. */
    static String values(String printed, String field) {
        // Example: the line "  name: \"patrick\"" yields patrick and "  value: 6" yields 6;
        // anchoring at the line start keeps name from matching street_name.
        return Pattern.compile("(?m)^ *" + field + ": \"?([^\"\\n]*)").matcher(printed).results()
                .map(result -> result.group(1)).collect(Collectors.joining(","));
    }

    @Test
    void simpleRecordStorePrintsPatrickWithoutImage() throws Exception {
        output(() -> SimpleRecordStore.main(new String[0]));
        String printed = output(() -> SimpleRecordStore.main(new String[0]));
        // the query height.value=gt=4 compares numbers, and the image is deselected
        assertEquals("patrick", values(printed, "name"));
        assertEquals("6", values(printed, "value"));
        assertFalse(printed.contains("image"));
    }

    @Test
    void customLikeOperatorTakesRegexOptions() throws Exception {
        output(() -> UseCustomFiqlOperators.main(new String[0]));
        // Splitting on the printed query text gives one segment per query; results[0] is the text
        // before the first query.
        String[] results = output(() -> UseCustomFiqlOperators.main(new String[0])).split("name=like=");
        assertEquals("abc789,xyz789,789xyz,789abc", values(results[1], "name"));
        assertEquals("", values(results[2], "name"));
        assertEquals("abc123,abc789,789abc", values(results[3], "name"));
        assertEquals("789abc", values(results[4], "name"));
    }

    @Test
    void linkedStoresPersistAndExpandReferences() throws Exception {
        output(() -> LinkedStoresExample.main(new String[0]));
        // three jobs, each with its own id and those of its worker and task
        String[] listings = output(() -> LinkedStoresExample.main(new String[0])).split("Jobs \\(references expanded\\)");
        // listings[0] is the unexpanded listing, which holds nothing but ids.
        assertEquals(9, values(listings[0], "id").split(",").length);
        assertEquals("", values(listings[0], "name") + values(listings[0], "description"));
        // With expansion the worker and task fields carry full messages, so names, address fields
        // and descriptions appear in job order.
        assertEquals("Aron,Bob,Bob", values(listings[1], "name"));
        assertEquals("A Town,B City,B City", values(listings[1], "city"));
        assertEquals("1234,2345,2345", values(listings[1], "postal_code"));
        assertEquals("A Ave,B Street,B Street", values(listings[1], "street_name"));
        assertEquals("divide and conquer,map and reduce,create and delete", values(listings[1], "description"));
    }
}
