/*
 * Base of the navigation tab types, holding the id, title and collapsed flag that subtypes inherit
 * and marshal as XML attributes. The withers return Tab, so a chain started on a subtype loses its
 * type after the first inherited call; call subtype withers such as withNode or withXtype first.
 */
package com.selnotec.domain.model.customization.navigation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A tab of the navigation panel.
 */
@XmlAccessorType( XmlAccessType.FIELD )
public abstract class Tab
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  @XmlAttribute
  private String itemId;
  @XmlAttribute
  private String title;
  /**
   * Boolean rather than boolean, so an unset flag stays null and is left out of the XML.
   */
  @XmlAttribute
  private Boolean collapsed;

  public String getItemId()
  {
    return itemId;
  }


  public void setItemId( String value )
  {
    this.itemId = value;
  }


  public Tab withItemId( String value )
  {
    setItemId( value );
    return this;
  }


  public String getTitle()
  {
    return title;
  }


  public void setTitle( String value )
  {
    this.title = value;
  }


  public Tab withTitle( String value )
  {
    setTitle( value );
    return this;
  }


  public Boolean getCollapsed()
  {
    return collapsed;
  }


  public void setCollapsed( Boolean value )
  {
    this.collapsed = value;
  }


  public Tab withCollapsed( Boolean value )
  {
    setCollapsed( value );
    return this;
  }
}
