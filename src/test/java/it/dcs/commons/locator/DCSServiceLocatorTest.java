package it.dcs.commons.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.naming.Context;
import javax.naming.NamingException;

import org.junit.Test;

public class DCSServiceLocatorTest {

	/**
	 * Remote interface for the test object; its method declares RemoteException, as RMI requires
	 * of remote methods.
	 */
	public interface Greeter extends Remote {
		String greet(String name) throws RemoteException;
	}

	public static class GreeterImpl implements Greeter {
		public String greet(String name) {
			return "Ciao " + name;
		}
	}

	@Test
	public void getServiceReturnsTheObjectBoundInTheRegistry() throws Exception {
		int port;
		// Port 0 picks a free port; the socket is closed at once so the registry can take that
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Registry registry = LocateRegistry.createRegistry(port);
		GreeterImpl impl = new GreeterImpl();
		try {
			// Exporting on port 0 gives the object an anonymous port; the exported stub, not the
			// object, is what gets bound.
			registry.bind("greeter", UnicastRemoteObject.exportObject(impl, 0));
			Greeter greeter = (Greeter) DCSServiceLocator.getInstance().getService("rmi://localhost:" + port + "/greeter");
			assertEquals("Ciao Mario", greeter.greet("Mario"));
			try {
				DCSServiceLocator.getInstance().getService("rmi://localhost:" + port + "/missing");
				fail("unknown name found");
			} catch (NamingException expected) {
			}
		} finally {
			// Unexporting both in finally frees the port and the RMI threads even when an
			// assertion fails.
			UnicastRemoteObject.unexportObject(impl, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}

	@Test
	public void aNamingContextThatCannotBeCreatedIsANamingException() throws Exception {
		// A factory class that cannot be loaded makes creating the initial context fail, and the
		// locator must report that as NamingException.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "it.dcs.missing.ContextFactory");
		try {
			DCSServiceLocator.getInstance().getService("rmi://localhost:1099/greeter");
			fail("looked up without a naming context");
		} catch (NamingException expected) {
		} finally {
			// Cleared in finally so later tests use the default context factory.
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}
}
