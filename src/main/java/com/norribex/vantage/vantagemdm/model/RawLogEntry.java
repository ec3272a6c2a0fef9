package com.norribex.vantage.vantagemdm.model;

/**
 * One raw log row of table "RAW_LOG_MODEL" (see RawLogModelDao): what was seen (type, name,
 * value), whether it is "allowed" or "blocked", and when, in epoch milliseconds.
 */
public class RawLogEntry {
    private Long id;
    private String type;
    private String name;
    private String value;
    private String status;
    private long dateTime;

    public RawLogEntry(Long id, String type, String name, String value, String status, long dateTime) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.value = value;
        this.status = status;
        this.dateTime = dateTime;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public long getDateTime() { return dateTime; }
    public void setDateTime(long dateTime) { this.dateTime = dateTime; }
}
