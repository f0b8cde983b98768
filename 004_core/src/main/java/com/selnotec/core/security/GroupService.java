/*
 * Creates, deletes, reads, filters and updates groups through the GroupDao, writing an audit trail
 * entry for each change when the licensed feature "General"/"AuditTrail" is on. Every single-group
 * read goes through getGroupById or getGroupByName, which load the group's permission and member
 * collections and sort them in place, so callers and audit serialization see them in a fixed
 * order. updateGroup checks the request, takes before-snapshots, then writes the name, the
 * permissions and the members in that order, each with its own audit entry. The DAO, audit and
 * user services are injected through setters marked @Required.
 */
package com.selnotec.core.security;

import com.selnotec.common.text.StringUtils;
import com.selnotec.core.AbstractService;
import com.selnotec.core.ServiceException;
import com.selnotec.core.audit.IAuditTrailService;
import com.selnotec.dao.security.GroupDao;
import com.selnotec.domain.model.audit.AuditTrailEntryCategory;
import com.selnotec.domain.model.audit.AuditTrailEntryType;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.GroupPermission;
import com.selnotec.domain.model.security.GroupStub;
import com.selnotec.domain.model.security.Permission;
import com.selnotec.domain.model.security.User;
import com.selnotec.domain.model.security.UserGroup;
import com.selnotec.domain.model.security.UserStub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * This class represents a group service. It manages groups in the system.
 */
