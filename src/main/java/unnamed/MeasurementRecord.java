/*
 * Defines a record of optional fields, each tagged with the number in its trailing comment, which
 * extends aaw and overrides its a and cL methods. A null field counts as absent: a(aap) passes
 * each non-null field with its number to the output object and then calls super.a, while cL starts
 * from super.cL() and adds one static aap term for each non-null field under the same number. Both
 * methods must visit the same fields with the same numbers. clear returns the record to the
 * all-absent state, which the constructor also sets up. Options, Span and Payload records are
 * nested as fields 38, 43 and 201.
 */
package unnamed;

import com.google.android.gms.internal.aap;
import com.google.android.gms.internal.aaq;
import com.google.android.gms.internal.aaw;

public final class MeasurementRecord extends aaw {
    /**
     * Every field starts as null, or as an empty Span array for pages, so a fresh record makes no
     * field calls in a.
     */
    public String eventName = null; // 1.
    public String eventCategory = null; // 2.

    public Long startTime = null; // 3.
    public Long endTime = null; // 4.
    public Long durationMs = null; // 5.

    public Long sessionId = null; // 6.
    public Long userId = null; // 7.
    public Long deviceId = null; // 8.
    public Long appId = null; // 9.

    public Long sequence = null; // 10.
    public Long retryCount = null; // 11.
    public Long lastSeen = null; // 12.

    public String label = null; // 13.
    public Long bytesSent = null; // 14.
    public Long bytesReceived = null; // 15.

    public Long attempts = null; // 16.
    public Long latency = null; // 17.
    public Long errorCode = null; // 18.

    public Long priority = null; // 19.
    public Long batchSize = null; // 20.
    public Long status = null; // 21.

    public Long networkType = null; // 22.
    public Long pageViews = null; // 23.
    public String title = null; // 24.

    public Long revision = null; // 25.
    /**
     * pageSize is the only Integer field; it goes through output.z in a and aap.A in cL, where the
     * Long fields use output.a and aap.c.
     */
    public Integer pageSize = null; // 26.
    public String locale = null; // 27.

    /**
     * enabled is the only Boolean field and is paired with output.i in a and aap.j in cL.
     */
    public Boolean enabled = null; // 28.
    public String region = null; // 29.
    public String url = null; // 30.

    public Long width = null; // 31.
    public Long height = null; // 32.
    public Long depth = null; // 33.

    public String referrer = null; // 34.
    public Long cacheHits = null; // 35.
    public Long cacheMisses = null; // 36.

    public Long pageCount = null; // 37.
    /**
     * a passes the whole Options object to output.a under 38, and cL passes it to aap.c. These are
     * the same method names the Long fields use, resolved by Java to the overloads that take the
     * object.
     */
    public Options settings = null; // 38.
    public Long offset = null; // 39.

    public Long limit = null; // 40.
    public Long total = null; // 41.
    public Long flags = null; // 42.

    /**
     * Repeated field whose default is the shared empty array from Span.emptyArray rather than
     * null; a and cL still check for a null array before looping.
     */
    public Span[] pages = Span.emptyArray(); // 43.

    /**
     * Numbered 201 rather than continuing from 43; a and cL handle it last, like any other nested
     * object.
     */
    public Payload payload = null; // 201.

    /**
     * Calling clear here also sets the inherited aBG to -1, which the field initializers do not
     * touch.
     */
    public MeasurementRecord() {
        clear();
    }

    @Override
    public void a(aap output) throws aaq {
        if (eventName != null) {
            output.l(1, eventName);
        }
        if (eventCategory != null) {
            output.l(2, eventCategory);
        }
        if (startTime != null) {
            output.a(3, startTime);
        }
        if (endTime != null) {
            output.a(4, endTime);
        }
        if (durationMs != null) {
            output.a(5, durationMs);
        }
        if (sessionId != null) {
            output.a(6, sessionId);
        }
        if (userId != null) {
            output.a(7, userId);
        }
        if (deviceId != null) {
            output.a(8, deviceId);
        }
        if (appId != null) {
            output.a(9, appId);
        }
        if (sequence != null) {
            output.a(10, sequence);
        }
        if (retryCount != null) {
            output.a(11, retryCount);
        }
        if (lastSeen != null) {
            output.a(12, lastSeen);
        }
        if (label != null) {
            output.l(13, label);
        }
        if (bytesSent != null) {
            output.a(14, bytesSent);
        }
        if (bytesReceived != null) {
            output.a(15, bytesReceived);
        }
        if (attempts != null) {
            output.a(16, attempts);
        }
        if (latency != null) {
            output.a(17, latency);
        }
        if (errorCode != null) {
            output.a(18, errorCode);
        }
        if (priority != null) {
            output.a(19, priority);
        }
        if (batchSize != null) {
            output.a(20, batchSize);
        }
        if (status != null) {
            output.a(21, status);
        }
        if (networkType != null) {
            output.a(22, networkType);
        }
        if (pageViews != null) {
            output.a(23, pageViews);
        }
        if (title != null) {
            output.l(24, title);
        }
        if (revision != null) {
            output.a(25, revision);
        }
        if (pageSize != null) {
            output.z(26, pageSize);
        }
        if (locale != null) {
            output.l(27, locale);
        }
        if (enabled != null) {
            output.i(28, enabled);
        }
        if (region != null) {
            output.l(29, region);
        }
        if (url != null) {
            output.l(30, url);
        }
        if (width != null) {
            output.a(31, width);
        }
        if (height != null) {
            output.a(32, height);
        }
        if (depth != null) {
            output.a(33, depth);
        }
        if (referrer != null) {
            output.l(34, referrer);
        }
        if (cacheHits != null) {
            output.a(35, cacheHits);
        }
        if (cacheMisses != null) {
            output.a(36, cacheMisses);
        }
        if (pageCount != null) {
            output.a(37, pageCount);
        }
        if (settings != null) {
            output.a(38, settings);
        }
        if (offset != null) {
            output.a(39, offset);
        }
        if (limit != null) {
            output.a(40, limit);
        }
        if (total != null) {
            output.a(41, total);
        }
        if (flags != null) {
            output.a(42, flags);
        }
        // Each non-null element is written under 43 in array order, and null elements are skipped;
        // for pages = {s1, null, s2} this makes two calls, both numbered 43.
        if (pages != null && pages.length > 0) {
            for (int i = 0; i < pages.length; i++) {
                Span element = pages[i];
                if (element != null) {
                    output.a(43, element);
                }
            }
        }
        if (payload != null) {
            output.a(201, payload);
        }
        // The inherited a runs after all of this record's own fields, so any output it produces
        // follows field 201.
        super.a(output);
    }

