package com.selnotec.service.types.v5_0.agent;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.selnotec.service.types.v5_0.agent package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.selnotec.service.types.v5_0.agent
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AgentInfo }
     * 
     */
    public AgentInfo createAgentInfo() {
        // A JAXB context built from this package finds its classes through the return types of the
        // factory methods in this registry. Removing a method here leaves its type unknown to that
        // context unless some other bound class refers to it. Each call returns a new object.
        return new AgentInfo();
    }

    /**
     * Create an instance of {@link RegisteredSchedulerInfo }
     * 
     */
    public RegisteredSchedulerInfo createRegisteredSchedulerInfo() {
        return new RegisteredSchedulerInfo();
    }

    /**
     * Create an instance of {@link AgentConfigurationProperty }
     * 
     */
    public AgentConfigurationProperty createAgentConfigurationProperty() {
        return new AgentConfigurationProperty();
    }

    /**
     * Create an instance of {@link AgentConfiguration }
     * 
     */
    public AgentConfiguration createAgentConfiguration() {
        return new AgentConfiguration();
    }

}
