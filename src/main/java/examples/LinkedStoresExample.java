/*
 * Sets up four MongoDB-backed stores for tasks, addresses, employees and jobs, links them by id
 * references, and shows how jobs read back look with references left unexpanded and expanded. Each
 * nested factory binds a store id, the shared database, a collection, the message and list
 * classes, and the id field. The employee and job factories also add initializers that register
 * the stores they refer to. main registers all factories, initializes the registry, empties every
 * store, writes an address and an employee, writes three jobs with reference persistence on, and
 * then reads the jobs twice.
 */
package examples;

import com.google.protobuf.Descriptors.FieldDescriptor;

import de.dfki.sds.config.ConfigSetup;
import de.dfki.sds.config.reader.PropertiesConfigReader;
import de.dfki.sds.config.reader.builder.Readers;
import de.odil.platform.hn.pl.persistence.api.OdilDocumentStoreApi;
import de.odil.platform.hn.pl.persistence.api.ProtobufReader;
import de.odil.platform.hn.pl.persistence.api.ProtobufWriter;
import de.odil.platform.hn.pl.persistence.api.ReaderOptions;
import de.odil.platform.hn.pl.persistence.api.WriterOptions;
import de.odil.platform.hn.pl.persistence.api.permission.Permissions;
import de.odil.platform.hn.pl.persistence.impl.OdilDocumentStoreProvider;
import de.odil.platform.hn.pl.persistence.impl.mongodb.InitializationContext;
import de.odil.platform.hn.pl.persistence.impl.mongodb.MongoStoreletFactoryImpl;
import de.odil.platform.hn.pl.persistence.impl.mongodb.MongoStoreletRegistry;
import de.odil.platform.hn.pl.persistence.impl.mongodb.StoreletInitializer;
import de.odil.platform.hn.pl.persistence.impl.mongodb.StoreletProvider;

