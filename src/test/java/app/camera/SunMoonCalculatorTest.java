/*
 * Checks SunMoonCalculator against almanac times for one summer day at one site. It also covers
 * the edge cases: no sunrise during polar night, and the conversion from Julian day to calendar
 * fields.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules the GPS screen's sun/moon times and markers rest on, against published almanac values. */
public class SunMoonCalculatorTest {
    /**
     * Clock minutes of a Julian day: toTimeArray gives year, month, day, hour, minute and second,
     * so indexes 3 and 4 are hour and minute; for example, 11:52 gives 712.
     */
    private static int minutes(double jd) {
        int[] t = SunMoonCalculator.toTimeArray(jd);
        return t[3] * 60 + t[4];
    }

    @Test
    public void sunTimesAndAzimuthMatchAlmanac() {
        // Paris, 21 June 2024, 10:00 UT: sunrise 03:47, noon 11:52, sunset 19:58 UT.
        SunMoonCalculator c = new SunMoonCalculator(2024, 6, 21, 10, 0, 0, Math.toRadians(2.2945), Math.toRadians(48.8584));
        // The constructor takes longitude before latitude, both in radians. calculate() fills the
        // sun and moon rise, transit and set as Julian days and the azimuth in radians.
        c.calculate();
        assertEquals(3 * 60 + 47, minutes(c.sun.rise), 2);
        assertEquals(11 * 60 + 52, minutes(c.sun.transit), 2);
        assertEquals(19 * 60 + 58, minutes(c.sun.set), 2);
        double az = Math.toDegrees(c.sun.azimuth);
        assertTrue("south-east before noon: " + az, az > 90 && az < 180);
        // Near full moon the moon rises about when the sun sets.
        assertEquals(minutes(c.sun.set), minutes(c.moon.rise), 45);
    }

    @Test
    public void noSunriseInPolarNightAndDateArrays() {
        // At latitude 80° north on the December solstice the sun stays below the horizon all day,
        // so rise is NaN rather than a time.
        SunMoonCalculator c = new SunMoonCalculator(2024, 12, 21, 12, 0, 0, 0, Math.toRadians(80));
        c.calcSunAndMoon();
        assertTrue(Double.isNaN(c.sun.rise));
        // Julian day 2451545.0 is noon on 1 January 2000. A .5 fraction falls at midnight, so
        // 2460370.5 is the start of 1 March 2024, the day after a leap day.
        assertArrayEquals(new int[]{2000, 1, 1, 12, 0, 0}, SunMoonCalculator.toTimeArray(2451545.0));
        assertArrayEquals(new int[]{2024, 3, 1, 0, 0, 0}, SunMoonCalculator.toTimeArray(2460370.5));
    }
}
