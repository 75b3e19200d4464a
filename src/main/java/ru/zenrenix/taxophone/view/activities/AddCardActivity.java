/*
 * A web page screen whose content is the card-binding URL from the app configuration, handed to
 * the taximeter OrderManager.
 */
package ru.zenrenix.taxophone.view.activities;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.config.ConfigProvider;
import ru.zenrenix.taxophone.provider.taximeter.OrderManager;

/**
 * Binding a bank card: the page at the "add_card_url" setting.
 */
public class AddCardActivity extends WebPageActivity {

    @Override
    protected int getTitleId() {
        return R.string.activity_add_card_title;
    }

    @Override
    protected boolean prepareContent() {
        String url = ConfigProvider.getInstance().getString("add_card_url");
        // The URL is stored even when it is null; the result is false only when the setting is
        // missing.
        OrderManager.getInstance().setAddCardUrl(url);
        return url != null;
    }
}
