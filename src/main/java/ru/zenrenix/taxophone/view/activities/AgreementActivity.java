/*
 * A web page screen whose content is the terms-of-use HTML from the app configuration, handed to
 * the taximeter OrderManager.
 */
package ru.zenrenix.taxophone.view.activities;

import ru.zenrenix.taxophone.R;
import ru.zenrenix.taxophone.provider.config.ConfigProvider;
import ru.zenrenix.taxophone.provider.taximeter.OrderManager;

/**
 * Terms of use: the HTML of the "agreement" setting.
 */
public class AgreementActivity extends WebPageActivity {

    @Override
    protected int getTitleId() {
        return R.string.activity_agreement_title;
    }

    @Override
    protected boolean prepareContent() {
        String html = ConfigProvider.getInstance().getString("agreement");
        // The HTML is stored even when it is null; the result is false only when the setting is
        // missing.
        OrderManager.getInstance().setAgreementHtml(html);
        return html != null;
    }
}
