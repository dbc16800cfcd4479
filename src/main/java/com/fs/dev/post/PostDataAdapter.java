/*
 * Base bean for posted data items that are ordered and matched by a string key, which is set only
 * through the keyable constructor. It also carries a failure counter; the other interface methods
 * are empty or return null.
 */
package com.fs.dev.post;

import com.fs.dev.bean.BeanAdapter;
import com.fs.interfaces.RelatableInterface;

import java.sql.ResultSet;

public class PostDataAdapter extends BeanAdapter implements ContentDataInterface, Comparable{
	private int failure=0;
	private String keyable=null;
public PostDataAdapter() {
	super();
}
public PostDataAdapter(RelatableInterface parent) {
	super(parent);
}
public PostDataAdapter(String keyable) {
	super();
	this.keyable=keyable;
}
public void clear() {
}
/**
 * Orders by key, with a null key before any non-null one; for example, key "A" against "B" gives a
 * negative value. Objects that are not a PostDataInterface compare as 0.
 */
public int compareTo(Object object) {
	if(this==object)return 0;
	if(object==null)return 1;
	
	if (object instanceof PostDataInterface) {
		PostDataInterface d = (PostDataInterface) object;
		if(this.getKeyable()==null && d.getKeyable()==null)return 0;
		if(this.getKeyable()!=null && d.getKeyable()!=null)return this.getKeyable().compareTo(d.getKeyable());
		if(this.getKeyable()!=null && d.getKeyable()==null) return 1;
		if(this.getKeyable()==null && d.getKeyable()!=null) return -1;
	}
	
	return 0;
}
/**
 * Two null keys are equal. A null key against a non-null key, or any object that is not a
 * PostDataInterface, is unequal.
 */
public boolean equals(Object object) {
	if(this==object)return true;
	
	if(object instanceof PostDataInterface){
		PostDataInterface t=(PostDataInterface)object;
		if(this.getKeyable()==null && t.getKeyable()==null)return true;
		if(this.getKeyable()!=null)return this.getKeyable().equals(t.getKeyable());
	}

	return false;
}
public void fetchResult(ResultSet rs) throws Exception {
}
public Object getDataInterface() {
	return null;
}
public int getFailure() {
	return failure;
}
public String getKeyable() {
	return keyable;
}
public String getXml() {
	return null;
}
public void parse(String text) throws Exception {
}
public void setFailure(int failure) {
	this.failure =  failure;
}
public void setXml(String xml) {
}
}
