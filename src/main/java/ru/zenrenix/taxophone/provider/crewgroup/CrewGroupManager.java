/*
 * Loads the selected company's crew groups with the session token and keeps them only in memory,
 * together with the current pick. The pick's id is stored as a string, so after a restart
 * setGroupList can restore it once the list arrives; until then getSelectedCrewGroup is null.
 * Every load rebuilds the selection. The stored id wins, the server's group_id is the fallback,
 * and if neither matches, the selection becomes null. The company is read when the callable runs,
 * with id 0 sent when none is chosen.
 */
package ru.zenrenix.taxophone.provider.crewgroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.api.zenrenix.ApiClient;
import ru.zenrenix.taxophone.provider.auth.AuthManager;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.crewgroup.model.CrewGroup;
import ru.zenrenix.taxophone.provider.crewgroup.model.CrewGroupList;
import ru.zenrenix.taxophone.provider.order.api.OrderApi;
import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import rx.Observable;

/**
 * The crew groups (tariff classes) of the selected company and the one the client picked. The
 * pick is kept across restarts; without one the company's default group is taken.
 */
public class CrewGroupManager {
    private static final String SELECTED_GROUP = "SelectedCrewGroupId";

    private static CrewGroupManager instance;

    private CrewGroupList groupList;
    private CrewGroup selectedGroup;

    public static CrewGroupManager getInstance() {
        if (instance == null) {
            instance = new CrewGroupManager();
        }
        return instance;
    }

    /** Emits the loaded groups, or null when the server gave none (the old list stays). */
    public Observable<List<CrewGroup>> loadCrewGroups() {
        return Observable.fromCallable(() -> {
            CompanyCriteria company = CityProvider.getInstance().getSelectedCompany();
            JsonObject data = OrderApi.dataOf(ApiClient.getInstance().getCrewGroups(
                    AuthManager.getInstance().getSessionToken(), company == null ? 0 : company.getCompanyId()));
            if (data == null) {
                return null;
            }
            // The TypeToken gives Gson ArrayList<CrewGroup> as the target type for the crew_groups
            // array.
            List<CrewGroup> groups = new Gson().fromJson(data.get("crew_groups"),
                    new TypeToken<ArrayList<CrewGroup>>() { }.getType());
            // group_id is the company's default group. A missing field makes data.get return null
            // and this call throw, which reaches the subscriber's onError.
            CrewGroupList list = new CrewGroupList(data.get("group_id").getAsLong(), groups);
            setGroupList(list);
            return groups;
        });
    }

    private void setGroupList(CrewGroupList list) {
        // Ids are compared as strings because that is how they are stored. For stored "7" and
        // default "3", group 7 wins if the list has it, else group 3, else null.
        String storedId = PreferenceStorage.getString(SELECTED_GROUP);
        String defaultId = String.valueOf(list.getGroupId());
        CrewGroup stored = null;
        CrewGroup byDefault = null;
        for (CrewGroup group : list.getGroups()) {
            String id = String.valueOf(group.getId());
            if (id.equals(storedId)) {
                stored = group;
            }
            if (id.equals(defaultId)) {
                byDefault = group;
            }
        }
        groupList = list;
        selectedGroup = stored != null ? stored : byDefault;
    }

    public List<CrewGroup> getCrewGroups() {
        // Before the first load this is an empty list, not null.
        return groupList == null ? new ArrayList<>() : groupList.getGroups();
    }

    /** Null until the groups are loaded. */
    public CrewGroup getSelectedCrewGroup() {
        return selectedGroup;
    }

    public void setSelectedCrewGroup(CrewGroup group) {
        selectedGroup = group;
        // Written at once, so the next load and the next process restore this group. group must
        // not be null.
        PreferenceStorage.putString(SELECTED_GROUP, String.valueOf(group.getId()));
    }
}
