package com.selnotec.service.quartz_job_chain.v1_0;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This is the JAXB registry for the package. A context built from the package name finds its
 * classes through the return types of these create methods, so a new schema class needs a matching
 * method here.
 */
@XmlRegistry
public class ObjectFactory
{


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.selnotec.service.quartz_job_chain.v1_0
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link GetJobChainsForJobRequest }
     * 
     */
    public GetJobChainsForJobRequest createGetJobChainsForJobRequest() {
        // Each method returns a new object with every field at its default. No instance is reused
        // between calls.
        return new GetJobChainsForJobRequest();
    }

    /**
     * Create an instance of {@link GetJobChainsForSchedulerResponse }
     * 
     */
    public GetJobChainsForSchedulerResponse createGetJobChainsForSchedulerResponse() {
        return new GetJobChainsForSchedulerResponse();
    }

    /**
     * Create an instance of {@link DeleteJobChainResponse }
     * 
     */
    public DeleteJobChainResponse createDeleteJobChainResponse() {
        return new DeleteJobChainResponse();
    }

    /**
     * Create an instance of {@link GetJobChainsForSchedulerRequest }
     * 
     */
    public GetJobChainsForSchedulerRequest createGetJobChainsForSchedulerRequest() {
        return new GetJobChainsForSchedulerRequest();
    }

    /**
     * Create an instance of {@link AddJobChainRequest }
     * 
     */
    public AddJobChainRequest createAddJobChainRequest() {
        // Add and update requests are created empty like the rest. Any required content must be
        // set by the caller before marshalling, because this factory sets nothing.
        return new AddJobChainRequest();
    }

    /**
     * Create an instance of {@link UpdateJobChainResponse }
     * 
     */
    public UpdateJobChainResponse createUpdateJobChainResponse() {
        return new UpdateJobChainResponse();
    }

    /**
     * Create an instance of {@link GetJobChainsForJobResponse }
     * 
     */
    public GetJobChainsForJobResponse createGetJobChainsForJobResponse() {
        return new GetJobChainsForJobResponse();
    }

    /**
     * Create an instance of {@link GetJobChainsForTriggerRequest }
     * 
     */
    public GetJobChainsForTriggerRequest createGetJobChainsForTriggerRequest() {
        return new GetJobChainsForTriggerRequest();
    }

    /**
     * Create an instance of {@link UpdateJobChainRequest }
     * 
     */
    public UpdateJobChainRequest createUpdateJobChainRequest() {
        return new UpdateJobChainRequest();
    }

    /**
     * Create an instance of {@link GetJobChainsForTriggerResponse }
     * 
     */
    public GetJobChainsForTriggerResponse createGetJobChainsForTriggerResponse() {
        return new GetJobChainsForTriggerResponse();
    }

    /**
     * Create an instance of {@link DeleteJobChainRequest }
     * 
     */
    public DeleteJobChainRequest createDeleteJobChainRequest() {
        return new DeleteJobChainRequest();
    }

    /**
     * Create an instance of {@link GetJobChainRequest }
     * 
     */
    public GetJobChainRequest createGetJobChainRequest() {
        return new GetJobChainRequest();
    }

    /**
     * Create an instance of {@link AddJobChainResponse }
     * 
     */
    public AddJobChainResponse createAddJobChainResponse() {
        return new AddJobChainResponse();
    }

    /**
     * Create an instance of {@link GetJobChainResponse }
     * 
     */
    public GetJobChainResponse createGetJobChainResponse() {
        return new GetJobChainResponse();
    }

}
