/*
 * Immutable pair of a requirement id and its crew group id, which DataCache uses to key and
 * compare items.
 */
package ru.zenrenix.taxophone.provider.dataRepository.models;

/**
 * A requirement the client chose for a crew group (groupId null: no group).
 */
public class DataItem {
    private Long id;
    private Integer groupId;

    public DataItem(Long id, Integer groupId) {
        this.id = id;
        this.groupId = groupId;
    }

    public Long getId() {
        return id;
    }

    public Integer getGroupId() {
        return groupId;
    }
}
