/*
 * Declares the string keys of configuration entries as constants of an interface, so each field is
 * implicitly public, static and final and needs no instance.
 */
package com.selnotec.core.config;

public interface ConfigEntryKey
{
  /**
   * This is the only key without a dotted prefix; all the others fall under statistics. or
   * quartz.statistics.
   */
  public static final String TIME_ZONE = "timeZone";

  /**
   * The six statistics.maxPeriods keys differ only in their last segment, which names the period
   * unit: hour, day, week, month, quarter or year.
   */
  public static final String STATISTICS_MAX_PERIODS_HOUR = "statistics.maxPeriods.hour";

  public static final String STATISTICS_MAX_PERIODS_DAY = "statistics.maxPeriods.day";

  public static final String STATISTICS_MAX_PERIODS_WEEK = "statistics.maxPeriods.week";

  public static final String STATISTICS_MAX_PERIODS_MONTH = "statistics.maxPeriods.month";

  public static final String STATISTICS_MAX_PERIODS_QUARTER = "statistics.maxPeriods.quarter";

  public static final String STATISTICS_MAX_PERIODS_YEAR = "statistics.maxPeriods.year";

  /**
   * The four keys from here name length limits for job group, job, trigger group and trigger
   * names.
   */
  public static final String QUARTZ_STATISTICS_MAX_JOB_GROUP_NAME_LENGTH = "quartz.statistics.maxJobGroupNameLength";

  public static final String QUARTZ_STATISTICS_MAX_JOB_NAME_LENGTH = "quartz.statistics.maxJobNameLength";

  public static final String QUARTZ_STATISTICS_MAX_TRIGGER_GROUP_NAME_LENGTH = "quartz.statistics.maxTriggerGroupNameLength";

  public static final String QUARTZ_STATISTICS_MAX_TRIGGER_NAME_LENGTH = "quartz.statistics.maxTriggerNameLength";

  public static final String QUARTZ_STATISTICS_SHOW_FULL_JOB_NAME = "quartz.statistics.showFullJobName";

  public static final String QUARTZ_STATISTICS_SHOW_FULL_TRIGGER_NAME = "quartz.statistics.showFullTriggerName";

  /**
   * The six fetch size keys below all end in maxFetchSize. Three name ranked job lists and three
   * name ranked trigger lists.
   */
  public static final String QUARTZ_STATISTICS_SCHEDULER_TOP_MOST_FREQ_EXEC_JOBS_MAX_FETCH_SIZE =
    "quartz.statistics.scheduler.topMostFrequentlyExecutedJobs.maxFetchSize";

  public static final String QUARTZ_STATISTICS_SCHEDULER_TOP_FASTEST_EXEC_JOBS_MAX_FETCH_SIZE =
    "quartz.statistics.scheduler.topFastestExecutedJobs.maxFetchSize";

  public static final String QUARTZ_STATISTICS_SCHEDULER_TOP_SLOWEST_EXEC_JOBS_MAX_FETCH_SIZE =
    "quartz.statistics.scheduler.topSlowestExecutedJobs.maxFetchSize";

  /**
   * Unlike its siblings, this constant's name lacks MAX, though its key string still ends in
   * maxFetchSize.
   */
  public static final String QUARTZ_STATISTICS_SCHEDULER_TOP_MOST_FREQ_EXEC_TRIGGERS_FETCH_SIZE =
    "quartz.statistics.scheduler.topMostFrequentlyExecutedTriggers.maxFetchSize";

  public static final String QUARTZ_STATISTICS_SCHEDULER_TOP_FASTEST_EXEC_TRIGGERS_MAX_FETCH_SIZE =
    "quartz.statistics.scheduler.topFastestExecutedTriggers.maxFetchSize";

  public static final String QUARTZ_STATISTICS_SCHEDULER_TOP_SLOWEST_EXEC_TRIGGERS_MAX_FETCH_SIZE =
    "quartz.statistics.scheduler.topSlowestExecutedTriggers.maxFetchSize";
}
