/*
 * Root element wrapping the one message sent to the receiver service; with its anonymous type, it
 * is the whole body of the bare SOAP request.
 */
package com.selnotec.service.msgrecv.v10_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Element {@code ReceiveMessageRequest} of the message receiver service.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "", propOrder = { "message" } )
@XmlRootElement( name = "ReceiveMessageRequest" )
public class ReceiveMessageRequest
{
  // Required by the schema, though the setter accepts null.
  @XmlElement( required = true )
  protected Message message;

  public Message getMessage()
  {
    return message;
  }

  public void setMessage( Message value )
  {
    this.message = value;
  }

  public ReceiveMessageRequest withMessage( Message value )
  {
    setMessage( value );
    return this;
  }
}
