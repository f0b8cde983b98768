/*
 * Holds one job data map entry as a name and a string value, bound by JAXB through its fields,
 * with name written before value.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An entry of a Quartz job data map.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "QuartzJobDataMapEntry", propOrder = { "name", "value" } )
public class QuartzJobDataMapEntry
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  // required only marks the element as mandatory in a generated schema; a null name is still
  // accepted here.
  @XmlElement( required = true )
  private String name;
  // With nillable, a null value is written as an element carrying xsi:nil="true" instead of being
  // left out.
  @XmlElement( nillable = true )
  private String value;

  public String getName()
  {
    return name;
  }

  public void setName( String value )
  {
    this.name = value;
  }

  public QuartzJobDataMapEntry withName( String value )
  {
    setName( value );
    return this;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue( String value )
  {
    this.value = value;
  }

  public QuartzJobDataMapEntry withValue( String value )
  {
    setValue( value );
    return this;
  }
}
