package com.selnotec.dao.message;

import com.selnotec.dao.AbstractDao;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.model.message.channel.MessageChannelProfileFolder;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Message channel profiles ({@code qd_msg_channel_profile}) in a tree of folders
 * ({@code qd_msg_channel_profile_folder}, the root has ID 1). The children of a folder come ordered
 * by name; changes to loaded folders and profiles (moves) are written at commit.
 */
public class MessageChannelProfileDao
  extends AbstractDao
{
  /**
   * Returns the profile with the given ID, or null.
   */
  public MessageChannelProfile getProfile( Long profileId )
  {
    return getSession().get( MessageChannelProfile.class, profileId );
  }

  /**
   * Returns the folder with the given ID, or null.
   */
  public MessageChannelProfileFolder getFolder( Long folderId )
  {
    return getSession().get( MessageChannelProfileFolder.class, folderId );
  }

  /**
   * Adds a folder of the given name to the given parent folder.
   *
   * @return the ID of the new folder.
   */
  public Long insertFolder( Long parentFolderId, String name )
  {
    MessageChannelProfileFolder parentFolder = getSession().load( MessageChannelProfileFolder.class, parentFolderId );

    MessageChannelProfileFolder folder = new MessageChannelProfileFolder();
    folder.setName( name );
    folder.setParentFolder( parentFolder );
    parentFolder.getChildrenFolder().add( folder );

    return (Long) getSession().save( folder );
  }

  /**
   * Stores a new profile in the folder it names.
   *
   * @return the ID of the new profile.
   */
  public Long insertProfile( MessageChannelProfile profile )
  {
    return (Long) getSession().save( profile );
  }

  public void updateProfile( MessageChannelProfile profile )
  {
    getSession().update( profile );
  }

  public void renameFolder( Long folderId, String name )
  {
    getSession().load( MessageChannelProfileFolder.class, folderId ).setName( name );
  }

  /**
   * Deletes the folder with its sub-folders and their profiles.
   */
  public void deleteFolder( Long folderId )
  {
    MessageChannelProfileFolder folder = getSession().load( MessageChannelProfileFolder.class, folderId );
    if ( folder.getParentFolder() != null )
    {
      folder.getParentFolder().getChildrenFolder().removeIf( f -> folderId.equals( f.getId() ) );
    }
    getSession().delete( folder );
  }

  public void deleteProfile( Long profileId )
  {
    MessageChannelProfile profile = getSession().load( MessageChannelProfile.class, profileId );
    profile.getFolder().getProfile().removeIf( p -> profileId.equals( p.getId() ) );
    getSession().delete( profile );
  }

  /**
   * Returns all profiles, ordered by name.
   */
  public Set<MessageChannelProfile> getProfiles()
  {
    return new LinkedHashSet<MessageChannelProfile>(
      getSession().createQuery( "from MessageChannelProfile p order by p.name, p.id", MessageChannelProfile.class ).list() );
  }

  /**
   * Returns the profiles with the given IDs that exist, ordered by name.
   */
  public Set<MessageChannelProfile> getProfiles( Set<Long> profileIds )
  {
    if ( profileIds.isEmpty() )
    {
      return new LinkedHashSet<MessageChannelProfile>();
    }

    return new LinkedHashSet<MessageChannelProfile>(
      getSession().createQuery( "from MessageChannelProfile p where p.id in (:ids) order by p.name, p.id", MessageChannelProfile.class )
        .setParameterList( "ids", profileIds )
        .list() );
  }
}
