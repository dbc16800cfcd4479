/*
 * Checked exception for a cancelled process, carrying an optional process id (null when omitted)
 * and a default or custom message.
 */
package com.fs.dev.post;

public class CancelException extends Exception{
	private String pid = null;
	public CancelException(){
		super("Cancel Process");
	}
	public CancelException(String processid){
		super("Cancel Process");
		pid = processid;
	}
	public CancelException(String processid, String msg){
		super(msg);
		pid = processid;
	}
	public String getProcess(){return pid;}
}
