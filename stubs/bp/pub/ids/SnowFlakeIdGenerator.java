/*
 * A small stand-in for the maker's bp.pub.ids.SnowFlakeIdGenerator, which no registry serves. It
 * holds only the members that bp-jdbc calls and is written from those callers.
 */
package bp.pub.ids;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Snowflake ids: 41 bits of milliseconds since 2024-01-01T00:00:00Z, 5 bits data center id,
 * 5 bits machine id and a 12-bit sequence per millisecond, which gives 18-digit values for years.
 * There is one shared, thread-safe generator per (data center, machine) pair, so all callers with
 * the same pair draw from one sequence.
 */
public class SnowFlakeIdGenerator {

    private static final long EPOCH = 1704067200000L;
    private static final long MAX_ID = 31L;
    private static final long MAX_SEQUENCE = 4095L;

    private static final Map<String, SnowFlakeIdGenerator> INSTANCES = new ConcurrentHashMap<>();

    private final long dataCenterId;
    private final long machineId;
    private long lastTimestamp = -1L;
    private long sequence = 0L;

    private SnowFlakeIdGenerator(long dataCenterId, long machineId) {
        if (dataCenterId < 0 || dataCenterId > MAX_ID || machineId < 0 || machineId > MAX_ID) {
            throw new IllegalArgumentException("dataCenterId and machineId must be between 0 and " + MAX_ID);
        }
        this.dataCenterId = dataCenterId;
        this.machineId = machineId;
    }

    public static SnowFlakeIdGenerator getInstance(long dataCenterId, long machineId) {
        return INSTANCES.computeIfAbsent(dataCenterId + "-" + machineId,
                key -> new SnowFlakeIdGenerator(dataCenterId, machineId));
    }

    public synchronized Long getNextId() {
        // A clock that goes back keeps the last timestamp, so ids never repeat.
        long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp);
        if (timestamp == lastTimestamp) {
            sequence = (sequence + 1) & MAX_SEQUENCE;
            if (sequence == 0) {
                // Sequence used up for this millisecond: wait for the next one.
                while (timestamp <= lastTimestamp) {
                    timestamp = System.currentTimeMillis();
                }
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        return ((timestamp - EPOCH) << 22) | (dataCenterId << 17) | (machineId << 12) | sequence;
    }
}
