/*
 * Post journal whose getPrefix returns "s_"; all other behaviour is inherited from PostJournal
 * unchanged.
 */
package com.fs.dev.post;

import com.fs.interfaces.RelatableInterface;

public class JPostJournal extends PostJournal {
	
	public JPostJournal(){
		super();
	}
	
	public JPostJournal(RelatableInterface parent){
		super(parent);
	}
	
	/** get prefix word */
	@Override
	public String getPrefix(){
		return "s_";
	}
}
