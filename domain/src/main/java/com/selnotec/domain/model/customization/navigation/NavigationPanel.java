package com.selnotec.domain.model.customization.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The tabs of the GUI navigation panel; the root of the navigation panel definition XML:
 * <pre>
 * &lt;navigationPanel&gt;
 *   &lt;xtypeTab itemId="..." title="..." collapsed="false" xtype="..."/&gt;
 *   &lt;customTab itemId="..." title="..."&gt;
 *     &lt;folderNode id="..." title="..." iconUrl="..." iconCls="..."&gt;
 *       &lt;linkNode id="..." title="..."&gt;&lt;link url="..." targetWindow="_blank"/&gt;&lt;/linkNode&gt;
 *     &lt;/folderNode&gt;
 *   &lt;/customTab&gt;
 * &lt;/navigationPanel&gt;
 * </pre>
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlRootElement( name = "navigationPanel" )
public class NavigationPanel
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  @XmlElements( {
    @XmlElement( name = "xtypeTab", type = XTypeTab.class ),
    @XmlElement( name = "customTab", type = CustomTab.class )
  } )
  private List<Tab> tab;

  /**
   * Returns the live list; it is created on first access.
   */
  public List<Tab> getTab()
  {
    if ( tab == null )
    {
      tab = new ArrayList<Tab>();
    }
    return tab;
  }


  public NavigationPanel withTab( Tab... values )
  {
    getTab().addAll( Arrays.asList( values ) );
    return this;
  }
}
