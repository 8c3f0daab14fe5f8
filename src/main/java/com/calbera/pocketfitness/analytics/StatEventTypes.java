/*
 * Groups event-name strings in nested constant holders. Only EventNames has members, and
 * UmengStatistics uses its ACTIVE_USER and NEW_USER ids for the daily and first-run reports.
 */
package com.calbera.pocketfitness.analytics;

public interface StatEventTypes {

    final class ReservedOne {
    }

    final class ReservedTwo {
    }

    final class EventNames {
        public static final String OTHER = "other";
        public static final String PAGE_CREATE = "page_create";
        public static final String PAGE_START = "page_start";
        public static final String ACTIVE_USER = "active_user";
        public static final String NEW_USER = "new_user";
    }

    final class ReservedThree {
    }
}
