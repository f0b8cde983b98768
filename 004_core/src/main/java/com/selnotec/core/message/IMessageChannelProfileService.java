package com.selnotec.core.message;

import com.selnotec.core.IService;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.model.message.channel.MessageChannelProfileFolder;

import java.util.Locale;
import java.util.Set;

/**
 * Manages message channel profiles kept in a tree of folders. The root folder has ROOT_FOLDER_ID
 * and the external ID ROOT_NODE_ID.
 */
public interface IMessageChannelProfileService extends IService
{
  /**
   * Indicates whether the service should eagerly initialize child folders when fetching the folder.
   */
  public static final boolean EAGER_INITIALIZE_FOLDERS = true;

  /**
   * Root message channel profile folder ID.
   */
  public static final Long ROOT_FOLDER_ID = 1L;

  /**
   * Root folder external ID.
   */
  public static final String ROOT_NODE_ID = "root";

  /**
   * Adds the given profile to the folder with the given ID and returns its ID. Use
   * folderContainsProfile beforehand to detect a name already taken in that folder.
   */
  public Long addProfile( Long folderId, MessageChannelProfile messageProfile );

  /**
   * Deletes the message channel profile with the given ID.
   */
  public void deleteProfile( Long messageProfileId );

  /**
   * Stores changes to an existing profile. To check for a name clash first, call
   * folderContainsProfile with the profile's own ID excluded, so the profile does not clash with
   * itself.
   */
  public void updateProfile( MessageChannelProfile messageProfile );

  /**
   * Checks whether a message channel profile with the given name exists in the specified folder.
   * The {@code excludedProfileId} profile is excluded from this check; this is useful when
   * updating an existing message channel profile.
   *
   * @param folderId          folder ID to search.
   * @param name              profile name.
   * @param excludedProfileId message channel profile ID to exclude from this check.
   *
   * @return {@code true} if a message channel profile with the given name exists in the specified
   *         folder, {@code false} otherwise.
   */
  public boolean folderContainsProfile( Long folderId, String name, Long... excludedProfileId );

  /**
   * Checks whether a message channel profile folder with the given name exists in the specified parent folder.
   * The {@code excludedFolderId} folder is excluded from this check; this is useful when updating an
   * existing folder.
   *
   * @param parentFolderId   parent folder ID to search.
   * @param name             folder name.
   * @param excludedFolderId folder ID to exclude from this check.
   *
   * @return {@code true} if a folder with the given name exists in the specified parent folder,
   *         {@code false} otherwise.
   */
  public boolean folderContainsFolder( Long parentFolderId, String name, Long... excludedFolderId );


  /**
   * Returns the folder that directly contains the profile with the given ID.
   */
  public MessageChannelProfileFolder getProfileParent( Long profileId );

  /**
   * Returns the message channel profile with the given ID.
   */
  public MessageChannelProfile getProfile( Long profileId );

  /**
   * Returns all message channel profiles. The result is a Set, so it holds no duplicates.
   */
  public Set<MessageChannelProfile> getProfiles();

  /**
   * Returns the profiles whose IDs are in the given set.
   */
  public Set<MessageChannelProfile> getProfiles( Set<Long> ids );

  /*
   * Folder operations ---------------------------------------------------------------------------
   */

  /**
   * Adds a new folder to the given folder.
   *
   * @param folderId    parent folder ID where the folder will be added.
   * @param folderName  folder name.
   *
   * @return the ID of the new folder.
   */
  public Long addFolder( Long folderId, String folderName );

  /**
   * Deletes the specified folder.
   *
   * @param folderId folder ID to delete.
   */
  public void deleteFolder( Long folderId );

  /**
   * Fetches a message channel profile folder with the given ID.
   *
   * @param folderId folder ID to fetch.
   * @param locale   locale to use for ordering the child folders or profiles.
   *
   * @return a message channel profile folder with the given ID.
   */
  public MessageChannelProfileFolder getFolder( Long folderId, Locale locale );

  /**
   * Fetches the parent folder for the given message channel profile folder ID.
   *
   * @param folderId a folder ID to fetch parent folder for.
   *
   * @return the parent folder.
   */
  public MessageChannelProfileFolder getFolderParent( Long folderId );

  /**
   * Returns the path of folder names from the root folder to the folder with the specified ID.
   *
   * @param folderId folder ID for which to return the path.
   *
   * @return the path of folder names from the root folder to the folder with the specified ID.
   */
  public String getFolderPath( Long folderId );

  /**
   * Returns the path of folders and message channel profile name from the root folder to the
   * message channel profile with the specified ID.
   *
   * @param profileId message channel profile ID for which to return the path.
   *
   * @return the path of folders and message channel profile name from the root folder to the
   *         message channel profile with the specified ID.
   */
  public String getProfilePath( Long profileId );

  /**
   * Moves the folder with the specified ID to the given parent folder.
   *
   * @param folderId          folder ID to move.
   * @param newParentFolderId new parent folder ID.
   */
  public void moveFolder( Long folderId, Long newParentFolderId );

  /**
   * Moves the message channel profile with the specified ID to the given parent folder.
   *
   * @param messageChannelProfileId message channel profile ID to move.
   * @param newParentFolderId       new parent folder ID.
   */
  public void moveProfile( Long messageChannelProfileId, Long newParentFolderId );

  /**
   * Renames the folder with the given ID.
   *
   * @param folderId folder ID to rename.
   * @param name     new folder name.
   */
  public void renameFolder( Long folderId, String name );
}
