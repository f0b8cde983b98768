/*
 * Forms the folder tree: each folder knows its parent and keeps lists of child folders and of
 * connections. Both lists are created lazily on first read and returned live, so callers change
 * them in place. setParentFolder and these lists do not update each other, so the caller keeps
 * both sides in step.
 */
package com.selnotec.domain.model.connection;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the connection tree.
 */
public class ConnectionFolder
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private Long id;
  private String name;
  private ConnectionFolder parentFolder;
  private List<ConnectionFolder> childrenFolder;
  private List<Connection> connection;

  public Long getId()
  {
    return id;
  }

  public void setId( Long value )
  {
    this.id = value;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String value )
  {
    this.name = value;
  }

  public ConnectionFolder getParentFolder()
  {
    return parentFolder;
  }

  public void setParentFolder( ConnectionFolder value )
  {
    this.parentFolder = value;
  }

  /**
   * Because of lazy creation, a folder whose lists were never read keeps null fields, while any
   * read leaves an empty list behind.
   */
  public List<ConnectionFolder> getChildrenFolder()
  {
    if ( childrenFolder == null )
    {
      childrenFolder = new ArrayList<ConnectionFolder>();
    }
    return childrenFolder;
  }

  public List<Connection> getConnection()
  {
    if ( connection == null )
    {
      connection = new ArrayList<Connection>();
    }
    return connection;
  }
}
