/*
 * Data item with a key, an XML form, an underlying data object and a failure count.
 */
package com.fs.dev.post;

public interface PostDataInterface extends KeyableInterface{
	public Object getDataInterface();
	public java.lang.String getXml();
	public void setXml(java.lang.String xml);
	public void setFailure(int failure);
	public int getFailure();
}
