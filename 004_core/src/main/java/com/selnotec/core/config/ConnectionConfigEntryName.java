/*
 * Defines the string keys of per-connection configuration entries. The general keys use the same
 * strings as in ApplicationConfigEntryName, and each purge task has an enabled flag, a keep-days
 * count and a maximum batch size, named alike.
 */
package com.selnotec.core.config;

/**
 * Connection configuration entry names.
 */
public interface ConnectionConfigEntryName
{
  // general

  String DATE_FORMAT = "dateFormat";
  String TIMESTAMP_FORMAT = "timestampFormat";
  String TIME_ZONE = "timeZone";

  // tasks - messages purge

  String MESSAGES_PROCESSED_PURGE_ENABLED = "messages.processed.purge.enabled";
  /**
   * Processed and failed messages are purged under separate settings, so each can keep its own
   * retention.
   */
  String MESSAGES_PROCESSED_PURGE_KEEP_DAYS = "messages.processed.purge.keepDays";
  String MESSAGES_PROCESSED_PURGE_MAX_BATCH_SIZE = "messages.processed.purge.maxBatchSize";
  String MESSAGES_FAILED_PURGE_ENABLED = "messages.failed.purge.enabled";
  String MESSAGES_FAILED_PURGE_KEEP_DAYS = "messages.failed.purge.keepDays";
  String MESSAGES_FAILED_PURGE_MAX_BATCH_SIZE = "messages.failed.purge.maxBatchSize";

  // tasks - Quartz execution history purge

  String QUARTZ_EXEC_HISTORY_PURGE_ENABLED = "quartz.execHistory.purge.enabled";
  String QUARTZ_EXEC_HISTORY_PURGE_KEEP_DAYS = "quartz.execHistory.purge.keepDays";
  String QUARTZ_EXEC_HISTORY_PURGE_MAX_BATCH_SIZE = "quartz.execHistory.purge.maxBatchSize";

  // tasks - Quartz execution log purge

  String QUARTZ_EXEC_HISTORY_LOG_PURGE_ENABLED = "quartz.execHistory.log.purge.enabled";
  /**
   * These keys nest under the "quartz.execHistory." prefix yet form a separate purge task from the
   * execution history keys above.
   */
  String QUARTZ_EXEC_HISTORY_LOG_PURGE_KEEP_DAYS = "quartz.execHistory.log.purge.keepDays";
  String QUARTZ_EXEC_HISTORY_LOG_PURGE_MAX_BATCH_SIZE = "quartz.execHistory.log.purge.maxBatchSize";

  // tasks - misfired triggers purge

  String QUARTZ_MISFIRED_TRIGGERS_PURGE_ENABLED = "quartz.misfiredTriggers.purge.enabled";
  String QUARTZ_MISFIRED_TRIGGERS_PURGE_KEEP_DAYS = "quartz.misfiredTriggers.purge.keepDays";
  String QUARTZ_MISFIRED_TRIGGERS_PURGE_MAX_BATCH_SIZE = "quartz.misfiredTriggers.purge.maxBatchSize";
}
