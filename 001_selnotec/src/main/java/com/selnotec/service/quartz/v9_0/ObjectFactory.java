package com.selnotec.service.quartz.v9_0;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.selnotec.service.quartz.v9_0 package. 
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
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.selnotec.service.quartz.v9_0
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link GetPlannedJobExecutionsResponse }
     * 
     */
    public GetPlannedJobExecutionsResponse createGetPlannedJobExecutionsResponse() {
        // A JAXB context built from this package finds its classes through the return types of the
        // factory methods in this registry. Removing a method like this one leaves its type
        // unknown to that context, unless some other bound class refers to it.
        return new GetPlannedJobExecutionsResponse();
    }

    /**
     * Create an instance of {@link GetTriggersResponse }
     * 
     */
    public GetTriggersResponse createGetTriggersResponse() {
        // The factory methods are independent of each other, and their order in the class has no
        // meaning. A new type can be added or the list reordered without touching the other
        // entries.
        return new GetTriggersResponse();
    }

    /**
     * Create an instance of {@link InterruptJobRequest }
     * 
     */
    public InterruptJobRequest createInterruptJobRequest() {
        // The method takes no arguments and runs no checks, so it cannot fail on input. The caller
        // fills in the request after creating it.
        return new InterruptJobRequest();
    }

    /**
     * Create an instance of {@link ResumeJobGroupResponse }
     * 
     */
    public ResumeJobGroupResponse createResumeJobGroupResponse() {
        return new ResumeJobGroupResponse();
    }

    /**
     * Create an instance of {@link ResumeJobGroupRequest }
     * 
     */
    public ResumeJobGroupRequest createResumeJobGroupRequest() {
        return new ResumeJobGroupRequest();
    }

    /**
     * Create an instance of {@link AddTriggerRequest }
     * 
     */
    public AddTriggerRequest createAddTriggerRequest() {
        return new AddTriggerRequest();
    }

    /**
     * Create an instance of {@link GetSchedulerMonitorStateResponse }
     * 
     */
    public GetSchedulerMonitorStateResponse createGetSchedulerMonitorStateResponse() {
        return new GetSchedulerMonitorStateResponse();
    }

    /**
     * Create an instance of {@link AddTriggerResponse }
     * 
     */
    public AddTriggerResponse createAddTriggerResponse() {
        return new AddTriggerResponse();
    }

    /**
     * Create an instance of {@link GetTriggersOfJobResponse }
     * 
     */
    public GetTriggersOfJobResponse createGetTriggersOfJobResponse() {
        return new GetTriggersOfJobResponse();
    }

    /**
     * Create an instance of {@link AddJobResponse }
     * 
     */
    public AddJobResponse createAddJobResponse() {
        return new AddJobResponse();
    }

    /**
     * Create an instance of {@link GetCurrentlyExecutingJobsResponse }
     * 
     */
    public GetCurrentlyExecutingJobsResponse createGetCurrentlyExecutingJobsResponse() {
        return new GetCurrentlyExecutingJobsResponse();
    }

    /**
     * Create an instance of {@link GetPausedTriggerGroupsResponse }
     * 
     */
    public GetPausedTriggerGroupsResponse createGetPausedTriggerGroupsResponse() {
        return new GetPausedTriggerGroupsResponse();
    }

    /**
     * Create an instance of {@link GetSchedulerMonitorStateRequest }
     * 
     */
    public GetSchedulerMonitorStateRequest createGetSchedulerMonitorStateRequest() {
        return new GetSchedulerMonitorStateRequest();
    }

    /**
     * Create an instance of {@link StartSchedulerRequest }
     * 
     */
    public StartSchedulerRequest createStartSchedulerRequest() {
        return new StartSchedulerRequest();
    }

    /**
     * Create an instance of {@link ResumeTriggerResponse }
     * 
     */
    public ResumeTriggerResponse createResumeTriggerResponse() {
        return new ResumeTriggerResponse();
    }

    /**
     * Create an instance of {@link PauseTriggerRequest }
     * 
     */
    public PauseTriggerRequest createPauseTriggerRequest() {
        return new PauseTriggerRequest();
    }

    /**
     * Create an instance of {@link PauseSchedulerRequest }
     * 
     */
    public PauseSchedulerRequest createPauseSchedulerRequest() {
        return new PauseSchedulerRequest();
    }

    /**
     * Create an instance of {@link GetAgentInfoRequest }
     * 
     */
    public GetAgentInfoRequest createGetAgentInfoRequest() {
        return new GetAgentInfoRequest();
    }

    /**
     * Create an instance of {@link GetTriggerFireTimesRequest }
     * 
     */
    public GetTriggerFireTimesRequest createGetTriggerFireTimesRequest() {
        return new GetTriggerFireTimesRequest();
    }

    /**
     * Create an instance of {@link StopSchedulerRequest }
     * 
     */
    public StopSchedulerRequest createStopSchedulerRequest() {
        return new StopSchedulerRequest();
    }

    /**
     * Create an instance of {@link GetJobMonitorStateResponse }
     * 
     */
    public GetJobMonitorStateResponse createGetJobMonitorStateResponse() {
        return new GetJobMonitorStateResponse();
    }

    /**
     * Create an instance of {@link UpdateJobRequest }
     * 
     */
    public UpdateJobRequest createUpdateJobRequest() {
        return new UpdateJobRequest();
    }

    /**
     * Create an instance of {@link GetCalendarsRequest }
     * 
     */
    public GetCalendarsRequest createGetCalendarsRequest() {
        return new GetCalendarsRequest();
    }

    /**
     * Create an instance of {@link PauseJobGroupResponse }
     * 
     */
    public PauseJobGroupResponse createPauseJobGroupResponse() {
        return new PauseJobGroupResponse();
    }

    /**
     * Create an instance of {@link GetTriggersOfJobRequest }
     * 
     */
    public GetTriggersOfJobRequest createGetTriggersOfJobRequest() {
        return new GetTriggersOfJobRequest();
    }

    /**
     * Create an instance of {@link InterruptJobResponse }
     * 
     */
    public InterruptJobResponse createInterruptJobResponse() {
        return new InterruptJobResponse();
    }

    /**
     * Create an instance of {@link GetTriggerNextFireTimesResponse }
     * 
     */
    public GetTriggerNextFireTimesResponse createGetTriggerNextFireTimesResponse() {
        return new GetTriggerNextFireTimesResponse();
    }

    /**
     * Create an instance of {@link GetPlannedJobExecutionsRequest }
     * 
     */
    public GetPlannedJobExecutionsRequest createGetPlannedJobExecutionsRequest() {
        return new GetPlannedJobExecutionsRequest();
    }

    /**
     * Create an instance of {@link UpdateTriggerRequest }
     * 
     */
    public UpdateTriggerRequest createUpdateTriggerRequest() {
        return new UpdateTriggerRequest();
    }

    /**
     * Create an instance of {@link GetJobDetailsResponse }
     * 
     */
    public GetJobDetailsResponse createGetJobDetailsResponse() {
        return new GetJobDetailsResponse();
    }

    /**
     * Create an instance of {@link GetJobDetailRequest }
     * 
     */
    public GetJobDetailRequest createGetJobDetailRequest() {
        return new GetJobDetailRequest();
    }

    /**
     * Create an instance of {@link GetJobGroupsResponse }
     * 
     */
    public GetJobGroupsResponse createGetJobGroupsResponse() {
        return new GetJobGroupsResponse();
    }

    /**
     * Create an instance of {@link GetCalendarsResponse }
     * 
     */
    public GetCalendarsResponse createGetCalendarsResponse() {
        return new GetCalendarsResponse();
    }

    /**
     * Create an instance of {@link AddJobRequest }
     * 
     */
    public AddJobRequest createAddJobRequest() {
        return new AddJobRequest();
    }

    /**
     * Create an instance of {@link UpdateJobResponse }
     * 
     */
    public UpdateJobResponse createUpdateJobResponse() {
        return new UpdateJobResponse();
    }

    /**
     * Create an instance of {@link GetTriggerMonitorStateResponse }
     * 
     */
    public GetTriggerMonitorStateResponse createGetTriggerMonitorStateResponse() {
        return new GetTriggerMonitorStateResponse();
    }

    /**
     * Create an instance of {@link DeleteTriggerResponse }
     * 
     */
    public DeleteTriggerResponse createDeleteTriggerResponse() {
        return new DeleteTriggerResponse();
    }

    /**
     * Create an instance of {@link GetTriggerResponse }
     * 
     */
    public GetTriggerResponse createGetTriggerResponse() {
        return new GetTriggerResponse();
    }

    /**
     * Create an instance of {@link GetTriggerFireTimesResponse }
     * 
     */
    public GetTriggerFireTimesResponse createGetTriggerFireTimesResponse() {
        return new GetTriggerFireTimesResponse();
    }

    /**
     * Create an instance of {@link UpdateTriggerResponse }
     * 
     */
    public UpdateTriggerResponse createUpdateTriggerResponse() {
        return new UpdateTriggerResponse();
    }

    /**
     * Create an instance of {@link ResumeTriggerGroupResponse }
     * 
     */
    public ResumeTriggerGroupResponse createResumeTriggerGroupResponse() {
        return new ResumeTriggerGroupResponse();
    }

    /**
     * Create an instance of {@link GetPausedTriggerGroupsRequest }
     * 
     */
    public GetPausedTriggerGroupsRequest createGetPausedTriggerGroupsRequest() {
        return new GetPausedTriggerGroupsRequest();
    }

    /**
     * Create an instance of {@link PauseJobGroupRequest }
     * 
     */
    public PauseJobGroupRequest createPauseJobGroupRequest() {
        return new PauseJobGroupRequest();
    }

    /**
     * Create an instance of {@link DeleteJobRequest }
     * 
     */
    public DeleteJobRequest createDeleteJobRequest() {
        return new DeleteJobRequest();
    }

    /**
     * Create an instance of {@link PauseAllTriggersRequest }
     * 
     */
    public PauseAllTriggersRequest createPauseAllTriggersRequest() {
        return new PauseAllTriggersRequest();
    }

    /**
     * Create an instance of {@link DeleteJobResponse }
     * 
     */
    public DeleteJobResponse createDeleteJobResponse() {
        return new DeleteJobResponse();
    }

    /**
     * Create an instance of {@link PauseTriggerGroupRequest }
     * 
     */
    public PauseTriggerGroupRequest createPauseTriggerGroupRequest() {
        return new PauseTriggerGroupRequest();
    }

    /**
     * Create an instance of {@link GetTriggerGroupsOfJobRequest }
     * 
     */
    public GetTriggerGroupsOfJobRequest createGetTriggerGroupsOfJobRequest() {
        return new GetTriggerGroupsOfJobRequest();
    }

    /**
     * Create an instance of {@link GetJobMonitorStateRequest }
     * 
     */
    public GetJobMonitorStateRequest createGetJobMonitorStateRequest() {
        return new GetJobMonitorStateRequest();
    }

    /**
     * Create an instance of {@link ResumeJobRequest }
     * 
     */
    public ResumeJobRequest createResumeJobRequest() {
        return new ResumeJobRequest();
    }

    /**
     * Create an instance of {@link GetTriggersRequest }
     * 
     */
    public GetTriggersRequest createGetTriggersRequest() {
        return new GetTriggersRequest();
    }

    /**
     * Create an instance of {@link ResumeJobResponse }
     * 
     */
    public ResumeJobResponse createResumeJobResponse() {
        return new ResumeJobResponse();
    }

    /**
     * Create an instance of {@link GetJobNextFireTimesResponse }
     * 
     */
    public GetJobNextFireTimesResponse createGetJobNextFireTimesResponse() {
        return new GetJobNextFireTimesResponse();
    }

    /**
     * Create an instance of {@link TriggerJobResponse }
     * 
     */
    public TriggerJobResponse createTriggerJobResponse() {
        return new TriggerJobResponse();
    }

    /**
     * Create an instance of {@link PauseJobRequest }
     * 
     */
    public PauseJobRequest createPauseJobRequest() {
        return new PauseJobRequest();
    }

    /**
     * Create an instance of {@link StopSchedulerResponse }
     * 
     */
    public StopSchedulerResponse createStopSchedulerResponse() {
        return new StopSchedulerResponse();
    }

    /**
     * Create an instance of {@link PauseJobResponse }
     * 
     */
    public PauseJobResponse createPauseJobResponse() {
        return new PauseJobResponse();
    }

    /**
     * Create an instance of {@link ResumeAllTriggersRequest }
     * 
     */
    public ResumeAllTriggersRequest createResumeAllTriggersRequest() {
        return new ResumeAllTriggersRequest();
    }

    /**
     * Create an instance of {@link GetTriggerMonitorStateRequest }
     * 
     */
    public GetTriggerMonitorStateRequest createGetTriggerMonitorStateRequest() {
        return new GetTriggerMonitorStateRequest();
    }

    /**
     * Create an instance of {@link GetCurrentlyExecutingJobsRequest }
     * 
     */
    public GetCurrentlyExecutingJobsRequest createGetCurrentlyExecutingJobsRequest() {
        return new GetCurrentlyExecutingJobsRequest();
    }

    /**
     * Create an instance of {@link GetJobNextFireTimesRequest }
     * 
     */
    public GetJobNextFireTimesRequest createGetJobNextFireTimesRequest() {
        return new GetJobNextFireTimesRequest();
    }

    /**
     * Create an instance of {@link GetTriggerRequest }
     * 
     */
    public GetTriggerRequest createGetTriggerRequest() {
        return new GetTriggerRequest();
    }

    /**
     * Create an instance of {@link TriggerJobRequest }
     * 
     */
    public TriggerJobRequest createTriggerJobRequest() {
        return new TriggerJobRequest();
    }

    /**
     * Create an instance of {@link PauseSchedulerResponse }
     * 
     */
    public PauseSchedulerResponse createPauseSchedulerResponse() {
        return new PauseSchedulerResponse();
    }

    /**
     * Create an instance of {@link GetJobGroupsRequest }
     * 
     */
    public GetJobGroupsRequest createGetJobGroupsRequest() {
        return new GetJobGroupsRequest();
    }

    /**
     * Create an instance of {@link GetSchedulersResponse }
     * 
     */
    public GetSchedulersResponse createGetSchedulersResponse() {
        return new GetSchedulersResponse();
    }

    /**
     * Create an instance of {@link PauseTriggerResponse }
     * 
     */
    public PauseTriggerResponse createPauseTriggerResponse() {
        return new PauseTriggerResponse();
    }

    /**
     * Create an instance of {@link GetSchedulerRequest }
     * 
     */
    public GetSchedulerRequest createGetSchedulerRequest() {
        return new GetSchedulerRequest();
    }

    /**
     * Create an instance of {@link GetTriggerNextFireTimesRequest }
     * 
     */
    public GetTriggerNextFireTimesRequest createGetTriggerNextFireTimesRequest() {
        return new GetTriggerNextFireTimesRequest();
    }

    /**
     * Create an instance of {@link StartSchedulerResponse }
     * 
     */
    public StartSchedulerResponse createStartSchedulerResponse() {
        return new StartSchedulerResponse();
    }

    /**
     * Create an instance of {@link GetJobDetailsRequest }
     * 
     */
    public GetJobDetailsRequest createGetJobDetailsRequest() {
        return new GetJobDetailsRequest();
    }

    /**
     * Create an instance of {@link GetJobDetailResponse }
     * 
     */
    public GetJobDetailResponse createGetJobDetailResponse() {
        return new GetJobDetailResponse();
    }

    /**
     * Create an instance of {@link DeleteTriggerRequest }
     * 
     */
    public DeleteTriggerRequest createDeleteTriggerRequest() {
        return new DeleteTriggerRequest();
    }

    /**
     * Create an instance of {@link GetSchedulerResponse }
     * 
     */
    public GetSchedulerResponse createGetSchedulerResponse() {
        return new GetSchedulerResponse();
    }

    /**
     * Create an instance of {@link GetSchedulersRequest }
     * 
     */
    public GetSchedulersRequest createGetSchedulersRequest() {
        return new GetSchedulersRequest();
    }

    /**
     * Create an instance of {@link GetTriggerGroupsRequest }
     * 
     */
    public GetTriggerGroupsRequest createGetTriggerGroupsRequest() {
        return new GetTriggerGroupsRequest();
    }

    /**
     * Create an instance of {@link GetTriggerGroupsOfJobResponse }
     * 
     */
    public GetTriggerGroupsOfJobResponse createGetTriggerGroupsOfJobResponse() {
        return new GetTriggerGroupsOfJobResponse();
    }

    /**
     * Create an instance of {@link ResumeTriggerGroupRequest }
     * 
     */
    public ResumeTriggerGroupRequest createResumeTriggerGroupRequest() {
        return new ResumeTriggerGroupRequest();
    }

    /**
     * Create an instance of {@link ResumeAllTriggersResponse }
     * 
     */
    public ResumeAllTriggersResponse createResumeAllTriggersResponse() {
        return new ResumeAllTriggersResponse();
    }

    /**
     * Create an instance of {@link PauseAllTriggersResponse }
     * 
     */
    public PauseAllTriggersResponse createPauseAllTriggersResponse() {
        return new PauseAllTriggersResponse();
    }

    /**
     * Create an instance of {@link GetAgentInfoResponse }
     * 
     */
    public GetAgentInfoResponse createGetAgentInfoResponse() {
        return new GetAgentInfoResponse();
    }

    /**
     * Create an instance of {@link PauseTriggerGroupResponse }
     * 
     */
    public PauseTriggerGroupResponse createPauseTriggerGroupResponse() {
        return new PauseTriggerGroupResponse();
    }

    /**
     * Create an instance of {@link ResumeTriggerRequest }
     * 
     */
    public ResumeTriggerRequest createResumeTriggerRequest() {
        return new ResumeTriggerRequest();
    }

    /**
     * Create an instance of {@link GetTriggerGroupsResponse }
     * 
     */
    public GetTriggerGroupsResponse createGetTriggerGroupsResponse() {
        return new GetTriggerGroupsResponse();
    }

}
