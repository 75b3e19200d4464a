/*
 * Keeps one process-wide DataCache that holds the fetched DataState and the DataItem selections of
 * each crew group, and exposes reads and writes on it. loadState fetches a state when subscribed,
 * marks it network-valid, persists it and caches it. Several queries use the crew group selected
 * in CrewGroupManager, so their results follow that selection. reset empties the cache and drops
 * the singleton, so the next getInstance builds a fresh one.
 */
package ru.zenrenix.taxophone.provider.dataRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.provider.common.models.BaseItem;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import ru.zenrenix.taxophone.provider.crewgroup.CrewGroupManager;
import ru.zenrenix.taxophone.provider.crewgroup.model.CrewGroup;
import ru.zenrenix.taxophone.provider.dataRepository.models.DataItem;
import ru.zenrenix.taxophone.provider.dataRepository.models.DataState;
import ru.zenrenix.taxophone.provider.dataRepository.models.Requirement;
import ru.zenrenix.taxophone.provider.dataRepository.source.DataCache;
import ru.zenrenix.taxophone.provider.dataRepository.source.DataFetcher;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.subjects.BehaviorSubject;

public class DataRepository
{
    /**
     * volatile lets the double-checked getInstance publish a fully constructed repository to other
     * threads.
     */
    private static volatile DataRepository _instance;

    private DataCache cache;
    private BehaviorSubject<DataState> stateSubject;

    private DataRepository()
    {
        this.cache = new DataCache();
        this.stateSubject =  cache.createStateSubject();
    }

    public static DataRepository getInstance()
    {
        if (_instance == null)
        {
            synchronized (DataRepository.class)
            {
                if (_instance == null)
                {
                    _instance = new DataRepository();
                }
            }
        }

        return _instance;
    }

    /**
     * A state is stale when there is none or it belongs to another company; criteria must not be
     * null whenever state is non-null.
     */
    public static boolean isStale (DataState state, CompanyCriteria criteria)
    {
        return (state == null) || (state.getCompanyId() != criteria.getCompanyId());
    }

    private void clearCache ()
    {
        cache.clear();
    }

    public List<DataItem> getItems(CrewGroup group)
    {
        return cache.getItems(group);
    }

    public void setCurrentState(DataState state)
    {
        cache.setState(state);
    }

    public void saveItem(DataItem item, boolean newItem)
    {
        cache.putItem(item, newItem);
    }

    public boolean removeItem(DataItem item)
    {
        return cache.removeItem(item);
    }

    public List<DataItem> getItemsOrEmpty(CrewGroup group)
    {
        // findItems may return null, and the fallback gives callers a list in every case.
        List<DataItem> items = cache.findItems(group);
        if (items == null)
        {
            items = new ArrayList<>();
        }
        return items;
    }

    public List<Long> getItemIds(CrewGroup group)
    {
        // Example: items with ids 3 and 7 give [3, 7], and a group without items gives an empty
        // list.
        List<Long> ids = new ArrayList<>();
        List<DataItem> items = getItemsOrEmpty(group);

        for (DataItem item : items)
        {
            ids.add(item.getId());
        }

        return ids;
    }

    public Observable<DataState> loadState()
    {
        ErrorReporter.getInstance().log(DataRepository.class, "LOADING", "I started");

        // defer waits to call DataFetcher.fetch until each subscription, while the log line above
        // is written at call time.
        return Observable.defer(() -> Observable.just(DataFetcher.fetch()))
                .doOnNext(state ->
                {
                    if (state != null)
                    {
                        // Validity is set first so that the persisted state and the cached state
                        // both carry NETWORK_VALID.
                        state.setValidity(BaseItem.Validity.NETWORK_VALID);

                        DataCache.saveState(state);
                        cache.setState(state);
                    }
                    else
                    {
                        // A null result becomes an IOException error, so subscribers get onError
                        // instead of a null item.
                        throw OnErrorThrowable.from(new IOException());
                    }
                });
    }

    public boolean hasItems()
    {
        List<DataItem> groupItems =  getItems(CrewGroupManager.getInstance().getSelectedCrewGroup());
        return !groupItems.isEmpty();
    }

    public DataState getCurrentState()
    {
        return cache.getState();
    }

    public List<DataItem> getItemsForCurrentUser()
    {
        return getItemsOrEmpty(CrewGroupManager.getInstance().getSelectedCrewGroup());
    }

    public void reset()
    {
        clearCache();
        // Holders of the old reference keep the emptied cache; only later getInstance calls get a
        // new repository.
        _instance = null;
    }

    public BehaviorSubject<DataState> getStateSubject()
    {
        return stateSubject;
    }

    public boolean isRequirementSelected(Requirement requirement)
    {
        return getItemIds(CrewGroupManager.getInstance().getSelectedCrewGroup()).contains(requirement.getId());
    }

    /**
     * The catalogue entries the group offers; all of them for a group the state does not know.
     */
    public List<Requirement> getRequirements(CrewGroup group)
    {
        List<Requirement> requirements = new ArrayList<>();
        DataState state = getCurrentState();
        if (state == null)
        {
            return requirements;
        }

        // A null group passes a null id, and null ids keep every requirement. Example:
        // requirements 1, 2 and 3 with ids [2] give [2], in the state's order.
        List<Long> ids = state.getRequirementIds(group == null ? null : group.getId());
        for (Requirement requirement : state.getRequirements())
        {
            if (ids == null || ids.contains(requirement.getId()))
            {
                requirements.add(requirement);
            }
        }
        return requirements;
    }

    /**
     * Selects or deselects the requirement for the selected crew group.
     */
    public void toggleRequirement(Requirement requirement)
    {
        CrewGroup group = CrewGroupManager.getInstance().getSelectedCrewGroup();
        // With no group selected, the item carries a null group id.
        DataItem item = new DataItem(requirement.getId(), group == null ? null : group.getId());

        if (!removeItem(item))
        {
            saveItem(item, true);
        }
    }
}
