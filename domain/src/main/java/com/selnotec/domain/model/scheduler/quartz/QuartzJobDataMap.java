/*
 * Carries a job data map for JAXB as an ordered list of name/value string entries, written under a
 * jobDataMap root with one entry element per item. Field access makes JAXB bind the list field
 * directly instead of going through the getter.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A Quartz job data map: its entries with their values as strings.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "QuartzJobDataMap", propOrder = { "entry" } )
@XmlRootElement( name = "jobDataMap" )
public class QuartzJobDataMap
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  // List order follows the order of entry elements. Duplicate names are kept, because this is a
  // list rather than a lookup map.
  @XmlElement( name = "entry" )
  private List<QuartzJobDataMapEntry> entry;

  // Stores and returns an empty list when none exists, so callers can add without a null check.
  public List<QuartzJobDataMapEntry> getEntry()
  {
    if ( entry == null )
    {
      entry = new ArrayList<QuartzJobDataMapEntry>();
    }
    return entry;
  }

  // Appends in argument order. A null array is ignored, but null elements are added.
  public QuartzJobDataMap withEntry( QuartzJobDataMapEntry... values )
  {
    if ( values != null )
    {
      for ( QuartzJobDataMapEntry value : values )
      {
        getEntry().add( value );
      }
    }
    return this;
  }

  public QuartzJobDataMap withEntry( Collection<QuartzJobDataMapEntry> values )
  {
    if ( values != null )
    {
      getEntry().addAll( values );
    }
    return this;
  }
}
