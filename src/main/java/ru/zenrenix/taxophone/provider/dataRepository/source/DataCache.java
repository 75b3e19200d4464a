/*
 * Holds the company DataState and, for each crew group id, the items the client chose. The
 * constructor loads the state from preferences, but setState only updates memory and the subject:
 * saveState must be called to write it, while clear also removes the stored copy. Items live only
 * in memory and are never persisted. State changes are pushed through the most recent subject from
 * createStateSubject. Item edits build a new list through copyWithout and put it in place under
 * the lock.
 */
package ru.zenrenix.taxophone.provider.dataRepository.source;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.zenrenix.taxophone.provider.crewgroup.model.CrewGroup;
import ru.zenrenix.taxophone.provider.dataRepository.models.DataItem;
import ru.zenrenix.taxophone.provider.dataRepository.models.DataState;
import ru.zenrenix.taxophone.provider.preferences.PreferenceStorage;
import rx.subjects.BehaviorSubject;

/**
 * The company data state (kept in preferences) and the chosen items per crew group (in memory).
 * Item lists are replaced, not changed, so a list handed out stays as it was.
 */
public class DataCache {
    private static final String STATE = "DataState";

    private DataState state;
    private final Map<Integer, List<DataItem>> items = new HashMap<>();
    /**
     * Only the last created subject receives setState updates; earlier subjects get no new states.
     */
    private BehaviorSubject<DataState> subject;

    public DataCache() {
        String stored = PreferenceStorage.getString(STATE);
        if (stored != null) {
            state = new Gson().fromJson(stored, DataState.class);
        }
    }

    public static void saveState(DataState state) {
        PreferenceStorage.putString(STATE, new Gson().toJson(state));
    }

    /** Emits the current state at once (even null) and every later one. */
    public BehaviorSubject<DataState> createStateSubject() {
        subject = BehaviorSubject.create();
        // Pushing the current state first makes the subject replay it to each new subscriber, even
        // before any load and even when it is null.
        subject.onNext(state);
        return subject;
    }

    public synchronized void clear() {
        state = null;
        // Drops the items and the stored state, but does not notify the subject.
        items.clear();
        PreferenceStorage.remove(STATE);
    }

    public synchronized DataState getState() {
        return state;
    }

    public void setState(DataState state) {
        synchronized (this) {
            this.state = state;
        }
        // Emitted outside the lock, so subscribers run without holding it.
        if (subject != null) subject.onNext(state);
    }

    /** Never null: an unknown group gets an empty list. */
    public synchronized List<DataItem> getItems(CrewGroup group) {
        // The new empty list is stored, so later findItems calls for that group return it instead
        // of null.
        List<DataItem> list = items.get(key(group));
        if (list == null) {
            list = new ArrayList<>();
            items.put(key(group), list);
        }
        return list;
    }

    /** Null for a group with no items yet. */
    public synchronized List<DataItem> findItems(CrewGroup group) {
        return items.get(key(group));
    }

    /** A new item is added; otherwise it replaces the item with its id. */
    public synchronized void putItem(DataItem item, boolean isNew) {
        // When isNew is false, items with the same id are dropped first. Putting item 2' into [1,
        // 2] gives [1, 2'], while isNew true gives [1, 2, 2'].
        List<DataItem> list = copyWithout(item, !isNew);
        list.add(item);
        // Keyed by the item's own group id, the same Integer that key(group) yields, so null
        // stands for no group.
        items.put(item.getGroupId(), list);
    }

    public synchronized boolean removeItem(DataItem item) {
        List<DataItem> old = items.get(item.getGroupId());
        List<DataItem> list = copyWithout(item, true);
        items.put(item.getGroupId(), list);
        // Compares sizes, so removing several duplicates still counts as true. For a group with no
        // list, an empty list is stored and false is returned.
        return old != null && old.size() != list.size();
    }

    private List<DataItem> copyWithout(DataItem item, boolean dropSameId) {
        List<DataItem> list = new ArrayList<>();
        List<DataItem> old = items.get(item.getGroupId());
        if (old != null) {
            for (DataItem each : old) {
                // Stored items need a non-null id, since equals is called on it.
                if (!dropSameId || !each.getId().equals(item.getId())) list.add(each);
            }
        }
        return list;
    }

    private static Integer key(CrewGroup group) {
        // A null group maps to the null key, which HashMap allows.
        return group == null ? null : group.getId();
    }
}
