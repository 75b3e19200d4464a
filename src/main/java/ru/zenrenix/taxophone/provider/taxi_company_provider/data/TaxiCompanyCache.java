/*
 * Holds the current taxi company in memory and republishes it through a BehaviorSubject, and saves
 * companies to storage off the calling thread. The constructor loads the current company from
 * storage and emits it, so a new subscriber gets a value at once, even if that value is null.
 */
package ru.zenrenix.taxophone.provider.taxi_company_provider.data;

import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import ru.zenrenix.taxophone.provider.storage.TaxiCompanyStorage;
import ru.zenrenix.taxophone.provider.taxi_company_provider.models.TaxiCompanyItem;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class TaxiCompanyCache
{
	BehaviorSubject<TaxiCompanyItem> subject = BehaviorSubject.create();
	private TaxiCompanyItem company;

	public TaxiCompanyCache()
	{
		company = TaxiCompanyStorage.getInstance().loadCurrentCompany();
		subject.onNext(company);
	}

	// persist on the io scheduler
	public static void persistCompany(final TaxiCompanyItem company, final String companyName)
	{
		// just(null) only triggers the work, and observeOn moves the save to an io thread. An
		// exception from saveCompany goes to the error action and is reported, not thrown to the
		// caller.
		Observable.just(null)
				.subscribeOn(Schedulers.immediate())
				.observeOn(Schedulers.io())
				.subscribe(o -> {
					TaxiCompanyStorage.getInstance()
							.saveCompany(company, companyName);
				}, error -> {
					ErrorReporter.getInstance()
							.report(error);
				});
	}

	public TaxiCompanyItem readCompany(CompanyCriteria criteria)
	{
		// Loads by name from storage and ignores the in-memory company.
		return TaxiCompanyStorage.getInstance().loadCompany(criteria.getCompanyName());
	}

	public BehaviorSubject<TaxiCompanyItem> getSubject()
	{
		return subject;
	}

	public void setCompany(TaxiCompanyItem company)
	{
		this.company = company;
		// Emits even a null or unchanged company to every subscriber.
		subject.onNext(company);
	}
}
