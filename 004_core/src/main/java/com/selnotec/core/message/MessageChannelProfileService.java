/*
 * Keeps a tree of folders that hold message channel profiles, and lets callers add, rename, move
 * and delete folders and profiles, read them, and get their slash-separated paths. Each change
 * first loads its targets through messageChannelProfileDao and throws ServiceException when one is
 * missing or when a sibling already has the same name. It then changes data through the DAO, or by
 * relinking the loaded objects' parent and child collections. When the licensed feature
 * General/AuditTrail is on, it records a general audit entry with before and after details. Paths
 * are built by walking parent folders up to ROOT_FOLDER_ID, and getFolder returns its whole
 * subtree initialized and sorted by name and then ID.
 */
package com.selnotec.core.message;

import com.selnotec.common.CommonUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.dao.message.MessageChannelProfileDao;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.message.channel.MessageChannelProfile;
import com.selnotec.domain.model.message.channel.MessageChannelProfileFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class MessageChannelProfileService
  extends AbstractService
  implements IMessageChannelProfileService
{
  private static final Logger log = LoggerFactory.getLogger( MessageChannelProfileService.class );

  /**
   * Builds, serializes and records audit entries; it is called only when the AuditTrail feature
   * flag read in each method is true.
   */
  private IAuditTrailService auditTrailService;
  private MessageChannelProfileDao messageChannelProfileDao;

  /**
   * The name check also throws when the parent folder does not exist, because folderContainsFolder
   * looks the parent up first.
   */
  @Override
  public Long addFolder( Long parentFolderId, String folderName )
  {
    // check if parent folder already contains a folder with the same name
    if ( folderContainsFolder( parentFolderId, folderName ) )
    {
      throw new ServiceException( "Parent folder ID: " + parentFolderId + " already contains a folder with name: " + folderName );
    }

    // fetch licensed product features
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    // add folder
    Long folderId = messageChannelProfileDao.insertFolder( parentFolderId, folderName );

    // The flag is read once per call, before the insert, so both audit decisions in one call
    // agree.
    if ( updateAuditTrail )
    {
      // Reloading after the insert gives the entry the stored ID and name. getFolder also
      // initializes and sorts the new folder, so the serialized after-state reflects the loaded
      // object; before details stay null because nothing existed.
      MessageChannelProfileFolder addedFolder = getFolder( folderId, Locale.US );

      auditTrailService.addGeneralEntry( auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_MSG_CHANNEL_PROFILE, AuditTrailEntryType.MSG_CHANNEL_PROFILE_FLD_ADD )
        .withTargetObjectId( addedFolder.getId().toString() )
        .withTargetObjectName( addedFolder.getName() )
        .withTargetObjectPath( getFolderPath( addedFolder.getId() ) )
        .withBeforeDetails( null )
        .withAfterDetails( auditTrailService.serializeAuditedDomainObject( addedFolder ) ) );
    }

    return folderId;
  }

  /**
   * Requires an existing folder and a profile name not already used by a profile directly in that
   * folder; the comparison is case-sensitive String.equals.
   */
  @Override
  public Long addProfile( Long folderId, MessageChannelProfile profile )
  {
    MessageChannelProfileFolder parentFolder = messageChannelProfileDao.getFolder( folderId );

    if ( parentFolder == null )
    {
      throw new ServiceException( "Folder with ID: " + folderId + " not found." );
    }

    // check if folder already contains a profile with the same name
    if ( folderContainsProfile( folderId, profile.getName() ) )
    {
      throw new ServiceException( "Folder ID: " + folderId + " already contains a profile with name: " + profile.getName() );
    }

    // fetch licensed product features
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    // add profile
    parentFolder.getProfile().add( profile );
    // Both sides of the folder-profile link are set before insertProfile, so the profile object
    // and the parent's list agree when it is stored.
    profile.setFolder( parentFolder );
    Long profileId = messageChannelProfileDao.insertProfile( profile );

    if ( updateAuditTrail )
    {
      // Reloaded by the returned ID so the audit entry and its path use the stored profile rather
      // than the caller's object.
      MessageChannelProfile addedProfile = getProfile( profileId );

      auditTrailService.addGeneralEntry( auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_MSG_CHANNEL_PROFILE, AuditTrailEntryType.MSG_CHANNEL_PROFILE_ADD )
        .withTargetObjectId( addedProfile.getId().toString() )
        .withTargetObjectName( addedProfile.getName() )
        .withTargetObjectPath( getProfilePath( addedProfile.getId() ) )
        .withBeforeDetails( null )
        .withAfterDetails( auditTrailService.serializeAuditedDomainObject( addedProfile ) ) );
    }

    return profileId;
  }

  /**
   * The root check runs before any lookup, so ROOT_FOLDER_ID is refused even if the DAO would find
   * it.
   */
  @Override
  public void deleteFolder( Long folderId )
  {
    // root folder cannot be deleted
    if ( ROOT_FOLDER_ID.equals( folderId ) )
    {
      throw new ServiceException( "Root folder cannot be deleted." );
    }

    // check if folder exists
    MessageChannelProfileFolder folder = messageChannelProfileDao.getFolder( folderId );

    if ( folder == null )
    {
      throw new ServiceException( "Folder with ID: " + folderId + " not found." );
    }

    // fetch licensed product features
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    // The path is read while the folder still exists, because getFolderPath starts from a lookup
    // by ID and walks its parents.
    String folderPath = null;

    if ( updateAuditTrail )
    {
      // path of the folder before deletion
      folderPath = getFolderPath( folder.getId() );
    }

    // delete folder
    messageChannelProfileDao.deleteFolder( folderId );

    if ( updateAuditTrail )
    {
      // Before details come from the folder object loaded before the delete; after details are
      // null since the folder is gone.
      auditTrailService.addGeneralEntry( auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_MSG_CHANNEL_PROFILE, AuditTrailEntryType.MSG_CHANNEL_PROFILE_FLD_DELETE )
        .withTargetObjectId( folder.getId().toString() )
        .withTargetObjectName( folder.getName() )
        .withTargetObjectPath( folderPath )
        .withBeforeDetails( auditTrailService.serializeAuditedDomainObject( folder ) )
        .withAfterDetails( null ) );
    }
  }

  @Override
  public void deleteProfile( Long profileId )
  {
    // check if profile exists
    MessageChannelProfile profile = messageChannelProfileDao.getProfile( profileId );

    if ( profile == null )
    {
      throw new ServiceException( "Profile with ID: " + profileId + " not found." );
    }

    // fetch licensed product features
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    // Both values are captured before deleteProfile, because getProfilePath looks the profile up
    // by ID and follows its folder chain.
    String auditProfileBeforeDetails = null;
    String profilePath = null;

    if ( updateAuditTrail )
    {
      // serialize profile to before details, path of the profile before deletion
      auditProfileBeforeDetails = auditTrailService.serializeAuditedDomainObject( profile );
      profilePath = getProfilePath( profile.getId() );
    }

    // delete profile
    messageChannelProfileDao.deleteProfile( profileId );

    if ( updateAuditTrail )
    {
      auditTrailService.addGeneralEntry( auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_MSG_CHANNEL_PROFILE, AuditTrailEntryType.MSG_CHANNEL_PROFILE_DELETE )
        .withTargetObjectId( profile.getId().toString() )
        .withTargetObjectName( profile.getName() )
        .withTargetObjectPath( profilePath )
        .withBeforeDetails( auditProfileBeforeDetails )
        .withAfterDetails( null ) );
    }
  }

  /**
   * Only direct children of the folder are compared, by exact name. A missing folder throws
   * instead of answering false. The ignore list lets a caller skip folders; renameFolder passes
   * the folder being renamed, so renaming folder 7 to its current name is not a clash.
   */
  @Override
  public boolean folderContainsFolder( Long folderId, String folderName, Long... ignoreFolderIds )
  {
    MessageChannelProfileFolder folder = messageChannelProfileDao.getFolder( folderId );

    if ( folder == null )
    {
      throw new ServiceException( "Folder with ID: " + folderId + " not found." );
    }

    Set<Long> ignoredFolderIdsSet = new HashSet<Long>();

    // Called with no varargs, Java passes an empty array; this check covers a caller passing an
    // explicit null array.
    if ( ignoreFolderIds != null )
    {
      ignoredFolderIdsSet.addAll( Arrays.asList( ignoreFolderIds ) );
    }

    for ( MessageChannelProfileFolder childFolder : folder.getChildrenFolder() )
    {
      if ( !ignoredFolderIdsSet.contains( childFolder.getId() ) && childFolder.getName().equals( folderName ) )
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Same rules as folderContainsFolder, applied to the profiles directly in the folder;
   * updateProfile passes the profile's own ID so keeping its name is allowed.
   */
  @Override
  public boolean folderContainsProfile( Long folderId, String profileName, Long... ignoreProfileIds )
  {
    MessageChannelProfileFolder folder = messageChannelProfileDao.getFolder( folderId );

    if ( folder == null )
    {
      throw new ServiceException( "Folder with ID: " + folderId + " not found." );
    }

    Set<Long> ignoredProfileIdsSet = new HashSet<Long>();

    if ( ignoreProfileIds != null )
    {
      ignoredProfileIdsSet.addAll( Arrays.asList( ignoreProfileIds ) );
    }

    for ( MessageChannelProfile profile : folder.getProfile() )
    {
      if ( !ignoredProfileIdsSet.contains( profile.getId() ) && profile.getName().equals( profileName ) )
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Unlike most lookups here, an unknown ID returns null rather than throwing. A found folder has
   * its entire subtree sorted with the given locale.
   */
  @Override
  public MessageChannelProfileFolder getFolder( Long folderId, Locale locale )
  {
    MessageChannelProfileFolder folder = messageChannelProfileDao.getFolder( folderId );

    if ( folder == null )
    {
      return null;
    }

    initializeAndSortFolder( folder, locale );

    return folder;
  }

  /**
   * Throws for an unknown folder. The parent is passed through the DAO's initialize before return,
   * and renameFolder checks the result for null.
   */
  @Override
  public MessageChannelProfileFolder getFolderParent( Long folderId )
  {
    MessageChannelProfileFolder folder = messageChannelProfileDao.getFolder( folderId );

    if ( folder == null )
    {
      throw new ServiceException( "Folder with ID: " + folderId + " not found." );
    }

    MessageChannelProfileFolder parentFolder = folder.getParentFolder();

    // initialize the parent folder
    messageChannelProfileDao.initialize( parentFolder );

    return parentFolder;
  }

  /**
   * The folder must exist: for an unknown ID getFolder returns null and the loop's first getId
   * call throws NullPointerException. Locale.US is used only because getFolder needs a locale for
   * sorting.
   */
  @Override
  public String getFolderPath( Long folderId )
  {
    MessageChannelProfileFolder folder = getFolder( folderId, Locale.US );

    // collect folder names up to (excluding) the root folder
    List<String> pathComponents = new ArrayList<String>();
    // Collects names from the folder upward, stopping at ROOT_FOLDER_ID, so the root's own name
    // never appears. The loop ends only if the parent chain reaches the root. For a folder "B"
    // inside "A" under the root, this collects [B, A].
    while ( !ROOT_FOLDER_ID.equals( folder.getId() ) )
    {
      pathComponents.add( folder.getName() );
      folder = folder.getParentFolder();
    }

    // Reversing turns the bottom-up list into top-down order, for example [B, A] into [A, B].
    Collections.reverse( pathComponents );

    // A leading "/" plus a separator only between components gives "/A/B" with no trailing slash;
    // the root folder itself yields just "/".
    StringBuilder path = new StringBuilder( "/" );

    for ( int i = 0; i < pathComponents.size(); i++ )
    {
      path.append( pathComponents.get( i ) );
      if ( i < pathComponents.size() - 1 )
      {
        path.append( '/' );
      }
    }

    return path.toString();
  }

  /**
   * Plain DAO pass-through with no initialization or sorting; other methods check its result for
   * null to detect a missing profile.
   */
  @Override
  public MessageChannelProfile getProfile( Long profileId )
  {
    return messageChannelProfileDao.getProfile( profileId );
  }

  @Override
  public MessageChannelProfileFolder getProfileParent( Long profileId )
  {
    MessageChannelProfile profile = messageChannelProfileDao.getProfile( profileId );

    if ( profile == null )
    {
      throw new ServiceException( "Profile with ID: " + profileId + " not found." );
    }

    return profile.getFolder();
  }

  /**
   * The profile's name goes in first, then each folder name up to, but not including, the root.
   * For profile "P" in folder "A" under the root, [P, A] reverses to "/A/P"; a profile directly in
   * the root gives "/P".
   */
  @Override
  public String getProfilePath( Long profileId )
  {
    MessageChannelProfile profile = getProfile( profileId );

    List<String> pathComponents = new ArrayList<String>();
    pathComponents.add( profile.getName() );

    MessageChannelProfileFolder folder = profile.getFolder();

    // The profile must exist and its folder chain must reach ROOT_FOLDER_ID for this loop to end.
    while ( !ROOT_FOLDER_ID.equals( folder.getId() ) )
    {
      pathComponents.add( folder.getName() );
      folder = folder.getParentFolder();
    }

    Collections.reverse( pathComponents );

    StringBuilder path = new StringBuilder( "/" );

    for ( int i = 0; i < pathComponents.size(); i++ )
    {
      path.append( pathComponents.get( i ) );
      if ( i < pathComponents.size() - 1 )
      {
        path.append( '/' );
      }
    }

    return path.toString();
  }

  @Override
  public Set<MessageChannelProfile> getProfiles()
  {
    return messageChannelProfileDao.getProfiles();
  }

  @Override
  public Set<MessageChannelProfile> getProfiles( Set<Long> profileIds )
  {
    return messageChannelProfileDao.getProfiles( profileIds );
  }

  /**
   * The checks run in this order: not root, source exists, target exists, not itself, not into its
   * own subtree, not already there, and no name clash in the target. Only after all of them pass
   * does anything change.
   */
  @Override
  public void moveFolder( Long folderId, Long targetFolderId )
  {
    // root folder cannot be moved
    if ( ROOT_FOLDER_ID.equals( folderId ) )
    {
      throw new ServiceException( "Root folder cannot be moved." );
    }

    // check if folder exists
    MessageChannelProfileFolder folder = messageChannelProfileDao.getFolder( folderId );

    if ( folder == null )
    {
      throw new ServiceException( "Folder with ID: " + folderId + " not found." );
    }

    // check if target folder exists
    MessageChannelProfileFolder targetFolder = messageChannelProfileDao.getFolder( targetFolderId );

    if ( targetFolder == null )
    {
      throw new ServiceException( "Target folder with ID: " + targetFolderId + " not found." );
    }

    if ( folderId.equals( targetFolderId ) )
    {
      throw new ServiceException( "Cannot move folder with ID: " + folderId + " to itself." );
    }

    // A move into one of the folder's own subfolders is rejected as well.
    for ( MessageChannelProfileFolder ancestor = targetFolder.getParentFolder(); ancestor != null; ancestor = ancestor.getParentFolder() )
    {
      if ( folderId.equals( ancestor.getId() ) )
      {
        throw new ServiceException( "Cannot move folder with ID: " + folderId + " into its own subfolder with ID: " + targetFolderId );
      }
    }

    // A move to the folder's current parent is rejected with an exception rather than treated as a
    // no-op.
    if ( targetFolderId.equals( folder.getParentFolder().getId() ) )
    {
      throw new ServiceException(
        "Cannot move folder with ID: " + folderId + " to target folder with ID: " + targetFolderId +
          " because the folder is already present in the target folder." );
    }

    // check if target folder already contains a folder with the same name
    if ( folderContainsFolder( targetFolderId, folder.getName() ) )
    {
      throw new ServiceException(
        "Target folder with ID: " + targetFolderId + " already contains a folder with name: " + folder.getName() );
    }

    // fetch licensed product features
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    MessageChannelProfileFolder sourceFolder = folder.getParentFolder();

    // The path is taken before relinking so the audit entry records the old location; the new path
    // is computed after the move.
    String folderPath = getFolderPath( folder.getId() );

    // remove folder from its parent's folder collection
    Iterator<MessageChannelProfileFolder> iter = sourceFolder.getChildrenFolder().iterator();
    while ( iter.hasNext() )
    {
      MessageChannelProfileFolder childFolder = iter.next();
      if ( childFolder.getId().equals( folderId ) )
      {
        iter.remove();
        break;
      }
    }

    // add folder to the target folder
    folder.setParentFolder( targetFolder );
    targetFolder.getChildrenFolder().add( folder );

    if ( updateAuditTrail )
    {
      // For a move, the before and after details are the old and new paths, not serialized
      // objects, and the target object path stays the old one.
      auditTrailService.addGeneralEntry( auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_MSG_CHANNEL_PROFILE, AuditTrailEntryType.MSG_CHANNEL_PROFILE_FLD_MOVE )
        .withTargetObjectId( folder.getId().toString() )
        .withTargetObjectName( folder.getName() )
        .withTargetObjectPath( folderPath )
        .withBeforeDetails( folderPath )
        .withAfterDetails( getFolderPath( folder.getId() ) ) );
    }
  }

  /**
   * Same checks as moveFolder except the self and subtree checks, which do not apply because a
   * profile has no children.
   */
  @Override
  public void moveProfile( Long profileId, Long targetFolderId )
  {
    MessageChannelProfile profile = messageChannelProfileDao.getProfile( profileId );

    if ( profile == null )
    {
      throw new ServiceException( "Profile with ID: " + profileId + " not found." );
    }

    MessageChannelProfileFolder targetFolder = messageChannelProfileDao.getFolder( targetFolderId );

    if ( targetFolder == null )
    {
      throw new ServiceException( "Target folder with ID: " + targetFolderId + " not found." );
    }

    if ( targetFolderId.equals( profile.getFolder().getId() ) )
    {
      throw new ServiceException(
        "Cannot move profile with ID: " + profileId + " to target folder with ID: " + targetFolderId +
          " because the profile is already present in the target folder." );
    }

    // check if target folder already contains a profile with the same name
    if ( folderContainsProfile( targetFolderId, profile.getName() ) )
    {
      throw new ServiceException(
        "Target folder with ID: " + targetFolderId + " already contains a profile with name: " + profile.getName() );
    }

    // fetch licensed product features
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    profile.getFolder();
    // Captured before the profile leaves its folder, so the audit entry shows where it came from.
    String profilePath = getProfilePath( profile.getId() );

    MessageChannelProfileFolder parentFolder = profile.getFolder();

    // remove the profile from its parent's profile collection
    Iterator<MessageChannelProfile> iter = parentFolder.getProfile().iterator();
    // Removes the first entry with the same ID from the old folder's profile list, independent of
    // object identity.
    while ( iter.hasNext() )
    {
      MessageChannelProfile childProfile = iter.next();
      if ( childProfile.getId().equals( profileId ) )
      {
        iter.remove();
        break;
      }
    }

    // add the profile to the target folder
    profile.setFolder( targetFolder );
    targetFolder.getProfile().add( profile );

    if ( updateAuditTrail )
    {
      auditTrailService.addGeneralEntry( auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_MSG_CHANNEL_PROFILE, AuditTrailEntryType.MSG_CHANNEL_PROFILE_MOVE )
        .withTargetObjectId( profile.getId().toString() )
        .withTargetObjectName( profile.getName() )
        .withTargetObjectPath( profilePath )
        .withBeforeDetails( profilePath )
        .withAfterDetails( getProfilePath( profile.getId() ) ) );
    }
  }

  /**
   * Passing folderId as the ignored ID means renaming a folder to its own current name does not
   * count as a clash.
   */
  @Override
  public void renameFolder( Long folderId, String folderName )
  {
    // root folder cannot be renamed
    if ( ROOT_FOLDER_ID.equals( folderId ) )
    {
      throw new ServiceException( "Root folder cannot be renamed." );
    }

    // check if folder exists
    MessageChannelProfileFolder existingFolder = messageChannelProfileDao.getFolder( folderId );

    if ( existingFolder == null )
    {
      throw new ServiceException( "Folder with ID: " + folderId + " not found." );
    }

    // get parent folder
    MessageChannelProfileFolder parentFolder = getFolderParent( folderId );

    // check if parent folder already contains a folder with the same name
    if ( parentFolder != null && folderContainsFolder( parentFolder.getId(), folderName, folderId ) )
    {
      throw new ServiceException( "Parent folder ID: " + parentFolder.getId() + " already contains a folder with name: " + folderName );
    }

    // fetch licensed product features
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    String auditFolderBeforeDetails = null;

    if ( updateAuditTrail )
    {
      // The folder is serialized before renameFolder so the entry holds the old name.
      auditFolderBeforeDetails = auditTrailService.serializeAuditedDomainObject( existingFolder );
    }

    // update folder name
    messageChannelProfileDao.renameFolder( folderId, folderName );

    if ( updateAuditTrail )
    {
      // Reloaded after the rename so the after details and path show the new name.
      MessageChannelProfileFolder updatedFolder = getFolder( folderId, Locale.US );

      auditTrailService.addGeneralEntry( auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_MSG_CHANNEL_PROFILE, AuditTrailEntryType.MSG_CHANNEL_PROFILE_FLD_UPDATE )
        .withTargetObjectId( updatedFolder.getId().toString() )
        .withTargetObjectName( updatedFolder.getName() )
        .withTargetObjectPath( getFolderPath( updatedFolder.getId() ) )
        .withBeforeDetails( null )
        .withBeforeDetails( auditFolderBeforeDetails )
        .withAfterDetails( auditTrailService.serializeAuditedDomainObject( updatedFolder ) ) );
    }
  }

  @Required
  public void setAuditTrailService( IAuditTrailService auditTrailService )
  {
    this.auditTrailService = auditTrailService;
  }

  @Required
  public void setMessageChannelProfileDao( MessageChannelProfileDao messageChannelProfileDao )
  {
    this.messageChannelProfileDao = messageChannelProfileDao;
  }

  /**
   * Only name, channel and channel config are copied from the argument onto the loaded profile.
   * The argument's other fields, including its folder, are not applied, so a profile cannot be
   * moved through this method.
   */
  @Override
  public void updateProfile( MessageChannelProfile profile )
  {
    MessageChannelProfile existingProfile = messageChannelProfileDao.getProfile( profile.getId() );

    if ( existingProfile == null )
    {
      throw new ServiceException( "Profile with ID: " + profile.getId() + " not found." );
    }

    // check if the profile's folder already contains another profile with the same name
    if ( folderContainsProfile( existingProfile.getFolder().getId(), profile.getName(), existingProfile.getId() ) )
    {
      throw new ServiceException( "Folder ID: " + existingProfile.getFolder().getId() + " already contains a profile with name: " + profile.getName() );
    }

    // fetch licensed product features
    boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean( "General", "AuditTrail" );

    String auditProfileBeforeDetails = null;

    if ( updateAuditTrail )
    {
      // serialize the existing profile to before details
      auditProfileBeforeDetails = auditTrailService.serializeAuditedDomainObject( existingProfile );
    }

    // update existing profile's name, channel and channel config
    existingProfile.setName( profile.getName() );
    existingProfile.setChannel( profile.getChannel() );
    existingProfile.setChannelConfig( profile.getChannelConfig() );

    // The loaded entity, carrying the copied values, is what gets written, not the caller's
    // object.
    messageChannelProfileDao.updateProfile( existingProfile );

    if ( updateAuditTrail )
    {
      // Reloaded by ID after the write so the after details come from the stored state.
      MessageChannelProfile updatedProfile = getProfile( profile.getId() );
      auditTrailService.addGeneralEntry( auditTrailService.prepareGeneralEntry( AuditTrailEntryCategory.GENERAL_MSG_CHANNEL_PROFILE, AuditTrailEntryType.MSG_CHANNEL_PROFILE_UPDATE )
        .withTargetObjectId( updatedProfile.getId().toString() )
        .withTargetObjectName( updatedProfile.getName() )
        .withTargetObjectPath( getProfilePath( updatedProfile.getId() ) )
        .withBeforeDetails( auditProfileBeforeDetails )
        .withAfterDetails( auditTrailService.serializeAuditedDomainObject( updatedProfile ) ) );
    }
  }

  /**
   * Recursively initializes and sorts the hierarchy of message channel profile folders.
   *
   * @param folder the message channel profile folder.
   * @param locale the locale used for folder and profile sorting.
   */
  protected void initializeAndSortFolder( MessageChannelProfileFolder folder, Locale locale )
  {
    // Each child list is sorted before recursing into it, so the whole subtree is ordered
    // depth-first.
    List<MessageChannelProfileFolder> childrenFolders = folder.getChildrenFolder();

    sortFolders( childrenFolders, locale );

    for ( MessageChannelProfileFolder childFolder : childrenFolders )
    {
      initializeAndSortFolder( childFolder, locale );
      // initialize the child folder's profiles
      messageChannelProfileDao.initialize( childFolder.getProfile() );
    }

    List<MessageChannelProfile> childrenProfiles = folder.getProfile();

    sortProfiles( childrenProfiles, locale );
  }

  /**
   * Sorts folders in the provided collection by name using the provided locale. If two folders have the same name, the folder ID is used as a secondary key.
   *
   * @param folders the collection of folders to be sorted.
   * @param locale  the locale to be used for sorting.
   */
  protected void sortFolders( List<MessageChannelProfileFolder> folders, final Locale locale )
  {
    // Names are compared first with the given locale. Two folders both named "Archive" with IDs 4
    // and 9 tie on name, so the IDs decide and 4 comes before 9.
    Collections.sort( folders, new Comparator<MessageChannelProfileFolder>()
    {
      @Override
      public int compare( MessageChannelProfileFolder o1, MessageChannelProfileFolder o2 )
      {
        return CommonUtils.safeCompare( new Comparable[] { o1.getName(), o1.getId() },
          new Comparable[] { o2.getName(), o2.getId() }, locale );
      }
    } );
  }

  /**
   * Sorts profiles in the provided collection by name using the provided locale. If two profiles have the same name, the profile ID is used as a secondary key.
   *
   * @param profiles the collection of profiles to be sorted.
   * @param locale   the locale to be used for sorting.
   */
  protected void sortProfiles( List<MessageChannelProfile> profiles, final Locale locale )
  {
    // Uses the same name-then-ID key as sortFolders. Profiles "Mail" with ID 12 and "Mail" with ID
    // 3 end up ordered 3 then 12.
    Collections.sort( profiles, new Comparator<MessageChannelProfile>()
    {
      @Override
      public int compare( MessageChannelProfile o1, MessageChannelProfile o2 )
      {
        return CommonUtils.safeCompare( new Comparable[] { o1.getName(), o1.getId() },
          new Comparable[] { o2.getName(), o2.getId() }, locale );
      }
    } );
  }
}
