/*
 * Polls an input folder for PDF files, renders each page to an image and uses barcode pages to
 * split the pages into documents per card. A page whose barcode reads "hexcard|doctype" sets the
 * current card id (run through StringEncrypter.fromHex) and document type. Each later page without
 * a barcode is written to the output folder as an .fsg file, plus an optional raw .png, and gets a
 * row in mapim. The outer post loops until cancelled and handles each file in its own transaction
 * through post(Connection, File, Counter), which calls processImage, which calls persistImage.
 */
package com.fs.dev.post.aps;

import com.fs.bean.misc.KnSQL;
import com.fs.bean.util.BeanUtility;
import com.fs.dev.encrypt.StringEncrypter;
import com.fs.dev.post.JPost;
import com.fs.dev.tool.BarCode;
import com.fs.dev.tool.FreewillImage;
import com.fs.dev.tool.Pdf2Image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import javax.imageio.ImageIO;

/**
* this tserver post class do the processing of extracting images from pdf files
* found in the input folder and saving them into the output folder.
*/
public class QRXP003 extends JPost
{
	/**
	 * Mutable holder that lets processImage hand back how many pages it saved, since its return
	 * value only signals success.
	 */
	public class Counter
	{
		public int counter = 0;
	}
	
	/**
	 * Both paths start empty, and post returns at once unless both are set; file names are
	 * appended directly to the output path, so it must end in a separator.
	 */
	private String inputPath = "";
	private String outputPath = "";
	private boolean renamed = true;
	private boolean rawImageSaved = true;
	
	public QRXP003()
	{
		super("QRXP003");
		setSection("CTDB");
		// 300000 ms, i.e. five minutes, is the sleep between folder sweeps in post.
		setInterval(300000);
		setPrivateTransaction(true);
	}

	public static void main(String[] args)
	{
		try
		{
			if (args.length > 0)
			{
				QRXP003 post = new QRXP003();
				post.setValidateRunning(false);
				post.setConnectionPool(false);
				post.setDoDate(new java.sql.Date(System.currentTimeMillis()));
				// Trailing separators are needed because getOutputPath is concatenated straight
				// onto file names.
				post.setInputPath("D:\\xdoc\\qrrx003\\input\\");
				post.setOutputPath("D:\\xdoc\\qrrx003\\output\\");
				post.mainpost(args);
			}
			else
			{
				JPost.usage();
				System.out.println("\t-inpath path or folder to read pdf files");
				System.out.println("\t-outpath path or folder to be saved image as fsg");
				System.out.println("\t-rename (true/false) to rename input file after read in");
				System.out.println("\t-raw (true/false) to save raw image as png");
			}
		}
		catch (SQLException ex)
		{
			ex.printStackTrace(System.err);
			System.err.println("ERROR CODE : " + ex.getErrorCode());
			System.exit(1);
		}
		catch (Throwable ex)
		{
			ex.printStackTrace(System.err);
			System.exit(1);
		}
	}
	
