/*
 * Holds one audit-log entry (user, pid, action, plus an edit date and time) and writes it as a row
 * of the logs table through insert. Values come from the constructor, the setters or fetchResult
 * reading a result row. getXml and toString render the same fields as text.
 */
package com.fs.dev.post.aps;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.misc.Trace;
import com.fs.dev.post.PostDataAdapter;

import java.sql.Connection;

public class LogsContent extends PostDataAdapter {
	private String user = null;
	private String pid = null;
	private String action = null;
	/**
	 * Both stamps take the clock at construction time, so an entry built early and inserted later
	 * keeps its creation moment unless the setters replace them.
	 */
	private java.sql.Date editdate = new java.sql.Date(System.currentTimeMillis());
	private java.sql.Time edittime = new java.sql.Time(System.currentTimeMillis());

	public LogsContent() {
		super();
	}

	public LogsContent(String user, String pid, String action) {
		super();
		this.user = user;
		this.pid = pid;
		this.action = action;
	}

	/**
	 * Copies only the user, pid and action columns, so the date and time are never read from the
	 * row. A null result set leaves every field as it was.
	 */
	public void fetchResult(java.sql.ResultSet rs) throws Exception {
		if (rs == null)
			return;

		setUser(rs.getString("user"));
		setPid(rs.getString("pid"));
		setAction(rs.getString("action"));
	}

	public String getAction() {
		return action;
	}

	public Object getDataInterface() {
		return null;
	}

	public java.sql.Date getEditdate() {
		return editdate;
	}

	public java.sql.Time getEdittime() {
		return edittime;
	}

	/**
	 * The user doubles as the key of the entry.
	 */
	public String getKeyable() {
		return user;
	}

	public String getPid() {
		return pid;
	}

	public String getUser() {
		return user;
	}

	/**
	 * Values are concatenated without escaping, and a null field appears as the text null, whereas
	 * toString prints an empty string for it.
	 */
	public String getXml() {
		StringBuffer buf = new StringBuffer();
		buf.append("<data-contents>");
		buf.append("<user>" + user + "</user>");
		buf.append("<pid>" + pid + "</pid>");
		buf.append("<action>" + action + "</action>");
		buf.append("<editdate>" + editdate + "</editdate>");
		buf.append("<edittime>" + edittime + "</edittime>");

		buf.append("</data-contents>");
		return buf.toString();
	}

	public int insert(Connection connection) throws Exception {

		Trace.debug(this, this + " connection=" + connection);
		// A missing connection means nothing is written and zero is returned.
		if (connection == null)
			return 0;

		KnSQL knsql = new KnSQL(this);
		knsql.append("insert into logs(user,pid,action,editdate,edittime,curtime) ");
		knsql.append("values(?user,?pid,?action,?editdate,?edittime,?curtime)");
		knsql.setParameter("user", getUser());
		knsql.setParameter("pid", getPid());
		knsql.setParameter("action", getAction());
		knsql.setParameter("editdate", getEditdate());
		knsql.setParameter("edittime", getEdittime());
		// curtime is the clock at insert time in milliseconds, separate from editdate and
		// edittime, which may be older.
		knsql.setParameter("curtime", new Long(System.currentTimeMillis()));

		return knsql.executeUpdate(connection);
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setEditdate(java.sql.Date editdate) {
		this.editdate = editdate;
	}

	public void setEdittime(java.sql.Time edittime) {
		this.edittime = edittime;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * The XML argument is ignored; nothing is parsed back into the fields.
	 */
	public void setXml(String xml) {
	}

	public String toString() {
		return "user=" + ((user == null) ? "" : user) + ", pid=" + ((pid == null) ? "" : pid) + ", action="
				+ ((action == null) ? "" : action) + ", editdate="
				+ ((editdate == null) ? "" : ("" + editdate)) + ", edittime=" + ((edittime == null) ? "" : ("" + edittime));
	}

}
