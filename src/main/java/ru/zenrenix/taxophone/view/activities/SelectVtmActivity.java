/*
 * Lists the companies CityProvider holds for the selected city. A pick is recorded with
 * selectCompany, InitialActivity restarts loading in a cleared task, and this screen finishes. The
 * list is read once in onCreate and the same instance backs both the adapter and the click lookup,
 * so a position always indexes what is shown.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import ru.zenrenix.taxophone.view.activities.load.InitialActivity;
import ru.zenrenix.taxophone.view.adapter.VtmAdapter;

/**
 * Taxi company picker for the selected city. After a pick the app loads again for that company.
 */
public class SelectVtmActivity extends SelectListActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SelectVtmActivity.class));
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_item_company;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<CompanyCriteria> companies = CityProvider.getInstance().getCompanies();
        VtmAdapter adapter = new VtmAdapter(this);
        adapter.setOnItemClickListener(position -> onCompanySelected(companies.get(position)));
        adapter.setVtms(companies);
        listView.setAdapter(adapter);
    }

    private void onCompanySelected(CompanyCriteria company) {
        CityProvider.getInstance().selectCompany(company);
        // InitialActivity.start clears the task, so loading runs again from scratch for the new
        // company.
        InitialActivity.start(this);
        finish();
    }
}
