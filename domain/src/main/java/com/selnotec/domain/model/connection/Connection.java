/*
 * Base of the connection tree nodes: holds the id, name, parent folder, creation and update times
 * and settings that every subclass shares. The settings list is created on first read, so
 * getConfigEntry never returns null. There is no setter for that list; callers add to it or remove
 * from it directly.
 */
package com.selnotec.domain.model.connection;

import com.selnotec.domain.model.DomainModel;
import com.selnotec.domain.model.config.ConnectionConfigEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A connection of the connection tree.
 */
public abstract class Connection
  implements DomainModel
{
  private static final long serialVersionUID = 1L;

  private Long id;
  private String name;
  /**
   * Setting the folder does not add this connection to that folder's connection list, which is
   * kept separately.
   */
  private ConnectionFolder folder;
  private Calendar createdAt;
  private Calendar updatedAt;
  private List<ConnectionConfigEntry> configEntry;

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

  public ConnectionFolder getFolder()
  {
    return folder;
  }

  public void setFolder( ConnectionFolder value )
  {
    this.folder = value;
  }

  public Calendar getCreatedAt()
  {
    return createdAt;
  }

  public void setCreatedAt( Calendar value )
  {
    this.createdAt = value;
  }

  public Calendar getUpdatedAt()
  {
    return updatedAt;
  }

  public void setUpdatedAt( Calendar value )
  {
    this.updatedAt = value;
  }

  public List<ConnectionConfigEntry> getConfigEntry()
  {
    if ( configEntry == null )
    {
      configEntry = new ArrayList<ConnectionConfigEntry>();
    }
    return configEntry;
  }
}
