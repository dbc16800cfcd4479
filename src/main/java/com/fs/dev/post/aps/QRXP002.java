/*
 * Polls an input folder for PDF files, turns each page into an image and reads QR codes that name
 * the contact card and document type for the pages that follow. A page with a QR code only sets
 * the current card and type. Each page without one is saved as an .fsg file, and optionally as a
 * PNG, in the output folder and recorded in the mapim table. The polling loop in post runs each
 * file in its own transaction on one connection. It then renames the file with .err or .tmp, so it
 * no longer matches the pdf extension check.
 */
package com.fs.dev.post.aps;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.encrypt.StringEncrypter;
import com.fs.dev.post.JPost;
import com.fs.dev.tool.FreewillImage;
import com.fs.dev.tool.Pdf2Image;
import com.fs.dev.tool.QRCode;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import javax.imageio.ImageIO;

public class QRXP002 extends JPost {

	private String inputPath = "";
	private String outputPath = "";
	private boolean renamed = true;
	private boolean rawImageSaved = true;

	/**
	 * Mutable holder that lets processImage report back how many pages it saved, since its boolean
	 * result already signals success.
	 */
	public class Counter {
		public int counter = 0;
	}

	public QRXP002() {
		super("QRXP002");
		setSection("CTDB");
		// 300000 ms, so the loop in post sleeps five minutes between folder scans.
		setInterval(300000);
		setPrivateTransaction(true);
	}

	public static void main(String[] args) {
		try {

			if (args.length > 0) {
				QRXP002 post = new QRXP002();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.setDoDate(new java.sql.Date(System.currentTimeMillis()));
				// Hard-coded default folders are set before mainpost runs; both end with a
				// separator because file names are appended directly to them.
				post.setInputPath("D:\\xdoc\\qrrx002\\input\\");
				post.setOutputPath("D:\\xdoc\\qrrx002\\output\\");
				post.mainpost(args);
			} else {
				usage();
				System.out.println("\t-inpath path or folder to read pdf files");
				System.out.println("\t-outpath path or folder to be saved image as fsg");
				System.out.println("\t-rename (true/false) to rename input file after read in");
				System.out.println("\t-raw (true/false) to save raw image as png");
			}
		} catch (SQLException ex) {
			ex.printStackTrace(System.err);
			System.err.println("ERROR CODE : " + ex.getErrorCode());
			System.exit(1);
		} catch (Throwable ex) {
			ex.printStackTrace(System.err);
			System.exit(1);
		}
	}

	/**
	 * The page argument is stored as seqno, so the n-th saved page of a file gets seqno n;
	 * editdate keeps only the date part of edittime.
	 */
	protected boolean persistImage(Connection privateConn, int index, int page, String filename, String cardid,
			String doctype, Timestamp edittime) throws Exception {

		// map contact card with file
		KnSQL knsql = new KnSQL(this);
		knsql.append("insert into mapim(cardid,doctype,filename,seqno,editdate) ");
		knsql.append("values(?cardid,?doctype,?filename,?seqno,?editdate) ");

		knsql.setParameter("cardid", cardid);
		knsql.setParameter("doctype", doctype);
		knsql.setParameter("filename", filename);
		knsql.setParameter("seqno", page);
		knsql.setParameter("editdate", new java.sql.Date(edittime.getTime()));

		knsql.executeUpdate(privateConn);
		return true;

	}

