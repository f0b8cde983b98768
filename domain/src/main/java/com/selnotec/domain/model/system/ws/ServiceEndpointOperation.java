/*
 * Holds one operation of an endpoint with its last-call record and running totals for successful
 * and failed calls, all as nullable wrapper types. Fields are bound to XML directly, including id,
 * unlike the id in Service and ServiceEndpoint, while the endpoint back-reference is transient.
 * Nothing here updates the counters or times; values change only through the setters, and clone
 * copies every field except endpoint.
 */
package com.selnotec.domain.model.system.ws;

import java.io.Serializable;
import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * An operation of a service endpoint with its call statistics: the last call, and count and total
 * time of the successful and the failed calls.
 */
@XmlAccessorType( XmlAccessType.FIELD )
public class ServiceEndpointOperation
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Long id;
  private String name;
  private String description;
  /**
   * Calendar values are mutable and kept by reference; clone copies these references, so changing
   * a Calendar reached through a copy also changes the original's.
   */
  private Calendar lastStartedAt;
  private Calendar lastFinishedAt;
  private Long lastDuration;
  private String lastErrorDesc;
  /**
   * Counts and times are Long objects that start null, not zero; unboxing them for arithmetic, for
   * example dividing timeSuccess by countSuccess for an average, throws NullPointerException until
   * both are set, and a zero count throws ArithmeticException.
   */
  private Long countSuccess;
  private Long timeSuccess;
  private Long countError;
  private Long timeError;
  /**
   * Kept out of XML so marshalling an operation writes only its own data; clone also leaves it
   * null.
   */
  @XmlTransient
  private ServiceEndpoint endpoint;

  public Long getId()
  {
    return id;
  }


  public void setId( Long value )
  {
    this.id = value;
  }


  public ServiceEndpointOperation withId( Long value )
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


  public ServiceEndpointOperation withName( String value )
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


  public ServiceEndpointOperation withDescription( String value )
  {
    setDescription( value );
    return this;
  }


  public Calendar getLastStartedAt()
  {
    return lastStartedAt;
  }


  public void setLastStartedAt( Calendar value )
  {
    this.lastStartedAt = value;
  }


  public ServiceEndpointOperation withLastStartedAt( Calendar value )
  {
    setLastStartedAt( value );
    return this;
  }


  public Calendar getLastFinishedAt()
  {
    return lastFinishedAt;
  }


  public void setLastFinishedAt( Calendar value )
  {
    this.lastFinishedAt = value;
  }


  public ServiceEndpointOperation withLastFinishedAt( Calendar value )
  {
    setLastFinishedAt( value );
    return this;
  }


  public Long getLastDuration()
  {
    return lastDuration;
  }


  public void setLastDuration( Long value )
  {
    this.lastDuration = value;
  }


  public ServiceEndpointOperation withLastDuration( Long value )
  {
    setLastDuration( value );
    return this;
  }


  public String getLastErrorDesc()
  {
    return lastErrorDesc;
  }


  public void setLastErrorDesc( String value )
  {
    this.lastErrorDesc = value;
  }


  public ServiceEndpointOperation withLastErrorDesc( String value )
  {
    setLastErrorDesc( value );
    return this;
  }


  public Long getCountSuccess()
  {
    return countSuccess;
  }


  public void setCountSuccess( Long value )
  {
    this.countSuccess = value;
  }


  public ServiceEndpointOperation withCountSuccess( Long value )
  {
    setCountSuccess( value );
    return this;
  }


  public Long getTimeSuccess()
  {
    return timeSuccess;
  }


  public void setTimeSuccess( Long value )
  {
    this.timeSuccess = value;
  }


  public ServiceEndpointOperation withTimeSuccess( Long value )
  {
    setTimeSuccess( value );
    return this;
  }


  public Long getCountError()
  {
    return countError;
  }


  public void setCountError( Long value )
  {
    this.countError = value;
  }


  public ServiceEndpointOperation withCountError( Long value )
  {
    setCountError( value );
    return this;
  }


  public Long getTimeError()
  {
    return timeError;
  }


  public void setTimeError( Long value )
  {
    this.timeError = value;
  }


  public ServiceEndpointOperation withTimeError( Long value )
  {
    setTimeError( value );
    return this;
  }


  public ServiceEndpoint getEndpoint()
  {
    return endpoint;
  }


  public void setEndpoint( ServiceEndpoint value )
  {
    this.endpoint = value;
  }


  public ServiceEndpointOperation withEndpoint( ServiceEndpoint value )
  {
    setEndpoint( value );
    return this;
  }


  /**
   * Returns a copy; the endpoint is not copied.
   */
  @Override
  public ServiceEndpointOperation clone()
  {
    // Built field by field through the constructor, so a field added to this class is lost in
    // copies unless also assigned here; the copy's endpoint stays null until setEndpoint is
    // called.
    ServiceEndpointOperation copy = new ServiceEndpointOperation();
    copy.id = id;
    copy.name = name;
    copy.description = description;
    copy.lastStartedAt = lastStartedAt;
    copy.lastFinishedAt = lastFinishedAt;
    copy.lastDuration = lastDuration;
    copy.lastErrorDesc = lastErrorDesc;
    // Long values are immutable, so sharing them gives the copy independent counters: setting a
    // new count on the copy leaves the original's unchanged.
    copy.countSuccess = countSuccess;
    copy.timeSuccess = timeSuccess;
    copy.countError = countError;
    copy.timeError = timeError;
    return copy;
  }
}