    @Override
    protected int cL() {
        int size = super.cL();
        if (eventName != null) {
            size += aap.m(1, eventName);
        }
        if (eventCategory != null) {
            size += aap.m(2, eventCategory);
        }
        if (startTime != null) {
            size += aap.c(3, startTime);
        }
        if (endTime != null) {
            size += aap.c(4, endTime);
        }
        if (durationMs != null) {
            size += aap.c(5, durationMs);
        }
        if (sessionId != null) {
            size += aap.c(6, sessionId);
        }
        if (userId != null) {
            size += aap.c(7, userId);
        }
        if (deviceId != null) {
            size += aap.c(8, deviceId);
        }
        if (appId != null) {
            size += aap.c(9, appId);
        }
        if (sequence != null) {
            size += aap.c(10, sequence);
        }
        if (retryCount != null) {
            size += aap.c(11, retryCount);
        }
        if (lastSeen != null) {
            size += aap.c(12, lastSeen);
        }
        if (label != null) {
            size += aap.m(13, label);
        }
        if (bytesSent != null) {
            size += aap.c(14, bytesSent);
        }
        if (bytesReceived != null) {
            size += aap.c(15, bytesReceived);
        }
        if (attempts != null) {
            size += aap.c(16, attempts);
        }
        if (latency != null) {
            size += aap.c(17, latency);
        }
        if (errorCode != null) {
            size += aap.c(18, errorCode);
        }
        if (priority != null) {
            size += aap.c(19, priority);
        }
        if (batchSize != null) {
            size += aap.c(20, batchSize);
        }
        if (status != null) {
            size += aap.c(21, status);
        }
        if (networkType != null) {
            size += aap.c(22, networkType);
        }
        if (pageViews != null) {
            size += aap.c(23, pageViews);
        }
        if (title != null) {
            size += aap.m(24, title);
        }
        if (revision != null) {
            size += aap.c(25, revision);
        }
        if (pageSize != null) {
            size += aap.A(26, pageSize);
        }
        if (locale != null) {
            size += aap.m(27, locale);
        }
        if (enabled != null) {
            size += aap.j(28, enabled);
        }
        if (region != null) {
            size += aap.m(29, region);
        }
        if (url != null) {
            size += aap.m(30, url);
        }
        if (width != null) {
            size += aap.c(31, width);
        }
        if (height != null) {
            size += aap.c(32, height);
        }
        if (depth != null) {
            size += aap.c(33, depth);
        }
        if (referrer != null) {
            size += aap.m(34, referrer);
        }
        if (cacheHits != null) {
            size += aap.c(35, cacheHits);
        }
        if (cacheMisses != null) {
            size += aap.c(36, cacheMisses);
        }
        if (pageCount != null) {
            size += aap.c(37, pageCount);
        }
        if (settings != null) {
            size += aap.c(38, settings);
        }
        if (offset != null) {
            size += aap.c(39, offset);
        }
        if (limit != null) {
            size += aap.c(40, limit);
        }
        if (total != null) {
            size += aap.c(41, total);
        }
        if (flags != null) {
            size += aap.c(42, flags);
        }
        // Adds one term per non-null element, matching the loop in a, so the {s1, null, s2}
        // example adds two field-43 terms.
        if (pages != null && pages.length > 0) {
            for (int i = 0; i < pages.length; i++) {
                Span element = pages[i];
                if (element != null) {
                    size += aap.c(43, element);
                }
            }
        }
        if (payload != null) {
            size += aap.c(201, payload);
        }
        return size;
    }

    /**
     * Resets every field to its initial value, pages to the shared empty Span array and aBG to -1,
     * then returns this so calls can be chained. The reset order differs from declaration order,
     * but each assignment is independent of the others.
     */
    public MeasurementRecord clear() {
        eventName = null;
        eventCategory = null;
        startTime = null;
        endTime = null;
        durationMs = null;
        sessionId = null;
        userId = null;
        deviceId = null;
        appId = null;
        sequence = null;
        retryCount = null;
        lastSeen = null;
        label = null;
        bytesSent = null;
        bytesReceived = null;
        attempts = null;
        latency = null;
        errorCode = null;
        priority = null;
        batchSize = null;
        networkType = null;
        pageViews = null;
        locale = null;
        region = null;
        width = null;
        height = null;
        depth = null;
        referrer = null;
        cacheHits = null;
        cacheMisses = null;
        pageCount = null;
        settings = null;
        offset = null;
        limit = null;
        total = null;
        flags = null;
        pages = Span.emptyArray();
        pageSize = null;
        title = null;
        status = null;
        enabled = null;
        url = null;
        revision = null;
        payload = null;
        aBG = -1;
        return this;
    }
}
