/*
 * Builds its list once, in the constructor. It asks DataRepository for the requirements of
 * CrewGroupManager's currently selected group, gives them to RequirementsAdapter, and shows the
 * empty label when there are none. A tap toggles that requirement in DataRepository, redraws the
 * row and then tells the listener. A change of group shows up only if the view is built again.
 */
package ru.zenrenix.taxophone.view.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.crewgroup.CrewGroupManager;
import ru.zenrenix.taxophone.provider.dataRepository.DataRepository;
import ru.zenrenix.taxophone.provider.dataRepository.models.Requirement;
import ru.zenrenix.taxophone.view.adapter.RequirementsAdapter;

/**
 * Requirements page of the order form: the requirements of the crew group selected when the page
 * is built. A tap toggles one and tells the listener.
 */
public class RequirementsListView extends FrameLayout {

    public interface RequirementsListListener {
        void onRequirementsChanged();
    }

    private RequirementsListListener listener;

    public RequirementsListView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.requirements_list_view, this, true);

        final List<Requirement> requirements = DataRepository.getInstance()
                .getRequirements(CrewGroupManager.getInstance().getSelectedCrewGroup());

        final RequirementsAdapter adapter = new RequirementsAdapter(context);
        adapter.setRequirements(requirements);
        adapter.setOnItemClickListener(position -> {
            // Uses the list captured at construction, and the position indexes it directly, so the
            // list must match what the adapter shows.
            DataRepository.getInstance().toggleRequirement(requirements.get(position));
            adapter.notifyItemChanged(position);

            if (listener != null) {
                listener.onRequirementsChanged();
            }
        });

        final RecyclerView list = findViewById(R.id.requirements_list_recycler);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);

        // The empty label is decided once, from the list as it was when the view was built.
        findViewById(R.id.requirements_list_empty).setVisibility(requirements.isEmpty() ? VISIBLE : GONE);
    }

    public void setListener(RequirementsListListener listener) {
        this.listener = listener;
    }
}
