package com.fs.dev.post;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Vector;

/**
 * PostThread extends from PostTemplate and override from PostTemplate
 * <p>Title:  PostThread</p>
 *
 */
public class PostThread extends PostTemplate implements PostListener {

	/**
	 * Where this Thread Position will be belong
	 */
	private int index = -1 ;

	/**
	 * Whom the whole MultiPost
	 */
	protected JMultiPost multiposter = null ;

	/**
	 * What data will be handle
	 */
	protected LinkedList<PostDataInterface> datalist = new LinkedList<>() ;

	/**
	 * which processor will do the real action
	 */
	protected PostTemplate processor = null ;

	/**
	 * whether this thread be caused an exception or not
	 */
	private boolean caused = false ;

	/**
	 * who will handle this thread if it was Exception
	 */
	private PostTemplate handler = null ;

	/**
	 * PostThread constructor
	 * @param poster which will be belong
	 * @param processor the implmentation instance
	 * @param index the Thread Index
	 * @param collect the Data Collect
	 */
	public PostThread( JMultiPost poster, PostTemplate processor, int index, Collection<PostDataInterface> collect ) {
		super( poster.getPostThreadGroup(), "PostThread-" + String.valueOf( index ) ) ;
		// The thread joins the poster's thread group and runs at MAX_PRIORITY - 1, which is 9.
		setPriority( MAX_PRIORITY - 1 ) ;
		this.index = index ;
		this.multiposter = poster ;
		this.processor = processor ;
		// The processor is named after the poster plus the thread index, so index 2 gives
		// "<alias>_2".
		this.processor.setValidateRunning( false ) ; //it is run on Thread - use this instance to process
		// The processor opens connections of its own instead of sharing those obtained from the poster
		// with the other threads.
		this.processor.setConnection( null ) ;
		this.processor.setCenterConnection( null ) ;
		this.processor.setGlobalConnection( null ) ;
		this.processor.setAlias( poster.getAlias() + "_" + index ) ; //Program Alias as Multiposter's Program
		// A null collection leaves the queue empty, because addAll ignores null.
		this.addAll( collect ) ;
	} //@PostThread(JMultiPost poster, PostTemplate processor, int index, Collection collect )

	/**
	 * create one datadta to a Collection
	 * @param data one data
	 * @return Collection with one data element
	 */
	protected Collection createCollections(PostDataInterface data) {
		Vector vec = new Vector( 1 ) ;
		vec.addElement( data ) ;

		return vec ;
	} //@createCollections

	/**
	 * release the resource of this thread
	 */
	protected void finalize() throws Throwable {
		if( datalist != null ) {
			datalist.clear() ;
		}
		multiposter = null ;
		datalist = null ;
		processor = null ;
		handler = null ;
		super.finalize();
	} //@finalize()

	/**
	 * add the Post Data
	 * @param data which will be add data
	 */
	public void add(PostDataInterface data) {
		if( data == null ) {
			return ;
		}

		// Every change to datalist locks on the list itself. Other code touching it must use the
		// same lock.
		synchronized( datalist ) {
			datalist.addLast( data ) ;
		}
	} //@add(PostDataInterface data)

	/**
	 * add all Post Data
	 * @param collect a list of Post Data
	 */
	public void addAll(Collection<PostDataInterface> collect) {
		if( collect == null ) {
			return ;
		}

		synchronized( datalist ) {
			datalist.addAll( collect ) ;
		}
	} //@addAll(Collection collect)

	/**
	 * cancel this thread
	 */
	public void cancel() {
		setCancel( true ) ;
	}

	public LinkedList<PostDataInterface> getDataList() {
		// This returns the live list, not a copy. Callers must synchronize on it while iterating
		// or changing it.
		return datalist ;
	} //@getDatalist

	/**
	 * @return Returns the handler.
	 */
	public PostTemplate getHandler() {
		return handler ;
	}

	/**
	 * get the index of this thread
	 * @return the index of this thread
	 */
	public int getIndex() {
		return index ;
	} //@getIndex

	/**
	 * get the multiposter
	 * @return Multiposter
	 */
	public JMultiPost getMultiPoster() {
		return multiposter ;
	} //@getMultiPoster()

	/**
	 * get the Processor of this Thread
	 * @return the Processor of this Thread
	 */
	public PostTemplate getProcessor() {
		return processor ;
	} //@getProcessor

	/**
	 * @return Returns the caused.
	 */
	public boolean isCaused() {
		return caused ;
	}

	public void notifyPost( PostEvent msgevent ) {
		// A null event, or an event with no data, adds nothing. This method never throws.
		if( msgevent == null ) {
			return ;
		}

		add( msgevent.getDataInterface() ) ;
	} //@notifyPost(PostEvent msgevent)

	/**
	 * @param caused The caused to set.
	 */
	public void setCaused(boolean caused) {
		this.caused = caused ;
	}

	/**
	 * @param handler The handler to set.
	 */
	public void setHandler(PostTemplate handler) {
		this.handler = handler ;
	}
} //@
