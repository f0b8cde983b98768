/*
 * Describes one published version of a service: its version string, URLs, WSDL path and
 * implementation class names, plus status, flags, permission lists, operations and a reference
 * back to its Service. Field-level XML binding writes only the six string fields, since every
 * other field is marked XmlTransient. The three lists are created on first access by their getters
 * and filled by varargs with-methods that append, and clone copies everything except the service
 * reference, duplicating operations but sharing the Permission objects.
 */
package com.selnotec.domain.model.system.ws;

import com.selnotec.domain.model.security.Permission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A version of a web service: where it is published, its implementation classes, its status and
 * operations. The deprecated and authentication flags and the required permissions are read
 * from the server implementation class and are not stored.
 */
@XmlAccessorType( XmlAccessType.FIELD )
public class ServiceEndpoint
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Excluded from XML like the other transient fields, yet still copied by clone and carried
   * through Java serialization, which ignores XmlTransient.
   */
  @XmlTransient
  private Long id;
  private String version;
  private String url;
  private String wsdlUrl;
  private String wsdlPath;
  private String serverImplClass;
  private String clientImplClass;
  @XmlTransient
  private ServiceEndpointStatus status;
  @XmlTransient
  private Boolean deprecated;
  @XmlTransient
  private Boolean requiresAuthentication;
  @XmlTransient
  private List<Permission> requiresAllPermission;
  @XmlTransient
  private List<Permission> requiresAnyPermission;
  @XmlTransient
  private List<ServiceEndpointOperation> operation;
  /**
   * Back-reference to the owning Service; keeping it out of XML stops marshalling from cycling
   * Service to endpoint to Service, and clone leaves it null in the copy.
   */
  @XmlTransient
  private Service service;

  public Long getId()
  {
    return id;
  }


  public void setId( Long value )
  {
    this.id = value;
  }


  public ServiceEndpoint withId( Long value )
  {
    setId( value );
    return this;
  }


  public String getVersion()
  {
    return version;
  }


  public void setVersion( String value )
  {
    this.version = value;
  }


  public ServiceEndpoint withVersion( String value )
  {
    setVersion( value );
    return this;
  }


  public String getUrl()
  {
    return url;
  }


  public void setUrl( String value )
  {
    this.url = value;
  }


  public ServiceEndpoint withUrl( String value )
  {
    setUrl( value );
    return this;
  }


  public String getWsdlUrl()
  {
    return wsdlUrl;
  }


  public void setWsdlUrl( String value )
  {
    this.wsdlUrl = value;
  }


  public ServiceEndpoint withWsdlUrl( String value )
  {
    setWsdlUrl( value );
    return this;
  }


  public String getWsdlPath()
  {
    return wsdlPath;
  }


  public void setWsdlPath( String value )
  {
    this.wsdlPath = value;
  }


  public ServiceEndpoint withWsdlPath( String value )
  {
    setWsdlPath( value );
    return this;
  }


  public String getServerImplClass()
  {
    return serverImplClass;
  }


  public void setServerImplClass( String value )
  {
    this.serverImplClass = value;
  }


  public ServiceEndpoint withServerImplClass( String value )
  {
    setServerImplClass( value );
    return this;
  }


  public String getClientImplClass()
  {
    return clientImplClass;
  }


  public void setClientImplClass( String value )
  {
    this.clientImplClass = value;
  }


  public ServiceEndpoint withClientImplClass( String value )
  {
    setClientImplClass( value );
    return this;
  }


  public ServiceEndpointStatus getStatus()
  {
    return status;
  }


  public void setStatus( ServiceEndpointStatus value )
  {
    this.status = value;
  }


  public ServiceEndpoint withStatus( ServiceEndpointStatus value )
  {
    setStatus( value );
    return this;
  }


  public Boolean getDeprecated()
  {
    return deprecated;
  }


  public void setDeprecated( Boolean value )
  {
    this.deprecated = value;
  }


  public ServiceEndpoint withDeprecated( Boolean value )
  {
    setDeprecated( value );
    return this;
  }


  public Boolean getRequiresAuthentication()
  {
    return requiresAuthentication;
  }


  public void setRequiresAuthentication( Boolean value )
  {
    this.requiresAuthentication = value;
  }


  public ServiceEndpoint withRequiresAuthentication( Boolean value )
  {
    setRequiresAuthentication( value );
    return this;
  }


  /**
   * Returns the live list; it is created on first access.
   */
  public List<Permission> getRequiresAllPermission()
  {
    if ( requiresAllPermission == null )
    {
      requiresAllPermission = new ArrayList<Permission>();
    }
    return requiresAllPermission;
  }


  /**
   * Appends the given permissions after any existing ones, keeping duplicates; a null array throws
   * NullPointerException from Arrays.asList, while no arguments adds nothing.
   */
  public ServiceEndpoint withRequiresAllPermission( Permission... values )
  {
    getRequiresAllPermission().addAll( Arrays.asList( values ) );
    return this;
  }


  /**
   * Returns the live list; it is created on first access.
   */
  public List<Permission> getRequiresAnyPermission()
  {
    if ( requiresAnyPermission == null )
    {
      requiresAnyPermission = new ArrayList<Permission>();
    }
    return requiresAnyPermission;
  }


  /**
   * Works like withRequiresAllPermission but fills the separate requiresAnyPermission list; the
   * two lists are never merged here.
   */
  public ServiceEndpoint withRequiresAnyPermission( Permission... values )
  {
    getRequiresAnyPermission().addAll( Arrays.asList( values ) );
    return this;
  }


  /**
   * Returns the live list; it is created on first access.
   */
  public List<ServiceEndpointOperation> getOperation()
  {
    if ( operation == null )
    {
      operation = new ArrayList<ServiceEndpointOperation>();
    }
    return operation;
  }


  /**
   * Adds operations without setting their endpoint reference, so getEndpoint on those operations
   * stays null unless set separately.
   */
  public ServiceEndpoint withOperation( ServiceEndpointOperation... values )
  {
    getOperation().addAll( Arrays.asList( values ) );
    return this;
  }


  public Service getService()
  {
    return service;
  }


  public void setService( Service value )
  {
    this.service = value;
  }


  public ServiceEndpoint withService( Service value )
  {
    setService( value );
    return this;
  }


  /**
   * Returns a copy with copies of the operations; the service is not copied.
   */
  @Override
  public ServiceEndpoint clone()
  {
    // Builds the copy with the constructor instead of super.clone, so the class needs no
    // Cloneable, and any new field must be assigned here by hand or copies will lose it.
    ServiceEndpoint copy = new ServiceEndpoint();
    copy.id = id;
    copy.version = version;
    copy.url = url;
    copy.wsdlUrl = wsdlUrl;
    copy.wsdlPath = wsdlPath;
    copy.serverImplClass = serverImplClass;
    copy.clientImplClass = clientImplClass;
    copy.status = status;
    // The Boolean flags are immutable, so sharing them by reference acts like a copy.
    copy.deprecated = deprecated;
    copy.requiresAuthentication = requiresAuthentication;
    // New lists holding the same Permission objects: adding to the copy's list leaves the
    // original's alone, but any change inside a shared Permission shows in both.
    if ( requiresAllPermission != null )
    {
      copy.getRequiresAllPermission().addAll( requiresAllPermission );
    }
    if ( requiresAnyPermission != null )
    {
      copy.getRequiresAnyPermission().addAll( requiresAnyPermission );
    }
    if ( operation != null )
    {
      // Operations are cloned one by one so their statistics can change independently; a null
      // element throws NullPointerException, and each cloned operation's endpoint is null rather
      // than pointing at this copy.
      for ( ServiceEndpointOperation o : operation )
      {
        copy.getOperation().add( o.clone() );
      }
    }
    return copy;
  }
}
