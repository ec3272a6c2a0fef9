package com.norribex.vantage.vantagemdm.app.usage;

/**
 * One time window of the usage report (MpcUtil.getHourlyIntervals / getDailyIntervals); the text
 * times are yyyyMMddHHmm.
 */
public class AppsUsageSession {
    private long sessionStartTimeMillis;
    private long sessionEndTimeMillis;
    private String sessionStartTime;
    private String sessionEndTime;

    public long getSessionStartTimeMillis() { return sessionStartTimeMillis; }
    public void setSessionStartTimeMillis(long sessionStartTimeMillis) { this.sessionStartTimeMillis = sessionStartTimeMillis; }

    public long getSessionEndTimeMillis() { return sessionEndTimeMillis; }
    public void setSessionEndTimeMillis(long sessionEndTimeMillis) { this.sessionEndTimeMillis = sessionEndTimeMillis; }

    public String getSessionStartTime() { return sessionStartTime; }
    public void setSessionStartTime(String sessionStartTime) { this.sessionStartTime = sessionStartTime; }

    public String getSessionEndTime() { return sessionEndTime; }
    public void setSessionEndTime(String sessionEndTime) { this.sessionEndTime = sessionEndTime; }
}
