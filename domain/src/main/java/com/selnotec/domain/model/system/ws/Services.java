package com.selnotec.domain.model.system.ws;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The web services that the application defines; the root of the services definition XML.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlRootElement( name = "services" )
public class Services
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private List<Service> service;

  /**
   * Returns the live list; it is created on first access.
   */
  public List<Service> getService()
  {
    if ( service == null )
    {
      service = new ArrayList<Service>();
    }
    return service;
  }


  public Services withService( Service... values )
  {
    getService().addAll( Arrays.asList( values ) );
    return this;
  }
}
