/*
 * Wraps one cached value together with the time it was stored, a lifespan count and an int code
 * for the lifespan's TimeUnit, so it can be serialised and can report whether it has expired.
 * setTimeUnit maps a TimeUnit to its code and getTimeUnit maps it back. A code that matches no
 * unit (NEVER, or the zero left by the no-arg constructor) yields null, which isExpired reads as
 * never expiring.
 */
package com.base.cachelib.bean;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class CacheData<T> implements Serializable {
    private T data;
    private long timeStamp;
    private long expireTime;
    private int timeUnit;

    /**
     * Each code is a single distinct bit, so getTimeUnit's equality chain can tell them apart;
     * NEVER has no TimeUnit counterpart.
     */
    private int NEVER = 1;
    private int DAYS = NEVER << 1;  // 2
    private int HOURS = DAYS << 1;  // 4
    private int MINUTES = HOURS << 1;  // 8
    private int NANOSECONDS = MINUTES << 1;  // 16
    private int MICROSECONDS = NANOSECONDS << 1;  // 32
    private int MILLISECONDS = MICROSECONDS << 1;  // 64
    private int SECONDS = MILLISECONDS << 1;  // 128

    public CacheData() {

    }

    public CacheData(long timeStamp, long deltaTime, TimeUnit timeUnit, T data) {
        this.timeStamp = timeStamp;
        // expireTime holds the lifespan count in the given unit, not an absolute time.
        this.expireTime = deltaTime;
        this.data = data;
        setTimeUnit(timeUnit);
    }

    public void setData(T data) {
        this.data = data;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit == DAYS ? TimeUnit.DAYS :
                timeUnit == HOURS ? TimeUnit.HOURS :
                        timeUnit == MINUTES ? TimeUnit.MINUTES :
                                timeUnit == NANOSECONDS ? TimeUnit.NANOSECONDS :
                                        timeUnit == MICROSECONDS ? TimeUnit.MICROSECONDS :
                                                timeUnit == MILLISECONDS ? TimeUnit.MILLISECONDS :
                                                        timeUnit == SECONDS ? TimeUnit.SECONDS :
                                                                null;
    }

    /**
     * The raw int code, as written to and read back from a stream header.
     */
    public int getLocalTimeUnit() {
        return timeUnit;
    }

    public void setLocalTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }

    public T getData() {
        return data;
    }

    private void setTimeUnit(TimeUnit timeUnit) {
        if (timeUnit == null) {
            this.timeUnit = NEVER;
            return;
        }

        if (TimeUnit.DAYS == timeUnit) {
            this.timeUnit = DAYS;
        } else if (TimeUnit.HOURS == timeUnit) {
            this.timeUnit = HOURS;
        } else if (TimeUnit.MINUTES == timeUnit) {
            this.timeUnit = MINUTES;
        } else if (TimeUnit.NANOSECONDS == timeUnit) {
            this.timeUnit = NANOSECONDS;
        } else if (TimeUnit.MICROSECONDS == timeUnit) {
            this.timeUnit = MICROSECONDS;
        } else if (TimeUnit.MILLISECONDS == timeUnit) {
            this.timeUnit = MILLISECONDS;
        } else if (TimeUnit.SECONDS == timeUnit) {
            this.timeUnit = SECONDS;
        } else {
            this.timeUnit = NEVER;
        }
    }

    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        if (getTimeUnit() != null) {
            // Expired when the stored time plus the lifespan in milliseconds is at or before now;
            // e.g. stored at 1,000 with 5 SECONDS it lapses at 6,000, so a check at 6,000 returns
            // true.
            return timeStamp + getTimeUnit().toMillis(expireTime) <= currentTime;
        }
        return false;
    }
}
