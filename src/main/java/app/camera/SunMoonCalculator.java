/*
 * Computes sun and moon azimuth, rise, set and transit for one observer and instant. The
 * constructor turns the calendar date and time into a Julian day. calcSunAndMoon, or calculate,
 * fills the sun and moon Body fields, which stay NaN until it is called. For each body, transit is
 * found by driving the hour angle to zero from local noon. Rise and set start from transit minus
 * and plus the semi-diurnal arc and are refined the same way against the horizon altitude that
 * position() returns. toTimeArray turns any result back into a UT calendar date and time.
 */
package app.camera;

/**
 * Sun and moon for an observer at one UT instant: azimuth (radians, from north through east) at
 * that instant, and rise, set and transit (Julian days, UT) around the observer's local day.
 * Positions use the low-precision formulas of the Astronomical Almanac (sun about 0.01 deg, moon
 * about 0.3 deg); rise and set are when the upper limb meets the horizon with refraction
 * (sun -0.833 deg, moon 0.7275 * parallax - 0.5667 deg). An event that does not happen that day
 * (polar day or night) is NaN.
 */
public class SunMoonCalculator {

    public static class Body {
        public double rise = Double.NaN;
        public double set = Double.NaN;
        public double transit = Double.NaN;
        public double azimuth = Double.NaN;
    }

    public final Body sun = new Body();
    public final Body moon = new Body();

    private static final double DEG = Math.PI / 180.0;
    private final double jd;
    private final double lon;
    private final double lat;

    /** Month is 1..12; longitude (east positive) and latitude in radians. */
    public SunMoonCalculator(int year, int month, int day, int hour, int minute, int second, double lon, double lat) {
        // The time of day is added as a fraction of a day, e.g. 18:00:00 adds 0.75 to the 0h
        // Julian day.
        this.jd = toJulianDay(year, month, day) + (hour + minute / 60.0 + second / 3600.0) / 24.0;
        this.lon = lon;
        this.lat = lat;
    }

    public void calcSunAndMoon() {
        calculate(sun, false);
        calculate(moon, true);
    }

    public void calculate() {
        calcSunAndMoon();
    }

    private void calculate(Body body, boolean isMoon) {
        // Azimuth uses the body's position at the given instant itself, not at any event time.
        body.azimuth = horizontal(position(jd, isMoon), jd)[0];
        // The local day: from local mean midnight before the instant, by the observer's longitude.
        double localMidnight = Math.floor(jd + 0.5 + lon / (2 * Math.PI)) - 0.5 - lon / (2 * Math.PI);
        double rate = isMoon ? 0.9661 : 1.0;    // solar/lunar days per day of hour angle
        // Local noon is the starting guess. E.g. for jd 2451545.0 (12:00 UT) at longitude 90 deg
        // east, lon/2pi is 0.25, so localMidnight is 2451544.25 and the search starts at
        // 2451544.75: 06:00 UT, which is local noon.
        double transit = event(localMidnight + 0.5, isMoon, rate, 0);
        body.transit = transit;
        double[] p = position(transit, isMoon);
        // This is the cosine of the semi-diurnal arc, from the altitude h0 and the declination at
        // transit. Beyond ±1 the body stays above or below h0 all day, so the method returns with
        // transit set but before setting rise and set.
        double cosH0 = (Math.sin(p[2]) - Math.sin(lat) * Math.sin(p[1])) / (Math.cos(lat) * Math.cos(p[1]));
        if (Math.abs(cosH0) > 1) return;
        double h0 = Math.acos(cosH0);
        // The starting guesses divide the arc by rate because the moon's hour angle advances more
        // slowly. E.g. an arc of pi/2 puts the guesses 0.25 day from transit for the sun and about
        // 0.2588 day for the moon.
        body.rise = event(transit - h0 / (2 * Math.PI) / rate, isMoon, rate, -1);
        body.set = event(transit + h0 / (2 * Math.PI) / rate, isMoon, rate, 1);
    }

    /** Refines t until the hour angle is 0 (side 0) or the rising (-1) / setting (+1) angle. */
    private double event(double t, boolean isMoon, double rate, int side) {
        // Takes at most 10 steps, and stops early once a step is under one second (1/86400 day).
        for (int i = 0; i < 10; i++) {
            double[] p = position(t, isMoon);
            double target = 0;
            if (side != 0) {
                // The arc is recomputed at each step from the current declination and h0, since
                // both change, the moon's notably.
                double cosH0 = (Math.sin(p[2]) - Math.sin(lat) * Math.sin(p[1])) / (Math.cos(lat) * Math.cos(p[1]));
                // At this time the body cannot reach its rise/set altitude, so the event is NaN.
                if (Math.abs(cosH0) > 1) return Double.NaN;
                target = side * Math.acos(cosH0);
            }
            // normalize keeps the error in (-pi, pi], so each step moves toward the nearest
            // matching time, at most about half a day.
            double diff = normalize(hourAngle(p, t) - target);
            double dt = diff / (2 * Math.PI) / rate;
            t -= dt;
            if (Math.abs(dt) < 1.0 / 86400) break;
        }
        return t;
    }

    private double hourAngle(double[] p, double t) {
        // Greenwich mean sidereal time in radians, linear in days since JD 2451545.0. It is not
        // reduced to one turn; normalize and the trig calls make that unnecessary.
        double gmst = (280.46061837 + 360.98564736629 * (t - 2451545.0)) * DEG;
        // Local hour angle is GMST plus east longitude minus right ascension.
        return gmst + lon - p[0];
    }

