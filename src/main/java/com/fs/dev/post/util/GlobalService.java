/*
 * Runs a standalone RMI server that hands out constants to other processes. main creates a
 * registry on the chosen port and binds one GlobalService under the service name; each remote call
 * then builds a new GlobalContext and returns the map it loads.
 */
package com.fs.dev.post.util;

import com.fs.dev.post.interfaces.GlobalRemoteInterface;
import com.fs.interfaces.VersionInterface;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

public class GlobalService extends UnicastRemoteObject implements GlobalRemoteInterface, VersionInterface
{
	public GlobalService() throws RemoteException {
	}
	
	public String fetchVersion() {
		return GlobalService.class + "=$Revision$\n";
	}	
	
	/**
	 * Defaults are port 6666 and name constantservice; -p and -s take the following argument, and
	 * -t enables tracing with an optional file name. Output moves to the file, in append mode,
	 * only after binding, and startup errors exit with status 0.
	 */
	public static void main(String[] argv) {
		String port 			= "6666";
		String servicename 		= "constantservice";
		boolean trace 			= false;
		String tracefile 		= "trace.log";
		
		System.out.println("USAGE : " + GlobalService.class + " -p port-number -s service-name -t trace-file");
		try {
			int isz = argv.length;
			for (int i = 0; i < isz; i++) 
			{
				String para = argv[i];
				if (para.equalsIgnoreCase("-p")) {
					if (argv.length > i + 1)
						port = argv[i + 1];
				} else if (para.equalsIgnoreCase("-s")) {
					if (argv.length > i + 1)
						servicename = argv[i + 1];
				} else if (para.equalsIgnoreCase("-t")) {
					trace = true;
					if (argv.length > i + 1)
						tracefile = argv[i + 1];
				}
			}				
			Registry reg = LocateRegistry.createRegistry(Integer.parseInt(port));
			GlobalService service = new GlobalService();
			
			reg.rebind(servicename, service);

			System.out.println(servicename + " start a port " + port);
			if (trace) {
				FileOutputStream fileoutput = null;
				try {
					fileoutput = new FileOutputStream(tracefile, true);
					PrintStream ps = new PrintStream(fileoutput);
					System.out.println(tracefile + " opened ...");
					System.setOut(ps);
					System.setErr(ps);
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}					
			}
		} catch (RemoteException ex) {
			System.err.println(ex);
			ex.printStackTrace();
			System.exit(0);
		} catch (Exception ex) {
			System.err.println(ex);
			ex.printStackTrace();
			System.exit(0);
		}
	}
	
	/**
	 * A new context per call means every request opens a fresh connection and reruns the loaders.
	 */
	public Map remote(Map map) throws RemoteException 
	{
		GlobalContext ctx = new GlobalContext();
		return ctx.remote(map);
	}	
}
