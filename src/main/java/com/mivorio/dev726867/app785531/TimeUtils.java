package com.mivorio.dev726867.app785531;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public final class TimeUtils {
    /**
     * Fixed-width, zero-padded fields in UTC, so comparing two stamps as strings compares their
     * times. The formatter is immutable and may be shared across threads.
     */
    private static final DateTimeFormatter TIMESTAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneOffset.UTC);

    private TimeUtils() {
    }

    /** The current time, as a string that sorts in time order. */
    public static String getTimestamp() {
        return TIMESTAMP.format(Instant.now());
    }
}
