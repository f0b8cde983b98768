package com.selnotec.domain.jaxb;

import java.io.Reader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

/**
 * Reads JAXB-bound domain objects from XML.
 */
public final class JaxbHelper
{
  private final JAXBContext context;


  private JaxbHelper( JAXBContext context )
  {
    this.context = context;
  }


  /**
   * Creates a helper for the given classes (and the classes they reference).
   */
  public static JaxbHelper newInstance( Class<?>... classes )
    throws JAXBException
  {
    return new JaxbHelper( JAXBContext.newInstance( classes ) );
  }


  /**
   * Reads an object of the given type from the reader; the reader is not closed.
   */
  public <T> T unmarshal( Reader reader, Class<T> type )
    throws JAXBException
  {
    return context.createUnmarshaller().unmarshal( new StreamSource( reader ), type ).getValue();
  }
}
