/*
 * Converts agent queue messages to and from a twenty-item composite that nests an array of
 * attachment composites, and packs a list of messages into a table indexed by message id. Dates go
 * out as plain Date instants with their zone dropped, so fromCompositeData takes the zone the
 * caller wants and applies it to all five timestamps. The creator type travels as a name and comes
 * back as MessageCreatorType. Static initialization must build the attachment type, then TYPE,
 * then TABULAR_TYPE, and their declaration order ensures this.
 */
package com.selnotec.jmx_connector.support.message;

import com.selnotec.domain.model.message.Message;
import com.selnotec.domain.model.message.MessageCreatorType;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

/**
 * The open-data layout of a {@link Message} of the agent's message queue (with its attachments, see
 * {@link MessageAttachmentMBeanTypeSupport}), and of a table of messages keyed by id in the order given, used by the
 * server and the agent.
 */
public final class MessageMBeanTypeSupport
{
  /**
   * Twenty names, paired by position with the twenty entries of TYPES and with the value array in
   * toCompositeData; fromCompositeData reads by these names.
   */
  private static final String[] ITEMS = { "id", "schedulerObjectName", "channelProfileId", "toAddr", "subject", "body", "status",
                                          "correlationId", "creatorId", "creatorType", "createdAt", "createdBy", "postponedTill",
                                          "processingStartedAt", "processingFinishedAt", "processedBy", "errorCount", "lastErrorAt",
                                          "lastErrorDesc", "attachment" };

  /**
   * The last entry nests MessageAttachmentMBeanTypeSupport.TYPE as an array, so that class is
   * initialized before this one's TYPE can be built.
   */
  private static final OpenType<?>[] TYPES = { SimpleType.LONG, SimpleType.STRING, SimpleType.LONG, SimpleType.STRING,
                                              SimpleType.STRING, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.LONG, SimpleType.STRING, SimpleType.DATE, SimpleType.STRING, SimpleType.DATE,
                                              SimpleType.DATE, SimpleType.DATE, SimpleType.STRING, SimpleType.INTEGER, SimpleType.DATE,
                                              SimpleType.STRING, OpenDataUtils.arrayType( MessageAttachmentMBeanTypeSupport.TYPE ) };

  /** The layout of one Message. */
  public static final CompositeType TYPE = OpenDataUtils.compositeType( "Message", ITEMS, TYPES );

  /** The layout of a table of messages, keyed by id. */
  public static final TabularType TABULAR_TYPE = tabularType();

  private MessageMBeanTypeSupport()
  {
  }

  /**
   * Runs during static initialization and reads TYPE, so TYPE must stay declared above
   * TABULAR_TYPE, or it would still be null here.
   */
  private static TabularType tabularType()
  {
    try
    {
      // The index names the id item, so each row's key is its message id and two rows with the
      // same id cannot coexist.
      return new TabularType( "Messages", "Messages", TYPE, new String[] { "id" } );
    }
    catch ( OpenDataException e )
    {
      // An unchecked exception lets the failure surface during class loading without a static
      // block.
      throw new IllegalStateException( "Invalid open type: Messages", e );
    }
  }

  public static CompositeData toCompositeData( Message o )
  {
    if ( o == null )
    {
      return null;
    }
    // Values follow ITEMS exactly. Calendar fields go through OpenDataUtils.date to match their
    // DATE items, and the attachment list becomes a nested composite array.
    return OpenDataUtils.compositeData( TYPE, ITEMS, new Object[] { o.getId(),
                                                                    o.getSchedulerObjectName(),
                                                                    o.getChannelProfileId(),
                                                                    o.getToAddr(),
                                                                    o.getSubject(),
                                                                    o.getBody(),
                                                                    o.getStatus(),
                                                                    o.getCorrelationId(),
                                                                    o.getCreatorId(),
                                                                    OpenDataUtils.name( o.getCreatorType() ),
                                                                    OpenDataUtils.date( o.getCreatedAt() ),
                                                                    o.getCreatedBy(),
                                                                    OpenDataUtils.date( o.getPostponedTill() ),
                                                                    OpenDataUtils.date( o.getProcessingStartedAt() ),
                                                                    OpenDataUtils.date( o.getProcessingFinishedAt() ),
                                                                    o.getProcessedBy(),
                                                                    o.getErrorCount(),
                                                                    OpenDataUtils.date( o.getLastErrorAt() ),
                                                                    o.getLastErrorDesc(),
                                                                    MessageAttachmentMBeanTypeSupport.toCompositeDataArray( o.getAttachment() ) } );
  }

  /**
   * @return the messages as a table, in the order of the list.
   */
  public static TabularData toTabularData( List<Message> list )
  {
    TabularData table = new TabularDataSupport( TABULAR_TYPE );
    // TabularDataSupport.put rejects a null row with NullPointerException and a repeated id with
    // KeyAlreadyExistsException, so the list must hold distinct, non-null messages.
    for ( Message message : list )
    {
      table.put( toCompositeData( message ) );
    }
    return table;
  }

  /**
   * The given zone is applied to all five timestamps, since the composite carries instants only;
   * null input gives null.
   */
  public static Message fromCompositeData( CompositeData cd, TimeZone timeZone )
  {
    if ( cd == null )
    {
      return null;
    }
    Message message = new Message();
    message.setId( ( Long ) cd.get( "id" ) );
    message.setSchedulerObjectName( ( String ) cd.get( "schedulerObjectName" ) );
    message.setChannelProfileId( ( Long ) cd.get( "channelProfileId" ) );
    message.setToAddr( ( String ) cd.get( "toAddr" ) );
    message.setSubject( ( String ) cd.get( "subject" ) );
    message.setBody( ( String ) cd.get( "body" ) );
    message.setStatus( ( String ) cd.get( "status" ) );
    message.setCorrelationId( ( String ) cd.get( "correlationId" ) );
    message.setCreatorId( ( Long ) cd.get( "creatorId" ) );
    // The name sent by toCompositeData is turned back into a MessageCreatorType.
    message.setCreatorType( OpenDataUtils.enumValue( MessageCreatorType.class, cd.get( "creatorType" ) ) );
    // The caller's zone is passed for each Date, as the composite carries no zone of its own.
    message.setCreatedAt( OpenDataUtils.calendar( ( Date ) cd.get( "createdAt" ), timeZone ) );
    message.setCreatedBy( ( String ) cd.get( "createdBy" ) );
    message.setPostponedTill( OpenDataUtils.calendar( ( Date ) cd.get( "postponedTill" ), timeZone ) );
    message.setProcessingStartedAt( OpenDataUtils.calendar( ( Date ) cd.get( "processingStartedAt" ), timeZone ) );
    message.setProcessingFinishedAt( OpenDataUtils.calendar( ( Date ) cd.get( "processingFinishedAt" ), timeZone ) );
    message.setProcessedBy( ( String ) cd.get( "processedBy" ) );
    message.setErrorCount( ( Integer ) cd.get( "errorCount" ) );
    message.setLastErrorAt( OpenDataUtils.calendar( ( Date ) cd.get( "lastErrorAt" ), timeZone ) );
    message.setLastErrorDesc( ( String ) cd.get( "lastErrorDesc" ) );
    // Attachments are appended to the list the new message already holds rather than set, so
    // getAttachment must return a modifiable list.
    message.getAttachment().addAll( MessageAttachmentMBeanTypeSupport.fromCompositeDataArray( ( CompositeData[] ) cd.get( "attachment" ) ) );
    return message;
  }
}
