/*
 * Checks PerfSession against Firebase Performance settings supplied through a metadata Bundle.
 * Session ids come from an installation id with the dashes removed, verbosity follows the sampling
 * percentage and the collection switch, and expiry follows the configured maximum length. It also
 * checks how toProtoArray orders its output.
 */
package app.perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.v1.SessionVerbosity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerfSessionTest {
    /**
     * Writes the three keys that ConfigResolver reads from manifest metadata and installs the
     * Bundle, so later create() calls see the new values.
     */
    private static void configure(float samplingPercent, int maxMinutes, boolean enabled) {
        Bundle b = new Bundle();
        b.putFloat("sessions_sampling_percentage", samplingPercent);
        b.putInt("sessions_max_length_minutes", maxMinutes);
        b.putBoolean("firebase_performance_collection_enabled", enabled);
        ConfigResolver.getInstance().setMetadataBundle(b);
    }

    @Test
    public void createdFromInstallationIdAndSampledByTheRate() {
        configure(100, 240, true);
        PerfSession session = PerfSession.create("ab-cd-ef");
        // Dashes are stripped, so ab-cd-ef becomes abcdef.
        assertEquals("abcdef", session.getSessionId());
        assertTrue(session.isVerbose());
        // With 0 percent sampling a session is never verbose, and with collection switched off
        // even 100 percent does not make it verbose.
        configure(0, 240, true);
        assertFalse(PerfSession.create("x").isVerbose());
        configure(100, 240, false);
        assertFalse(PerfSession.create("x").isVerbose());
    }

    @Test
    public void expiresAfterTheConfiguredDuration() {
        // The maximum is one minute, yet 119 s on the shadow clock do not exceed it while 121 s
        // do, so the limit checked lies between those two.
        configure(0, 1, true);
        PerfSession session = PerfSession.create("id");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(119));
        assertFalse(session.isMaxDurationExceeded());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(session.isMaxDurationExceeded());
    }

    @Test
    public void protosPutTheFirstGaugeSessionFirst() {
        // An empty list gives null, not an empty array.
        assertNull(PerfSession.toProtoArray(new ArrayList<>()));
        configure(0, 240, true);
        // Sampling at 0 makes all three sessions non-verbose; b and c are then switched on by
        // hand.
        PerfSession a = PerfSession.create("a"), b = PerfSession.create("b"), c = PerfSession.create("c");
        b.setVerbose(true);
        c.setVerbose(true);
        com.google.firebase.perf.v1.PerfSession[] protos = PerfSession.toProtoArray(List.of(a, b, c));
        // The first verbose session, b, moves to the front, and the rest keep their order, a then
        // c.
        assertEquals("b", protos[0].getSessionId());
        assertEquals("a", protos[1].getSessionId());
        assertEquals("c", protos[2].getSessionId());
        // A verbose session carries GAUGES_AND_SYSTEM_EVENTS, while a non-verbose one carries an
        // empty verbosity list.
        assertEquals(List.of(SessionVerbosity.GAUGES_AND_SYSTEM_EVENTS), protos[0].getSessionVerbosityList());
        assertTrue(protos[1].getSessionVerbosityList().isEmpty());
    }
}
