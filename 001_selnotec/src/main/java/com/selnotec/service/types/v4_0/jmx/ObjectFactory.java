package com.selnotec.service.types.v4_0.jmx;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry for the JMX types. Each create method returns a new empty object.
 */
@XmlRegistry
public class ObjectFactory
{


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.selnotec.service.types.v4_0.jmx
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link RemoteJmxService }
     * 
     */
    public RemoteJmxService createRemoteJmxService() {
        return new RemoteJmxService();
    }

    /**
     * Create an instance of {@link Authentication }
     * 
     */
    public Authentication createAuthentication() {
        return new Authentication();
    }

}
