package com.selnotec.service.quartz_exec_history.v2_0;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.selnotec.service.quartz_exec_history.v2_0 package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * <p>JAXB reads this registry when a context is built for the package name. A schema class of the
 * package stays unknown to that context unless a create method here returns it or a bound class
 * refers to it. Keep one method per class when classes are added.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.selnotec.service.quartz_exec_history.v2_0
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link GetHistoryForSchedulerResponse }
     * 
     */
    public GetHistoryForSchedulerResponse createGetHistoryForSchedulerResponse() {
        // A JAXB context built from this package finds its classes through the return types of the
        // factory methods in this registry. Removing a method like this one leaves its type
        // unknown to that context, unless some other bound class refers to it.
        // Each call returns a new, empty object with every field at its default. Nothing is
        // cached, so callers fill in their own copy.
        return new GetHistoryForSchedulerResponse();
    }

    /**
     * Create an instance of {@link GetUserDataResponse }
     * 
     */
    public GetUserDataResponse createGetUserDataResponse() {
        return new GetUserDataResponse();
    }

    /**
     * Create an instance of {@link GetResultResponse }
     * 
     */
    public GetResultResponse createGetResultResponse() {
        return new GetResultResponse();
    }

    /**
     * Create an instance of {@link GetHistoryForSchedulerRequest }
     * 
     */
    public GetHistoryForSchedulerRequest createGetHistoryForSchedulerRequest() {
        // The no-argument create methods let JAXB build request objects during unmarshalling. They
        // need no state from this factory.
        return new GetHistoryForSchedulerRequest();
    }

    /**
     * Create an instance of {@link GetLogResponse }
     * 
     */
    public GetLogResponse createGetLogResponse() {
        return new GetLogResponse();
    }

    /**
     * Create an instance of {@link GetLogRequest }
     * 
     */
    public GetLogRequest createGetLogRequest() {
        return new GetLogRequest();
    }

    /**
     * Create an instance of {@link GetHistoryForJobResponse }
     * 
     */
    public GetHistoryForJobResponse createGetHistoryForJobResponse() {
        return new GetHistoryForJobResponse();
    }

    /**
     * Create an instance of {@link GetResultRequest }
     * 
     */
    public GetResultRequest createGetResultRequest() {
        return new GetResultRequest();
    }

    /**
     * Create an instance of {@link GetUserDataRequest }
     * 
     */
    public GetUserDataRequest createGetUserDataRequest() {
        return new GetUserDataRequest();
    }

    /**
     * Create an instance of {@link GetHistoryForTriggerRequest }
     * 
     */
    public GetHistoryForTriggerRequest createGetHistoryForTriggerRequest() {
        return new GetHistoryForTriggerRequest();
    }

    /**
     * Create an instance of {@link GetHistoryForTriggerResponse }
     * 
     */
    public GetHistoryForTriggerResponse createGetHistoryForTriggerResponse() {
        return new GetHistoryForTriggerResponse();
    }

    /**
     * Create an instance of {@link GetHistoryForJobRequest }
     * 
     */
    public GetHistoryForJobRequest createGetHistoryForJobRequest() {
        return new GetHistoryForJobRequest();
    }

}
