/*
 * Holds a Quartz calendar's id and display name as a serializable domain model, and each property
 * has a plain getter and setter plus a with-method that calls the setter and returns this, so
 * calls can be chained.
 */
package com.selnotec.domain.model.scheduler.quartz;

import com.selnotec.domain.model.DomainModel;

/**
 * A Quartz calendar, known by its name.
 */
public class QuartzCalendar
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private String id;
  private String displayName;

  public String getId()
  {
    return id;
  }

  public void setId( String value )
  {
    this.id = value;
  }

  public QuartzCalendar withId( String value )
  {
    setId( value );
    return this;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void setDisplayName( String value )
  {
    this.displayName = value;
  }

  public QuartzCalendar withDisplayName( String value )
  {
    setDisplayName( value );
    return this;
  }
}
