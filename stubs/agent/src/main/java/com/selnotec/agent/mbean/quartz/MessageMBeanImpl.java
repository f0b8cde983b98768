/*
 * Stand-in for the maker's agent (not available): the messages MBean, answered from the messages
 * that the notification rules queued.
 */
package com.selnotec.agent.mbean.quartz;

import com.selnotec.agent.api.domain.model.log.LoggingEvent;
import com.selnotec.agent.api.mbean.scheduler.MessageMBean;
import com.selnotec.agent.scheduler.quartz.QuartzJobExecution;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.domain.model.message.MessageCreatorType;
import com.selnotec.domain.model.scheduler.quartz.QuartzExecNotificationRule;
import com.selnotec.jmx_connector.support.message.MessageMBeanTypeSupport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

/**
 * The messages that {@link QuartzExecNotificationRuleMBeanImpl} queued, with what became of them: a message is
 * {@link #PENDING} until the server marks it {@link #PROCESSED} or failed; a failure counts an error and leaves the
 * message {@link #TEMP_FAILED} (to be retried) until its error count reaches the maximum that the server sends, then
 * {@link #FAILED}. A purge removes processed or (finally) failed messages created before a time. The attachments of a
 * message are those that its rule asks for (error, log, result, user data of the execution), with ids
 * {@code messageId * 10 + 1..4}.
 */
