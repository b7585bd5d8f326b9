// Stand-in for a MongoDB server: mongo-java-server's in-memory backend on localhost
// (port 27017 unless given), kept running for trying the examples by hand.
package standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

    public static void main(String[] args) throws InterruptedException {
        // Data is kept in memory only and lost on exit, unlike MongoDB.
        new MongoServer(new MemoryBackend()).bind("localhost", args.length > 0 ? Integer.parseInt(args[0]) : 27017);
        Thread.currentThread().join();
    }
}
