package com.selnotec.service.types.v4_0.connection;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry for the connection types. Each create method returns a new empty object, and only
 * the returned classes become known to a package-level context.
 */
@XmlRegistry
public class ObjectFactory
{


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.selnotec.service.types.v4_0.connection
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SchedulerConnection }
     * 
     */
    public SchedulerConnection createSchedulerConnection() {
        return new SchedulerConnection();
    }

    /**
     * Create an instance of {@link ConnectionFolder }
     * 
     */
    public ConnectionFolder createConnectionFolder() {
        return new ConnectionFolder();
    }

    /**
     * Create an instance of {@link ClusterConnection }
     * 
     */
    public ClusterConnection createClusterConnection() {
        return new ClusterConnection();
    }

    /**
     * Create an instance of {@link ConnectionOperationResult }
     * 
     */
    public ConnectionOperationResult createConnectionOperationResult() {
        return new ConnectionOperationResult();
    }

}
