/*
 * Tests TaxiCompanyRepository.fetchCompany against the test server. A known company name yields a
 * TaxiCompanyItem that is also pushed into the repository's subject and then written to the cache,
 * checked as not outdated. An unknown name ends the stream in an error and leaves the subject
 * empty.
 */
package ru.zenrenix.taxophone.provider.taxi_company_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.zenrenix.taxophone.Robo;
import ru.zenrenix.taxophone.TestApp;
import ru.zenrenix.taxophone.provider.city.CityProvider;
import ru.zenrenix.taxophone.provider.settings.models.CompanyCriteria;
import ru.zenrenix.taxophone.provider.taxi_company_provider.models.TaxiCompany;
import ru.zenrenix.taxophone.provider.taxi_company_provider.models.TaxiCompanyItem;
import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class TaxiCompanyRepositoryTest {
    @Test
    public void fetchCompanyLoadsAndStoresTheChosenCompany() {
        // Picks a company so CityProvider has a selection whose name and id the fetch can be
        // checked against.
        Robo.chooseCompany();
        CompanyCriteria chosen = CityProvider.getInstance().getSelectedCompany();
        TaxiCompanyRepository repository = TaxiCompanyRepository.getInstance();

        TaxiCompanyItem item = repository.fetchCompany(chosen.getCompanyName()).toBlocking().first();
        assertEquals(chosen.getCompanyId(), item.getId());
        TaxiCompany company = item.getTaxiCompany();
        assertEquals("+74950000000", company.getPhone());
        assertEquals("plus@example.invalid", company.getEmail());
        assertEquals("Тестовая служба такси", company.getDescription());
        // The icon URL is built on the server's base URL, so it follows whichever server this test
        // started.
        assertEquals(TestApp.server().getUrl() + "img/company/7/192x192.png", company.getIconUrl());
        // The very object emitted, not an equal copy, becomes the subject's current value.
        assertSame(item, repository.getSubject().getValue());

        // The cache write finishes after the item is emitted, so it is polled.
        Robo.waitUntil("company stored", () -> repository.loadCompanyFromCache(chosen) != null);
        // A freshly stored company is not outdated against the same criteria it was fetched for.
        assertFalse(TaxiCompanyRepository.isOutdated(repository.loadCompanyFromCache(chosen), chosen));
    }

    @Test
    public void unknownCompanyEndsInError() {
        TaxiCompanyRepository repository = TaxiCompanyRepository.getInstance();
        TestSubscriber<TaxiCompanyItem> subscriber = new TestSubscriber<>();
        // Subscribed without blocking so the error is recorded for inspection instead of thrown.
        repository.fetchCompany("no-such-company").subscribe(subscriber);
        subscriber.assertNoValues();
        assertEquals(1, subscriber.getOnErrorEvents().size());
        assertTrue(subscriber.getOnErrorEvents().get(0).getCause() instanceof IOException);
        // Nothing from the failed fetch reaches the subject.
        assertNull(repository.getSubject().getValue());
    }
}
