package in.gida.konnect;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Test shadow for the platform geocoding service: names answer from a small table the test fills. */
@Implements(Geocoder.class)
public class GeocoderTable {
    static final Map<String, Address> PLACES = new HashMap<>();

    static void put(String name, double lat, double lng, String country) {
        Address a = new Address(Locale.ENGLISH);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setCountryCode(country);
        PLACES.put(name, a);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int max) {
        List<Address> out = new ArrayList<>();
        if (PLACES.containsKey(name)) out.add(PLACES.get(name));
        return out;
    }
}
