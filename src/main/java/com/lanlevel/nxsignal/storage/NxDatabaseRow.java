/*
 * Holds one stored event as read from the table: its id, JSON body, type, priority and insertion
 * time. All of these are fixed at construction, since the class has no setters.
 */
package com.lanlevel.nxsignal.storage;

/**
 * One row of the event table.
 */
public class NxDatabaseRow {

    private long eventId;
    private String eventBody;
    private String eventType;
    private int priority;
    private String insertedTimestamp;

    public NxDatabaseRow(long eventId, String eventBody, String eventType, int priority, String insertedTimestamp) {
        this.eventId = eventId;
        this.eventBody = eventBody;
        this.eventType = eventType;
        this.priority = priority;
        this.insertedTimestamp = insertedTimestamp;
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventBody() {
        return eventBody;
    }

    public String getEventType() {
        return eventType;
    }

    public int getPriority() {
        return priority;
    }
}