import example.LinkedStores.Address;
import example.LinkedStores.Addresses;
import example.LinkedStores.Employee;
import example.LinkedStores.Employees;
import example.LinkedStores.Job;
import example.LinkedStores.Jobs;
import example.LinkedStores.Task;
import example.LinkedStores.Tasks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkedStoresExample {

    /**
     * Handed to the configuration diagnostics in main, so configuration reading is reported
     * through this class's logger.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(LinkedStoresExample.class);

    /**
     * Database shared by all four factories; each store gets its own collection in it.
     */
    private static final String DB_NAME = "test";

    /**
     * Store ids used both by the factory constructors and by the getStoreletById and getStoreById
     * lookups, so every lookup must use the same string the factory registered.
     */
    interface StoreId {
        String TASK = "task";
        String ADDRESS = "address";
        String EMPLOYEE = "employee";
        String JOB = "job";
    }

    // --------------------------------------------------------------------------------------------

    public static class TaskStoreletFacory extends MongoStoreletFactoryImpl<Task, Tasks> {
        public TaskStoreletFacory() {
            // Store id task, collection tasks; ID is a static field set when the class is
            // initialized, so it already holds its value here even though it is declared below the
            // constructor.
            super(StoreId.TASK, DB_NAME, "tasks", Task.class, Tasks.class, TaskStoreletFacory.ID);
        }

        /**
         * Descriptor of the Task id field, found by field number and passed to the factory as its
         * id field.
         */
        public static final FieldDescriptor ID = Task.getDescriptor().findFieldByNumber(Task.ID_FIELD_NUMBER);
    }

    // --------------------------------------------------------------------------------------------

    public static class AddressStoreletFacory extends MongoStoreletFactoryImpl<Address, Addresses> {
        public AddressStoreletFacory() {
            // Same pattern as the task factory, for the addresses collection and the Address id
            // field.
            super(StoreId.ADDRESS, DB_NAME, "addresses", Address.class, Addresses.class, AddressStoreletFacory.ID);
        }

        public static final FieldDescriptor ID = Address.getDescriptor().findFieldByNumber(Address.ID_FIELD_NUMBER);
    }

    // --------------------------------------------------------------------------------------------

    public static class EmployeeStoreletFacory extends MongoStoreletFactoryImpl<Employee, Employees> {
        public EmployeeStoreletFacory() {
            super(StoreId.EMPLOYEE, DB_NAME, "employees", Employee.class, Employees.class, EmployeeStoreletFacory.ID);
        }

        public static final FieldDescriptor ID = Employee.getDescriptor().findFieldByNumber(Employee.ID_FIELD_NUMBER);

        @Override
        public StoreletInitializer getStorletInitalizer() {
            // The generic context is cast to InitializationContext to reach the storelet provider.
            // The address storelet is then registered as an id reference of the employee storelet,
            // matching the Address each Employee holds.
            return (initializationContext) -> {
                InitializationContext ctxt = (InitializationContext) initializationContext;
                StoreletProvider sp = ctxt.getStoreletProvider();
                ctxt.getStorelet().addIdReference(sp.getStoreletById(StoreId.ADDRESS));
            };
        }
    }

    // --------------------------------------------------------------------------------------------

    public static class JobStoreletFacory extends MongoStoreletFactoryImpl<Job, Jobs> {
        public JobStoreletFacory() {
            // Same pattern again, for the jobs collection and the Job id field.
            super(StoreId.JOB, DB_NAME, "jobs", Job.class, Jobs.class, JobStoreletFacory.ID);
        }

        public static final FieldDescriptor ID = Job.getDescriptor().findFieldByNumber(Job.ID_FIELD_NUMBER);

        @Override
        public StoreletInitializer getStorletInitalizer() {
            // Registers two references, employee and task, matching the worker and task fields
            // that createJob sets on each Job.
            return (initializationContext) -> {
                InitializationContext ctxt = (InitializationContext) initializationContext;
                StoreletProvider sp = ctxt.getStoreletProvider();
                ctxt.getStorelet().addIdReference(sp.getStoreletById(StoreId.EMPLOYEE));
                ctxt.getStorelet().addIdReference(sp.getStoreletById(StoreId.TASK));
            };
        }
    }

    // --------------------------------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        // Step 1: Configuration
        ConfigSetup.getDiagnostics().setEnabled(true);
        ConfigSetup.getDiagnostics().setLogger(LOGGER);
        // Reads the properties file from the classpath as module protobuf2mongo and makes it the
        // default configuration, before any registry or store is created.
        Readers.fromClasspath(PropertiesConfigReader.class, "/examples/config.cfg")
            .asModule("protobuf2mongo").build().setAsDefault();

        // All four factories are added before initialize(), so the storelets that the employee and
        // job initializers look up by id are already in the registry.
        MongoStoreletRegistry registry = new MongoStoreletRegistry();

        registry.addStoreletFactory(new TaskStoreletFacory());
        registry.addStoreletFactory(new AddressStoreletFacory());
        registry.addStoreletFactory(new EmployeeStoreletFacory());
        registry.addStoreletFactory(new JobStoreletFacory());
        registry.initialize();

        OdilDocumentStoreProvider docStoreProvider = new OdilDocumentStoreProvider();
        docStoreProvider.setStoreletRegistry(registry);

        OdilDocumentStoreApi employeeStore = docStoreProvider.getStoreById(StoreId.EMPLOYEE);
        OdilDocumentStoreApi addressStore = docStoreProvider.getStoreById(StoreId.ADDRESS);

        // Emptying all four stores makes each run start from nothing, so the printed lists hold
        // only the jobs written below.
        addressStore.deleteAllDouments(true);
        employeeStore.deleteAllDouments(true);
        docStoreProvider.getStoreById(StoreId.TASK).deleteAllDouments(true);
        docStoreProvider.getStoreById(StoreId.JOB).deleteAllDouments(true);

        // a1 is not written to the address store here; it travels inside e1, unlike a2, which is
        // written first.
        Address a1 = createAddress("A Town", 1234, "A Ave");
        Address a2 = createAddress("B City", 2345, "B Street");
        // The document returned by the writer replaces a2, so e2 embeds what the address store
        // handed back.
        a2 = (Address) addressStore.createWriter().addDocumentToCollection(a2);

        Employee e1 = createEmployee("Aron", a1);
        Employee e2 = createEmployee("Bob", a2);
        // Likewise e2 is replaced by the returned document before j2 and j3 are built from it.
        e2 = (Employee) employeeStore.createWriter().addDocumentToCollection(e2);

        Task t1 = Task.newBuilder().setDescription("divide and conquer").build();
        Task t2 = Task.newBuilder().setDescription("map and reduce").build();
        Task t3 = Task.newBuilder().setDescription("create and delete").build();

        // e2 is shared by j2 and j3, so two jobs point at the same employee; e1 and the three
        // tasks have not been written before this point.
        Job j1 = createJob(e1, t1);
        Job j2 = createJob(e2, t2);
        Job j3 = createJob(e2, t3);

        OdilDocumentStoreApi jobStore = docStoreProvider.getStoreById(StoreId.JOB);

        // The same Permissions.ANY is used for this writer and for both readers below.
        WriterOptions o = new WriterOptions()
            .addPermissions(Permissions.ANY)
            .doPersistReferences(true);
        ProtobufWriter jobWriter = jobStore.createWriter(o);
        jobWriter.addDocumentToCollection(j1);
        jobWriter.addDocumentToCollection(j2);
        jobWriter.addDocumentToCollection(j3);

        // retrieve jobs: the *id* of the respective employee is returned only
        ProtobufReader jobReader = jobStore.createReader(new ReaderOptions()
                .forPermissions(Permissions.ANY)
                .doExpandReferences(false)
                );

        // The result is cast to Jobs, the list class the job factory was built with.
        Jobs jobs = (Jobs) jobReader.findAllDocuments();

        System.out.println("Jobs (references not expanded)");
        for (Job j : jobs.getJobList()) {
            System.out.println(">");
            System.out.println(j);
        }

        // retrieve jobs: the *complete form* of the respective employee is returned
        ProtobufReader jobReader1 = jobStore.createReader(new ReaderOptions()
                .forPermissions(Permissions.ANY)
                .doExpandReferences(true)
                );

        // Same three jobs, read with expansion on, for side-by-side comparison with the first
        // listing.
        Jobs jobs1 = (Jobs) jobReader1.findAllDocuments();

        System.out.println("Jobs (references expanded)");
        for (Job j : jobs1.getJobList()) {
            System.out.println(">");
            System.out.println(j);
        }
    }

    /**
     * These three helpers only build messages; none of them touches a store.
     */
    static Address createAddress(String cityName, int postalCode, String streetName) {
        return Address.newBuilder()
            .setCity(cityName)
            .setPostalCode(postalCode)
            .setStreetName(streetName)
            .build();
    }

    static Employee createEmployee(String name, Address address) {
        return Employee.newBuilder()
            .setName(name)
            .setAddress(address)
            .build();
    }

    static Job createJob(Employee employee, Task task) {
        return Job.newBuilder()
            .setWorker(employee)
            .setTask(task)
            .build();
    }
}
