package com.fs.dev.post;

import java.util.EventObject;

/**
 * The event that PostingTemplate fires to its PostListeners: the post data and the template that
 * fired it.
 */
public class PostEvent extends EventObject {
	private final transient PostDataInterface data;

	public PostEvent(Object source, PostDataInterface data) {
		super(source);
		this.data = data;
	}

	public PostDataInterface getDataInterface() {
		return data;
	}
}
