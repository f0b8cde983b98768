/*
 * Creates JAX-WS client proxies for the message receiver service from a WSDL bundled on the class
 * path; construct the service, then ask it for the port.
 */
package com.selnotec.service.msgrecv.v10_0;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

/**
 * Service {@code MessageReceiverService}; its WSDL is read from the class path.
 */
@WebServiceClient( name = "MessageReceiverService", targetNamespace = "http://www.selnotec.com/service/msgrecv/v10_0",
                   wsdlLocation = "classpath:wsdl/msgrecv/v10_0/MessageReceiverService.wsdl" )
public class MessageReceiverService_Service
  extends Service
{
  private static final String NAMESPACE = "http://www.selnotec.com/service/msgrecv/v10_0";
  /**
   * Resolved once when the class loads, relative to the class path root; if the resource is absent
   * this is null, and that null is what the constructor passes to Service.
   */
  private static final URL WSDL_LOCATION =
    MessageReceiverService_Service.class.getResource( "/wsdl/msgrecv/v10_0/MessageReceiverService.wsdl" );

  public MessageReceiverService_Service()
  {
    super( WSDL_LOCATION, new QName( NAMESPACE, "MessageReceiverService" ) );
  }

  @WebEndpoint( name = "MessageReceiverServicePort" )
  public MessageReceiverService getMessageReceiverServicePort()
  {
    return super.getPort( new QName( NAMESPACE, "MessageReceiverServicePort" ), MessageReceiverService.class );
  }
}
