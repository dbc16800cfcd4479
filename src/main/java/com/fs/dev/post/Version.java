/*
 * Describes the package's version as plain text. fetchDefinition returns the class name, then one
 * line per change entry. fetchVersion returns a single class=revision line. Both build new strings
 * with a StringBuilder on each call and keep no state.
 */
package com.fs.dev.post;

import com.fs.interfaces.VersionDefinitionInterface;

public class Version implements VersionDefinitionInterface {

	/**
	 * Each entry line reads "identifier : description" and ends with a newline. A line that starts
	 * with a tab continues the entry above it rather than starting a new one. Entries come out in
	 * the order they are appended, so the newest belongs at the bottom.
	 */
	public String fetchDefinition() {
		StringBuilder buffer = new StringBuilder();
		// Appending a Class object uses Class.toString, so the first line reads "class
		// com.fs.dev.post.Version" with the "class " prefix.
		buffer.append(Version.class).append("\n");
		buffer.append("FS-20111103-143949 : Initial version definition.\n");
		// The leading tab marks this line as a detail of the entry just above.
		buffer.append("\t- Modified SubPostTemplate, JPostTemplate, JPost, PostLibrary.\n");
		buffer.append("FS-20111107-151929 : Using simple logging facade for java (SLF4J).\n");
		buffer.append("FS-20111117-171919 : Support global bean in SubPostTemplate.\n");
		buffer.append("FS-20111121-111515 : Modified SubPostTemplate over load method dumpLog.\n");
		buffer.append("FS-20120113-113535 : Refactor getLogger method from SubPostTemplate to ProcessTemplate.\n");
		buffer.append("FS-20120126-105050 : Provide method abort() in order to throw AbandonExeption.\n");
		buffer.append("FS-20120531-181818 : Can loop back data post in case of failure.\n");
		buffer.append("FS-20120601-120202 : Fixed bug recursive set cancel process.\n");
		buffer.append("FS-20120605-095959 : Fixed loop back data re-entry.\n");
		buffer.append("FS-20120608-091929 : Provide PostDataAdapter class implements PostDataInterface.\n");
		buffer.append("FS-20121005-120000 : Fixed bug reading shift & skip date from command line.\n");
		buffer.append("FS-20131007-152535 : Refactor method in JPost.\n");
		buffer.append("FS-20131029-120000 : Refactor JPost by message log from debug to warning mode.\n");
		buffer.append("FS-20131211-163646 : parse date with default center connection if global connection is null.\n");
		buffer.append("FS-20140130-153545 : startTimer method provided.\n");
		buffer.append("FS-20140131-140000 : JMultiPost can customize re-entrance data.\n");
		buffer.append("FS-20140203-180000 : JMultiPost can round robin data into threads and can use executor service framework.\n");
		buffer.append("FS-20140204-135555 : JMultiPost break when transaction is not re-entranced.\n");
		buffer.append("FS-20140206-174545 : JMultiPost support fetching post data interface instead of feeding.\n");
		buffer.append("\t- SubPostTemplate support alias name.\n");
		buffer.append("FS-20140207-133030 : Can prepare in order to optimize post process.\n");
		buffer.append("FS-20140208-203535 : JMultiPost set alias into post thread, extract PostThread, FeedPostThread, FetchPostThread.\n");
		buffer.append("FS-20140209-143030 : JMultiPost support protected assignTo method to assign variables.\n");
		buffer.append("FS-20140210-114050 : Refactor PostThread extend PostTemplate.\n");
		buffer.append("FS-20140211-163636 : Pull up get/set thread count to JPostTemplate.\n");
		buffer.append("\t- ContentDataInterface class provided.\n");
		buffer.append("\t- Modified PostDataAdapter class.\n");
		buffer.append("FS-20140212-164656 : PostThread support get/get handler class.\n");
		buffer.append("FS-20140219-153545 : PostTemplate provide method get/set private transaction.\n");
		buffer.append("FS-20140225-211212 : initialize & finalize method provided.\n");
		buffer.append("FS-20140319-091525 : Provide & support method calling finalize(connection,centerConnection,globalConnection,Map) after end post.\n");
		buffer.append("FS-20140717-162636 : Verify properties value in getCommitwork, getSection, getCenterSection, getGlobalSection, getDateable, getBegindateable.\n");
		buffer.append("FS-20150211-123344 : JPostTemplate can customize get system date by tag SYSTEM_DATE_QUERY in global_config.xml.\n");
		buffer.append("FS-20150611-125900 : JPostTemplate set begin time before check can run & set after do time before insert post journal.\n");
		buffer.append("FS-20160210-155000 : JPost checkCanRun verify pre-program is empty to compose sql statement.\n");
		buffer.append("FS-20160212-145500 : New interface & class PostJournalInterface,PostJournal,JPostJournal to support new schema table with prefix.\n");
		buffer.append("FS-20160616-161616 : Return new connection if closed when get private,center and global connection.\n");
		buffer.append("FS-20160620-080500 : PostTemplate support cache connection setting.\n");
		buffer.append("FS-20160623-144500 : PostTemplate fixed bug on obtain private connection.\n");
		buffer.append("FS-20160704-133900 : Refactor class with override method finalize.\n");
		buffer.append("\t- Using StringBuilder handle string concatinate.\n");
		buffer.append("FS-20160705-174000 : Using StringBuilder handle string concatinate.\n");
		buffer.append("FS-20160707-142000 : ProcessThread added in order to process continue task.\n");
		buffer.append("FS-20160708-125000 : ProcessThreadFactory added.\n");
		buffer.append("FS-20160908-162000 : PostTemplate override closeConnections, dispose and destroy in order to close & dispose connections.\n");
		buffer.append("FS-20170428-094500 : PostThread and ProcessThread ignore setRelatable in constructor.\n");
		// The text always ends with a newline, because every appended line carries its own.
		return buffer.toString();
	}

	/**
	 * The revision tag holds the same identifier as the last entry appended in fetchDefinition, so
	 * a new entry there is matched by a change to this tag.
	 */
	public String fetchVersion() {
		// Produces one line, "class com.fs.dev.post.Version=$Revision: ... $", in the same
		// class=revision form that SubPostTemplate.fetchVersion appends.
		return new StringBuilder().append(Version.class).append("=$Revision: FS-20170428-094500 $\n").toString();
	}
}
