/*
 * Models a web service as a name, a description and a list of endpoints, bound to XML field by
 * field because of XmlAccessType.FIELD, with the id marked transient so it never appears in the
 * XML. Endpoints are added through withEndpoint or the lazily created list, and clone returns a
 * copy whose list holds endpoint clones rather than shared objects.
 */
package com.selnotec.domain.model.system.ws;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A web service and its endpoints, one per version.
 */
@XmlAccessorType( XmlAccessType.FIELD )
public class Service
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  @XmlTransient
  private Long id;
  private String name;
  private String description;
  private List<ServiceEndpoint> endpoint;

  public Long getId()
  {
    return id;
  }


  public void setId( Long value )
  {
    this.id = value;
  }


  public Service withId( Long value )
  {
    setId( value );
    return this;
  }


  public String getName()
  {
    return name;
  }


  public void setName( String value )
  {
    this.name = value;
  }


  public Service withName( String value )
  {
    setName( value );
    return this;
  }


  public String getDescription()
  {
    return description;
  }


  public void setDescription( String value )
  {
    this.description = value;
  }


  public Service withDescription( String value )
  {
    setDescription( value );
    return this;
  }


  /**
   * Returns the live list; it is created on first access.
   */
  public List<ServiceEndpoint> getEndpoint()
  {
    if ( endpoint == null )
    {
      endpoint = new ArrayList<ServiceEndpoint>();
    }
    return endpoint;
  }


  /**
   * Appends the varargs in order; no arguments adds nothing, while a null array makes
   * Arrays.asList throw NullPointerException. The added endpoints' service reference is not set
   * here.
   */
  public Service withEndpoint( ServiceEndpoint... values )
  {
    getEndpoint().addAll( Arrays.asList( values ) );
    return this;
  }


  /**
   * Returns a copy with copies of the endpoints.
   */
  @Override
  public Service clone()
  {
    Service copy = new Service();
    copy.id = id;
    copy.name = name;
    copy.description = description;
    // A null element in the list makes e.clone() throw NullPointerException; the cloned endpoints
    // come back with no service reference, since ServiceEndpoint.clone leaves it unset.
    if ( endpoint != null )
    {
      for ( ServiceEndpoint e : endpoint )
      {
        copy.getEndpoint().add( e.clone() );
      }
    }
    return copy;
  }
}
