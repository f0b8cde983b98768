package com.selnotec.service.quartz_exec_history.v2_0;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB reads this registry when a context is built for the package name. A schema class of the
 * package stays unknown to that context unless a create method here returns it or a bound class
 * refers to it. Keep one method per class when classes are added.
 */
@XmlRegistry
public class ObjectFactory
{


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
