/*
 * Pairs a TaxiCompany with a separate long id as a BaseItem list entry. Both values are set once
 * in the constructor and are only read afterwards.
 */
package ru.zenrenix.taxophone.provider.taxi_company_provider.models;

import ru.zenrenix.taxophone.provider.common.models.BaseItem;

public class TaxiCompanyItem extends BaseItem {
    private long id;
    private TaxiCompany taxiCompany;

    public TaxiCompanyItem(long id, TaxiCompany taxiCompany) {
        this.id = id;
        this.taxiCompany = taxiCompany;
    }

    public long getId() {
        return id;
    }

    public TaxiCompany getTaxiCompany() {
        return taxiCompany;
    }
}
