/*
 * Wraps ActiveAndroid queries for the address history. Reads return all rows ranked by
 * HistoryAddress ordering, and upserts match on the hash and cap the table. Deletes and saves are
 * handed to the io scheduler without waiting for them.
 */
package ru.zenrenix.taxophone.provider.address_history_provider.storage;

import com.activeandroid.query.Select;

import java.util.Collections;
import java.util.List;

import ru.zenrenix.taxophone.provider.address_history_provider.models.HistoryAddress;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AddressHistoryStorage {

	public static List<HistoryAddress> getAllAddresses() {
		List<HistoryAddress> addresses = new Select().from(HistoryAddress.class).execute();
		Collections.sort(addresses);

		return addresses;
	}

	public static void deleteAsync(HistoryAddress historyAddress) {
		Observable.just(historyAddress)
			.subscribeOn(Schedulers.immediate())
			.observeOn(Schedulers.io())
			.subscribe(address -> address.delete());
	}

	// Leaves room for one new entry below the limit, dropping the lowest-ranked ones
	private static void trimHistory() {
		List<HistoryAddress> addresses = AddressHistoryStorage.getAllAddresses();
		final int ADDRESSES_LIMIT = 30;

		// E.g. with 30 stored rows the loop deletes only index 29, leaving the 29 best ranked;
		// these deletes run synchronously on the calling thread.
		if (addresses.size() < ADDRESSES_LIMIT) return;

		for (int i = 0; i < addresses.size(); i++ ) {
			if (i >= ADDRESSES_LIMIT - 1) {
				HistoryAddress address = addresses.get(i);
				address.delete();
			}
		}
	}

	public static void upsertAddress(HistoryAddress newHistoryAddress) {
		if (newHistoryAddress == null) return;

		HistoryAddress existingHistoryAddress = findByHash(newHistoryAddress);
		// A known hash only raises the count, since the REPLACE conflict rule overwrites the old
		// row. Only a new hash can grow the table, so only then is it trimmed.
		if (existingHistoryAddress != null)
			newHistoryAddress.setCount(existingHistoryAddress.getCount() + 1);
		else
			trimHistory();

		Observable.just(newHistoryAddress)
			.subscribeOn(Schedulers.immediate())
			.observeOn(Schedulers.io())
			.subscribe(address -> address.save());
	}

	private static HistoryAddress findByHash(HistoryAddress newHistoryAddress) {
		return new Select()
			.from(HistoryAddress.class)
			.where("Hash = ?", newHistoryAddress.getHash())
			.executeSingle();
	}
}
