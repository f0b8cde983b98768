/*
 * Configures JAX-WS client ports through their BindingProvider view. The endpoint address and HTTP
 * basic credentials go into the port's request context, and a WS-Security username token is added
 * by appending a SOAP handler to the binding's handler chain. Each method casts the port first, so
 * an object that is not a JAX-WS proxy fails with ClassCastException. Every setting applies only
 * to the port object it was made on.
 */
package com.selnotec.common.ws;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Helpers for JAX-WS client ports. The ports are passed as {@code Object} because the generated
 * port interfaces do not extend {@link BindingProvider}; the proxies that JAX-WS creates implement
 * it.
 */
public final class WSClientUtils
{
  /**
   * Namespace bound to the wsse prefix for the Security element and all elements beneath it.
   */
  private static final String WSSE_NS =
    "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
  /**
   * Value of the Password element's Type attribute, marking the password as sent in plain text.
   */
  private static final String PASSWORD_TEXT_TYPE =
    "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";

  private WSClientUtils()
  {
  }

  /**
   * Overrides the address that calls through this port are sent to.
   */
  public static void setEndpointUrl( Object port, String endpointUrl )
  {
    ( ( BindingProvider ) port ).getRequestContext().put( BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpointUrl );
  }

  /**
   * The JAX-WS runtime reads these two request-context entries to send HTTP basic authentication
   * with each call.
   */
  public static void setBasicAuthentication( Object port, String username, String password )
  {
    BindingProvider bindingProvider = ( BindingProvider ) port;
    bindingProvider.getRequestContext().put( BindingProvider.USERNAME_PROPERTY, username );
    bindingProvider.getRequestContext().put( BindingProvider.PASSWORD_PROPERTY, password );
  }

  /**
   * Adds a handler that puts a WS-Security UsernameToken (plain text password) into the header of
   * each outgoing request.
   */
  @SuppressWarnings( "rawtypes" )
  public static void addWSSUsernameTokenHandler( Object port, String username, String password )
  {
    BindingProvider bindingProvider = ( BindingProvider ) port;
    // getHandlerChain hands out a copy, so the new handler takes effect only when the list is set
    // back. It goes after the existing handlers, and calling this twice adds two handlers and two
    // Security headers.
    List<Handler> handlerChain = new ArrayList<>( bindingProvider.getBinding().getHandlerChain() );
    handlerChain.add( new UsernameTokenHandler( username, password ) );
    bindingProvider.getBinding().setHandlerChain( handlerChain );
  }

  /**
   * Holds only the credentials, so one instance can serve every message of the port.
   */
  private static class UsernameTokenHandler
    implements SOAPHandler<SOAPMessageContext>
  {
    private final String username;
    private final String password;

    UsernameTokenHandler( String username, String password )
    {
      this.username = username;
      this.password = password;
    }

    @Override
    public boolean handleMessage( SOAPMessageContext context )
    {
      // Only outbound requests get the token. A missing property counts as inbound, because
      // Boolean.TRUE.equals(null) is false.
      if ( !Boolean.TRUE.equals( context.get( MessageContext.MESSAGE_OUTBOUND_PROPERTY ) ) )
      {
        return true;
      }

      try
      {
        SOAPEnvelope envelope = context.getMessage().getSOAPPart().getEnvelope();
        // Reuses an existing header so that entries other handlers put there are kept. A header is
        // created only when the envelope has none.
        SOAPHeader header = envelope.getHeader() != null ? envelope.getHeader() : envelope.addHeader();

        // A new Security element is added on every call, even when the header already holds one.
        SOAPElement security = header.addChildElement( "Security", "wsse", WSSE_NS );
        SOAPElement usernameToken = security.addChildElement( "UsernameToken", "wsse" );
        usernameToken.addChildElement( "Username", "wsse" ).addTextNode( username );
        usernameToken.addChildElement( "Password", "wsse" )
          .addAttribute( new QName( "Type" ), PASSWORD_TEXT_TYPE )
          .addTextNode( password );
        return true;
      }
      catch ( SOAPException e )
      {
        // handleMessage cannot throw checked exceptions, so the SOAPException is wrapped and the
        // call fails.
        throw new IllegalStateException( "Error adding the WS-Security UsernameToken header.", e );
      }
    }

    /**
     * Faults pass through unchanged; returning true lets the chain go on.
     */
    @Override
    public boolean handleFault( SOAPMessageContext context )
    {
      return true;
    }

    @Override
    public void close( MessageContext context )
    {
    }

    /**
     * The handler only writes headers, so it declares none as understood.
     */
    @Override
    public Set<QName> getHeaders()
    {
      return Collections.emptySet();
    }
  }
}
