/*
 * Holds a navigation tab whose content is a list of custom nodes, bound to XML through the fields.
 * Each list element is written as folderNode or linkNode depending on its runtime class, and the
 * list is built lazily through getNode.
 */
package com.selnotec.domain.model.customization.navigation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * A tab with a tree of custom nodes.
 */
@XmlAccessorType( XmlAccessType.FIELD )
public class CustomTab
  extends Tab
{
  private static final long serialVersionUID = 1L;

  @XmlElements( {
    @XmlElement( name = "folderNode", type = CustomFolderNode.class ),
    @XmlElement( name = "linkNode", type = CustomLinkNode.class )
  } )
  private List<CustomNode> node;

  /**
   * Returns the live list; it is created on first access.
   */
  public List<CustomNode> getNode()
  {
    if ( node == null )
    {
      node = new ArrayList<CustomNode>();
    }
    return node;
  }


  public CustomTab withNode( CustomNode... values )
  {
    // Appends the arguments in order and keeps duplicates; calling it with no arguments adds
    // nothing.
    getNode().addAll( Arrays.asList( values ) );
    return this;
  }
}
