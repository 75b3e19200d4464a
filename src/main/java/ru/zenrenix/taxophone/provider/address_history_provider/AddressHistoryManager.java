/*
 * Keeps a process-wide record of addresses the user has used. Incoming order addresses become
 * HistoryAddress entries, which AddressHistoryStorage upserts. Reads return the stored list,
 * either whole or filtered to titled entries that pass both GeocodeFilters checks. The single
 * instance also holds the last chosen address and an AddressMode in memory only, shared by every
 * caller of getInstance.
 */
package ru.zenrenix.taxophone.provider.address_history_provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ru.zenrenix.taxophone.provider.address_history_provider.models.HistoryAddress;
import ru.zenrenix.taxophone.provider.address_history_provider.storage.AddressHistoryStorage;
import ru.zenrenix.taxophone.provider.geocode.GeocodeFilters;
import ru.zenrenix.taxophone.provider.order.model.address.Address;
import ru.zenrenix.taxophone.view.view.address.AddressMode;

import rx.Observable;

public class AddressHistoryManager {
	private static AddressHistoryManager instance;

	private HistoryAddress lastAddress;

	private AddressMode addressMode = null;

	public static AddressHistoryManager getInstance() {
		if (instance == null)
			synchronized (AddressHistoryManager.class) {
				if (instance == null) instance = new AddressHistoryManager();
			}

		return instance;
	}

	/**
	 * A null address or an empty title is skipped. Each kept one starts with count 1 and the
	 * current date, and the upsert raises the count when the same title and subtitle are already
	 * stored.
	 */
	public void addAddresses(List<Address> addresses) {
		if (addresses.size() == 0) return;
		for (Address address : addresses) {
			if (address == null) continue;
			if (TextUtils.isEmpty(address.getTitle())) continue;

			HistoryAddress historyAddress = new HistoryAddress(address);
			saveAddress(historyAddress);
		}
	}

	public void saveAddress(HistoryAddress historyAddress) {
		AddressHistoryStorage.upsertAddress(historyAddress);
	}

	public void setAddressMode(AddressMode addressMode) {
		this.addressMode = addressMode;
	}

	/**
	 * Deferred so the database is read on each subscription, on the subscriber's thread, and the
	 * list arrives already ranked by frequency.
	 */
	public Observable<List<HistoryAddress>> loadAddresses() {
		return Observable.defer(
			() ->
				Observable.just(
					AddressHistoryStorage.getAllAddresses()
				)
		);
	}

	public void removeAddress(HistoryAddress address) {
		AddressHistoryStorage.deleteAsync(address);
	}

	public Observable<List<HistoryAddress>> loadValidAddresses() {
		return loadAddresses()
			.map(
				addresses -> {
					ArrayList<HistoryAddress> result = new ArrayList<>();

					for (HistoryAddress address : addresses) {
						if (TextUtils.isEmpty(address.getTitle())) continue;
						// An entry is kept only if it passes GeocodeFilters with both flag
						// combinations.
						if (!GeocodeFilters.isAllowed(address, true, false)) continue;
						if (!GeocodeFilters.isAllowed(address, false, false)) continue;

						result.add(address);
					}

					return result;
				}
			);
	}

	public void setLastAddress(HistoryAddress address) {
		lastAddress = address;
	}

	public HistoryAddress getLastAddress() {
		return lastAddress;
	}

	public AddressMode getAddressMode() {
		return addressMode;
	}
}
