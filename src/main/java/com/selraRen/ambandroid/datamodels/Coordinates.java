/*
 * Holds one fixed latitude and longitude pair. The constructor takes longitude first, matching the
 * [longitude, latitude] point arrays the parsers read.
 */
package com.selraRen.ambandroid.datamodels;

public class Coordinates {
	private final double latitiude;
	private final double longitude;

	public Coordinates(double longitude, double latitiude) {
		super();
		this.latitiude = latitiude;
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitiude() {
		return latitiude;
	}

	@Override
	public boolean equals(Object o) {
		Coordinates c = (Coordinates) o;
		return (getLatitiude() == c.getLatitiude() && getLongitude() == c.getLongitude());
	}
	
	@Override
	public int hashCode() {
		// Truncates the product toward zero; for example 41.38 and 2.17 give 89.
		return (int)(getLatitiude() * getLongitude());
	}
}
