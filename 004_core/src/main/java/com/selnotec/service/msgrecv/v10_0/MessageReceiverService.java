/*
 * Declares the SOAP port of the message receiver service, whose one operation, receiveMessage,
 * sends a ReceiveMessageRequest and gets back a ReceiveMessageResponse.
 */
package com.selnotec.service.msgrecv.v10_0;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Port type {@code MessageReceiverService} of the message receiver service.
 */
@WebService( name = "MessageReceiverService", targetNamespace = "http://www.selnotec.com/service/msgrecv/v10_0" )
@SOAPBinding( parameterStyle = SOAPBinding.ParameterStyle.BARE )
public interface MessageReceiverService
{
  /**
   * In bare style the request and response elements themselves form the SOAP body, each as the
   * part named parameters.
   */
  @WebMethod( action = "http://www.selnotec.com/service/msgrecv/v10_0/receiveMessage" )
  @WebResult( name = "ReceiveMessageResponse", targetNamespace = "http://www.selnotec.com/service/msgrecv/v10_0", partName = "parameters" )
  ReceiveMessageResponse receiveMessage(
    @WebParam( name = "ReceiveMessageRequest", targetNamespace = "http://www.selnotec.com/service/msgrecv/v10_0", partName = "parameters" )
    ReceiveMessageRequest request );
}