	protected boolean processImage(Image[] images, Connection privateConn, Counter count) throws Exception {

		if (images != null) {
			Timestamp edittime = new Timestamp(System.currentTimeMillis());
			// Pages without a QR code take the card and doctype of the nearest earlier QR page. A
			// QR page followed by two plain pages therefore yields two rows for that card, with
			// seqno 1 and 2.
			count.counter = 0;
			String cardid = null;
			String doctype = null;

			FreewillImage fimg = new FreewillImage();
			QRCode qr = new QRCode();
			for (int i = 0; i < images.length; i++) {
				Image img = images[i];

				try {
					BufferedImage bufimg = (BufferedImage) img;
					if (qr.readIn(bufimg)) {

						String text = qr.getText();
						System.out.println("reading (" + i + ") : " + text);

						if (text != null) {
							// Expects at least two |-separated parts, the hex-encoded card id and
							// then the document type; any further parts are ignored.
							String[] texts = BeanUtility.split(text.trim(), "|");
							if (texts.length > 1) {
								cardid = texts[0];
								doctype = texts[1];
								cardid = StringEncrypter.fromHex(cardid);
								System.out.println("valid (" + (i + 1) + ", card=" + cardid + ", doctype=" + doctype);
							} else {
								System.out.println("Invalid format on page " + (i + 1));
								if (isRawImageSaved()) {
									// A malformed QR page fails the whole file. With raw saving
									// on, the page is first written as
									// scan_<page>_<nanotime>_err.png.
									String filename = "scan_" + (i + 1) + "_" + System.nanoTime();
									String fullfilename = getOutputPath() + filename + "_err.png";

									FileOutputStream output = new FileOutputStream(fullfilename);
									try { ImageIO.write(bufimg, "png", output); } finally { output.close(); }
								}
								return false;
							}
						} else {
							System.out.println("No contents found on page " + (i + 1));
							return false;
						}
					} else {
						// Incremented before the name is built, so it equals the seqno passed to
						// persistImage.
						count.counter++;

						String filename = "scan_" + (i + 1) + "_" + doctype + "_" + System.nanoTime();
						// Rejects a doctype that carries a path separator: for a doctype of a/b
						// the name scan_2_a/b_123 differs from its File name b_123, so the page is
						// not written.
						if (!isPlainFileName(filename)) {
							System.out.println("Invalid document type on page " + (i + 1));
							return false;
						}

						String fullfilename = getOutputPath() + filename + ".fsg";
						System.out.println("create file for : " + cardid + " -> " + fullfilename);
						FileOutputStream output = new FileOutputStream(fullfilename);
						try { fimg.saveImageAsFsg(img, output); } finally { output.close(); }

						if (isRawImageSaved()) {
							fullfilename = getOutputPath() + filename + ".png";

							output = new FileOutputStream(fullfilename);
							try { ImageIO.write(bufimg, "png", output); } finally { output.close(); }
						}

						persistImage(privateConn, i, count.counter, filename + ".fsg", cardid, doctype,
								edittime);

					}


				} catch (Exception ex) {
					// Any failure on a page, from the cast to the insert, ends the file as failed;
					// rows inserted for earlier pages stay in the open transaction, which post
					// still commits.
					ex.printStackTrace();
					return false;
				}

			}
			return true;
		}

		return true;
	}

	private static boolean isPlainFileName(String name) {
		return name.equals(new File(name).getName());
	}

