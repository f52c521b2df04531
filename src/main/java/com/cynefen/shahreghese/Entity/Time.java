package com.cynefen.shahreghese.Entity;

/**
 * Start time of one slide, as written in story_time.xml.
 */
public class Time {

    /**
     * Kept as the attribute strings, unparsed; a missing attribute leaves null here.
     */
    private String minute;
    private String second;

    public Time(String minute, String second) {
        this.minute = minute;
        this.second = second;
    }

    public String getMinute() {
        return minute;
    }

    public String getSecond() {
        return second;
    }
}
