package com.selnotec.core.security;

import com.selnotec.core.IService;
import com.selnotec.domain.model.security.Group;
import com.selnotec.domain.model.security.GroupStub;
import com.selnotec.domain.model.security.UserStub;

import java.util.List;

/**
 * This interface represents a group service. It manages groups in the system.
 */
public interface IGroupService
    extends IService {

    /**
     * Inserts a new group into the system.
     * <p/>
     * The following constraints apply:
     * <ul>
     *    <li>group name must be unique</li>
     *    <li>system groups cannot be added programmatically</li>
     * </ul>
     *
     * @param group the group to add.
     * @return the ID of the newly added group.
     */
    Long addGroup(Group group);

    /**
     * Deletes the group with the specified ID from the system.
     *
     * @param groupId the ID of the group to delete.
     */
    void deleteGroup(Long groupId);

    /**
     * Returns the group with the specified ID or null if such a group does not exist.
     *
     * @param groupId the ID of the group to return.
     * @return the group with the specified ID or null if such a group does not exist.
     */
    Group getGroupById(Long groupId);

    /**
     * Returns the group with the specified name or null if such a group does not exist.
     *
     * @param name the name of the group to return.
     * @return the group with the specified name or null if such a group does not exist.
     */
    Group getGroupByName(String name);

    /**
     * Returns group properties (defaults).
     *
     * @return group properties (defaults).
     */
    Group getGroupDefaults();

    /**
     * Returns a list of all users that belong to the specified group.
     *
     * @param groupId the ID of the group to return members for.
     * @return a list of all users that belong to the specified group.
     */
    List<UserStub> getGroupMembers(Long groupId);

    /**
     * Returns group stubs for all groups in the system.
     *
     * @param filterQuery a filter query to filter group stubs; may be {@code null} in which case no filtering takes place.
     *
     * @return group stubs for all groups in the system.
     */
    List<GroupStub> getGroupStubs(String filterQuery);

    /**
     * Updates the group with the specified ID.
     * <p/>
     * The following constraints apply:
     * <ul>
     *    <li>group name must be unique</li>
     *    <li>system group flag cannot be modified programmatically</li>
     *    <li>only members of a system group can be modified</li>
     *    <li>system group name and permissions cannot be changed</li>
     * </ul>
     *
     * @param group the group to update; group name and permissions cannot be updated if the group is a system group
     *             which can happen if this method is called programmatically.
     */
    void updateGroup(Group group);
}
