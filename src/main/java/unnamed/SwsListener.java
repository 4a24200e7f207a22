/*
 * Completion callback for report and log uploads: success or failure.
 */
package unnamed;

public interface SwsListener {
	void onSuccess();
	void onFailure();
}
