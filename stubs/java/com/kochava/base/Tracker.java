// Stand-in for the Kochava tracker, which can't be had here: it is not served. Events are dropped.
package com.kochava.base;

public class Tracker {
    public static void sendEvent(Event event) {
    }

    /**
     * Arguments are ignored and nothing is stored.
     */
    public static class Event {
        public Event(String eventName) {
        }

        public Event addCustom(String key, String value) {
            return this;
        }

        public Event addCustom(String key, double value) {
            return this;
        }

        public Event setName(String name) {
            return this;
        }
    }
}
