/*
 * RMI contract that returns the constants map for a caller's map of transient variables.
 */
package com.fs.dev.post.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

public interface GlobalRemoteInterface extends Remote
{
	public Map remote(java.util.Map transientVar) throws RemoteException;
}
