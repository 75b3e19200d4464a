/*
 * Pairs a group id with its list of crew groups as a BaseItem. The constructor unboxes groupId, so
 * a null Long throws NullPointerException.
 */
package ru.zenrenix.taxophone.provider.crewgroup.model;

import java.util.List;

import ru.zenrenix.taxophone.provider.common.models.BaseItem;

public class CrewGroupList extends BaseItem {
    private long groupId;
    private List<CrewGroup> groups;

    public CrewGroupList(Long groupId, List<CrewGroup> groups) {
        this.groupId = groupId;
        this.groups = groups;
    }

    public long getGroupId() {
        return groupId;
    }

    public List<CrewGroup> getGroups() {
        return groups;
    }
}
