/*
 * Shows the chosen taxi company's about-app page through WebPageActivity. prepareContent only asks
 * TaxiCompanyRepository whether that content exists, and when it doesn't, the screen shows its
 * load error instead of a page.
 */
package ru.zenrenix.taxophone.view.activities;

import android.content.Context;
import android.content.Intent;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.taxi_company_provider.TaxiCompanyRepository;

/**
 * The chosen taxi company: its about-app HTML from the configuration.
 */
public class TaxiCompanyActivity extends WebPageActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, TaxiCompanyActivity.class));
    }

    @Override
    protected int getTitleId() {
        return R.string.menu_item_company;
    }

    @Override
    protected boolean prepareContent() {
        return TaxiCompanyRepository.getInstance().hasAboutApp();
    }
}
