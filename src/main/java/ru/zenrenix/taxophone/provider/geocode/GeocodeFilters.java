/*
 * Static filters and sort orders that GeocodeManager applies to geocoder results before they are
 * shown. filterByMode chains a title filter and then a recognition filter, and how strict both are
 * depends on the address mode and on AddressPolicy switches. The city, type and limit filters
 * build new lists in input order. The two sort methods reorder the given list in place and return
 * that same list. isAcceptedTitle and isAcceptedAddress hold the acceptance rules, and isAllowed
 * applies both of them to a HistoryAddress with the same flags.
 */
package ru.zenrenix.taxophone.provider.geocode;

import android.text.TextUtils;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import ru.zenrenix.taxophone.common.Described;
import ru.zenrenix.taxophone.common.Located;
import ru.zenrenix.taxophone.provider.account.AccountProvider;
import ru.zenrenix.taxophone.provider.city.models.City;
import ru.zenrenix.taxophone.provider.address.Address;
import ru.zenrenix.taxophone.provider.address.Address.AddressKind;
import ru.zenrenix.taxophone.provider.address.Coordinates;
import ru.zenrenix.taxophone.provider.address_history_provider.models.HistoryAddress;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.order.settings.address.AddressPolicy;
import ru.zenrenix.taxophone.view.view.address.AddressMode;

public class GeocodeFilters {

	/**
	 * Runs two passes in a fixed order: empty-title filtering, then recognition filtering on what
	 * is left. Both passes get the same isStreet flag. It is true for every mode except ARRIVAL,
	 * so a pickup search, for example, is always checked strictly.
	 */
	public static ArrayList<Address> filterByMode(ArrayList<Address> addresses, AddressMode mode) {
		// для адреса прибытия строгие фильтры применяются только если это включено в настройках
		boolean isStreet = !mode.equals(AddressMode.ARRIVAL)
				|| AddressPolicy.isArrivalAddressChecked();
		ArrayList<Address> addressesFilteredByTitle = filterEmptyTitle(addresses, isStreet);
		// Each address is also checked with its own isStreet() value, which is passed to
		// isAcceptedAddress as isStreetAddress.
		return filterByRecognition(addressesFilteredByTitle, isStreet);
	}

	private static ArrayList<Address> filterByRecognition(ArrayList<Address> addresses, boolean isStreet) {
		// Keeps the input order and returns a new list, so the caller's list is left as it is.
		ArrayList<Address> addressesFiltered = new ArrayList<>();
		for (Address address : addresses)
			if (isAcceptedAddress(address, isStreet, address.isStreet()))
				addressesFiltered.add(address);

		// Logs the size before and after this pass. These two counts are the only variable parts
		// of the message.
		ErrorReporter.getInstance().log(GeocodeFilters.class, "\u0424\u0438\u043b\u044c\u0442\u0440\u0430\u0446\u0438\u044f \u043f\u043e \u0440\u0430\u0441\u043f\u043e\u0437\u043d\u0430\u043d\u043d\u043e\u0441\u0442\u0438 \u0430\u0434\u0440\u0435\u0441\u0430, \u0432\u0441\u0435\u0433\u043e \u0430\u0434\u0440\u0435\u0441\u043e\u0432 "
				+ addresses.size() + ", \u0438\u0437 \u043d\u0438\u0445 \u043f\u0440\u043e\u0448\u043b\u0438 \u0444\u0438\u043b\u044c\u0442\u0440 " + addressesFiltered.size());

		return addressesFiltered;
	}

	/**
	 * In non-strict mode every address passes, and the input list object itself is returned rather
	 * than a copy. In strict mode isAcceptedTitle is called with isStreet true, so untitled
	 * addresses survive only when AddressPolicy allows empty titles.
	 */
	private static ArrayList<Address> filterEmptyTitle(ArrayList<Address> addresses, boolean isStreet) {
		ArrayList<Address> addressesFiltered = new ArrayList<>();
		if (isStreet) {
			for (Address address : addresses)
				if (isAcceptedTitle(address, true))
					addressesFiltered.add(address);
		} else addressesFiltered = addresses;
		// When isStreet is false both logged counts are equal, because nothing was removed.
		ErrorReporter.getInstance().log(GeocodeFilters.class, "\u0424\u0438\u043b\u044c\u0442\u0440\u0430\u0446\u0438\u044f \u043f\u043e \u043f\u0443\u0441\u0442\u043e\u043c\u0443 \u0442\u0430\u0439\u0442\u043b\u0443 \u0430\u0434\u0440\u0435\u0441\u0430, \u0432\u0441\u0435\u0433\u043e \u0430\u0434\u0440\u0435\u0441\u043e\u0432 "
				+ addresses.size() + ", \u0438\u0437 \u043d\u0438\u0445 \u043f\u0440\u043e\u0448\u043b\u0438 \u0444\u0438\u043b\u044c\u0442\u0440 " + addressesFiltered.size());
		return addressesFiltered;
	}

