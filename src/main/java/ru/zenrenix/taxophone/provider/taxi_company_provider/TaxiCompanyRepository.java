/*
 * Supplies the current taxi company to the app. It holds a cache whose BehaviorSubject replays the
 * latest company, reads stored companies by name, and fetches fresh ones over the network. A
 * successful fetch marks the item network-valid, saves it in the background and pushes it through
 * the subject. Observers of getSubject therefore see every fetched or updated company. The
 * about-app text is read from config on each call.
 */
package ru.zenrenix.taxophone.provider.taxi_company_provider;

import android.text.TextUtils;

import java.io.IOException;

import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import ru.zenrenix.taxophone.provider.common.models.BaseItem;
import ru.zenrenix.taxophone.provider.taxi_company_provider.data.AboutAppConfig;
import ru.zenrenix.taxophone.provider.taxi_company_provider.data.TaxiCompanyCache;
import ru.zenrenix.taxophone.provider.taxi_company_provider.data.TaxiCompanyFetcher;
import ru.zenrenix.taxophone.provider.taxi_company_provider.models.TaxiCompanyItem;

import rx.Observable;
import rx.exceptions.OnErrorThrowable;
import rx.subjects.BehaviorSubject;

public class TaxiCompanyRepository
{
	private TaxiCompanyCache cache;
	/**
	 * Same subject object as the cache's, so setCompany emissions reach anyone subscribed through
	 * here.
	 */
	BehaviorSubject<TaxiCompanyItem> subject;
	private static TaxiCompanyRepository instance;

	private TaxiCompanyRepository()
	{
		cache = new TaxiCompanyCache();
		subject = cache.getSubject();
	}

	public static TaxiCompanyRepository getInstance()
	{
		if (instance == null)
		{
			synchronized (TaxiCompanyRepository.class)
			{
				if (instance == null)
				{
					instance = new TaxiCompanyRepository();
				}
			}
		}

		return instance;
	}

	public TaxiCompanyItem loadCompanyFromCache(CompanyCriteria criteria)
	{
		// Reads storage by company name each time. It neither uses nor updates the in-memory
		// company or the subject.
		return cache.readCompany(criteria);
	}

	public static boolean isOutdated(TaxiCompanyItem companyItem, CompanyCriteria criteria)
	{
		// True when nothing is stored, or when the stored id differs from the criteria's company
		// id. The serializer writes this id under the JSON key timestamp.
		return companyItem == null || companyItem.getId() != criteria.getCompanyId();
	}

	public Observable<TaxiCompanyItem> fetchCompany(String companyName)
	{
		// Logged when the observable is built, not when it runs.
		ErrorReporter.getInstance()
				.log(TaxiCompanyRepository.class, "LOADING", "I started");
		// defer postpones the blocking fetch until subscription and runs it on the subscriber's
		// thread. Each new subscription fetches again.
		return Observable.defer(() -> Observable.just(TaxiCompanyFetcher.fetchCompany(companyName)))
				.doOnNext(companyItem -> {
					if (companyItem == null)
					{
						// A null result, from a failed response or a non-zero code, reaches
						// subscribers as an IOException through onError.
						throw OnErrorThrowable.from(new IOException());
					}
					else
					{
						companyItem.setValidity(BaseItem.Validity.NETWORK_VALID);
						// The save is not awaited, so subscribers may receive the item before it
						// is stored.
						TaxiCompanyCache.persistCompany(companyItem, companyName);
						cache.setCompany(companyItem);
					}
				});
	}

	public void updateCompany(TaxiCompanyItem company)
	{
		cache.setCompany(company);
	}

	public String getAboutApp()
	{
		return AboutAppConfig.getAboutAppText();
	}

	public boolean hasAboutApp()
	{
		return !TextUtils.isEmpty(AboutAppConfig.getAboutAppText());
	}

	public BehaviorSubject<TaxiCompanyItem> getSubject()
	{
		return subject;
	}
}
