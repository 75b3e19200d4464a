/*
 * Lists cities in a RecyclerView and shows the selected city in the accent color. setCities
 * replaces the list and redraws. Each bind sets the name and color, then registers the row click
 * through BaseListAdapter with the row position.
 */
package ru.zenrenix.taxophone.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.city.models.City;
import ru.zenrenix.taxophone.view.adapter.base.BaseListAdapter;

public class CityAdapter extends BaseListAdapter<CityAdapter.CityViewHolder> {
    private List<City> cities = new ArrayList<>();
    /**
     * Used only to resolve text colors while binding.
     */
    private Context context;

    public CityAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_city, parent, false);
        return new CityViewHolder(view);
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        holder.bind(cities.get(position), position);
    }

    class CityViewHolder extends RecyclerView.ViewHolder {

        private ViewGroup rootView;
        private TextView titleView;

        CityViewHolder(View view) {
            super(view);
            rootView = (ViewGroup) view.findViewById(R.id.item_city_view);
            titleView = (TextView) view.findViewById(R.id.item_city_title);
        }

        void bind(City item, int position) {
            titleView.setText(item.getName());
            // Both branches set a color because holders are recycled. Without the else branch, a
            // row that once showed the selected city would keep the accent color.
            if (item.isSelected()) {
                titleView.setTextColor(ContextCompat.getColor(context, R.color.accent));
            } else {
                titleView.setTextColor(ContextCompat.getColor(context, R.color.primary_text_color));
            }
            // The click helper receives the bind-time position, which indexes into cities.
            bindClick(rootView, position);
        }
    }
}
