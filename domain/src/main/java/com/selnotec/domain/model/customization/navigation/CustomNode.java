/*
 * Base of the navigation nodes: holds the id, title, icon URL and icon class that every node
 * shares. JAXB maps each of these to an XML attribute of the node's element. Its with-methods
 * return CustomNode, so after one of them a chain loses the subclass type. A cast is then needed
 * before calling withNode or withLink.
 */
package com.selnotec.domain.model.customization.navigation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A node of a custom tab.
 */
@XmlAccessorType( XmlAccessType.FIELD )
public abstract class CustomNode
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  @XmlAttribute
  private String id;
  @XmlAttribute
  private String title;
  @XmlAttribute
  private String iconUrl;
  /**
   * Stored as given; nothing here requires a node to have an icon URL, an icon class, or both.
   */
  @XmlAttribute
  private String iconCls;

  public String getId()
  {
    return id;
  }


  public void setId( String value )
  {
    this.id = value;
  }


  public CustomNode withId( String value )
  {
    setId( value );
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


  public CustomNode withTitle( String value )
  {
    setTitle( value );
    return this;
  }


  public String getIconUrl()
  {
    return iconUrl;
  }


  public void setIconUrl( String value )
  {
    this.iconUrl = value;
  }


  public CustomNode withIconUrl( String value )
  {
    setIconUrl( value );
    return this;
  }


  public String getIconCls()
  {
    return iconCls;
  }


  public void setIconCls( String value )
  {
    this.iconCls = value;
  }


  public CustomNode withIconCls( String value )
  {
    setIconCls( value );
    return this;
  }
}
