/*
 * Carries a link's URL and target window as two XML attributes, read and written straight from the
 * fields. Getters, setters and chainable withers return this same instance. Neither value is
 * checked, and a null field is left out of the marshalled element.
 */
package com.selnotec.domain.model.customization.navigation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A link: its URL and the target window it opens in.
 */
@XmlAccessorType( XmlAccessType.FIELD )
public class Link
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  @XmlAttribute
  private String url;
  @XmlAttribute
  private String targetWindow;

  public String getUrl()
  {
    return url;
  }


  public void setUrl( String value )
  {
    this.url = value;
  }


  public Link withUrl( String value )
  {
    setUrl( value );
    return this;
  }


  public String getTargetWindow()
  {
    return targetWindow;
  }


  public void setTargetWindow( String value )
  {
    this.targetWindow = value;
  }


  public Link withTargetWindow( String value )
  {
    setTargetWindow( value );
    return this;
  }
}
