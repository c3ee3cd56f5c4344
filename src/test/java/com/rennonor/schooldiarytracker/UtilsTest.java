/*
 * Checks the static helpers for geocoding, sorting children, playing sounds, validating login
 * identifiers, formatting and comparing dates, deduplicating id lists and reading a phone number's
 * country code. Each test calls the helpers directly with fixed inputs. The date test swaps the
 * default time zone and restores it in a finally block so later tests see the original zone.
 */
package com.rennonor.schooldiarytracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.schooldiarytracker.models.ChildrenModel;
import com.rennonor.schooldiarytracker.models.NewLocation;
import com.rennonor.schooldiarytracker.utils.ChildrenListSort;
import com.rennonor.schooldiarytracker.utils.GeoUtils;
import com.rennonor.schooldiarytracker.utils.IOUtils;
import com.rennonor.schooldiarytracker.utils.MediaSounds;
import com.rennonor.schooldiarytracker.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class UtilsTest extends AppTestCase {

    @Test
    public void geoLookupThatFindsNothingGivesNoCityButKeepsTheCoordinates() {
        // With no geocoder results the address lookup returns null, while the address for the
        // server still carries the coordinates and leaves the city null.
        assertNull(GeoUtils.getAddressFromLocation(app, 12.97, 77.59));
        NewLocation.Address address = GeoUtils.getAddressToServer(app, 12.97, 77.59);
        assertEquals(12.97, address.getLatitude(), 1e-9);
        assertEquals(77.59, address.getLongitude(), 1e-9);
        assertNull(address.getCity());
    }

    @Test
    public void childrenSortByFirstNameIgnoringCaseKeepingTiesInOrder() {
        // Sorting by first name ignoring case keeps ties in input order: leo(3), Mia(2), mia(5),
        // noah(1), Noah(4).
        List<ChildrenModel> children = new Gson().fromJson(
                "[{id:1,firstName:'noah'},{id:2,firstName:'Mia'},{id:3,firstName:'leo'},"
                        + "{id:4,firstName:'Noah'},{id:5,firstName:'mia'}]",
                new TypeToken<List<ChildrenModel>>() {}.getType());
        List<Long> ids = ChildrenListSort.INSTANCE.sortChildrenList(children).stream()
                .map(ChildrenModel::getId).collect(Collectors.toList());
        assertEquals(Arrays.asList(3L, 2L, 5L, 1L, 4L), ids);
    }

    @Test
    public void popUpFailSoundPlaysAndOtherValuesPlayNothing() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is captured through its shadow; registering media info (400 ms
        // long, no preparation delay) for the fail sound's resource URI lets the shadow accept
        // that source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.pop_up_fail),
                new ShadowMediaPlayer.MediaInfo(400, 0));

        // A sound value of 0 must create no player, while SOUND_POP_UP_FAILS creates one on the
        // fail sound and starts it.
        new MediaSounds(app, 0);
        assertTrue(players.isEmpty());

        new MediaSounds(app, MediaSounds.SOUND_POP_UP_FAILS);
        assertEquals(1, players.size());
        assertEquals(R.raw.pop_up_fail, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void loginIdentifierRules() {
        // A domain ending in .museum is rejected while .test is accepted; phone numbers may
        // include a plus sign, spaces and dashes.
        assertTrue(IOUtils.isEmail("driver@school.test"));
        assertFalse(IOUtils.isEmail("driver@school"));
        assertFalse(IOUtils.isEmail("driver@school.museum"));
        assertTrue(IOUtils.isPhoneNo("5550100002"));
        assertTrue(IOUtils.isPhoneNo("+1 555-010-0002"));
        assertFalse(IOUtils.isPhoneNo("driver"));
    }

    @Test
    public void dateRules() {
        // Fractional seconds are cut to a fixed .00, a time without them gains .00, and a bare
        // date passes through unchanged.
        assertEquals("2020-01-02T03:04:05.00Z", IOUtils.getValidDate("2020-01-02T03:04:05.123456Z"));
        assertEquals("2020-01-02T03:04:05.00Z", IOUtils.getValidDate("2020-01-02T03:04:05Z"));
        assertEquals("2020-01-02", IOUtils.getValidDate("2020-01-02"));

        TimeZone local = TimeZone.getDefault();
        // Asia/Kolkata has a non-zero offset from GMT, so a conversion that ignored the zone would
        // fail; the GMT calendar fixes the instant 2020-01-02 03:04:05 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Calendar gmt = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            gmt.clear();
            gmt.set(2020, Calendar.JANUARY, 2, 3, 4, 5);
            assertEquals("2020-01-02T03:04:05.00Z", IOUtils.localToGMT(gmt.getTime()));
            assertEquals(gmt.getTime(), IOUtils.GMTtoLocal("2020-01-02T03:04:05Z"));
        } finally {
            TimeZone.setDefault(local);
        }

        // The deprecated Date constructor counts years from 1900 and uses the default zone, so 120
        // is 2020 and 121 is 2021.
        Date day = new Date(120, Calendar.MARCH, 5, 8, 0);
        Date sameDayNextYear = new Date(121, Calendar.MARCH, 5, 20, 0);
        Date nextDay = new Date(120, Calendar.MARCH, 6, 8, 0);
        // With the third argument true the year is ignored, so 5 March 2020 and 5 March 2021
        // match; a null second date counts as the same day.
        assertFalse(IOUtils.isSameDay(day, sameDayNextYear, false));
        assertTrue(IOUtils.isSameDay(day, sameDayNextYear, true));
        assertFalse(IOUtils.isSameDay(day, nextDay, true));
        assertTrue(IOUtils.isSameDay(day, null, false));
    }

    @Test
    public void idListsAreDedupedInPlace() {
        ArrayList<Long> ids = new ArrayList<>(Arrays.asList(3L, 1L, 3L));
        // Sorts and dedupes the caller's list in place, turning [3, 1, 3] into [1, 3], and joins
        // without a separator into "13".
        assertEquals("13", IOUtils.joinSortedUniqueIds(ids));
        assertEquals(Arrays.asList(1L, 3L), ids);

        ArrayList<Long> members = new ArrayList<>(Arrays.asList(7L, 5L, 7L));
        // Also dedupes members in place, down to two entries; the array is sorted here because its
        // order is not asserted.
        long[] array = IOUtils.getLongArrayFromArrayList(members);
        Arrays.sort(array);
        assertArrayEquals(new long[]{5L, 7L}, array);
        assertEquals(2, members.size());
    }

    @Test
    public void countryCodeOfAPhoneNumber() {
        // The current user's country code +91 is used for numbers with dashes or a leading 0, a
        // number starting +44 keeps its own code, and the five-digit input yields "0".
        PreferenceManager.setCurrentUser(app, "{\"phone\":{\"countryCode\":\"+91\",\"number\":\"5550100002\"}}");
        assertEquals("+91", IOUtils.getFormatedCountryCode(app, "555-010-0002"));
        assertEquals("+91", IOUtils.getFormatedCountryCode(app, "05550100002"));
        assertEquals("+44", IOUtils.getFormatedCountryCode(app, "+445550100002"));
        assertEquals("0", IOUtils.getFormatedCountryCode(app, "12345"));
    }
}