public class GroupService
    extends AbstractService
    implements IGroupService {

    private static final Logger log = LoggerFactory.getLogger(GroupService.class);

    /**
     * Collaborators set by the required setters; userService is used only by updateGroup to look
     * up the system flag of each requested member.
     */
    private IAuditTrailService auditTrailService;
    private GroupDao groupDao;
    private IUserService userService;

    @Override
    public Long addGroup(Group group) {

        // System groups are rejected before the name check, so such a request fails here even when
        // its name is also taken.
        if (group.isSystem()) {
            throw new ServiceException("System groups cannot be added programmatically.");
        }

        // Uniqueness is enforced by a lookup rather than by the insert: any existing group with
        // the same name throws before anything is written.
        Group groupWithName = getGroupByName(group.getName());
        if (groupWithName != null) {
            throw new ServiceException("Another group with name: " + group.getName() +
                " already exists.");
        }

        // The feature flag is read once per call and decides every audit step below.
        boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean("General", "AuditTrail");

        Long groupId = groupDao.insertGroup(group);

        // The new group is reloaded by its returned ID so the after-details carry the stored ID
        // and collections; the before-details are null because nothing existed.
        if (updateAuditTrail) {
            //audit trail updated
            Group addedGroup = getGroupById(groupId);

            auditTrailService.addGeneralEntry(auditTrailService.prepareGeneralEntry(AuditTrailEntryCategory.GENERAL_GROUP, AuditTrailEntryType.GROUP_ADD)
                    .withTargetObjectId(addedGroup.getId().toString())
                    .withTargetObjectName(addedGroup.getName())
                    .withBeforeDetails(null)
                    .withAfterDetails(auditTrailService.serializeAuditedDomainObject(addedGroup)));
        }

        return groupId;
    }

    @Override
    public void deleteGroup(Long groupId) {

        // An unknown ID throws here, before the system check or any DAO write.
        Group group = getGroupById(groupId);

        if (group == null) {
            throw new ServiceException("Group with ID: " + groupId + " not found.");
        }

        if (group.isSystem()) {
            throw new ServiceException("System group with ID: " + groupId + " cannot be deleted.");
        }

        boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean("General", "AuditTrail");

        String auditGroupBeforeDetail = null;

        // The before-state must be serialized now, while the group can still be read; after the
        // delete there is nothing left to serialize.
        if (updateAuditTrail) {
            auditGroupBeforeDetail = auditTrailService.serializeAuditedDomainObject(group);
        }

        groupDao.deleteGroup(groupId);

        if (updateAuditTrail) {
            //audit trail updated
            auditTrailService.addGeneralEntry(auditTrailService.prepareGeneralEntry(AuditTrailEntryCategory.GENERAL_GROUP, AuditTrailEntryType.GROUP_DELETE)
                    .withTargetObjectId(groupId.toString())
                    .withTargetObjectName(group.getName())
                    .withBeforeDetails(auditGroupBeforeDetail)
                    .withAfterDetails(null));
        }
    }

    @Override
    public Group getGroupById(Long groupId) {

        Group group = groupDao.getGroupById(groupId);

        // Collections are loaded and sorted only for a found group; a missing group comes back as
        // null.
        if (group != null) {
            initializeGroupCollections(group);
        }

        return group;
    }

    @Override
    public Group getGroupByName(String name) {

        Group group = groupDao.getGroupByName(name);

        if (group != null) {
            initializeGroupCollections(group);
        }

        return group;
    }

    @Override
    public Group getGroupDefaults() {
        // Returns a new Group carrying whatever defaults its constructor sets; nothing is read
        // from storage.
        return new Group();
    }

    @Override
    public List<UserStub> getGroupMembers(Long groupId) {

        // Checks that the group exists, so an unknown ID throws instead of reaching the member
        // query.
        Group group = getGroupById(groupId);
        if (group == null) {
            throw new ServiceException("Group with ID: " + groupId + " not found.");
        }

        return groupDao.getGroupMembers(groupId);
    }

    @Override
    public List<GroupStub> getGroupStubs(String filterQuery) {

        // All stubs are fetched and filtered in memory; a null or blank query returns the DAO list
        // as is.
        List<GroupStub> groupStubs = groupDao.getGroupStubs();

        if (StringUtils.isBlank(filterQuery)) {
            return groupStubs;
        }

        filterQuery = filterQuery.toLowerCase();

        // Tokens are split on single spaces, so "lab  admin" gives "lab", "" and "admin"; the
        // empty token is contained in every name and so filters nothing.
        String[] searchTokens = filterQuery.split(" ");
        for (int i = 0; i < searchTokens.length; i++) {
            searchTokens[i] = searchTokens[i].trim().toLowerCase();
        }

        List<GroupStub> filteredGroupStubs = new ArrayList<>(groupStubs.size());

        for (GroupStub gs : groupStubs) {
            String name = gs.getName().toLowerCase();

            // A stub matches only if its lowercased name contains every token: "Lab Admin" keeps
            // "Lab Administrators" but drops "Lab Users", because the loop stops at the first
            // missing token.
            boolean matched = false;

            for (String st : searchTokens) {
                matched = name.contains(st);
                if (!matched) {
                    break;
                }
            }

            if (matched) {
                filteredGroupStubs.add(gs);
            }
        }

        return filteredGroupStubs;
    }

    @Required
    public void setAuditTrailService(IAuditTrailService auditTrailService) {
        this.auditTrailService = auditTrailService;
    }

    @Required
    public void setGroupDao(GroupDao groupDao) {
        this.groupDao = groupDao;
    }

    @Required
    public void setUserService(IUserService userService) {
        this.userService = userService;
    }

    @Override
    public void updateGroup(Group group) {

        Group existingGroup = getGroupById(group.getId());

        // A group whose ID is not stored throws before any write.
        if (existingGroup == null) {
            throw new ServiceException("Group with ID: " + group.getId() + " not found.");
        }

        Group groupWithName = getGroupByName(group.getName());
        // The name lookup may find the group being updated; only a match with a different ID
        // counts as a duplicate.
        if (groupWithName != null && !groupWithName.getId().equals(group.getId())) {
            throw new ServiceException("Another group with name: " + group.getName() +
                " already exists.");
        }

        boolean isSystemGroup = existingGroup.isSystem();
        // The stored system flag must equal the requested one, so this method can neither make a
        // group a system group nor clear the flag.
        if (isSystemGroup != group.isSystem()) {
            throw new ServiceException("System group flag cannot be modified programmatically.");
        }

        boolean updateAuditTrail = getLicensedProductFeatures().getFeatureValueBoolean("General", "AuditTrail");

        String auditGroupBeforeDetails = null;
        String auditPermissionsBeforeDetails = null;
        String auditMembersBeforeDetails = null;

        // All three before-snapshots are taken from the stored group before any write, because
        // each later getGroupById returns the changed state.
        if (updateAuditTrail) {
            auditGroupBeforeDetails = auditTrailService.serializeAuditedDomainObject(existingGroup);
            auditPermissionsBeforeDetails = auditTrailService.serializeAuditedGroupPermissions(existingGroup.getGroupPermission());
            auditMembersBeforeDetails = auditTrailService.serializeAuditedGroupMembers(existingGroup.getUserGroup());
        }

        // The new member set feeds one updateMembers call below for both system and non-system
        // groups.
        Set<Long> newUserIds = new HashSet<>(group.getUserGroup().size());

        // For a system group the name and permissions are left untouched and every requested
        // member ID is kept, system users included.
        if (isSystemGroup) {
            //only members can be modified
            for (UserGroup userGroup : group.getUserGroup()) {
                newUserIds.add(userGroup.getUser().getId());
            }
        } else {
            //group name
            existingGroup.setName(group.getName());

            groupDao.updateGroup(existingGroup);

            if (updateAuditTrail) {
                //audit trail updated
                Group updatedGroup = getGroupById(group.getId());

                auditTrailService.addGeneralEntry(auditTrailService.prepareGeneralEntry(AuditTrailEntryCategory.GENERAL_GROUP, AuditTrailEntryType.GROUP_UPDATE)
                        .withTargetObjectId(updatedGroup.getId().toString())
                        .withTargetObjectName(updatedGroup.getName())
                        .withBeforeDetails(auditGroupBeforeDetails)
                        .withAfterDetails(auditTrailService.serializeAuditedDomainObject(updatedGroup)));
            }

            //permissions
            Set<Permission> newPermissions = EnumSet.noneOf(Permission.class);

            // Collecting into an EnumSet drops duplicate permissions in the request.
            for (GroupPermission gp : group.getGroupPermission()) {
                newPermissions.add(gp.getPermission());
            }

            // The DAO reports whether the stored permissions differ; an unchanged set writes no
            // audit entry.
            boolean permissionsChanged = groupDao.updatePermissions(existingGroup, newPermissions);

            if (updateAuditTrail && permissionsChanged) {
                //audit trail updated
                Group updatedGroup = getGroupById(group.getId());

                auditTrailService.addGeneralEntry(auditTrailService.prepareGeneralEntry(AuditTrailEntryCategory.GENERAL_GROUP, AuditTrailEntryType.GROUP_CHANGE_PERMISSIONS)
                        .withTargetObjectId(updatedGroup.getId().toString())
                        .withTargetObjectName(updatedGroup.getName())
                        .withBeforeDetails(auditPermissionsBeforeDetails)
                        .withAfterDetails(auditTrailService.serializeAuditedGroupPermissions(updatedGroup.getGroupPermission())));
            }

            //members
            for (UserGroup userGroup : group.getUserGroup()) {
                Long newUserId = userGroup.getUser().getId();
                // Each requested member is loaded to read its system flag; system users are
                // skipped without error, so they never join a non-system group.
                User newUser = userService.getUserById(newUserId);
                if (newUser.isSystem()) {
                    //we do not allow system users to be added to non-system groups
                    continue;
                }

                newUserIds.add(newUserId);
            }
        }

        // As with permissions, a member change is audited only when the DAO reports that the
        // stored membership actually changed.
        boolean membersChanged = groupDao.updateMembers(existingGroup, newUserIds);

        if (updateAuditTrail && membersChanged) {
            //audit trail updated
            Group updatedGroup = getGroupById(group.getId());

            auditTrailService.addGeneralEntry(auditTrailService.prepareGeneralEntry(AuditTrailEntryCategory.GENERAL_GROUP, AuditTrailEntryType.GROUP_CHANGE_MEMBERS)
                    .withTargetObjectId(updatedGroup.getId().toString())
                    .withTargetObjectName(updatedGroup.getName())
                    .withBeforeDetails(auditMembersBeforeDetails)
                    .withAfterDetails(auditTrailService.serializeAuditedGroupMembers(updatedGroup.getUserGroup())));
        }
    }

    /**
     * Loads the lazily held collections through the DAO, then sorts permissions by enum name and
     * members by username, so before and after serializations list entries in the same order.
     */
    private void initializeGroupCollections(Group group) {

        groupDao.initialize(group.getGroupPermission());
        Collections.sort(group.getGroupPermission(), new Comparator<GroupPermission>() {
            @Override
            public int compare(GroupPermission gp1, GroupPermission gp2) {
                return (gp1.getPermission().name().compareTo(gp2.getPermission().name()));
            }
        });

        groupDao.initialize(group.getUserGroup());
        Collections.sort(group.getUserGroup(), new Comparator<UserGroup>() {
            @Override
            public int compare(UserGroup ug1, UserGroup ug2) {
                return (ug1.getUser().getUsername().compareTo(ug2.getUser().getUsername()));
            }
        });
    }
}
