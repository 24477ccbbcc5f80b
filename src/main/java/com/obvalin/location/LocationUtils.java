/*
 * Keeps the device's last accepted location in static fields and in preferences, plus a separate
 * "good" location that lives only in preferences. Coordinates are stored as the raw long bits of
 * each double so they read back exactly, and a missing key reads as 0 bits, which is 0.0.
 * saveLocation filters out mock fixes through isMockLocation before writing, while
 * saveGoodLocation writes whatever it is given. init must run before getLATITUDE and getLONGITUDE
 * can return saved values. The other methods check provider state and convert between Location and
 * LatLng.
 */
package com.obvalin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.appdata.Config;
import com.obvalin.utility.Prefs;

public class LocationUtils {

	/**
	 * Shared static state filled by init and saveLocation. 0 means no location is known.
	 */
	public static double LATITUDE,LONGITUDE;

	public static double LAST_FILTERED_LAT, LAST_FILTERED_LONG;


	public static String getLATITUDE(Context context) {
		// An exact 0.0 is reported as an empty string, so a fix lying exactly on the equator also
		// yields "".
		return LATITUDE == 0 ? "" :Double.toString(LATITUDE);
	}

	public static String getLONGITUDE(Context context) {
		return LONGITUDE == 0 ? "" : Double.toString(LONGITUDE);
	}

	public static void init(Context context) {
		try {
			// Reads the raw bits written by saveLocation. With nothing saved, both come back 0 and
			// the fields become 0.0.
			long latitude = Prefs.with(context).getLong("obvalin_latitude", 0);
			long longitude = Prefs.with(context).getLong("obvalin_longitude", 0);
			LATITUDE = Double.longBitsToDouble(latitude);
			LONGITUDE = Double.longBitsToDouble(longitude);
		} catch (Exception e) {
			Prefs.with(context).remove("obvalin_latitude");
			Prefs.with(context).remove("obvalin_longitude");
			init(context);
		}
	}

	public static void saveLocation(Context context, Location location) {
		// A null or mock fix leaves both the fields and the stored values unchanged.
		if (location != null && !isMockLocation(context, location)) {
			LATITUDE = location.getLatitude();
			LONGITUDE = location.getLongitude();
			// doubleToRawLongBits keeps the exact double, so 12.5 reads back as 12.5 through init
			// or getLastLocation.
			Prefs.with(context).save("obvalin_latitude", Double.doubleToRawLongBits(LATITUDE));
			Prefs.with(context).save("obvalin_longitude", Double.doubleToRawLongBits(LONGITUDE));
		}
	}
	public static void saveGoodLocation(Context context, Location location) {
		if (location == null) return;
		Prefs.with(context).save("good_latitude", Double.doubleToRawLongBits(location.getLatitude()));
		Prefs.with(context).save("good_longitude", Double.doubleToRawLongBits(location.getLongitude()));
	}

	/**
	 * Never returns null: with no good location saved, it returns a Location at 0.0, 0.0 tagged
	 * "LAST_LOCATION".
	 */
	public static Location getLastGoodLocation(Context context) {
		long latitude = Prefs.with(context).getLong("good_latitude", 0);
		long longitude = Prefs.with(context).getLong("good_longitude", 0);
		double lat = Double.longBitsToDouble(latitude);
		double lng = Double.longBitsToDouble(longitude);
		Location location = new Location("LAST_LOCATION");
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	public static LatLng getLastGoodLatLng(Context context) {
		Location location = getLastGoodLocation(context);
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	public static boolean isMockLocation(Context context, Location location) {
		// Non-release builds accept every fix as real.
		if (!Config.isRelease()) return false;
		try {
			// From Android M on, the fix's own mock flag decides. On older versions, or for a null
			// location, the system-wide allow-mock setting decides, and any value other than "0"
			// counts as mock. A null setting throws, and the catch turns that into false.
			if (location != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				return location.isFromMockProvider();
			} else {
				String mockLocation = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
				return !mockLocation.equals("0");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Any exception from the LocationManager query is swallowed and reported as disabled.
	 */
	private static boolean isProviderEnabled(Context context, String provider) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isProviderEnabled = false;
		try {
			isProviderEnabled = lm.isProviderEnabled(provider);
		} catch (Exception ignored) {
		}
		return isProviderEnabled;
	}

	public static boolean isGPSEnabled(Context context) {
		return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkEnabled(Context context) {
		return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Reads the same keys as init but straight from preferences, so it reflects the last saved
	 * value even if the static fields were never loaded.
	 */
	public static Location getLastLocation(Context context) {
		long latitude = Prefs.with(context).getLong("obvalin_latitude", 0);
		long longitude = Prefs.with(context).getLong("obvalin_longitude", 0);
		double lat = Double.longBitsToDouble(latitude);
		double lng = Double.longBitsToDouble(longitude);
		Location location = new Location("LAST_LOCATION");
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	public static LatLng toLatLng(Location location) {
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	private static Location toLocation(double latitude, double longitude) {
		Location location = new Location("Location");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	public static Location toLocation(LatLng latLng) {
		// A null LatLng maps to a Location at 0, 0 rather than to null.
		if (latLng == null) return toLocation(0, 0);
		return toLocation(latLng.latitude, latLng.longitude);
	}

	public static LatLng getLastLatLng(Context context) {
		long latitude = Prefs.with(context).getLong("obvalin_latitude", 0);
		long longitude = Prefs.with(context).getLong("obvalin_longitude", 0);
		double lat = Double.longBitsToDouble(latitude);
		double lng = Double.longBitsToDouble(longitude);
		return new LatLng(lat, lng);
	}

	/**
	 * Unlike toLocation, the result is tagged with the GPS provider name, and lastSavedLocation
	 * must be non-null.
	 */
	public static Location getLocationFromLatLng(LatLng lastSavedLocation) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lastSavedLocation.latitude);
		location.setLongitude(lastSavedLocation.longitude);
		return location;
	}

}
