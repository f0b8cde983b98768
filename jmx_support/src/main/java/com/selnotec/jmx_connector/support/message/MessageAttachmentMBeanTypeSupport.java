/*
 * Converts message attachments to and from a five-item composite, singly or as arrays, with a null
 * attachment mapped to a null composite and back. The array forms delegate to OpenDataUtils with
 * the single-item conversions. MessageMBeanTypeSupport nests these arrays inside each message.
 */
package com.selnotec.jmx_connector.support.message;

import com.selnotec.domain.model.message.MessageAttachment;
import com.selnotec.jmx_connector.support.OpenDataUtils;

import java.util.List;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * The open-data layout of a {@link MessageAttachment} (a file sent with a message: its name, MIME type, character
 * encoding and text contents), used by the server and the agent.
 */
public final class MessageAttachmentMBeanTypeSupport
{
  /**
   * Paired by position with TYPES and with the value array in toCompositeData; the names are also
   * the keys fromCompositeData reads.
   */
  private static final String[] ITEMS = { "id", "name", "mimeType", "encoding", "contents" };

  private static final OpenType<?>[] TYPES = { SimpleType.LONG, SimpleType.STRING, SimpleType.STRING, SimpleType.STRING,
                                              SimpleType.STRING };

  /** The layout of one MessageAttachment. */
  public static final CompositeType TYPE = OpenDataUtils.compositeType( "MessageAttachment", ITEMS, TYPES );

  private MessageAttachmentMBeanTypeSupport()
  {
  }

  public static CompositeData toCompositeData( MessageAttachment o )
  {
    if ( o == null )
    {
      return null;
    }
    // Contents travel as text, a STRING item, not as bytes, together with the encoding name.
    return OpenDataUtils.compositeData( TYPE, ITEMS, new Object[] { o.getId(), o.getName(), o.getMimeType(), o.getEncoding(),
                                                                    o.getContents() } );
  }

  public static CompositeData[] toCompositeDataArray( List<MessageAttachment> list )
  {
    return OpenDataUtils.toArray( list, MessageAttachmentMBeanTypeSupport::toCompositeData );
  }

  public static MessageAttachment fromCompositeData( CompositeData cd )
  {
    if ( cd == null )
    {
      return null;
    }
    // Each cast must match the item's open type in TYPES, so id comes back as Long and the rest as
    // String; a mismatch throws ClassCastException.
    MessageAttachment attachment = new MessageAttachment();
    attachment.setId( ( Long ) cd.get( "id" ) );
    attachment.setName( ( String ) cd.get( "name" ) );
    attachment.setMimeType( ( String ) cd.get( "mimeType" ) );
    attachment.setEncoding( ( String ) cd.get( "encoding" ) );
    attachment.setContents( ( String ) cd.get( "contents" ) );
    return attachment;
  }

  public static List<MessageAttachment> fromCompositeDataArray( CompositeData[] cds )
  {
    return OpenDataUtils.fromArray( cds, MessageAttachmentMBeanTypeSupport::fromCompositeData );
  }
}
