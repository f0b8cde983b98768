/*
 * Holds one message for the receiver service as a JAXB bean bound field by field and written in
 * the order subject, body, createdBy, createdAt, attachments. Each setter has a with-form that
 * returns this, so a message can be built in one chained expression.
 */
package com.selnotec.service.msgrecv.v10_0;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Type {@code Message} of the message receiver service.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "Message", propOrder = { "subject", "body", "createdBy", "createdAt", "attachments" } )
public class Message
{
  protected String subject;
  protected String body;
  protected String createdBy;
  // Marshalled as an xsd:dateTime value.
  @XmlSchemaType( name = "dateTime" )
  protected Calendar createdAt;
  protected List<MessageAttachment> attachments;

  public String getSubject()
  {
    return subject;
  }

  public void setSubject( String value )
  {
    this.subject = value;
  }

  public String getBody()
  {
    return body;
  }

  public void setBody( String value )
  {
    this.body = value;
  }

  public String getCreatedBy()
  {
    return createdBy;
  }

  public void setCreatedBy( String value )
  {
    this.createdBy = value;
  }

  public Calendar getCreatedAt()
  {
    return createdAt;
  }

  public void setCreatedAt( Calendar value )
  {
    this.createdAt = value;
  }

  public List<MessageAttachment> getAttachments()
  {
    // Never returns null: a missing list, as on a new object, is replaced by an empty ArrayList
    // kept in the field, so additions made through the returned list stay on the message.
    if ( attachments == null )
    {
      attachments = new ArrayList<>();
    }
    return attachments;
  }

  public Message withSubject( String value )
  {
    setSubject( value );
    return this;
  }

  public Message withBody( String value )
  {
    setBody( value );
    return this;
  }

  public Message withCreatedBy( String value )
  {
    setCreatedBy( value );
    return this;
  }

  public Message withCreatedAt( Calendar value )
  {
    setCreatedAt( value );
    return this;
  }

  /**
   * Adds the attachments to the list.
   */
  public Message withAttachments( MessageAttachment... values )
  {
    // Goes through getAttachments() so the list exists first, and appends after any attachments
    // already there; two calls with one attachment each leave two.
    for ( MessageAttachment value : values )
    {
      getAttachments().add( value );
    }
    return this;
  }
}
