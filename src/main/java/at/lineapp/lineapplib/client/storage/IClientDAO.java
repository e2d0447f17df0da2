/*
 * Declares storage of clients keyed by UUID, with open and close calls, single and full lookups,
 * deletion, and saving a client with a timeout calendar.
 */
package at.lineapp.lineapplib.client.storage;

import at.lineapp.lineapplib.client.Client;
import at.lineapp.lineapplib.client.RessurectionClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public interface IClientDAO
{

	void close();

	void deleteClient( UUID clientUUID );

	ArrayList<RessurectionClient> getAllClients();

	RessurectionClient getClient( UUID clientUUID );

	void open();

	RessurectionClient saveClient( Client client, Calendar timeOut );

}
