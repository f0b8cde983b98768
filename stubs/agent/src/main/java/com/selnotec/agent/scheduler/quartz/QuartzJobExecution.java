/*
 * Stand-in for the maker's agent (not available): a job execution as the agent keeps it.
 */
package com.selnotec.agent.scheduler.quartz;

import com.selnotec.agent.api.domain.model.log.LoggingEvent;
import com.selnotec.agent.api.domain.model.scheduler.ExecStatus;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

/**
 * One firing of a job, as reported by the listeners of either API generation. Each field keeps the
 * first non-null value reported.
 */
public class QuartzJobExecution
{
  long id;

  ObjectName schedulerObjectName;

  String jobExecutionId;

  String jobGroupName;

  String jobName;

  String jobClassName;

  Map<String, String> jobDataMap;

  String triggerGroupName;

  String triggerName;

  String calendarName;

  String fireInstanceId;

  Calendar startedAt;

  Calendar finishedAt;

  ExecStatus execStatus;

  Object result;

  Throwable exception;

  Object userData;

  List<LoggingEvent> loggingEvents;

  boolean reportedByPlugin;

  boolean reportedByInternalListener;

  /**
   * @return the agent's id of the execution (its exec history id).
   */
  public long getId()
  {
    return id;
  }

  public ObjectName getSchedulerObjectName()
  {
    return schedulerObjectName;
  }

  /**
   * @return the id of the first event that reported the execution.
   */
  public String getJobExecutionId()
  {
    return jobExecutionId;
  }

  public String getJobGroupName()
  {
    return jobGroupName;
  }

  public String getJobName()
  {
    return jobName;
  }

  public String getJobClassName()
  {
    return jobClassName;
  }

  public Map<String, String> getJobDataMap()
  {
    return jobDataMap;
  }

  public String getTriggerGroupName()
  {
    return triggerGroupName;
  }

  public String getTriggerName()
  {
    return triggerName;
  }

  public String getCalendarName()
  {
    return calendarName;
  }

  public String getFireInstanceId()
  {
    return fireInstanceId;
  }

  public Calendar getStartedAt()
  {
    return startedAt;
  }

  /**
   * @return the end, or {@code null} while the job runs.
   */
  public Calendar getFinishedAt()
  {
    return finishedAt;
  }

  /**
   * @return the outcome, or {@code null} while the job runs.
   */
  public ExecStatus getExecStatus()
  {
    return execStatus;
  }

  public Object getResult()
  {
    return result;
  }

  public Throwable getException()
  {
    return exception;
  }

  public Object getUserData()
  {
    return userData;
  }

  /**
   * @return the log lines captured while the job ran, or {@code null} while it runs.
   */
  public List<LoggingEvent> getLoggingEvents()
  {
    return loggingEvents;
  }

  /**
   * @return whether the Quartz plug-in's job listener (older API) reported the execution.
   */
  public boolean isReportedByPlugin()
  {
    return reportedByPlugin;
  }

  /**
   * @return whether the agent's internal job listener (newer API) reported the execution.
   */
  public boolean isReportedByInternalListener()
  {
    return reportedByInternalListener;
  }
}
