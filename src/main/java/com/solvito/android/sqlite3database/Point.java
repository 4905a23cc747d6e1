package com.solvito.android.sqlite3database;

import java.io.Serializable;

/**
 * A latitude/longitude pair, the origin of "ORDER BY distance" queries.
 */
public final class Point implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final double latitude;
	private final double longitude;

	public Point(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}
}
