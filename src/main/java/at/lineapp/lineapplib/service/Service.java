/*
 * Thread whose run() starts the given ConnectionManager, so starting this thread performs the
 * manager's startup off the calling thread.
 */
package at.lineapp.lineapplib.service;

/**
 * The library-entry point for threaded services.
 */
public abstract class Service extends Thread implements IService {
	private ConnectionManager manager;

	public Service(ConnectionManager manager) {
		this.manager = manager;
	}

	public ConnectionManager getManager() {
		return manager;
	}

	@Override
	public void run() {
		manager.start();
	}
}
