/*
 * Ties a name and a channel to one configuration object and to the folder that holds the profile;
 * it only stores these references.
 */
package com.selnotec.domain.model.message.channel;

import com.selnotec.domain.model.DomainModel;

/**
 * A named message channel with its configuration, kept in a {@link MessageChannelProfileFolder}.
 */
public class MessageChannelProfile
  implements DomainModel
{
  private Long id;
  private String name;
  private MessageChannel channel;
  /**
   * Typed as the abstract base, so any config subclass can be set here, and nothing in this class
   * matches it to channel.
   */
  private MessageChannelConfig channelConfig;
  private MessageChannelProfileFolder folder;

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

  public MessageChannel getChannel()
  {
    return channel;
  }

  public void setChannel( MessageChannel channel )
  {
    this.channel = channel;
  }

  public MessageChannelConfig getChannelConfig()
  {
    return channelConfig;
  }

  public void setChannelConfig( MessageChannelConfig channelConfig )
  {
    this.channelConfig = channelConfig;
  }

  public MessageChannelProfileFolder getFolder()
  {
    return folder;
  }

  public void setFolder( MessageChannelProfileFolder folder )
  {
    // Sets only this side of the link; the folder's getProfile list is left as it was, so callers
    // must update both sides.
    this.folder = folder;
  }
}
