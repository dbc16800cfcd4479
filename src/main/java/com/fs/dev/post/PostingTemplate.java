package com.fs.dev.post;

import com.fs.dev.template.ProcessTemplate;

import java.sql.Timestamp;
import java.util.Vector;

/**
 * 主要功能：
 * 1. Post 別人時所用的基本資料：committed work
 * 2. commitedwork 不屬於 args 將會使用 property 設定
 * 3. beginDo 與 afterDo 的 Time Stamp
 * 4. 有一支 Listener 會被 Fired
 * <p>Title:  PostingTemplate</p>
 */
public class PostingTemplate extends SubPostTemplate {

	/**
	 * 當有資料讀取是否算是 Committeed Work
	 */
	private String commitwork = "1" ;

	/**
	 * 當所有 Do 執行完時的 Time stamp
	 */
	private Timestamp afterDoTime = null ;

	/**
	 * 當執行一開始的 Time stampe
	 */
	private Timestamp beginDoTime = null ;

	/**
	 * The Listener of the message post
	 */
	private Vector listeners = null ;

	/**
	 * Initial PostingTemplate Construction
	 */
	public PostingTemplate() {
	}

	/**
	 * Initial PostingTemplate Constructor by other ProcessTemplate
	 * @param parent ProcessTemplate (returnPool)
	 */
	public PostingTemplate(ProcessTemplate parent) {
		super( parent );
	}

	/**
	 * Initial PostingTemplate Constructor by other Alias
	 * @param str Alias (maybe ProgramId)
	 */
	public PostingTemplate(String str) {
		super(str);
	}

	/**
	 * Initial PostingTemplate Constructor by other PogramId & ProcessTemplate instance
	 * @param str Alias
	 * @param parent ProcessTemplate
	 */
	public PostingTemplate(String str, ProcessTemplate parent) {
		super(str, parent );
	}

	/**
	 * Initial PostingTemplate Construction by other ThreadGroup & Alias
	 * @param group ThreadGroup
	 * @param name Alias
	 */
	public PostingTemplate(ThreadGroup group, String name) {
		super(group, name );
	}

	/**
	 * Initial PostingTemplate Construction by other ThreadGroup & Alias & ReturnProcess
	 * @param group ThreadGroup
	 * @param name Alias
	 * @param parent ProcessTemplate
	 */
	public PostingTemplate(ThreadGroup group, String name, ProcessTemplate parent) {
		super(group, name, parent );
	}

	/**
	 * release the listeners and time stamps
	 */
	protected void finalize() throws Throwable {
		if( listeners != null ) {
			listeners.clear() ;
		}
		// This only drops references; listeners are not notified.
		commitwork = null ;
		afterDoTime = null ;
		beginDoTime = null ;
		listeners = null ;

		super.finalize();
	} //@finalize

	/**
	 * firedPost by the specified PostDataInterface
	 * @param data specified data
	 */
	protected void firedPost( PostDataInterface data ) throws Exception {
		if( data == null ) {
			return ;
		}
		// This instance is the event source. A null data value fires nothing.
		firedPost( new PostEvent( this, data ) ) ;
	} //@firedPost(PostDataInterface data)

	/**
	 * firedPost the Post event
	 * @param e the event of the Q.
	 */
	protected void firedPost( PostEvent e ) throws Exception {
		if( e == null ) {
			return ;
		}

		if( listeners == null ) {
			return ;
		}
		Vector aList ;
		synchronized( this ) {
			// Listeners are notified from a snapshot, so a listener may add or remove listeners
			// during notification without disturbing this loop.
			aList = (Vector)listeners.clone() ;
		}

		// An exception from one listener stops the loop. The listeners after it are not notified
		// for this event.
		for( int i = 0 ; i < aList.size() ; i++ ) {
			( ( PostListener ) aList.elementAt(i)).notifyPost( e ) ;
		}
	} //@firedPost(PostEvent e)

	/**
	 * add the message listener
	 * @param l the listener instance
	 */
	public void addPostListener( PostListener l ) {
		if( l == null ) {
			return ;
		}
		// The list is created on first use. A listener that is already registered is not added
		// twice.
		if( listeners == null ) {
			listeners = new Vector() ;
		}
		if( listeners.contains( l ) ) {
		  return ;
		}
		listeners.addElement( l ) ;
	} //@addPostListener(PostListener l)

	/**
	 * {@inheritDoc}
	 * @see com.fs.dev.version.VersionAdapter#fetchVersion()
	 */
	public String fetchVersion() {
		return new StringBuilder()
			.append(super.fetchVersion())
			.append(PostingTemplate.class)
			.append("=$Revision$\n")
			.toString();
	} //@fetchVersion

	/**
	 * @return Returns the afterDoTime.
	 */
	public Timestamp getAfterDoTime() {
		return afterDoTime ;
	} //@getAfterDoTime()

	/**
	 * @return Returns the beginDoTime.
	 */
	public Timestamp getBeginDoTime() {
		return beginDoTime ;
	} //@getBeginDoTime

	/**
	 * @return Returns the commitedwork.
	 */
	public String getCommitwork() {
		// The "c" property overrides the field, so setCommitwork has no effect while that property
		// is present.
		String commwork = ( String ) getProperties().get( "c" ) ;
		if( commwork != null ) {
			return commwork ;
		}
		return commitwork ;
	}

	/**
	 * @return whether the commitwork means committed work.
	 */
	public boolean isCommittedWork() {
		// Only "1", "true" or "t" count as committed work; case is ignored for the last two.
		// Anything else, including null, counts as not committed.
		return ( "1".equals(getCommitwork() ) || "true".equalsIgnoreCase( getCommitwork() ) || "t".equalsIgnoreCase( getCommitwork() ) ) ;
	} //@isCommittedWork()

	/**
	 * obtain the template's resource with this instance
	 * @param temp the source template
	 */
	public void obtain( ProcessTemplate temp ) {
		if( temp == null ){
			return ;
		}
		if( temp == this ) {
			return ;
		}
		super.obtain(temp) ;

		if( temp instanceof PostingTemplate ) {
			PostingTemplate posttemp = ( PostingTemplate ) temp ;

			setAfterDoTime( posttemp.getAfterDoTime() ) ;
			setBeginDoTime( posttemp.getBeginDoTime() ) ;
			// The getter is used, so a "c" property value on the source template is stored here as
			// a plain field.
			setCommitwork( posttemp.getCommitwork() ) ;
		} //@if
	} //@obtain

	/**
	 * remove the listener
	 * @param l the listener to remove
	 */
	public void removePostListener( PostListener l ) {
		if( l == null ) {
			return ;
		}
		if( listeners == null ) {
			return ;
		}
		if( listeners.contains( l ) ) {
			listeners.removeElement( l ) ;
		}
	} //@removePostListener(PostListener l)

	/**
	 * remove the listeners - change as empty
	 */
	public void removePostListeners() {
		if( listeners == null ) {
			return ;
		}
		listeners.removeAllElements() ;
	} //@removePostListeners

	/**
	 * @param afterDoTime The afterDoTime to set.
	 */
	public void setAfterDoTime(Timestamp afterDoTime) {
		this.afterDoTime = afterDoTime ;
	}

	/**
	 * @param beginDoTime The beginDoTime to set.
	 */
	public void setBeginDoTime(Timestamp beginDoTime) {
		this.beginDoTime = beginDoTime ;
	} //@setBeginDoTime

	/**
	 * @param commitwork The commitwork to set.
	 */
	public void setCommitwork(String commitwork) {
		this.commitwork = commitwork ;
	}
} //@
