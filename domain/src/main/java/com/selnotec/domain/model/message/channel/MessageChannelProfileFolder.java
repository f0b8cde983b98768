/*
 * Forms a tree of folders: each folder points to its parent and keeps lists of its child folders
 * and its profiles. The two lists are created on first read, so their getters never return null.
 * There are no setters for them, so callers change them through the returned live list.
 */
package com.selnotec.domain.model.message.channel;

import com.selnotec.domain.model.DomainModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the message channel profile tree.
 */
public class MessageChannelProfileFolder
  implements DomainModel
{
  private Long id;
  private String name;
  private MessageChannelProfileFolder parentFolder;
  private List<MessageChannelProfileFolder> childrenFolder;
  private List<MessageChannelProfile> profile;

  public Long getId()
  {
    return id;
  }

  public void setId( Long id )
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  public MessageChannelProfileFolder getParentFolder()
  {
    return parentFolder;
  }

  public void setParentFolder( MessageChannelProfileFolder parentFolder )
  {
    // Only sets the parent; the parent's getChildrenFolder list is not touched, so both sides must
    // be updated to keep the tree consistent.
    this.parentFolder = parentFolder;
  }

  public List<MessageChannelProfileFolder> getChildrenFolder()
  {
    if ( childrenFolder == null )
    {
      childrenFolder = new ArrayList<MessageChannelProfileFolder>();
    }
    return childrenFolder;
  }

  public List<MessageChannelProfile> getProfile()
  {
    if ( profile == null )
    {
      profile = new ArrayList<MessageChannelProfile>();
    }
    return profile;
  }
}
