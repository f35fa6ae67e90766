/*
 * Represents a place as address text, with latitude and longitude stored as integers in millionths
 * of a degree, built from map search results or from decimal strings. The static getList methods
 * turn a reverse-geocode result or a POI search result into lists. They drop POIs that have no
 * address, a nonzero type, or an address already in the list.
 */
package com.quaviro.starapp.entity;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String address;
	public int latitude;
	public int longitude;

	public LocationInfo() {
	}

	public LocationInfo(MKPoiInfo p) {
		address = p.address;

		if (!Utils.isEmpty(p.name)) {
			address = new StringBuilder(String.valueOf(p.address)).append(" ")
					.append(p.name).toString();
		}
		latitude = p.pt.getLatitudeE6();
		longitude = p.pt.getLongitudeE6();
	}

	public LocationInfo(String addr, String lat, String lng) {
		this.address = addr;
		try {
			// "39.9" becomes 39900000; if only lng fails to parse, latitude keeps its value and
			// longitude stays 0.
			latitude = (int) (Float.parseFloat(lat) * 1E6F);
			longitude = (int) (Float.parseFloat(lng) * 1E6F);
		} catch (Exception e) {
			if (e != null) {
				LogUtil.e(e.getMessage());
			}

		}
	}

	public static ArrayList<LocationInfo> getList(MKAddrInfo re) {
		ArrayList<LocationInfo> list = new ArrayList<LocationInfo>();
		LocationInfo l = new LocationInfo();
		// The geocoded point comes first, its address joined to the business text by a space.
		l.address = new StringBuilder(String.valueOf(re.strAddr)).append(" ")
				.append(re.strBusiness).toString();
		l.latitude = re.geoPt.getLatitudeE6();
		l.longitude = re.geoPt.getLongitudeE6();
		list.add(l);

		if (re.poiList != null) {
			filterList(re.poiList, list);
		}

		return list;
	}

	private static void filterList(ArrayList<MKPoiInfo> src,
			ArrayList<LocationInfo> des) {

		if (src == null || des == null) {
			return;
		}
		for (MKPoiInfo p : src) {
			if (!Utils.isEmpty(p.address) && p.ePoiType == 0) {

				LocationInfo tmp = new LocationInfo(p);
				// contains relies on equals, which compares addresses only, so coordinates play no
				// part in the duplicate check.
				if (!des.contains(tmp)) {
					des.add(tmp);
				}

			}
		}
	}

	public static ArrayList<LocationInfo> getList(MKPoiResult re) {
		ArrayList<LocationInfo> list = new ArrayList<LocationInfo>();

		if (re.getAllPoi() != null) {
			filterList(re.getAllPoi(), list);
		}
		return list;
	}

	@Override
	public String toString() {
		return "address:" + address + ",latitude:" + latitude + ",longitude:"
				+ longitude;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LocationInfo) {
			LocationInfo temp = (LocationInfo) obj;
			if (address.equals(temp.address)) {
				return true;
			}

		}
		return false;
	}

}
