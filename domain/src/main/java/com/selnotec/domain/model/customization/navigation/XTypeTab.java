/*
 * A navigation tab that names a GUI component type in an xtype XML attribute instead of holding
 * nodes; withXtype returns XTypeTab, so chain it before the inherited withers.
 */
package com.selnotec.domain.model.customization.navigation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A tab that shows a GUI component of the given xtype.
 */
@XmlAccessorType( XmlAccessType.FIELD )
public class XTypeTab
  extends Tab
{
  private static final long serialVersionUID = 1L;

  @XmlAttribute
  private String xtype;

  public String getXtype()
  {
    return xtype;
  }


  public void setXtype( String value )
  {
    this.xtype = value;
  }


  public XTypeTab withXtype( String value )
  {
    setXtype( value );
    return this;
  }
}
