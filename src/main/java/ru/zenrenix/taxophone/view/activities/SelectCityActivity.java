/*
 * Lists the cities from CityProvider and, on a pick, records the city and routes on by how many
 * companies it has. With several companies the company picker opens. With exactly one, that
 * company is selected automatically and loading restarts through InitialActivity. With none,
 * loading also restarts, and InitialActivity's own checks pick the next screen. This screen always
 * finishes after a pick.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.city.models.City;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;
import ru.zenrenix.taxophone.view.adapter.CityAdapter;

/**
 * City picker. After a pick the company is chosen next when the city has several, else the app
 * loads again for the new city.
 */
public class SelectCityActivity extends SelectListActivity {

    public static void show(Context context) {
        context.startActivity(new Intent(context, SelectCityActivity.class));
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_item_city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<City> cities = CityProvider.getInstance().getCities();
        CityAdapter adapter = new CityAdapter(this);
        // The same list is given to the adapter and indexed by the click position, so positions
        // map one to one.
        adapter.setOnItemClickListener(position -> onCitySelected(cities.get(position)));
        adapter.setCities(cities);
        listView.setAdapter(adapter);
    }

    private void onCitySelected(City city) {
        CityProvider.getInstance().selectCity(city);

        List<CompanyCriteria> companies = CityProvider.getInstance().getCompanies();
        // For example, 3 companies open SelectVtmActivity, 1 is selected here, and 0 go straight
        // to loading; getCompanies is only read after selectCity.
        if (companies.size() > 1) {
            SelectVtmActivity.start(this);
        } else {
            if (companies.size() == 1) {
                CityProvider.getInstance().selectCompany(companies.get(0));
            }
            InitialActivity.start(this);
        }
        finish();
    }
}
