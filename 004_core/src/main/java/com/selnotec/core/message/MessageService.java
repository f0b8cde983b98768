package com.selnotec.core.message;

import com.selnotec.agent.api.mbean.scheduler.MessageMBean;
import com.selnotec.common.CommonConst;
import com.selnotec.common.CommonUtils;
import com.selnotec.common.DateTimeUtils;
import com.selnotec.common.debug.StopWatch;
import com.selnotec.common.jmx.JmxUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.message.channel.IMessageChannel;
import com.selnotec.dao.message.MessageChannelProfileDao;
import com.selnotec.domain.convert.message.MessageCreatorTypeConverter;
import com.selnotec.domain.model.connection.SchedulerConnection;
import com.selnotec.domain.model.jmx.RemoteJmxService;
import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.domain.model.message.MessageCreatorType;
import com.selnotec.domain.model.message.channel.MessageChannel;
import com.selnotec.domain.model.message.channel.MessageChannelConfig;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.type.TimePeriod;
import com.selnotec.jmx_connector.JmxConnection;
import com.selnotec.jmx_connector.support.common.TimePeriodMBeanTypeSupport;
import com.selnotec.jmx_connector.support.message.MessageAttachmentMBeanTypeSupport;
import com.selnotec.jmx_connector.support.message.MessageMBeanTypeSupport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * This class is the main entry point for the functionality in the Message package. It is responsible for processing
 * messages stored in SelnoTec agent's message queue.
 */
public class MessageService extends AbstractService implements IMessageService
{
  private static final Logger log = LoggerFactory.getLogger( MessageService.class );

  /**
   * The set of message channels that are enabled.
   */
  private Set<MessageChannel> enabledMessageChannels;

  /**
   * The time interval between the time a message is created and the time when it is processed for the first time after its creation.
   */
  private int initialReprocessDelay;

  /**
   * JMX connect timeout.
   */
  private long jmxConnectTimeout;

  /**
   * The maximum number of messages to fetch for processing in one batch.
   */
  private int maxBatchSize;

  /**
   * The maximum number of errors allowed when processing a failed message in the message queue.
   */
  private int maxErrorCount;

  /**
   * The map of message channels keyed by message channel type.
   */
  private Map<MessageChannel, IMessageChannel<? extends MessageChannelConfig>> messageChannelMap;

  /**
   * DAO for message channel profiles.
   */
  private MessageChannelProfileDao messageChannelProfileDao;

  /**
   * The object name of the SelnoTec agent's {@code MessageMBean}.
   */
  private ObjectName messageMBeanName;

  /**
   * @return the set of message channels that are enabled.
   */
  public Set<MessageChannel> getEnabledMessageChannels()
  {
    return enabledMessageChannels;
  }

  @Required
  public void setEnabledMessageChannels( Set<MessageChannel> enabledMessageChannels )
  {
    this.enabledMessageChannels = enabledMessageChannels;
  }

  /**
   * @return the time interval between the time a message is created and the time when it is processed for the first time after its creation.
   */
  @Override
  public int getInitialReprocessDelay()
  {
    return initialReprocessDelay;
  }

  @Required
  public void setInitialReprocessDelay( int initialReprocessDelay )
  {
    // This class only stores and returns the value. It never uses it when fetching or processing.
    this.initialReprocessDelay = initialReprocessDelay;
  }

  /**
   * @return the JMX connect timeout.
   */
  public long getJmxConnectTimeout()
  {
    return jmxConnectTimeout;
  }

  /**
   * This is the connect timeout for every JMX connection this class opens. That is one per
   * processed message, and two when marking it processed throws.
   */
  @Required
  public void setJmxConnectTimeout( long jmxConnectTimeout )
  {
    this.jmxConnectTimeout = jmxConnectTimeout;
  }

  /**
   * @return the maximum number of messages to fetch for processing in one batch.
   */
  public int getMaxBatchSize()
  {
    return maxBatchSize;
  }

  /**
   * This caps only the pending and temp-failed fetches. The purge methods take their own batch
   * size as a parameter.
   */
  @Required
  public void setMaxBatchSize( int maxBatchSize )
  {
    this.maxBatchSize = maxBatchSize;
  }

  /**
   * @return the maximum number of errors allowed when processing a failed message in the message queue.
   */
  @Override
  public int getMaxErrorCount()
  {
    return maxErrorCount;
  }

