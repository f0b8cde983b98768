/*
 * Stand-in for the maker's agent (not available): the MBean interface of the agent's messages, with the
 * members that the server calls.
 */
package com.selnotec.agent.api.mbean.scheduler;

import java.util.Date;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

public interface MessageMBean
{
  CompositeData getMessage( Long messageId );

  CompositeData getMessageAttachment( Long attachmentId );

  TabularData getPendingMessagesToProcess( ObjectName schedulerObjectName, Date maxPostponedTill, int maxBatchSize );

  TabularData getRecentMessagesCreatedBy( ObjectName schedulerObjectName, String creatorType, Long creatorId, CompositeData fetchPeriod,
                                          Integer maxFetchSize );

  TabularData getTempFailedMessagesToProcess( ObjectName schedulerObjectName, Integer errorCount, Date maxLastErrorAt, int maxBatchSize );

  Integer purgeOldFailedMessages( ObjectName schedulerObjectName, Date olderThanDate, Integer maxBatchSize );

  Integer purgeOldProcessedMessages( ObjectName schedulerObjectName, Date olderThanDate, Integer maxBatchSize );

  void markMessageAsFailed( Long messageId, String errorDesc, Date processingStartedAt, Date processingFinishedAt, int maxErrorCount,
                            String processedBy );

  void markMessageAsProcessed( Long messageId, Date processingStartedAt, Date processingFinishedAt, String processedBy );
}
