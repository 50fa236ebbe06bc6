package app.perf;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.util.Clock;
import com.google.firebase.perf.util.Timer;
import com.google.firebase.perf.v1.SessionVerbosity;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A class that represents a Performance Monitoring Session.
 */
public class PerfSession implements Parcelable {

  /**
   * Built once at construction and never reassigned.
   */
  private final String sessionId;
  private final Timer creationTime;
  private boolean verbose = false;

  public PerfSession(String sessionId, Clock clock) {
    this.sessionId = sessionId;
    this.creationTime = clock.getTime();
  }

  /**
   * Generates proto objects for list of {@link PerfSession}.
   *
   * @return Proto array of {@link PerfSession}. Null is returned if list does not contain any
   *     objects.
   */
  public static com.google.firebase.perf.v1.PerfSession[] toProtoArray(List<PerfSession> perfSessions) {
    // An empty list yields null, not an empty array, so callers must check for null.
    if (perfSessions.isEmpty()) {
      return null;
    }

    com.google.firebase.perf.v1.PerfSession[] perfSessionProtos = new com.google.firebase.perf.v1.PerfSession[perfSessions.size()];

    // The first later session with gauges is moved to the front and the first session takes its
    // place.
    boolean isGaugeSessionReceived = false;
    // The first session's proto is built before the loop so it can move into the slot of the first
    // later session that has gauges. Example: [A, B(gauges), C(gauges)] becomes [B, A, C].
    com.google.firebase.perf.v1.PerfSession firstPerfSessionProto = perfSessions.get(0).toProto();

    // Index 0 is never tested for gauges; if it has gauges, a later gauge session still takes the
    // front.
    for (int i = 1; i < perfSessions.size(); i++) {
      com.google.firebase.perf.v1.PerfSession perfSessionProto = perfSessions.get(i).toProto();

      if (!isGaugeSessionReceived && perfSessions.get(i).hasGauges()) {
        perfSessionProtos[0] = perfSessionProto;
        perfSessionProtos[i] = firstPerfSessionProto;
        isGaugeSessionReceived = true;
      } else {
        perfSessionProtos[i] = perfSessionProto;
      }
    }

    // No later session had gauges, so the first session keeps index 0.
    if (!isGaugeSessionReceived) {
      perfSessionProtos[0] = firstPerfSessionProto;
    }
    return perfSessionProtos;
  }

  /**
   * Returns a PerfSession object whose id is the given id without dashes.
   *
   * @return Session object with sampled verbosity.
   */
  public static PerfSession create(String firebaseInstallationId) {
    // Dashes are removed, so ids differing only in dashes map to the same session id.
    String sessionId = firebaseInstallationId.replace("-", "");
    PerfSession perfSession = new PerfSession(sessionId, new Clock());

    perfSession.setVerbose(shouldSample());

    return perfSession;
  }

  /* Decides by the configured sampling rate whether a session is verbose */
  public static boolean shouldSample() {
    ConfigResolver configResolver =
        ConfigResolver.getInstance();

    // When the resolver's enabled check fails, no session is ever sampled.
    if (!configResolver.isPerformanceMonitoringEnabled()) {
      return false;
    }

    double samplingRate = configResolver.getSessionsSamplingRate();

    // Math.random() is in [0, 1), so samplingRate acts as a fraction: 0 never samples and 1 or
    // more always does.
    double sessionSamplingPercentage = Math.random();

    return sessionSamplingPercentage < samplingRate;
  }

  public com.google.firebase.perf.v1.PerfSession toProto() {
    com.google.firebase.perf.v1.PerfSession.Builder sessionProto =
        com.google.firebase.perf.v1.PerfSession.newBuilder()
            .setSessionId(sessionId);

    if (isVerbose()) {
      // Only verbose sessions carry this level; hasGauges() reads the same flag.
      sessionProto.addSessionVerbosity(SessionVerbosity.GAUGES_AND_SYSTEM_EVENTS);
    }

    return sessionProto.build();
  }

  public Timer getCreationTime() {
    return creationTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the reads in the Parcel constructor: id, verbose byte, then
    // details.
    dest.writeString(sessionId);
    dest.writeByte((byte) (verbose ? 1 : 0));
    dest.writeParcelable(creationTime, 0);
  }

  public String getSessionId() {
    return sessionId;
  }

  public boolean isVerbose() {
    return this.verbose;
  }

  /**
   * Setter for verbose.
   */
  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }
  /** Returns true if duration of the session exceeds predetermined limit. */
  public boolean isMaxDurationExceeded() {
    // The duration is read as microseconds and truncated to whole minutes before the strict comparison.
    // Example: 90,000,000 µs is 1 minute, which does not exceed a limit of 1.
    return TimeUnit.MICROSECONDS.toMinutes(creationTime.getDurationMicros())
        > ConfigResolver.getInstance().getSessionsMaxDurationMinutes();
  }

  public boolean hasGauges() {
    return verbose;
  }

  public static final Creator<PerfSession> CREATOR =
      new Creator<PerfSession>() {
        @Override
        public PerfSession createFromParcel(Parcel in) {
          return new PerfSession(in);
        }

        @Override
        public PerfSession[] newArray(int size) {
          return new PerfSession[size];
        }
      };

  private PerfSession(Parcel in) {
    sessionId = in.readString();
    verbose = in.readByte() != 0;
    creationTime = in.readParcelable(Timer.class.getClassLoader());
  }
}
