/*
 * Defines the string keys under which application configuration entries are stored and looked up,
 * grouped by area: general formats and time zone, statistics period limits, Quartz statistics
 * display and top-N result limits, log viewing, license notification thresholds and the audit
 * trail purge task. Only names live here; each value's type is chosen by the caller through the
 * typed getters of IApplicationConfigService, which all resolve a key through getEntry.
 */
package com.selnotec.core.config;

/**
 * Application configuration entry names.
 */
public interface ApplicationConfigEntryName
{
  // general

  String DATE_FORMAT = "dateFormat";
  /**
   * ApplicationConfigService.getDateFormat pairs any format entry, this one included, with the
   * time zone read from TIME_ZONE.
   */
  String TIMESTAMP_FORMAT = "timestampFormat";
  /**
   * The value must be an exact, case-sensitive Java time zone ID; getTimeZone falls back to UTC
   * with a warning for anything else.
   */
  String TIME_ZONE = "timeZone";

  // statistics

  String STATISTICS_MAX_PERIODS_HOUR = "statistics.maxPeriods.hour";
  /**
   * One limit per period granularity, from hour to year; each key differs only in its last
   * segment.
   */
  String STATISTICS_MAX_PERIODS_DAY = "statistics.maxPeriods.day";
  String STATISTICS_MAX_PERIODS_WEEK = "statistics.maxPeriods.week";
  String STATISTICS_MAX_PERIODS_MONTH = "statistics.maxPeriods.month";
  String STATISTICS_MAX_PERIODS_QUARTER = "statistics.maxPeriods.quarter";
  String STATISTICS_MAX_PERIODS_YEAR = "statistics.maxPeriods.year";

  // Quartz statistics

  String QUARTZ_STATISTICS_SHOW_FULL_JOB_NAME = "quartz.statistics.showFullJobName";
  /**
   * These keys, and those below in this group, share the "quartz.statistics." prefix, which puts
   * them next to each other in the name-sorted list that getEntries returns.
   */
  String QUARTZ_STATISTICS_SHOW_FULL_TRIGGER_NAME = "quartz.statistics.showFullTriggerName";
  String QUARTZ_STATISTICS_MAX_JOB_GROUP_NAME_LENGTH = "quartz.statistics.maxJobGroupNameLength";
  String QUARTZ_STATISTICS_MAX_JOB_NAME_LENGTH = "quartz.statistics.maxJobNameLength";
  String QUARTZ_STATISTICS_MAX_TRIGGER_GROUP_NAME_LENGTH = "quartz.statistics.maxTriggerGroupNameLength";
  String QUARTZ_STATISTICS_MAX_TRIGGER_NAME_LENGTH = "quartz.statistics.maxTriggerNameLength";

  /**
   * Each of the six keys caps one top-N list per scheduler: fastest, most frequent or slowest, for
   * jobs and for triggers.
   */
  String QUARTZ_STATISTICS_SCHEDULER_TOP_FASTEST_EXEC_JOBS_MAX_RESULTS = "quartz.statistics.scheduler.topFastestExecutedJobs.maxResults";
  String QUARTZ_STATISTICS_SCHEDULER_TOP_MOST_FREQ_EXEC_JOBS_MAX_RESULTS = "quartz.statistics.scheduler.topMostFrequentlyExecutedJobs.maxResults";
  String QUARTZ_STATISTICS_SCHEDULER_TOP_SLOWEST_EXEC_JOBS_MAX_RESULTS = "quartz.statistics.scheduler.topSlowestExecutedJobs.maxResults";
  String QUARTZ_STATISTICS_SCHEDULER_TOP_FASTEST_EXEC_TRIGGERS_MAX_RESULTS = "quartz.statistics.scheduler.topFastestExecutedTriggers.maxResults";
  String QUARTZ_STATISTICS_SCHEDULER_TOP_MOST_FREQ_EXEC_TRIGGERS_MAX_RESULTS = "quartz.statistics.scheduler.topMostFrequentlyExecutedTriggers.maxResults";
  String QUARTZ_STATISTICS_SCHEDULER_TOP_SLOWEST_EXEC_TRIGGERS_MAX_RESULTS = "quartz.statistics.scheduler.topSlowestExecutedTriggers.maxResults";

  // view log

  String VIEW_LOG_MAX_EVENTS = "viewLog.maxEvents";

  // licence notifications

  String NOTIFICATIONS_LICENSE_PERPETUAL_SW_MAINTENANCE_EXPIRY_THRESHOLD_IN_DAYS = "notifications.license.perpetual.swMaintenanceExpiryThresholdInDays";
  /**
   * Thresholds are counted in days, as the key names state.
   */
  String NOTIFICATIONS_LICENSE_TEMPORARY_EXPIRY_THRESHOLD_IN_DAYS = "notifications.license.temporary.expiryThresholdInDays";

  // tasks - audit trail purge

  String TASKS_AUDIT_TRAIL_PURGE_ENABLED = "tasks.auditTrail.purge.enabled";
  /**
   * Keep-days and batch size match the two inputs of IAuditTrailService.purgeOldEntries: a cutoff
   * timestamp and a cap on deletions per run.
   */
  String TASKS_AUDIT_TRAIL_PURGE_KEEP_DAYS = "tasks.auditTrail.purge.keepDays";
  String TASKS_AUDIT_TRAIL_PURGE_MAX_BATCH_SIZE = "tasks.auditTrail.purge.maxBatchSize";
}
