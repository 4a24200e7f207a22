/*
 * Holds one session's timing fields, its resource list, and at most one data object per DataType
 * class, created on demand. SessionBuilder keeps a sealed template, and copy makes an independent
 * session whose data entries are fresh instances filled through mergeFrom. refresh stamps the
 * times and marks the session loaded. commit hands the session to the builder's queue.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SessionData {
	private final SessionBuilder builder;
	private final com.google.android.gms.internal.xv clock;
	private long lastUpdatedMillis;
	private long customTime;
	private boolean loaded;
	private long lastElapsedMillis;
	private long freshnessMillis;
	private long expiryMillis;
	private boolean sealed;
	private final List<TrackedResource> resources;
	private final Map<Class<? extends DataType>, DataType> dataByType;

	// Called by Builders
	SessionData(SessionBuilder builder, com.google.android.gms.internal.xv source) {
		com.google.android.gms.common.internal.bo.ar(builder);
		com.google.android.gms.common.internal.bo.ar(source);
		this.builder = builder;
		clock = source;
		// Half an hour: 3600 * 1000 / 2 = 1,800,000 ms.
		freshnessMillis = (3600*1000/2);
		// 3,024,000,000 ms, which is 35 days.
		expiryMillis = 3024000000L;
		dataByType = new HashMap();
		resources = new ArrayList();
	}

	/**
	 * Needs an accessible no-argument constructor. Reflective failures are rethrown as
	 * IllegalArgumentException with the cause attached.
	 */
	private static <T extends DataType> T newDataInstance(Class<T> dataType) {
		try {
			return dataType.newInstance();
		} catch (InstantiationException e) {
			throw new IllegalArgumentException("dataType doesn't have default constructor", e);
		} catch (IllegalAccessException e2) {
			throw new IllegalArgumentException("dataType default constructor is not accessible", e2);
		}
	}
	/**
	 * Copies start with sealed and loaded both false, because neither flag is copied. The resource
	 * list and data map are new containers, so later changes do not reach the source.
	 */
	SessionData(SessionData from) {
		builder = from.builder;
		clock = from.clock;
		lastUpdatedMillis = from.lastUpdatedMillis;
		customTime = from.customTime;
		lastElapsedMillis = from.lastElapsedMillis;
		freshnessMillis = from.freshnessMillis;
		expiryMillis = from.expiryMillis;
		resources = new ArrayList(from.resources);
		dataByType = new HashMap(from.dataByType.size());
		// Each data entry is copied into a fresh instance of its type
		for (Map.Entry entry : from.dataByType.entrySet()) {
			DataType tmp = newDataInstance((Class<DataType>) entry.getKey());
			((DataType)entry.getValue()).mergeFrom(tmp);
			((Map) dataByType).put(entry.getKey(), tmp);
		}
	}
	public SessionData copy() {
		return new SessionData(this);
	}
	public Collection<DataType> getData() {
		return dataByType.values();
	}
	public List<TrackedResource> getResources() {
		return resources;
	}
	public long getLastUpdatedMillis() {
		return lastUpdatedMillis;
	}
	public void commit() {
		getQueue().enqueue(this);
	}
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * customTime wins when it is non-zero: after setCustomTime(5000), lastUpdatedMillis becomes
	 * 5000. With 0, it takes clock.currentTimeMillis().
	 */
	void refresh() {
		lastElapsedMillis = clock.elapsedRealtime();
		if (customTime != 0) {
			lastUpdatedMillis = customTime;
		} else {
			lastUpdatedMillis = clock.currentTimeMillis();
		}
		loaded = true;
	}

	SessionBuilder getBuilder() {
		return builder;
	}

	MeasurementQueue getQueue() {
		return builder.getQueue();
	}

	boolean isSealed() {
		return sealed;
	}

	// Called during construction
	void seal() {
		sealed = true;
	}

	public void setCustomTime(long time) {
		customTime = time;
	}

	/**
	 * Only direct subclasses of DataType are accepted. A class that extends another DataType
	 * subclass throws IllegalArgumentException before any entry is created.
	 */
	public void mergeData(DataType data) {
		com.google.android.gms.common.internal.bo.ar(data);
		Class dataClass = data.getClass();
		if (dataClass.getSuperclass() != DataType.class) {
			throw new IllegalArgumentException();
		}
		data.mergeFrom(getOrCreateData(dataClass));
	}
	public <T extends DataType> T getExistingData(Class<T> dataType) {
		return (T)dataByType.get(dataType);
	}
	/**
	 * Entries are keyed by the exact class, so repeated calls return the same instance.
	 */
	public <T extends DataType> T getOrCreateData(Class<T> dataType) {
		DataType dt = (DataType)dataByType.get(dataType);
		if (dt == null) {
			dt = newDataInstance(dataType);
			dataByType.put(dataType, dt);
		}
		return (T)dt;
	}
}