  @Required
  public void setMaxErrorCount( int maxErrorCount )
  {
    // This class does not check the value. It is only passed to the agent with each failure
    // report.
    this.maxErrorCount = maxErrorCount;
  }

  /**
   * Returns the {@link Message} with the specified {@code messageId} from the specified {@code connection}.
   *
   * @param connection the scheduler connection to retrieve the message from.
   * @param messageId  the ID of the message to be fetched.
   *
   * @return the fetched message or {@code null} if the message was not found.
   */
  @Override
  public Message getMessage( SchedulerConnection connection,
                             Long messageId )
  {
    // Each call opens its own connection with jmxConnectTimeout and closes it in finally, even
    // when the MBean call throws. No connection is shared between calls.
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      // The proxy is bound to this connection and must not be used after the finally block closes
      // it.
      MessageMBean messageMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                     messageMBeanName,
                                                     MessageMBean.class );

      CompositeData compositeData = messageMBean.getMessage( messageId );
      // A null result means the agent holds no message with this ID. Times are decoded in UTC.
      return compositeData == null ? null : MessageMBeanTypeSupport.fromCompositeData( compositeData, CommonConst.TIME_ZONE_UTC );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Returns the {@link MessageAttachment} with the specified {@code attachmentId} from the specified {@code connection}.
   *
   * @param connection   the scheduler connection to retrieve the message attachment from.
   * @param attachmentId the ID of the message attachment to be fetched.
   *
   * @return the fetched message attachment or {@code null} if the attachment was not found.
   */
  @Override
  public MessageAttachment getMessageAttachment( SchedulerConnection connection,
                                                 Long attachmentId )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      MessageMBean messageMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                     messageMBeanName,
                                                     MessageMBean.class );

      CompositeData compositeData = messageMBean.getMessageAttachment( attachmentId );
      // A null result means the agent holds no attachment with this ID.
      return compositeData == null ? null : MessageAttachmentMBeanTypeSupport.fromCompositeData( compositeData );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * @return the map of message channels keyed by message channel type.
   */
  public Map<MessageChannel, IMessageChannel<? extends MessageChannelConfig>> getMessageChannelMap()
  {
    return messageChannelMap;
  }

  @Required
  public void setMessageChannelMap( Map<MessageChannel, IMessageChannel<? extends MessageChannelConfig>> messageChannelMap )
  {
    this.messageChannelMap = messageChannelMap;
  }

  /**
   * @return the DAO for message channel profiles.
   */
  public MessageChannelProfileDao getMessageChannelProfileDao()
  {
    return messageChannelProfileDao;
  }

  @Required
  public void setMessageChannelProfileDao( MessageChannelProfileDao messageChannelProfileDao )
  {
    this.messageChannelProfileDao = messageChannelProfileDao;
  }

  /**
   * @return the object name of the SelnoTec agent's {@code MessageMBean}.
   */
  public ObjectName getMessageMBeanName()
  {
    return messageMBeanName;
  }

  @Required
  public void setMessageMBeanName( ObjectName messageMBeanName )
  {
    this.messageMBeanName = messageMBeanName;
  }

  /**
   * Returns the list of pending messages in the agent's message queue owned by the scheduler registered under the
   * specified {@code connection}, limited by {@code maxPostponedTill}.
   * <p/>
   * Multiple calls to this method are idempotent as this method does not mark the returned messages as processed in
   * the message queue.
   *
   * @param connection       the connection under which the scheduler is registered.
   * @param maxPostponedTill the maximum time up to which fetched messages may have been postponed.
   *
   * @return the non-null list of pending messages to process.
   */
  @Override
  public List<Message> getPendingMessagesToProcess( SchedulerConnection connection,
                                                    Date maxPostponedTill )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      MessageMBean messageMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                     messageMBeanName,
                                                     MessageMBean.class );

      // The configured maxBatchSize caps how many messages one call returns. The scheduler object
      // name string is turned into an ObjectName on every call.
      TabularData tabularData = messageMBean.getPendingMessagesToProcess( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                          maxPostponedTill,
                                                                          maxBatchSize );

      // The list is sized to the table, so an empty table gives an empty list, never null.
      List<Message> messages = new ArrayList<Message>( tabularData.size() );

      // The cast is unchecked, since values() is typed Collection<?>. Every row must be a
      // CompositeData. The list keeps the iteration order of values(), which TabularData does not
      // promise.
      for ( CompositeData compositeMessage : ( Collection<CompositeData> ) tabularData.values() )
      {
        messages.add( MessageMBeanTypeSupport.fromCompositeData( compositeMessage, CommonConst.TIME_ZONE_UTC ) );
      }

      return messages;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Returns the list of messages in the agent's message queue owned by the scheduler registered under the specified {@code connection}
   * which were created under the specified {@code creatorType} and {@code creatorId}.
   * <p/>
   * Only messages created in the past {@code fetchPeriod} are returned. If specified, {@code maxFetchSize} limits the number of returned messages.
   *
   * @param connection   the scheduler connection to retrieve the messages from.
   * @param creatorType  the type of the message creator.
   * @param creatorId    the ID of the message creator, i.e. an alert ID.
   * @param fetchPeriod  the time period truncating the range of the returned messages.
   *                     Only messages created within the specified time period will be returned.
   * @param maxFetchSize the maximum number of messages to return.
   *
   * @return the non-null list of messages.
   */
  @Override
  public List<Message> getRecentMessagesCreatedBy( SchedulerConnection connection,
                                                   MessageCreatorType creatorType,
                                                   Long creatorId,
                                                   TimePeriod fetchPeriod,
                                                   Integer maxFetchSize )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      MessageMBean messageMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                     messageMBeanName,
                                                     MessageMBean.class );

      // The creator type goes to the MBean as its converted string and fetchPeriod as
      // CompositeData. A null maxFetchSize is passed on unchanged.
      TabularData tabularData = messageMBean.getRecentMessagesCreatedBy( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                         MessageCreatorTypeConverter.INSTANCE.toString( creatorType ),
                                                                         creatorId,
                                                                         TimePeriodMBeanTypeSupport.toCompositeData( fetchPeriod ),
                                                                         maxFetchSize );

      List<Message> messages = new ArrayList<Message>( tabularData.size() );

      for ( CompositeData compositeMessage : ( Collection<CompositeData> ) tabularData.values() )
      {
        messages.add( MessageMBeanTypeSupport.fromCompositeData( compositeMessage, CommonConst.TIME_ZONE_UTC ) );
      }

      return messages;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Returns the list of failed messages that should be processed again, selected by the specified
   * {@code errorCount} and {@code maxLastErrorAt}.
   * <p/>
   * Multiple calls to this method are idempotent as this method does not mark the returned messages as processed in
   * the message queue.
   *
   * @param connection     the connection under which the scheduler is registered.
   * @param errorCount     the processing error count used to select the messages.
   * @param maxLastErrorAt the maximum {@code lastErrorAt} time of the selected messages.
   *
   * @return the non-null list of messages in temp error status that should be reprocessed.
   */
  @Override
  public List<Message> getTempFailedMessagesToProcess( SchedulerConnection connection,
                                                       Integer errorCount,
                                                       Date maxLastErrorAt )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      MessageMBean messageMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                     messageMBeanName,
                                                     MessageMBean.class );

      // The batch limit here is the configured maxBatchSize, unlike getRecentMessagesCreatedBy,
      // which takes one from the caller.
      TabularData tabularData = messageMBean.getTempFailedMessagesToProcess( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                                             errorCount,
                                                                             maxLastErrorAt,
                                                                             maxBatchSize );

      List<Message> messages = new ArrayList<Message>( tabularData.size() );

      for ( CompositeData compositeMessage : ( Collection<CompositeData> ) tabularData.values() )
      {
        messages.add( MessageMBeanTypeSupport.fromCompositeData( compositeMessage, CommonConst.TIME_ZONE_UTC ) );
      }

      return messages;
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * (Re)processes the specified {@code message} from the agent's message queue owned by the scheduler registered
   * under the connection {@code connection}.
   *
   * @param connection           the connection under which the scheduler is registered.
   * @param message              the message to process.
   * @param processedBy          the name of the entity that is processing the message.
   *
   * @return {@code true} if the message was successfully processed by the message channel handler; {@code false}
   * otherwise.
   */
  @Override
  public boolean processMessage( SchedulerConnection connection,
                                 Message message,
                                 String processedBy )
  {
    log.debug( "About to process message ID: {}", message.getId() );

    // Taken before the profile lookup, so the interval sent to the agent covers the lookup, the
    // channel send and the opening of the marking connection.
    Date processingStartedAt = new Date();

    try
    {
      // Every failure here, including a missing channel profile or an unsupported channel, is
      // recorded as a failed message and not thrown to the caller.
      processMessage( connection, message );

      // Marking as processed runs inside the same try as the send. Any exception from it lands in
      // the catch, so a message already sent through its channel is then reported to the agent as
      // failed and this method returns false.
      markMessageAsProcessed( connection.getRemoteJmxService(),
                              message,
                              processingStartedAt,
                              processedBy );

      return true;
    }
    catch ( Exception e )
    {
      log.error( "Error processing message ID: " + message.getId(), e );

      // This opens a second JMX connection. If it throws too, that exception leaves this method
      // and false is never returned.
      markMessageAsFailed( connection.getRemoteJmxService(),
                           message,
                           processingStartedAt,
                           processedBy,
                           CommonUtils.getRootCauseStackTrace( e ) );

      return false;
    }
  }

  /**
   * Purges old failed messages from the agent's message queue, as specified by the {@code olderThanDate} parameter.
   * If found, old messages are deleted in batches of {@code maxBatchSize} messages.
   *
   * @param  connection     the connection under which the scheduler is registered.
   * @param  olderThanDate  the date/time used to determine old failed messages.
   * @param  maxBatchSize   the max. number of old messages to purge in one batch.
   *
   * @return the total number of purged messages.
   */
  @Override
  public Integer purgeOldFailedMessages( SchedulerConnection connection,
                                         Date olderThanDate,
                                         Integer maxBatchSize )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      MessageMBean messageMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                     messageMBeanName,
                                                     MessageMBean.class );
      // The parameter maxBatchSize shadows the field of the same name. Purging uses the caller's
      // batch size, never the one configured for fetching.
      return
        messageMBean.purgeOldFailedMessages( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                             olderThanDate,
                                             maxBatchSize );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Purges old processed messages from the agent's message queue, as specified by the {@code olderThanDate} parameter.
   * If found, old messages are deleted in batches of {@code maxBatchSize} messages.
   *
   * @param  connection     the connection under which the scheduler is registered.
   * @param  olderThanDate  the date/time used to determine old processed messages.
   * @param  maxBatchSize   the max. number of old messages to purge in one batch.
   *
   * @return the total number of purged messages.
   */
  @Override
  public Integer purgeOldProcessedMessages( SchedulerConnection connection,
                                            Date olderThanDate,
                                            Integer maxBatchSize )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( connection.getRemoteJmxService(),
                                                                  jmxConnectTimeout );
    try
    {
      MessageMBean messageMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                     messageMBeanName,
                                                     MessageMBean.class );
      // The parameter maxBatchSize shadows the field, as in purgeOldFailedMessages, so the
      // caller's value is sent.
      return
        messageMBean.purgeOldProcessedMessages( JmxUtils.createObjectName( connection.getSchedulerObjectName() ),
                                                olderThanDate,
                                                maxBatchSize );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Sends a test message through the given message channel.
   *
   * @param channel       the channel to be used for sending the message.
   * @param channelConfig the channel-specific config object.
   * @param recipients    the message recipients.
   * @param subject       the message subject.
   * @param body          the message body.
   *
   * @throws ServiceException if the message channel is not supported.
   */
  @Override
  @SuppressWarnings("unchecked")
  public <T extends MessageChannelConfig> void sendTestMessage( MessageChannel channel,
                                                                T channelConfig,
                                                                String recipients,
                                                                String subject,
                                                                String body )
  {
    // The fixed ID 1 and the createdBy value identify a test message. This method never reports it
    // to the agent's queue, so nothing is marked processed or failed afterwards.
    Message message = new Message()
      .withId( 1L )
        .withSubject( subject )
        .withBody( body )
        .withCreatedAt( Calendar.getInstance() )
        .withCreatedBy( MessageService.class.getName() + ".sendTestMessage" )
        .withToAddr( recipients );

    log.info( "Sending test message through channel: {}", channel );

    // The cast is unchecked. Because of erasure, a channelConfig of the wrong type is not caught
    // here but only where the channel uses it, as a ClassCastException.
    IMessageChannel<T> messageChannel = ( IMessageChannel<T> ) messageChannelMap.get( channel );
    // Checked before the stopwatch starts, so an unknown channel fails with ServiceException and
    // no timing is logged.
    if ( messageChannel == null )
    {
      throw new ServiceException( "Unsupported message channel: " + channel );
    }

    StopWatch sw = new StopWatch().start();

    // No scheduler connection exists for a test message, so channel implementations must accept a
    // null connection here.
    messageChannel.sendMessage( null, message, channelConfig );

    // The time logged covers only the sendMessage call.
    log.info( "Successfully sent test message through channel: {}. Time taken: {}", channel, DateTimeUtils.formatDuration( sw.stop().getElapsedTime() ) );
  }

  /**
   * Processes the given {@code message}. Depending on the {@code channel} type specified for the message,
   * the message is processed by the corresponding {@link IMessageChannel}.
   *
   * @param connection  the connection to the SelnoTec agent.
   * @param message     the message to be processed.
   *
   * @throws ServiceException if the message could not be processed.
   */
  @SuppressWarnings("unchecked")
  protected <T extends MessageChannelConfig> void processMessage( SchedulerConnection connection,
                                                                  Message message )
  {
    log.info( "Processing message ID: {}", message.getId() );

    StopWatch sw = new StopWatch().start();

    // A message whose profile no longer exists cannot be sent. The public processMessage catches
    // the ServiceException and records it as a failure.
    MessageChannelProfile channelProfile = messageChannelProfileDao.getProfile( message.getChannelProfileId() );
    if ( channelProfile == null )
    {
      // The message channel profile the message is addressed to could not be found.
      throw new ServiceException( "Message channel profile ID: " + message.getChannelProfileId() + " not found." );
    }

    // The channel is taken from the profile at processing time. A message goes through whatever
    // channel its profile names when it is processed.
    IMessageChannel<T> messageChannel = ( IMessageChannel<T> ) messageChannelMap.get( channelProfile.getChannel() );

    if ( messageChannel == null )
    {
      throw new ServiceException( "Unsupported message channel: " + channelProfile.getChannel() );
    }

    // This is also an unchecked cast. The profile's config must be of the type this channel
    // expects, or the failure surfaces inside sendMessage.
    messageChannel.sendMessage( connection, message, ( T ) channelProfile.getChannelConfig() );

    // The time logged covers the profile lookup and the send, not the marking call.
    log.info( "Successfully processed message ID: {}. Time taken: {}",
              message.getId(),
              DateTimeUtils.formatDuration( sw.stop().getElapsedTime() ) );
  }

  /**
   * Marks the message's status as failed in the message queue.
   *
   * @param  remoteJmxService    the remote JMX service configuration.
   * @param  message             the message to mark as failed.
   * @param  processingStartedAt the time when processing of the message started.
   * @param  processedBy         the name of the entity processing the message.
   * @param  errorDesc           the processing error description.
   */
  private void markMessageAsFailed( RemoteJmxService remoteJmxService,
                                    Message message,
                                    Date processingStartedAt,
                                    String processedBy,
                                    String errorDesc )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( remoteJmxService, jmxConnectTimeout );
    try
    {
      MessageMBean messageMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                     messageMBeanName,
                                                     MessageMBean.class );
      // maxErrorCount is sent with every failure report, together with the start time and the
      // current time as end time.
      messageMBean.markMessageAsFailed( message.getId(),
                                        errorDesc,
                                        processingStartedAt,
                                        new Date(),
                                        maxErrorCount,
                                        processedBy );
    }
    finally
    {
      jmxConnection.close();
    }
  }

  /**
   * Marks the message's status as processed in the message queue.
   *
   * @param remoteJmxService    the remote JMX service configuration.
   * @param message             the message to mark as processed.
   * @param processingStartedAt the time when processing of the message started.
   * @param processedBy         the name of the entity processing the message.
   */
  private void markMessageAsProcessed( RemoteJmxService remoteJmxService,
                                       Message message,
                                       Date processingStartedAt,
                                       String processedBy )
  {
    JmxConnection jmxConnection = JmxConnection.forRemoteService( remoteJmxService, jmxConnectTimeout );
    try
    {
      MessageMBean messageMBean = JMX.newMBeanProxy( jmxConnection.getConnection(),
                                                     messageMBeanName,
                                                     MessageMBean.class );
      // The end time is taken here, after the connection to the agent is open, so it falls
      // slightly after the send finished.
      messageMBean.markMessageAsProcessed( message.getId(),
                                           processingStartedAt,
                                           new Date(),
                                           processedBy );
    }
    finally
    {
      jmxConnection.close();
    }
  }
}
