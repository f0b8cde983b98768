package com.selnotec.core.message;

import com.selnotec.core.IService;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.domain.model.message.MessageCreatorType;
import com.selnotec.domain.model.message.channel.MessageChannel;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;
import com.selnotec.domain.type.TimePeriod;

import java.util.Date;
import java.util.List;

/**
 * Message service.
 */
public interface IMessageService extends IService
{
  /**
   * Processes the given message.
   *
   * @param connection    scheduler connection for the scheduler that owns the message.
   * @param message       message to process.
   * @param processorName message processor name.
   *
   * @return {@code true} if the message was processed successfully, {@code false} otherwise.
   */
  public boolean processMessage( SchedulerConnection connection, Message message, String processorName );

  /**
   * Gets a list of pending messages.
   *
   * @param connection       scheduler connection for the scheduler that may own the messages.
   * @param maxPostponedTill the maximum time up to which the returned messages may have been postponed.
   *
   * @return a list of pending messages.
   */
  public List<Message> getPendingMessagesToProcess( SchedulerConnection connection, Date maxPostponedTill );

  /**
   * Returns messages created by the creator of the given type and ID within the given time period,
   * at most maxCount of them.
   */
  public List<Message> getRecentMessagesCreatedBy( SchedulerConnection connection, MessageCreatorType creatorType, Long creatorId, TimePeriod period, Integer maxCount );

  /**
   * Returns messages that failed with a temporary error and are due for another attempt. Only
   * messages with the given errorCount whose last error occurred at or before maxLastErrorAt are
   * returned, at most the configured batch size of them. Retries are bounded by getMaxErrorCount.
   */
  public List<Message> getTempFailedMessagesToProcess( SchedulerConnection connection, Integer errorCount, Date maxLastErrorAt );

  /**
   * Returns the maximum number of times a message will be retried after receiving a temporary error.
   *
   * @return a maximum number of times that a message will be retried.
   */
  public int getMaxErrorCount();

  /**
   * Returns the delay applied before a message that failed with a temporary error is processed
   * again for the first time.
   */
  public int getInitialReprocessDelay();

  /**
   * Returns the message with the given ID.
   *
   * @param connection message's job scheduler connection.
   * @param messageId  message ID.
   *
   * @return the message with the given ID.
   */
  public Message getMessage( SchedulerConnection connection, Long messageId );

  /**
   * Returns the message attachment with the given ID.
   *
   * @param connection   message attachment's job scheduler connection.
   * @param attachmentId message attachment ID.
   *
   * @return the message attachment with the given ID.
   */
  public MessageAttachment getMessageAttachment( SchedulerConnection connection, Long attachmentId );

  /**
   * Deletes processed messages that are older than a given date.
   *
   * @param connection            scheduler connection for the scheduler that may own the messages.
   * @param createTimeEarlierThan only messages created earlier than this date will be deleted.
   * @param limit                 max number of messages to delete.
   *
   * @return number of deleted processed messages.
   */
  public Integer purgeOldProcessedMessages( SchedulerConnection connection, Date createTimeEarlierThan, Integer limit );

  /**
   * Deletes failed messages that are older than a given date.
   *
   * @param connection            scheduler connection for the scheduler that may own the messages.
   * @param createTimeEarlierThan only messages created earlier than this date will be deleted.
   * @param limit                 max number of messages to delete.
   *
   * @return number of deleted failed messages.
   */
  public Integer purgeOldFailedMessages( SchedulerConnection connection, Date createTimeEarlierThan, Integer limit );

  /**
   * Sends a test message to the specified recipient over a given message channel with the given
   * message channel config.
   *
   * @param messageChannel       message channel to send the test message over.
   * @param messageChannelConfig message channel config to use for sending the test message.
   * @param recipient            message recipient(s).
   * @param subject              message subject.
   * @param body                 message body.
   * @param <T>                  the type of message channel config.
   */
  public <T extends MessageChannelConfig> void sendTestMessage( MessageChannel messageChannel,
                                                                T messageChannelConfig,
                                                                String recipient,
                                                                String subject,
                                                                String body );
}