	/**
	 * Copies the first GeocodeSettings.getResultsLimit() addresses in order. For example, a limit
	 * of 5 over 8 addresses keeps the first 5, and over 3 addresses keeps all 3. A limit of zero
	 * or less gives an empty list, and a null input gives null.
	 */
	public static ArrayList<Address> limitResults(ArrayList<Address> addresses) {
		if (addresses != null) {
			ArrayList<Address> limitedAddresses = new ArrayList<>();
			for (int i = 0; i < GeocodeSettings.getResultsLimit(); i++) {
				if (i < addresses.size())
					limitedAddresses.add(addresses.get(i));
			}
			return limitedAddresses;
		} else return null;
	}

	/**
	 * Wraps both latitude/longitude pairs in osmdroid GeoPoints and returns the distance between
	 * them from GeoPoint.distanceToAsDouble, in meters.
	 */
	public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
		GeoPoint latLng1 = new GeoPoint(lat1, lng1);
		GeoPoint point = new GeoPoint(lat2, lng2);
		return distanceBetween(latLng1, point);
	}

	private static double distanceBetween(GeoPoint latLng1, GeoPoint point) {
		return latLng1.distanceToAsDouble(point);
	}

	/**
	 * Matches the city that AddressParser extracts from each full address against city, ignoring
	 * case. An address whose parsed city is null never matches, and a null city leaves the result
	 * empty.
	 */
	public static ArrayList<Address> filterByCity(ArrayList<Address> addresses, String city) {
		ArrayList<Address> addressesFilteredByCity = new ArrayList<>();
		for (Address address : addresses) {
			if (city != null && city.equalsIgnoreCase(AddressParser.getCityFromAddress(address.getFullAddress())))
				addressesFilteredByCity.add(address);
		}

		ErrorReporter.getInstance().log(GeocodeFilters.class,
				"\u0412\u043a\u043b\u044e\u0447\u0435\u043d\u0430 \u0444\u0438\u043b\u044c\u0442\u0440\u0430\u0446\u0438\u044f \u043f\u043e \u0433\u043e\u0440\u043e\u0434\u0443 " + city + ", \u0432\u0441\u0435\u0433\u043e \u0430\u0434\u0440\u0435\u0441\u043e\u0432 "
						+ addresses.size() + ", \u0438\u0437 \u043d\u0438\u0445 \u043f\u0440\u043e\u0448\u043b\u0438 \u0444\u0438\u043b\u044c\u0442\u0440 "
						+ addressesFilteredByCity.size());

		return addressesFilteredByCity;
	}

	/**
	 * Works like filterByCity, but compares against the name of the account's current city, which
	 * is read from AccountProvider for each address. With no current city every address is
	 * dropped. Every caller in GeocodeManager applies this filter only when GeocodeSettings
	 * enables the current-city filter.
	 */
	public static ArrayList<Address> filterByCurrentCity(ArrayList<Address> addresses) {
		ArrayList<Address> addressesFilteredByCity = new ArrayList<>();
		for (Address address : addresses) {
			City currentCity = AccountProvider.getInstance().getCurrentCity();
			if (currentCity != null && currentCity.getName().equalsIgnoreCase(AddressParser.getCityFromAddress(address.getFullAddress())))
				addressesFilteredByCity.add(address);
		}

		ErrorReporter.getInstance().log(GeocodeFilters.class,
				"\u0412\u043a\u043b\u044e\u0447\u0435\u043d\u0430 \u0444\u0438\u043b\u044c\u0442\u0440\u0430\u0446\u0438\u044f \u043f\u043e \u0432\u044b\u0431\u0440\u0430\u043d\u043d\u043e\u043c\u0443 \u0433\u043e\u0440\u043e\u0434\u0443, \u0432\u0441\u0435\u0433\u043e \u0430\u0434\u0440\u0435\u0441\u043e\u0432 "
						+ addresses.size() + ", \u0438\u0437 \u043d\u0438\u0445 \u043f\u0440\u043e\u0448\u043b\u0438 \u0444\u0438\u043b\u044c\u0442\u0440 "
						+ addressesFilteredByCity.size());

		return addressesFilteredByCity;
	}

	/**
	 * Keeps addresses whose kind is among addressKinds, and also every address whose kind is null.
	 * For example, filtering for HOUSE keeps HOUSE results and kind-less ones but drops STREET and
	 * POINT. Called with no kinds, only kind-less addresses remain.
	 */
	public static ArrayList<Address> filterByType(ArrayList<Address> addresses, AddressKind... addressKinds) {
		ArrayList<Address> addressesFilteredByType = new ArrayList<>();
		for (Address address : addresses) {
			if (address.getKind() == null || Arrays.asList(addressKinds).contains(address.getKind())) {
				addressesFilteredByType.add(address);
			}
		}

		ErrorReporter.getInstance().log(GeocodeFilters.class,
				"\u0424\u0438\u043b\u044c\u0442\u0440\u0430\u0446\u0438\u044f \u043f\u043e \u0442\u0438\u043f\u0443 \u0430\u0434\u0440\u0435\u0441\u0430, \u0432\u0441\u0435\u0433\u043e \u0430\u0434\u0440\u0435\u0441\u043e\u0432 "
                        + addresses.size() + ", \u0438\u0437 \u043d\u0438\u0445 \u043f\u0440\u043e\u0448\u043b\u0438 \u0444\u0438\u043b\u044c\u0442\u0440 " + addressesFilteredByType.size());

		return addressesFilteredByType;
	}

	/**
	 * Sorts the given list in place, nearest to point first, and returns the same list. Both
	 * distances are recomputed on every comparison.
	 */
	public static ArrayList<Address> sortByDistance(Coordinates point, ArrayList<Address> addresses) {
		// сортировка по удаленности
		Collections.sort(addresses, (address1, address2) -> {
			double locationDistance1 = GeocodeFilters.distanceBetween(address1.getLatitude(), address1.getLongitude(), point.getLatitude(), point.getLongitude());
			double locationDistance2 = GeocodeFilters.distanceBetween(address2.getLatitude(), address2.getLongitude(), point.getLatitude(), point.getLongitude());
			// Equal distances compare as 0. Collections.sort is stable, so such addresses keep
			// their input order.
			if (locationDistance1 == locationDistance2) 		return (0);
			else if (locationDistance1 > locationDistance2) 	return (1);
			else 												return (-1);
		});
		return addresses;
	}

	/**
	 * A recognized address is always accepted. An unrecognized one is accepted if it is a street
	 * address, or if isStreet is true and unrecognized pickup is allowed, or if isStreet is false
	 * and unrecognized arrival is allowed. For example, isStreet false, isStreetAddress false and
	 * unrecognized gives exactly AddressPolicy.isUnrecognizedArrivalAllowed(). A null address
	 * counts as unrecognized.
	 */
	public static boolean isAcceptedAddress(Described address, boolean isStreet, boolean isStreetAddress) {
		boolean areStreetsAllowed = AddressPolicy.isUnrecognizedPickupAllowed();
		boolean areHousesAllowed = AddressPolicy.isUnrecognizedArrivalAllowed();
		boolean isAddrDescValid = address != null && address.isRecognized();

		if (isAddrDescValid) {
			return true;
		} else if (isStreetAddress || isStreet && areStreetsAllowed) {
			return true;
		} else return !isStreet && areHousesAllowed;
	}

	/**
	 * A non-empty display name always passes. Without one, non-strict mode (isStreet false)
	 * passes, and strict mode passes only if AddressPolicy allows empty titles. A null address
	 * counts as untitled.
	 */
	public static boolean isAcceptedTitle(Located address, boolean isStreet) {
		boolean areEmptyTitleAddressesAllowed = AddressPolicy.isEmptyTitleAllowed();
		boolean hasTitle = address != null && !TextUtils.isEmpty(address.getDisplayName());
		if (hasTitle) {
			return true;
		} else if (isStreet && areEmptyTitleAddressesAllowed) {
			return true;
		} else
			return !isStreet;
	}

	/**
	 * Whether a history address may be offered: it passes the title and the recognition filters
	 * with the same flags.
	 */
	public static boolean isAllowed(HistoryAddress address, boolean isStreet, boolean isStreetAddress) {
		// The && short-circuits, so isAcceptedAddress is not evaluated when the title check
		// already fails.
		return isAcceptedTitle(address, isStreet) && isAcceptedAddress(address, isStreet, isStreetAddress);
	}

	/**
	 * Sorts in place through a chain of tie-breaks, and each step runs only while comparison is
	 * still 0. The order is current city, priority cities from settings, display-name words
	 * starting with the query, kind, and finally display name. Where one side has a null parsed
	 * city, null display name or null kind, the side that has the value ranks first. Returns the
	 * same list.
	 */
	public static ArrayList<Address> sortByRelevance(ArrayList<Address> addresses, String query) {
		Collections.sort(addresses, (locationAddress1, locationAddress2) -> {
			int comparison = 0;

			// сортировка по близости к текущему городу
			if (AccountProvider.getInstance().getCurrentCity() != null) {
				String cityAddress1 = AddressParser.getCityFromAddress(locationAddress1.getFullAddress());
				String cityAddress2 = AddressParser.getCityFromAddress(locationAddress2.getFullAddress());
				City currentCity = AccountProvider.getInstance().getCurrentCity();
				String currentCityTitle = (currentCity != null) ? currentCity.getName() : null;

				// If both cities are known and exactly one equals the current city, that address
				// ranks first. If both or neither match, the pair stays tied for the next step.
				if (cityAddress1 != null && cityAddress2 != null && currentCityTitle != null) {
					if (cityAddress1.equals(currentCityTitle) && !cityAddress2.equals(currentCityTitle)) {
						comparison = -1;
					} else if (!cityAddress1.equals(currentCityTitle) && cityAddress2.equals(currentCityTitle)) {
						comparison = 1;
					}
				} else if (cityAddress1 == null && cityAddress2 != null) {
					comparison = 1;
				} else if (cityAddress1 != null && cityAddress2 == null) {
					comparison = -1;
				}
			}

			// сортировка по приоритетным городам из настроек
			if (comparison == 0) {
				// The cities are parsed again here because the first step may have been skipped. A
				// known city still beats an unknown one even when no priority list is configured.
				String cityAddress1 = AddressParser.getCityFromAddress(locationAddress1.getFullAddress());
				String cityAddress2 = AddressParser.getCityFromAddress(locationAddress2.getFullAddress());

				if (cityAddress1 != null && cityAddress2 != null) {
					ArrayList<String> selectedCities = GeocodeSettings.getPriorityCities();
					if (selectedCities != null) {
						// A lower index in the priority list ranks first: indexes 0 and 2 put the
						// first address ahead, and a listed city goes before an unlisted one.
						int index1 = selectedCities.indexOf(cityAddress1);
						int index2 = selectedCities.indexOf(cityAddress2);
						if (index2 != -1 && (index1 == -1 || index1 > index2)) {
							comparison = 1;
						} else if (index1 != -1 && (index2 == -1 || index2 > index1)) {
							comparison = -1;
						}
					}
				} else if (cityAddress1 == null && cityAddress2 != null) {
					comparison = 1;
				} else if (cityAddress1 != null && cityAddress2 == null) {
					comparison = -1;
				}
			}

			// сортировка по наличию слов запроса в строке с адресом
			if (comparison == 0) {
				if (locationAddress1.getDisplayName() == null && locationAddress2.getDisplayName() != null) {
					comparison = 1;
				} else if (locationAddress1.getDisplayName() != null && locationAddress2.getDisplayName() == null) {
					comparison = -1;
				} else if (locationAddress1.getDisplayName() != null && locationAddress2.getDisplayName() != null && query != null) {
					boolean containsQueryWords1 = false;
					String[] words1 = locationAddress1.getDisplayName().split(" ");
					for (String word : words1)
						if (word.toUpperCase().startsWith(query.toUpperCase())) containsQueryWords1 = true;

					boolean containsQueryWords2 = false;
					String[] words2 = locationAddress2.getDisplayName().split(" ");
					for (String word : words2)
						if (word.toUpperCase().startsWith(query.toUpperCase())) containsQueryWords2 = true;

					if (containsQueryWords1 && !containsQueryWords2) {
						comparison = -1;
					} else if (!containsQueryWords1 && containsQueryWords2) {
						comparison = 1;
					}
				}
			}

			// сортировка по типу адреса
			if (comparison == 0) {
				// Between two known kinds, the one declared earlier in AddressKind (the lower
				// ordinal) ranks first. Reordering that enum therefore changes the result order.
				if (locationAddress1.getKind() != null && locationAddress2.getKind() == null)
					comparison = -1;
				else if (locationAddress1.getKind() == null && locationAddress2.getKind() != null)
					comparison = 1;
				else if (locationAddress1.getKind() != null && locationAddress2.getKind() != null) {
					if (locationAddress1.getKind().ordinal() < locationAddress2.getKind().ordinal())
						comparison = -1;
					else if (locationAddress1.getKind().ordinal() > locationAddress2.getKind().ordinal())
						comparison = 1;
				}
			}

			// сортировка по алфавиту
			if (comparison == 0 && locationAddress1.getDisplayName() != null && locationAddress2.getDisplayName() != null) {
				// This is the last tie-break. If either display name is null, the pair stays
				// equal.
				String address1LineString = locationAddress1.getDisplayName();
				String address2LineString = locationAddress2.getDisplayName();

				// Only the sign of compareToIgnoreCase is used, mapped to 1 or -1.
				if (address1LineString.compareToIgnoreCase(address2LineString) > 0) {
					comparison = 1;
				} else if (address1LineString.compareToIgnoreCase(address2LineString) < 0) {
					comparison = -1;
				}
			}
			// Returns 0 only when every step ties, so such pairs keep their input order under the
			// stable sort.
			return comparison;
		});

		return addresses;
	}
}
