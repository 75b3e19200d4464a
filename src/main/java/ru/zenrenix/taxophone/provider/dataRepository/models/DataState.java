/*
 * Gson model of a company's order data, which DataCache stores and restores. The lists start
 * empty, so a JSON answer without these arrays does not leave them null.
 */
package ru.zenrenix.taxophone.provider.dataRepository.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.provider.common.models.BaseItem;

/**
 * A company's order data: the requirement catalogue and which requirements each crew group offers.
 */
public class DataState extends BaseItem {
    @SerializedName("company_id")
    private long companyId;
    @SerializedName("crew_groups")
    private List<GroupRequirements> crewGroups = new ArrayList<>();
    @SerializedName("requirements")
    private List<Requirement> requirements = new ArrayList<>();

    public long getCompanyId() {
        return companyId;
    }

    public List<Requirement> getRequirements() {
        return requirements;
    }

    /** The requirement ids the group offers; null for a group this state does not know. */
    public List<Long> getRequirementIds(Integer groupId) {
        for (GroupRequirements group : crewGroups) {
            // Entries with a null id are skipped. Integer.equals compares values, so a null
            // groupId matches nothing and the result is null.
            if (group.id != null && group.id.equals(groupId)) return group.requirements;
        }
        return null;
    }

    /**
     * Private nested type that Gson fills by reflection; only getRequirementIds reads it.
     */
    private static class GroupRequirements {
        @SerializedName("id")
        Integer id;
        @SerializedName("requirements")
        List<Long> requirements = new ArrayList<>();
    }
}