public class MessageMBeanImpl
  implements MessageMBean
{
  static final String PENDING = "PENDING";

  static final String PROCESSED = "PROCESSED";

  static final String TEMP_FAILED = "TEMP_FAILED";

  static final String FAILED = "FAILED";

  private static final String PURGED = "PURGED";

  private final QuartzExecNotificationRuleMBeanImpl notificationRules;

  /** What became of the messages, by id; a message without an entry is pending. */
  private final Map<Long, Message> states = new ConcurrentHashMap<>();

  public MessageMBeanImpl( QuartzExecNotificationRuleMBeanImpl notificationRules )
  {
    this.notificationRules = notificationRules;
  }

  @Override
  public CompositeData getMessage( Long messageId )
  {
    QuartzExecNotificationMessage queued = messageId == null ? null : notificationRules.getMessage( messageId );
    Message message = queued == null ? null : toMessage( queued );
    return message == null ? null : MessageMBeanTypeSupport.toCompositeData( message );
  }

  @Override
  public CompositeData getMessageAttachment( Long attachmentId )
  {
    CompositeData message = attachmentId == null ? null : getMessage( attachmentId / 10 );
    if ( message != null )
    {
      for ( CompositeData attachment : ( CompositeData[] ) message.get( "attachment" ) )
      {
        if ( attachmentId.equals( attachment.get( "id" ) ) )
        {
          return attachment;
        }
      }
    }
    return null;
  }

  @Override
  public TabularData getPendingMessagesToProcess( ObjectName schedulerObjectName, Date maxPostponedTill, int maxBatchSize )
  {
    return table( messages( schedulerObjectName, m -> PENDING.equals( m.getStatus() ) && ( m.getPostponedTill() == null
                                                     || !m.getPostponedTill().getTime().after( maxPostponedTill ) ) ), maxBatchSize );
  }

  @Override
  public TabularData getRecentMessagesCreatedBy( ObjectName schedulerObjectName, String creatorType, Long creatorId,
                                                 CompositeData fetchPeriod, Integer maxFetchSize )
  {
    List<Message> messages = messages( schedulerObjectName, m -> m.getCreatorType().name().equals( creatorType )
                                                                 && Objects.equals( m.getCreatorId(), creatorId )
                                                                 && AgentQuartzData.inPeriod( m.getCreatedAt(), fetchPeriod ) );
    return MessageMBeanTypeSupport.toTabularData( AgentQuartzData.newestFirst( messages, Comparator.comparing( Message::getId ),
                                                                               maxFetchSize ) );
  }

  @Override
  public TabularData getTempFailedMessagesToProcess( ObjectName schedulerObjectName, Integer errorCount, Date maxLastErrorAt,
                                                     int maxBatchSize )
  {
    return table( messages( schedulerObjectName, m -> TEMP_FAILED.equals( m.getStatus() ) && m.getErrorCount().equals( errorCount )
                                                     && !m.getLastErrorAt().getTime().after( maxLastErrorAt ) ), maxBatchSize );
  }

  @Override
  public Integer purgeOldFailedMessages( ObjectName schedulerObjectName, Date olderThanDate, Integer maxBatchSize )
  {
    return purge( schedulerObjectName, FAILED, olderThanDate, maxBatchSize );
  }

  @Override
  public Integer purgeOldProcessedMessages( ObjectName schedulerObjectName, Date olderThanDate, Integer maxBatchSize )
  {
    return purge( schedulerObjectName, PROCESSED, olderThanDate, maxBatchSize );
  }

  @Override
  public void markMessageAsFailed( Long messageId, String errorDesc, Date processingStartedAt, Date processingFinishedAt,
                                   int maxErrorCount, String processedBy )
  {
    Message state = state( messageId, processingStartedAt, processingFinishedAt, processedBy );
    state.setErrorCount( state.getErrorCount() + 1 );
    state.setLastErrorAt( calendar( processingFinishedAt ) );
    state.setLastErrorDesc( errorDesc );
    state.setStatus( state.getErrorCount() < maxErrorCount ? TEMP_FAILED : FAILED );
  }

  @Override
  public void markMessageAsProcessed( Long messageId, Date processingStartedAt, Date processingFinishedAt, String processedBy )
  {
    state( messageId, processingStartedAt, processingFinishedAt, processedBy ).setStatus( PROCESSED );
  }

  private Message state( Long messageId, Date processingStartedAt, Date processingFinishedAt, String processedBy )
  {
    if ( messageId == null || notificationRules.getMessage( messageId ) == null )
    {
      throw new IllegalArgumentException( "No message with ID: " + messageId );
    }
    Message state = states.computeIfAbsent( messageId, id -> newState() );
    state.setProcessingStartedAt( calendar( processingStartedAt ) );
    state.setProcessingFinishedAt( calendar( processingFinishedAt ) );
    state.setProcessedBy( processedBy );
    return state;
  }

  private static Message newState()
  {
    Message state = new Message();
    state.setStatus( PENDING );
    state.setErrorCount( 0 );
    return state;
  }

  private synchronized int purge( ObjectName schedulerObjectName, String status, Date olderThanDate, Integer maxBatchSize )
  {
    int purged = 0;
    for ( Message message : messages( schedulerObjectName, m -> status.equals( m.getStatus() )
                                                              && m.getCreatedAt().getTime().before( olderThanDate ) ) )
    {
      if ( maxBatchSize != null && purged >= maxBatchSize )
      {
        break;
      }
      states.get( message.getId() ).setStatus( PURGED );
      purged++;
    }
    return purged;
  }

  /**
   * @return the scheduler's messages (not purged) that pass the test, oldest first.
   */
  private List<Message> messages( ObjectName schedulerObjectName, Predicate<Message> test )
  {
    List<Message> result = new ArrayList<>();
    for ( QuartzExecNotificationMessage queued : notificationRules.getQueuedMessages( schedulerObjectName ) )
    {
      Message message = toMessage( queued );
      if ( message != null && test.test( message ) )
      {
        result.add( message );
      }
    }
    return result;
  }

  private static TabularData table( List<Message> messages, int maxBatchSize )
  {
    return MessageMBeanTypeSupport.toTabularData( messages.size() <= maxBatchSize ? messages : messages.subList( 0, maxBatchSize ) );
  }

  /**
   * @return the queued message with its state, or {@code null} once purged.
   */
  private Message toMessage( QuartzExecNotificationMessage queued )
  {
    Message state = states.getOrDefault( queued.getId(), newState() );
    if ( PURGED.equals( state.getStatus() ) )
    {
      return null;
    }
    QuartzExecNotificationRule rule = queued.getRule();
    QuartzJobExecution execution = queued.getExecution();
    Message message = new Message().withId( queued.getId() )
                                   .withToAddr( rule.getMessageToAddr() )
                                   .withSubject( rule.getMessageSubjectTemplate() )
                                   .withBody( rule.getMessageBodyTemplate() )
                                   .withCreatedAt( queued.getCreatedAt() )
                                   .withCreatedBy( QuartzExecNotificationRuleMBeanImpl.class.getName() );
    message.setSchedulerObjectName( queued.getSchedulerObjectName().toString() );
    message.setChannelProfileId( rule.getMessageChannelProfileId() );
    message.setCorrelationId( String.valueOf( execution.getId() ) );
    message.setCreatorType( MessageCreatorType.QUARTZ_EXEC_NOTIFICATION_RULE );
    message.setCreatorId( rule.getId() );
    message.setStatus( state.getStatus() );
    message.setErrorCount( state.getErrorCount() );
    message.setLastErrorAt( state.getLastErrorAt() );
    message.setLastErrorDesc( state.getLastErrorDesc() );
    message.setProcessingStartedAt( state.getProcessingStartedAt() );
    message.setProcessingFinishedAt( state.getProcessingFinishedAt() );
    message.setProcessedBy( state.getProcessedBy() );
    if ( Boolean.TRUE.equals( rule.getMessageAttachError() ) && execution.getException() != null )
    {
      StringWriter stackTrace = new StringWriter();
      execution.getException().printStackTrace( new PrintWriter( stackTrace ) );
      message.getAttachment().add( attachment( queued, 1, "error.txt", stackTrace.toString() ) );
    }
    if ( Boolean.TRUE.equals( rule.getMessageAttachLog() ) && execution.getLoggingEvents() != null )
    {
      StringBuilder log = new StringBuilder();
      for ( LoggingEvent event : execution.getLoggingEvents() )
      {
        log.append( event.getPriority() ).append( ' ' ).append( event.getMessage() ).append( '\n' );
      }
      message.getAttachment().add( attachment( queued, 2, "log.txt", log.toString() ) );
    }
    if ( Boolean.TRUE.equals( rule.getMessageAttachResult() ) && execution.getResult() != null )
    {
      message.getAttachment().add( attachment( queued, 3, "result.txt", String.valueOf( execution.getResult() ) ) );
    }
    if ( Boolean.TRUE.equals( rule.getMessageAttachUserData() ) && execution.getUserData() != null )
    {
      message.getAttachment().add( attachment( queued, 4, "userData.txt", String.valueOf( execution.getUserData() ) ) );
    }
    return message;
  }

  private static MessageAttachment attachment( QuartzExecNotificationMessage queued, int index, String name, String contents )
  {
    MessageAttachment attachment = new MessageAttachment();
    attachment.setId( queued.getId() * 10 + index );
    attachment.setName( name );
    attachment.setMimeType( "text/plain" );
    attachment.setEncoding( "UTF-8" );
    attachment.setContents( contents );
    return attachment;
  }

  private static Calendar calendar( Date date )
  {
    if ( date == null )
    {
      return null;
    }
    Calendar calendar = Calendar.getInstance( AgentQuartzData.UTC );
    calendar.setTime( date );
    return calendar;
  }
}
