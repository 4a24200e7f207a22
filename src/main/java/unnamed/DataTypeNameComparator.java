/*
 * Orders DataType objects alphabetically by their classes' canonical names, so a.B comes before
 * a.C. Both arguments must be DataType instances, or the casts throw.
 */
package unnamed;

import java.util.Comparator;

class DataTypeNameComparator implements Comparator {
	final MeasurementContext context;
	
	DataTypeNameComparator(MeasurementContext context) {
		this.context = context;
	}
	
	public int compareClassNames(DataType dataType1, DataType dataType2) {
		return dataType1.getClass().getCanonicalName().compareTo(dataType2.getClass().getCanonicalName());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareClassNames((DataType)o1, (DataType)o2);
	}
}
