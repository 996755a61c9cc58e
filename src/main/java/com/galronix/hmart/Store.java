/*
 * Holds one store's display data and page maps, and computes its distance from a given point.
 */
package com.galronix.hmart;

import java.util.HashMap;

public class Store {
	public int Id;
	public String Name;
	public int ImageHeight;
	public int ImageWidth;
	public String ImageURL;
	public double ImageRatio;
	public double[] Location;
	public HashMap<String, String> StorePages;
	public HashMap<String, String> PromotionPages;
	public HashMap<String, String> WeeklyAdPages;
	public double DistanceFromCurrentLocation;
	public Store()
	{
		Id = 0;
		Name = "";
		ImageURL = "";
		ImageRatio = 0;
		Location = new double[2];
		StorePages = new HashMap<String, String>();
		PromotionPages = new HashMap<String, String>();
		WeeklyAdPages = new HashMap<String, String>();
	}
	
	/**
	 * Uses the spherical law of cosines with both arrays as [latitude, longitude] in degrees; the
	 * arc in degrees times 60 nautical miles times 1.1515 gives statute miles, so points one
	 * degree of latitude apart come out at 69.09 miles.
	 */
	public void SetDistanceFrom(double location[]) {
		double theta = this.Location[1] - location[1];
		double dist = Math.sin(this.Location[0] * Math.PI / 180.0)
				* Math.sin(location[0] * Math.PI / 180.0)
				+ Math.cos(this.Location[0] * Math.PI / 180.0)
				* Math.cos(location[0] * Math.PI / 180.0)
				* Math.cos(theta * Math.PI / 180.0);
		// rounding can push the cosine just above 1 for identical points
		dist = Math.acos(Math.min(1.0, dist));
		dist = dist / Math.PI * 180.0;
		dist = dist * 60.0 * 1.1515; // miles
		this.DistanceFromCurrentLocation = dist;
	}
}
