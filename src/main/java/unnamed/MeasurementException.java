/*
 * Checked exception that can be created with or without a detail message.
 */
package unnamed;

public class MeasurementException extends Exception {
	public MeasurementException() {
		super();
	}
	
	public MeasurementException(String msg) {
		super(msg);
	}
}
