/*
 * Persists one remembered address as an ActiveAndroid row, built either from an order Address
 * (first use, count 1, dated now) or from a StoredAddress (keeping its count and date). The Hash
 * column comes from title plus subtitle and is unique with REPLACE on conflict, so saving an entry
 * with the same text overwrites the stored row. Natural ordering ranks entries by use count over
 * time since the last trip, most frequent first.
 */
package ru.zenrenix.taxophone.provider.address_history_provider.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.security.MessageDigest;
import java.util.Date;

import ru.zenrenix.taxophone.common.Described;
import ru.zenrenix.taxophone.common.Located;
import ru.zenrenix.taxophone.provider.logging.ErrorReporter;
import ru.zenrenix.taxophone.provider.order.model.address.Address;
import ru.zenrenix.taxophone.provider.preferences.data.models.StoredAddress;

@Table(name = "HistoryAddress")
public class HistoryAddress extends Model implements Comparable, Described, Located {

	@Column(name = "Title")
	private String title;

	@Column(name = "Subtitle")
	private String subtitle;

	@Column(name = "Entrance")
	private String entrance;

	@Column(name = "Lat")
	private double lat;

	@Column(name = "Lon")
	private double lon;

	@Column(name = "ObtainedFrom")
	private String obtainedFrom;

	/**
	 * Number of uses. AddressHistoryStorage sets it to the stored count plus one before re-saving
	 * a known address.
	 */
	@Column(name = "Count")
	private int count;

	@Column(name = "LastTripDate")
	private Date lastTripDate;

	@Column(name = "Hash", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	private String hash;

	/**
	 * ActiveAndroid builds rows loaded from the database through this empty constructor.
	 */
	@SuppressWarnings("unused")
	public HistoryAddress() {
	}

	public HistoryAddress(Address address) {
		this.title = address.getTitle();
		this.subtitle = address.getSubtitle();
		this.entrance = address.getEntrance();
		this.lat = address.getLat();
		this.lon = address.getLon();
		this.obtainedFrom = address.getObtainedFrom();
		this.count = 1;
		this.lastTripDate = new Date();
		// String concatenation turns a null subtitle into the text "null", so such an entry still
		// gets a hash.
		this.hash = computeHash(title + subtitle);
	}

	public HistoryAddress(StoredAddress address) {
		this.title = address.getTitle();
		this.subtitle = address.getSubtitle();
		this.entrance = address.getEntrance();
		this.lat = address.getLat();
		this.lon = address.getLon();
		this.obtainedFrom = address.getObtainedFrom();
		this.count = address.getCount();
		this.lastTripDate = address.getLastTripDate();
		this.hash = computeHash(title + subtitle);
	}

	// Hex-encoded SHA-1 of the input, used as the unique key of an entry
	private String computeHash(String input){
		try{
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(input.getBytes("UTF-8"));
			byte[] sha1hash = digest.digest();

			StringBuilder builder = new StringBuilder();

			for (byte b : sha1hash)
				builder.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));

			return builder.toString();
		}catch(Exception e){
			ErrorReporter.getInstance().reportError(e);
			return null;
		}
	}

	// Use count divided by the milliseconds since the last trip
	private double getFrequencyScore() {
		if (lastTripDate == null) return 0;

		// E.g. count 4 with the last trip 2000 ms ago scores 0.002. An entry with no date scores 0
		// and sorts after dated entries with a positive count.
		return (double) count / (double) (new Date().getTime() - lastTripDate.getTime());
	}

	// Higher scores come first
	public int compareByFrequency(HistoryAddress another) {
		return -Double.valueOf(this.getFrequencyScore()).compareTo(another.getFrequencyScore());
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getEntrance() {
		return entrance;
	}

	@Override
	public int compareTo(Object o) {
		// Casts without checking, so comparing with anything other than a HistoryAddress throws
		// ClassCastException.
		return compareByFrequency((HistoryAddress) o);
	}

	@Override
	public double getLat() {
		return lat;
	}

	@Override
	public double getLon() {
		return lon;
	}

	@Override
	public boolean hasLocation() {
		// Coordinates of exactly 0,0 are treated as having no location.
		return lat != 0 || lon != 0;
	}

	public String getObtainedFrom() {
		return obtainedFrom;
	}

	public int getCount() {
		return count;
	}

	public String getHash() {
		return hash;
	}
}
