/*
 * A leaf of the navigation tree that carries one Link. JAXB reads and writes its fields directly,
 * and withLink returns this as CustomLinkNode for chaining.
 */
package com.selnotec.domain.model.customization.navigation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A node that opens a link.
 */
@XmlAccessorType( XmlAccessType.FIELD )
public class CustomLinkNode
  extends CustomNode
{
  private static final long serialVersionUID = 1L;

  private Link link;

  public Link getLink()
  {
    return link;
  }


  public void setLink( Link value )
  {
    this.link = value;
  }


  public CustomLinkNode withLink( Link value )
  {
    setLink( value );
    return this;
  }
}
