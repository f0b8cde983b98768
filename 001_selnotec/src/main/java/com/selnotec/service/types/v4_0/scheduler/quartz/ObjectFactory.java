package com.selnotec.service.types.v4_0.scheduler.quartz;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This is the JAXB registry for the Quartz scheduler types. A context built from the package name
 * learns its classes from these return types, so every new schema class needs a create method
 * here.
 */
@XmlRegistry
public class ObjectFactory
{


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.selnotec.service.types.v4_0.scheduler.quartz
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link QuartzExecNotificationRule }
     * 
     */
    public QuartzExecNotificationRule createQuartzExecNotificationRule() {
        // Each call returns a fresh instance with every field unset. Nothing is pooled or reused,
        // so callers may change the result freely.
        return new QuartzExecNotificationRule();
    }

    /**
     * Create an instance of {@link QuartzExecHistory }
     * 
     */
    public QuartzExecHistory createQuartzExecHistory() {
        return new QuartzExecHistory();
    }

    /**
     * Create an instance of {@link QuartzSimpleTrigger }
     * 
     */
    public QuartzSimpleTrigger createQuartzSimpleTrigger() {
        // The trigger subtypes each have their own create method. JAXB also reaches them through
        // the XmlSeeAlso list on QuartzTrigger, but the package context still expects them here.
        return new QuartzSimpleTrigger();
    }

    /**
     * Create an instance of {@link QuartzJobDataMapEntry }
     * 
     */
    public QuartzJobDataMapEntry createQuartzJobDataMapEntry() {
        return new QuartzJobDataMapEntry();
    }

    /**
     * Create an instance of {@link QuartzTriggerGroup }
     * 
     */
    public QuartzTriggerGroup createQuartzTriggerGroup() {
        return new QuartzTriggerGroup();
    }

    /**
     * Create an instance of {@link QuartzJobGroup }
     * 
     */
    public QuartzJobGroup createQuartzJobGroup() {
        return new QuartzJobGroup();
    }

    /**
     * Create an instance of {@link QuartzDateIntervalTrigger }
     * 
     */
    public QuartzDateIntervalTrigger createQuartzDateIntervalTrigger() {
        return new QuartzDateIntervalTrigger();
    }

    /**
     * Create an instance of {@link QuartzPlannedJobExecutions }
     * 
     */
    public QuartzPlannedJobExecutions createQuartzPlannedJobExecutions() {
        return new QuartzPlannedJobExecutions();
    }

    /**
     * Create an instance of {@link QuartzJobDataMap }
     * 
     */
    public QuartzJobDataMap createQuartzJobDataMap() {
        return new QuartzJobDataMap();
    }

    /**
     * Create an instance of {@link QuartzJobChainTarget }
     * 
     */
    public QuartzJobChainTarget createQuartzJobChainTarget() {
        return new QuartzJobChainTarget();
    }

    /**
     * Create an instance of {@link QuartzJobDetail }
     * 
     */
    public QuartzJobDetail createQuartzJobDetail() {
        return new QuartzJobDetail();
    }

    /**
     * Create an instance of {@link QuartzNthIncludedDayTrigger }
     * 
     */
    public QuartzNthIncludedDayTrigger createQuartzNthIncludedDayTrigger() {
        return new QuartzNthIncludedDayTrigger();
    }

    /**
     * Create an instance of {@link QuartzDailyTimeIntervalTrigger }
     * 
     */
    public QuartzDailyTimeIntervalTrigger createQuartzDailyTimeIntervalTrigger() {
        return new QuartzDailyTimeIntervalTrigger();
    }

    /**
     * Create an instance of {@link QuartzCalendar }
     * 
     */
    public QuartzCalendar createQuartzCalendar() {
        return new QuartzCalendar();
    }

    /**
     * Create an instance of {@link QuartzTrigger }
     * 
     */
    public QuartzTrigger createQuartzTrigger() {
        // The base QuartzTrigger is itself creatable. An instance of it marshals without any
        // subtype-specific elements.
        return new QuartzTrigger();
    }

    /**
     * Create an instance of {@link QuartzExecutingJob }
     * 
     */
    public QuartzExecutingJob createQuartzExecutingJob() {
        return new QuartzExecutingJob();
    }

    /**
     * Create an instance of {@link QuartzJobChain }
     * 
     */
    public QuartzJobChain createQuartzJobChain() {
        return new QuartzJobChain();
    }

    /**
     * Create an instance of {@link QuartzCalendarIntervalTrigger }
     * 
     */
    public QuartzCalendarIntervalTrigger createQuartzCalendarIntervalTrigger() {
        return new QuartzCalendarIntervalTrigger();
    }

    /**
     * Create an instance of {@link QuartzCronTrigger }
     * 
     */
    public QuartzCronTrigger createQuartzCronTrigger() {
        return new QuartzCronTrigger();
    }

    /**
     * Create an instance of {@link QuartzPlannedJobExecution }
     * 
     */
    public QuartzPlannedJobExecution createQuartzPlannedJobExecution() {
        return new QuartzPlannedJobExecution();
    }

    /**
     * Create an instance of {@link QuartzScheduler }
     * 
     */
    public QuartzScheduler createQuartzScheduler() {
        return new QuartzScheduler();
    }

}