    /** {azimuth from north through east, altitude} in radians. */
    private double[] horizontal(double[] p, double t) {
        double h = hourAngle(p, t);
        // atan2 measures from south, so adding pi gives an azimuth from north. The result then
        // lies in (0, 2pi], and % maps 2pi back to 0.
        double az = Math.atan2(Math.sin(h), Math.cos(h) * Math.sin(lat) - Math.tan(p[1]) * Math.cos(lat)) + Math.PI;
        double alt = Math.asin(Math.sin(lat) * Math.sin(p[1]) + Math.cos(lat) * Math.cos(p[1]) * Math.cos(h));
        return new double[]{az % (2 * Math.PI), alt};
    }

    /** {right ascension, declination, altitude of rise/set} in radians, geocentric. */
    private static double[] position(double t, boolean isMoon) {
        double n = t - 2451545.0;
        // Obliquity of the ecliptic, drifting slowly with n, the days since JD 2451545.0.
        double eps = (23.439 - 0.0000004 * n) * DEG;
        double lambda, beta, h0;
        if (isMoon) {
            // c is Julian centuries from JD 2451545.0, the time unit of the lunar series.
            double c = n / 36525.0;
            lambda = 218.32 + 481267.881 * c
                    + 6.29 * sinD(135.0 + 477198.87 * c) - 1.27 * sinD(259.3 - 413335.36 * c)
                    + 0.66 * sinD(235.7 + 890534.22 * c) + 0.21 * sinD(269.9 + 954397.74 * c)
                    - 0.19 * sinD(357.5 + 35999.05 * c) - 0.11 * sinD(186.5 + 966404.03 * c);
            beta = 5.13 * sinD(93.3 + 483202.02 * c) + 0.28 * sinD(228.2 + 960400.89 * c)
                    - 0.28 * sinD(318.3 + 6003.15 * c) - 0.17 * sinD(217.6 - 407332.21 * c);
            double parallax = 0.9508 + 0.0518 * cosD(135.0 + 477198.87 * c) + 0.0095 * cosD(259.3 - 413335.36 * c)
                    + 0.0078 * cosD(235.7 + 890534.22 * c) + 0.0028 * cosD(269.9 + 954397.74 * c);
            // The moon's h0 depends on its parallax in degrees; e.g. the mean 0.9508 gives 0.7275
            // * 0.9508 - 0.5667 ≈ 0.125 deg.
            h0 = 0.7275 * parallax - 0.5667;
        } else {
            double g = 357.528 + 0.9856003 * n;
            // The sun's ecliptic longitude is its mean longitude plus correction terms in the mean
            // anomaly g.
            lambda = 280.460 + 0.9856474 * n + 1.915 * sinD(g) + 0.020 * sinD(2 * g);
            beta = 0;
            h0 = -0.833;
        }
        double l = lambda * DEG, b = beta * DEG;
        // Converts ecliptic to equatorial coordinates through the obliquity eps; atan2 keeps right
        // ascension in the right quadrant.
        double ra = Math.atan2(Math.sin(l) * Math.cos(eps) - Math.tan(b) * Math.sin(eps), Math.cos(l));
        double dec = Math.asin(Math.sin(b) * Math.cos(eps) + Math.cos(b) * Math.sin(eps) * Math.sin(l));
        return new double[]{ra, dec, h0 * DEG};
    }

    private static double sinD(double d) {
        return Math.sin(d * DEG);
    }

    private static double cosD(double d) {
        return Math.cos(d * DEG);
    }

    private static double normalize(double a) {
        // Java's % keeps the sign of the dividend, so a is first in (-2pi, 2pi) and the two checks
        // bring it into (-pi, pi]. E.g. 4 rad becomes 4 - 2pi ≈ -2.283.
        a = a % (2 * Math.PI);
        if (a > Math.PI) a -= 2 * Math.PI;
        if (a <= -Math.PI) a += 2 * Math.PI;
        return a;
    }

    /** Julian day at 0h UT of a Gregorian date. */
    private static double toJulianDay(int year, int month, int day) {
        // January and February count as months 13 and 14 of the year before, so the leap day falls
        // at the end of the counted year.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        // E.g. 2000-01-01 becomes year 1999, month 13, a = 19, b = -13, and 2452653 + 428 + 1 - 13
        // - 1524.5 = 2451544.5.
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    /** {year, month 1..12, day, hour, minute, second} in UT of a Julian day, to the nearest second. */
    public static int[] toTimeArray(double jd) {
        // Events that did not happen are NaN, so callers must check a result before converting it.
        if (Double.isNaN(jd) || Double.isInfinite(jd)) throw new IllegalArgumentException("no such event: " + jd);
        // Adding 0.5 moves the day boundary from noon to midnight, so z is the civil day number
        // and the fraction is the time since 0h UT.
        double j = jd + 0.5;
        long z = (long) Math.floor(j);
        long secs = Math.round((j - z) * 86400.0);
        // Rounding can reach 86400 seconds, e.g. at 23:59:59.7; that rolls over to 00:00:00 of the
        // next day.
        if (secs >= 86400) {
            z++;
            secs -= 86400;
        }
        // alpha is the Gregorian century correction, applied here for every z.
        long alpha = (long) Math.floor((z - 1867216.25) / 36524.25);
        long a = z + 1 + alpha - alpha / 4;
        long b = a + 1524;
        long c = (long) Math.floor((b - 122.1) / 365.25);
        long d = (long) Math.floor(365.25 * c);
        long e = (long) Math.floor((b - d) / 30.6001);
        int day = (int) (b - d - (long) Math.floor(30.6001 * e));
        // e of 14 or 15 means January or February, which belong to the next calendar year, hence c
        // - 4715 for them.
        int month = (int) (e < 14 ? e - 1 : e - 13);
        int year = (int) (month > 2 ? c - 4716 : c - 4715);
        return new int[]{year, month, day, (int) (secs / 3600), (int) (secs / 60 % 60), (int) (secs % 60)};
    }
}