	/**
	 * seqno receives the counter value, the position of the saved page among this file's saved
	 * pages starting at 1, not the PDF page index; editdate keeps only the date part of edittime.
	 */
	protected boolean persistImage(Connection privateConn, int index, int page, String filename, String cardid, String doctype, Timestamp edittime) throws Exception
	{		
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
	
	protected boolean processImage(Image[] images, Connection privateConn, Counter count) throws Exception
	{
		if (images != null)
		{
	        // One timestamp per file, so every mapim row from the same PDF shares its editdate.
	        Timestamp edittime = new Timestamp(System.currentTimeMillis());
			// Reset per call so the count covers only this file.
			count.counter = 0;
			String cardid = null, doctype = null;
			FreewillImage fimg = new FreewillImage();
			BarCode br = new BarCode();
			for (int i = 0; i < images.length; i++)
			{
				Image img = images[i];
				try 
				{
					// Assumes the renderer returns BufferedImages; a ClassCastException is caught
					// below and fails the file.
					BufferedImage bufimg = (BufferedImage) img;
					if (br.readIn(bufimg))
					{
						String text = br.getText();
						System.out.println("reading (" + (i + 1) + ") : [" + text + "]");
						if (text != null)
						{
							// Example: " 3132|PASSPORT " is trimmed and split into "3132" and
							// "PASSPORT", giving cardid fromHex("3132") and doctype "PASSPORT";
							// fields past the second are ignored.
							String[] texts = BeanUtility.split(text.trim(), "|");
							if (texts.length > 1)
							{
								cardid = texts[0];
								doctype = texts[1];
								cardid = StringEncrypter.fromHex(cardid);
								System.out.println("valid (" + (i + 1) +"), card=" + cardid + ", doctype=" + doctype);
							}
							else
							{
								System.out.println("Invalid format on page " + (i + 1));
								if (isRawImageSaved())
								{
									// The name carries the page number and nanoTime so repeated
									// failures don't overwrite each other.
									String filename = "scan_" + (i + 1) + "_" + System.nanoTime();
							        String pngfilename = getOutputPath() + filename + "_err.png"; 
							        FileOutputStream png = new FileOutputStream(pngfilename);
							        try { ImageIO.write(bufimg, "png", png); } finally { png.close(); }
								}
								return false;
							}
						}
						else
						{
							System.out.println("No contents found on page " + (i + 1));
							return false;
						}
					}
					else
					{
						// Pages before the first valid barcode are skipped without being saved or
						// counted.
						if (cardid != null && doctype != null)
						{
							count.counter++;
					        // Example: page 3 with doctype "ID" gives "scan_3_ID_" followed by
					        // nanoTime.
					        String filename = "scan_" + (i + 1) + "_" + doctype + "_" + System.nanoTime(); 
					        // getName differs from the whole string when doctype holds a path
					        // separator, so a barcode cannot place files outside the output
					        // folder; the thrown exception fails the file.
					        if (!new File(filename).getName().equals(filename))
					        {
					        	throw new IOException("Invalid document type : " + doctype);
					        }
					        String fullfilename = getOutputPath() + filename + ".fsg"; 						
							System.out.println("create file for : " + cardid + " -> " + fullfilename);
					        FileOutputStream output = new FileOutputStream(fullfilename);
					        try { fimg.saveImageAsFsg(img, output); } finally { output.close(); }
					        if (isRawImageSaved())
					        {
						        String pngfilename = getOutputPath() + filename + ".png"; 
						        FileOutputStream png = new FileOutputStream(pngfilename);
						        try { ImageIO.write(bufimg, "png", png); } finally { png.close(); }
					        }
					        // Only the bare .fsg name is stored, not the output folder.
					        persistImage(privateConn, i, count.counter, filename + ".fsg", cardid, doctype, edittime);
						}
					}
				}
				catch (Exception ex)
				{
					// Any failure stops the file at this page; files and rows already written for
					// earlier pages stay.
					ex.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}
	
	public String getInputPath()
	{
		return inputPath;
	}
	
	public String getOutputPath()
	{
		return outputPath;
	}
	
	public boolean isRawImageSaved()
	{
		return rawImageSaved;
	}
	
	public boolean isRenamed()
	{
		return renamed;
	}

	@Override
	public String post(Connection privateConn, Connection centerConn, Connection globalConn, Map transientVar) throws Exception
	{
		if (getInputPath() == null || getInputPath().length() <= 0)
		{
			return null;
		}
		if (getOutputPath() == null || getOutputPath().length() <= 0)
		{
			return null;
		}
		// Cancel is checked only between sweeps, so stopping can wait up to one interval plus the
		// time to process a sweep.
		setCancel(false);
		while (!isCancel())
		{
			File indir = new File(getInputPath());
			if (indir.exists())
			{
				// Subfolders and non-PDF entries are listed too; the file-level post skips them
				// and returns true.
				File[] infiles = indir.listFiles();
				if (infiles != null && infiles.length > 0)
				{
					for(File ifile : infiles)
					{
						try
						{
							// Auto-commit is off so each file's mapim inserts commit together
							// below.
							privateConn.setAutoCommit(false);
							Counter count = new Counter();
							boolean posted = post(privateConn, ifile, count);
							if (!posted)
							{
								File errfile = new File(ifile.getAbsolutePath() + ".err");
								// The ".err" suffix makes the extension no longer "pdf", so later
								// sweeps skip the file.
								ifile.renameTo(errfile);
								System.out.println("rename to : " + errfile.getAbsolutePath());
							}
							// Commit runs whether or not the file posted, so rows inserted before
							// a page failure are kept.
							privateConn.commit();
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							// An exception from the file-level post rolls back its rows and leaves
							// the file in place, so it is tried again next sweep.
							try { privateConn.rollback(); } catch (Exception x) {}
						}
					}
				}
				else
				{
					System.out.println("No files found on " + getInputPath());
				}
			}
			else
			{
				System.out.println(getInputPath() + " not found");
			}
			Thread.sleep(getInterval());
		}
		return null;
	}
	
	public boolean post(Connection privateConn, File ifile, Counter count) throws Exception
	{
		// Stays true for directories and non-PDF files, so the caller leaves them untouched.
		boolean reply = true;
		boolean docfound = false;
		if (ifile.isFile())
		{
			// With no dot, lastIndexOf gives -1 and the whole name is compared; "scan.PDF" matches
			// because the check ignores case.
			int idx = ifile.getName().lastIndexOf(".");
			String ext = ifile.getName().substring(idx + 1);
			if ("pdf".equalsIgnoreCase(ext))
			{
				System.out.println("processing file : " + ifile.getAbsolutePath());
				FileInputStream fis = new FileInputStream(ifile);
				Pdf2Image pdf2img = new Pdf2Image(fis);
				Image[] images;
				try { images = pdf2img.getImages(); } finally { fis.close(); }
				if (images == null)
				{
					reply = false;
				}
				else
				{
					reply = processImage(images, privateConn, count);
					if (reply)
					{
						System.out.println("processing " + ifile.getAbsolutePath() + " of " + count.counter + " images.");
						// A PDF with only barcode pages or with no barcode returns true but is not
						// renamed, so it is read again on every sweep.
						docfound = (reply && count.counter > 0);
					}
				}
				if (!reply)
				{
					System.out.println("file fail : " + ifile.getAbsolutePath());
				}
				else if (docfound)
				{
					if (isRenamed())
					{
						// The ".tmp" suffix keeps the file out of later sweeps; with renaming off,
						// the same PDF is processed again each sweep.
						File tmpfile = new File(ifile.getAbsolutePath() + ".tmp");
						ifile.renameTo(tmpfile);
						System.out.println("rename to : " + tmpfile.getAbsolutePath());
					}
				}
				else
				{
					System.out.println("Invalid pattern or undocumentary on " + ifile.getAbsolutePath());
				}
			}
		}
		return reply;
	}
	
	@Override
	public void readArguments(String[] args) throws Exception
	{
		// Each flag below takes the next argument as its value only when that argument is
		// non-empty and does not start with '-'.
		super.readArguments(args);
		if (args == null)
		{
			return;
		}
		if (args.length > 0)
		{
			for (int i = 0, sz = args.length; i < sz; i++)
			{
				String para = args[i];
				if (para.equalsIgnoreCase("-inpath"))
				{
					if (args.length > (i + 1))
					{
						if (!args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')
						{
							setInputPath(args[i + 1]);
						}
					}
				}
				else if (para.equalsIgnoreCase("-outpath"))
				{
					if (args.length > (i + 1))
					{
						if (!args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')
						{
							setOutputPath(args[i + 1]);
						}
					}
				}
				else if (para.equalsIgnoreCase("-rename"))
				{
					// A bare "-rename" means true; "-rename false" or any value other than "true"
					// (ignoring case) turns renaming off.
					setRenamed(true);
					if (args.length > (i + 1))
					{
						if (!args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')
						{
							setRenamed(Boolean.valueOf(args[i + 1]));
						}
					}
				}
				else if (para.equalsIgnoreCase("-raw"))
				{
					setRawImageSaved(true);
					if (args.length > (i + 1))
					{
						if (!args[i + 1].isEmpty() && args[i + 1].charAt(0) != '-')
						{
							setRawImageSaved(Boolean.valueOf(args[i + 1]));
						}
					}
				}
			}
		}
	}
	
	public void setInputPath(String path)
	{
		inputPath = path;
	}

	public void setOutputPath(String outputPath)
	{
		this.outputPath = outputPath;
	}
	
	public void setRawImageSaved(boolean saved)
	{
		rawImageSaved = saved;
	}

	public void setRenamed(boolean renamed)
	{
		this.renamed = renamed;
	}
	
}
