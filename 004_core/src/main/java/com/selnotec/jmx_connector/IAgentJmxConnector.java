package com.selnotec.jmx_connector;

import com.selnotec.domain.model.common.ClassDesc;
import com.selnotec.domain.model.common.Expression;
import com.selnotec.domain.model.common.ExpressionType;
import com.selnotec.domain.model.common.ExpressionValidationOperationResult;
import com.selnotec.domain.model.common.jvm.ThreadInfo;
import com.selnotec.domain.model.scheduler.SchedulerType;
import com.selnotec.domain.model.scheduler.quartz.QuartzJobListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzSchedulerListener;
import com.selnotec.domain.model.scheduler.quartz.QuartzTriggerListener;

import java.util.List;

import javax.management.ObjectName;

/**
 * What the agent MBean of a monitored JVM answers about a scheduler of that JVM.
 */
public interface IAgentJmxConnector
{
  ExpressionValidationOperationResult validateExpression( SchedulerType schedulerType, ObjectName schedulerObjectName,
                                                          ExpressionType type, Expression expression );

  List<ClassDesc> getAvailableJobClasses( ObjectName schedulerObjectName );

  List<QuartzJobListener> getJobListeners( ObjectName schedulerObjectName );

  List<QuartzTriggerListener> getTriggerListeners( ObjectName schedulerObjectName );

  List<QuartzSchedulerListener> getSchedulerListeners( ObjectName schedulerObjectName );

  /**
   * @return the thread info of the thread that runs the job execution with the fire instance id, or
   *         null if none runs it now.
   */
  ThreadInfo getExecutingJobThreadInfo( ObjectName schedulerObjectName, String fireInstanceId );
}
