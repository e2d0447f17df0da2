package at.lineapp.lineapplib.service;

/**
 * Basic interface that defines the entry-point for a "service".
 */
public interface IService {
	/**
	 * Brings the service up; called once by its owner.
	 */
	void start();

	void stop();
}
