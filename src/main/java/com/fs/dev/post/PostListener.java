package com.fs.dev.post;

/**
 * access interface when the Post Data Interface instance be fired.
 * <p>Title:  PostListener </p>
 * <p>Description:  interface whenever the message data will be post</p>
 *
 */
public interface PostListener {

	/**
	 * access interface when the Post Data Interface instance be fired.
	 * @param event the post information (may be null)
	 * @throws Exception when error cause
	 */
	public void notifyPost( PostEvent event ) throws Exception ;

} //@
