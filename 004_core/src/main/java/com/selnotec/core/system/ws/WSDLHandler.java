/*
 * Collects the operations declared in WSDL 1.1 portType elements during a SAX parse. Three flags
 * track the nesting portType, then operation, then documentation, each matched by local name in
 * the WSDL namespace. startElement creates an operation with zeroed counters, characters adds
 * documentation text to its description, and endElement trims it and appends the operation to the
 * list that getOperations returns. Recoverable errors and warnings are logged instead of being
 * thrown.
 */
package com.selnotec.core.system.ws;

import com.selnotec.domain.model.system.ws.ServiceEndpointOperation;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class WSDLHandler extends DefaultHandler
{
  private static final Logger log = LoggerFactory.getLogger( WSDLHandler.class );

  private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

  private boolean inDocumentation;

  private boolean inOperation;

  private boolean inPortType;

  private ServiceEndpointOperation operation;

  private List<ServiceEndpointOperation> operations = new ArrayList<>();

  private URI wsdlUri;

  protected WSDLHandler( URI wsdlUri )
  {
    this.wsdlUri = wsdlUri;
  }

  @Override
  public void characters( char[] ch, int start, int length )
  {
    // SAX may deliver one text node in several chunks, so text is appended rather than assigned.
    // Several documentation elements under one operation are also concatenated.
    if ( inDocumentation )
    {
      String desc = operation.getDescription();
      if ( desc == null )
      {
        desc = "";
      }
      desc += new String( ch, start, length );
      operation.setDescription( desc );
    }
  }

  @Override
  public void endElement( String uri, String localName, String qName )
  {
    if ( "portType".equals( localName ) && WSDL_NS.equals( uri ) )
    {
      inPortType = false;
    }
    else if ( inPortType && "operation".equals( localName ) && WSDL_NS.equals( uri ) )
    {
      inOperation = false;

      // Trimming waits until every chunk has arrived. An operation without documentation keeps a
      // null description.
      operation.setDescription( operation.getDescription() == null ? null : operation.getDescription().trim() );
      operations.add( operation );
      operation = null;
    }
    else if ( inOperation && "documentation".equals( localName ) && WSDL_NS.equals( uri ) )
    {
      inDocumentation = false;
    }
  }

  /**
   * Logs recoverable errors while parsing continues. Fatal errors still reach DefaultHandler's
   * fatalError, which throws.
   */
  @Override
  public void error( SAXParseException e )
  {
    log.warn( "Error encountered while parsing WSDL: " + wsdlUri, e );
  }

  public List<ServiceEndpointOperation> getOperations()
  {
    return operations;
  }

  @Override
  public void startElement( String uri, String localName, String qName, Attributes attributes )
  {
    if ( "portType".equals( localName ) && WSDL_NS.equals( uri ) )
    {
      inPortType = true;
    }
    if ( inPortType && "operation".equals( localName ) && WSDL_NS.equals( uri ) )
    {
      inOperation = true;

      // The name is read from the unqualified attribute, whose namespace URI is empty.
      operation = new ServiceEndpointOperation()
        .withName( attributes.getValue( "", "name" ) )
        .withCountSuccess( 0L )
        .withTimeSuccess( 0L )
        .withCountError( 0L )
        .withTimeError( 0L );
    }
    if ( inOperation && "documentation".equals( localName ) && WSDL_NS.equals( uri ) )
    {
      inDocumentation = true;
    }
  }

  @Override
  public void warning( SAXParseException e )
  {
    log.warn( "Warning encountered while parsing WSDL: " + wsdlUri, e );
  }
}
