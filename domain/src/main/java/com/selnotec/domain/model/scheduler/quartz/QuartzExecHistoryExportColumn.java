/*
 * Lists the columns an execution history export can contain, one constant per column: timing,
 * status, scheduler, job, trigger, output locations, thread, host, JVM and operating system.
 */
package com.selnotec.domain.model.scheduler.quartz;

/**
 * The columns of an execution history export.
 */
public enum QuartzExecHistoryExportColumn
{
  ID,
  STARTED_AT,
  FINISHED_AT,
  DURATION,
  EXEC_STATUS,
  SCHEDULER_NAME,
  SCHEDULER_INSTANCE_ID,
  SCHEDULER_OBJECT_NAME,
  SCHEDULER_VERSION,
  JOB_GROUP_NAME,
  JOB_NAME,
  JOB_CLASS_NAME,
  JOB_CLASS_LOCATION,
  JOB_DATA_MAP,
  TRIGGER_GROUP_NAME,
  TRIGGER_NAME,
  CALENDAR_NAME,
  RESULT_URL,
  ERROR,
  USER_DATA_URL,
  LOG_URL,
  THREAD_GROUP_NAME,
  THREAD_NAME,
  THREAD_PRIORITY,
  HOST_NAME,
  JVM_PID,
  JVM_NAME,
  JVM_VENDOR,
  JVM_VERSION,
  JVM_RUNTIME_VERSION,
  OS_NAME,
  OS_VERSION,
  OS_ARCH;

  /**
   * Returns the constant's own identifier, so STARTED_AT yields "STARTED_AT"; renaming a constant
   * changes its value.
   */
  public String value()
  {
    return name();
  }
}