	public String getInputPath() {
		return inputPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public boolean isRawImageSaved() {
		return rawImageSaved;
	}

	public boolean isRenamed() {
		return renamed;
	}

	@Override
	public String post(Connection privateConn, Connection centerConn, Connection globalConn, Map transientVar)
			throws Exception {

		// Unless both folders are configured, the loop never starts.
		if (getInputPath() == null || getInputPath().length() <= 0 || getOutputPath() == null
				|| getOutputPath().length() <= 0) {
			return null;
		}


		setCancel(false);
		// Runs until setCancel(true) is called; each pass lists the input folder once and then
		// sleeps for the interval.
		while (!isCancel()) {
			File indir = new File(getInputPath());
			if (indir.exists()) {
				File[] infiles = indir.listFiles();
				if (infiles != null && infiles.length > 0) {
					for (File ifile : infiles) {
						try {

							// A failed file is renamed to .err and its transaction is still
							// committed. An exception instead rolls back that file's rows and
							// leaves the file in place for the next pass.
							privateConn.setAutoCommit(false);
							boolean posted = post(privateConn, ifile);

							if (!posted) {
								File errfile = new File(ifile.getAbsolutePath() + ".err");
								ifile.renameTo(errfile);
								System.out.println("rename to : " + errfile.getAbsolutePath());
							}
							privateConn.commit();

						} catch (Exception ex) {
							ex.printStackTrace();
							try {
								privateConn.rollback();
							} catch (Exception e) {}
						}
					}


				} else {
					System.out.println("No files found on " + getInputPath());

				}

			} else {
				System.out.println(getInputPath() + " not found");
			}

			Thread.sleep(getInterval());
		}


		return null;
	}

	public boolean post(Connection privateConn, File ifile) throws Exception {

		// Folders and non-PDF files return true and are left untouched, so every pass sees them
		// again.
		if (ifile.isFile()) {
			// The extension is the text after the last dot, and a name with no dot is compared
			// whole. The check ignores case, so scan.PDF qualifies.
			int idx = ifile.getName().lastIndexOf(".");
			String ext = ifile.getName().substring(idx + 1);
			if ("pdf".equalsIgnoreCase(ext)) {
				System.out.println("processing file : " + ifile.getAbsolutePath());

				FileInputStream fis = new FileInputStream(ifile);
				Pdf2Image pdf2img = new Pdf2Image(fis);
				Image[] images;
				try { images = pdf2img.getImages(); } finally { fis.close(); }

				if (images == null) {
					System.out.println("file fail : " + ifile.getAbsolutePath());
					return false;
				}
				Counter count = new Counter();
				boolean reply = processImage(images, privateConn, count);
				if (!reply) {
					System.out.println("file fail : " + ifile.getAbsolutePath());
					return false;
				}
				System.out.println("processing " + ifile.getAbsolutePath() + " of " + count.counter
						+ " images.");

				// Appending .tmp makes later passes skip the file. If renaming is off, or no page
				// was saved, the file stays in place and is processed again on the next pass.
				if (count.counter > 0) {
					if (isRenamed()) {
						File tmpfile = new File(ifile.getAbsolutePath() + ".tmp");
						ifile.renameTo(tmpfile);
						System.out.println("rename to : " + tmpfile.getAbsolutePath());

					}
				} else {
					System.out.println("Invalid pattern or undocumentary on " + ifile.getAbsolutePath());
				}

			}

		}

		return true;

	}

	@Override
	public void readArguments(String[] args) throws Exception {
		super.readArguments(args);

		if (args != null) {

			if (args.length > 0) {
				int sz = args.length;
				// Values are not skipped after a flag, so each value is also compared against the
				// flag names.
				for (int i = 0; i < sz; i++) {
					String para = args[i];
					if (para.equalsIgnoreCase("-inpath")) {
						// A flag's value is taken only when the next argument is not empty and does
						// not start with -.
						if (args.length > (i + 1) && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')
							setInputPath(args[i + 1]);
					} else if (para.equalsIgnoreCase("-outpath")) {
						if (args.length > (i + 1) && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')
							setOutputPath(args[i + 1]);
					} else if (para.equalsIgnoreCase("-rename")) {
						// A bare -rename turns renaming on. A following value goes through
						// Boolean.valueOf, so only true, in any case, enables it, and any other
						// word disables it.
						setRenamed(true);
						if (args.length > (i + 1) && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-') {
							setRenamed(Boolean.valueOf(args[i + 1]));
						}
					} else if (para.equalsIgnoreCase("-raw")) {
						// Same rule as -rename, applied to saving raw PNG copies.
						setRawImageSaved(true);
						if (args.length > (i + 1) && !args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-') {
							setRawImageSaved(Boolean.valueOf(args[i + 1]));
						}
					}
				}
			}
		}
	}

	/**
	 * @param path
	 *            the inputPath to set
	 */
	public void setInputPath(String path) {
		this.inputPath = path;
	}

	/**
	 * @param outputPath
	 *            the outputPath to set
	 */
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	/**
	 * @param saved
	 *            the rawImageSaved to set
	 */
	public void setRawImageSaved(boolean saved) {
		this.rawImageSaved = saved;
	}

	/**
	 * @param renamed
	 *            the renamed to set
	 */
	public void setRenamed(boolean renamed) {
		this.renamed = renamed;
	}

}
