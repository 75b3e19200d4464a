/*
 * Supplies the card payment confirmation page to WebPageActivity. The URL is read from
 * configuration and handed to OrderManager before it is checked, and a missing URL makes the
 * screen show its error instead of a page.
 */
package ru.zenrenix.taxophone.view.activities;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.config.ConfigProvider;
import ru.zenrenix.taxophone.provider.taximeter.OrderManager;

/**
 * Confirming a card payment: the page at the "payment_auth_url" setting.
 */
public class PaymentAuthActivity extends WebPageActivity {

    @Override
    protected int getTitleId() {
        return R.string.activity_payment_auth_title;
    }

    @Override
    protected boolean prepareContent() {
        String url = ConfigProvider.getInstance().getString("payment_auth_url");
        OrderManager.getInstance().setPaymentAuthUrl(url);
        return url != null;
    }
}
