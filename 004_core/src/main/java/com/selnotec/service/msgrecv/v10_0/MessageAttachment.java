/*
 * Describes one attachment of a message as a JAXB bean bound field by field, written in the order
 * name, mimeType, encoding, contents, with a chaining with-form for each setter that returns this.
 */
package com.selnotec.service.msgrecv.v10_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Type {@code MessageAttachment} of the message receiver service.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "MessageAttachment", propOrder = { "name", "mimeType", "encoding", "contents" } )
public class MessageAttachment
{
  // name, mimeType and contents are required by the schema, but the setters check nothing, so
  // keeping them non-null before sending is up to the caller.
  @XmlElement( required = true )
  protected String name;
  @XmlElement( required = true )
  protected String mimeType;
  // The only optional element; when it is null, JAXB leaves it out of the XML.
  protected String encoding;
  @XmlElement( required = true )
  protected String contents;

  public String getName()
  {
    return name;
  }

  public void setName( String value )
  {
    this.name = value;
  }

  public String getMimeType()
  {
    return mimeType;
  }

  public void setMimeType( String value )
  {
    this.mimeType = value;
  }

  public String getEncoding()
  {
    return encoding;
  }

  public void setEncoding( String value )
  {
    this.encoding = value;
  }

  public String getContents()
  {
    return contents;
  }

  public void setContents( String value )
  {
    this.contents = value;
  }

  public MessageAttachment withName( String value )
  {
    setName( value );
    return this;
  }

  public MessageAttachment withMimeType( String value )
  {
    setMimeType( value );
    return this;
  }

  public MessageAttachment withEncoding( String value )
  {
    setEncoding( value );
    return this;
  }

  public MessageAttachment withContents( String value )
  {
    setContents( value );
    return this;
  }
}
