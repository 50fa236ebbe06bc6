// Replacement for Firebase Performance's PerfSession proto message (firebase-perf is not served
// here): a session id and its verbosity levels, made through a Builder. Only the members the app calls.
package com.google.firebase.perf.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PerfSession {
    private final String sessionId;
    private final List<SessionVerbosity> sessionVerbosity;

    private PerfSession(Builder builder) {
        sessionId = builder.sessionId;
        sessionVerbosity = Collections.unmodifiableList(new ArrayList<>(builder.sessionVerbosity));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<SessionVerbosity> getSessionVerbosityList() {
        return sessionVerbosity;
    }

    public static final class Builder {
        private String sessionId = "";
        private final List<SessionVerbosity> sessionVerbosity = new ArrayList<>();

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder addSessionVerbosity(SessionVerbosity verbosity) {
            sessionVerbosity.add(verbosity);
            return this;
        }

        public PerfSession build() {
            return new PerfSession(this);
        }
    }
}
