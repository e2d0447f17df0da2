/*
 * Implements the client storage contract without storing anything: open, close and delete do
 * nothing, and each lookup or save returns null.
 */
package at.lineapp.lineapplib.client.storage;

import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.RessurectionClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class EmptyDao implements IClientDAO
{

	public void close() { }

	public void deleteClient( UUID clientUUID ) { }

	public ArrayList<RessurectionClient> getAllClients() {
		return null;
	}

	public RessurectionClient getClient( UUID clientUUID ) {
		return null;
	}

	public void open() { }

	/**
	 * Callers get null here instead of a stored record, whatever client and timeout they pass.
	 */
	public RessurectionClient saveClient( Client client, Calendar timeOut ) {
		return null;
	}

}
