/*
 * Runs the two scan programs on PDFs made by ScanPdf and checks the files they write to the output
 * folder and the mapim rows they add. postFolder runs a program's main loop in its own thread and
 * cancels it once the document is done. The last test calls post directly on files whose code or
 * content cannot be used, and expects nothing saved but error images.
 */
package com.fs.dev.post.aps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fs.dev.post.Db;
import com.fs.dev.post.JPost;
import com.google.zxing.BarcodeFormat;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** QRXP002 (QR codes) and QRXP003 (barcodes) on PDF files made here. */
class ScanTest {
	@TempDir
	File dir;

	/** Runs the program on the folder, as its main does, until the document is posted; the output files. */
	List<String> postFolder(JPost post, String... options) throws Exception {
		File in = new File(dir, "in"), out = new File(dir, "out");
		out.mkdirs();
		// A file that is not a PDF sits beside the document, to check that it is skipped and left
		// in place.
		Files.writeString(new File(in, "notes.txt").toPath(), "not a pdf");
		post.setValidateRunning(false);
		post.setConnectionPool(false);
		// A short interval lets the loop pass over the folder again quickly.
		post.setInterval(100);
		// Only the first two extra options are passed on.
		String[] args = { "-inpath", in.getPath() + "/", "-outpath", out.getPath() + "/", options[0], options[1] };
		Thread run = new Thread(() -> {
			try {
				post.mainpost(args);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		});
		run.start();
		// The appearance of doc.pdf.tmp marks the document as handled. The wait ends there or
		// after 300 steps of 100 ms, thirty seconds in all.
		for (int i = 0; i < 300 && !new File(in, "doc.pdf.tmp").exists(); i++) Thread.sleep(100);
		// Cancelling stops the loop, and join waits up to ten seconds for it to end.
		post.setCancel(true);
		run.join(10000);
		assertTrue(new File(in, "notes.txt").exists(), "files that are not PDFs are left alone");
		String[] files = out.list();
		// File listing order depends on the file system, so the names are sorted before comparing.
		Arrays.sort(files);
		return Arrays.asList(files);
	}

	@Test
	void qrxp002SavesThePagesAfterTheQrCode() throws Exception {
		Db.update("delete from mapim where cardid='CARD001'");
		new File(dir, "in").mkdirs();
		ScanPdf.make(new File(dir, "in/doc.pdf"), "43415244303031|ID", BarcodeFormat.QR_CODE, 2);
		List<String> files = postFolder(new QRXP002(), "-raw", "true");
		// With -raw true each text page gives an .fsg and a .png, so pages 2 and 3 make four
		// files. Sorting puts the .fsg of a page before its .png.
		assertEquals(4, files.size());
		assertTrue(files.get(0).matches("scan_2_ID_\\d+\\.fsg") && files.get(1).matches("scan_2_ID_\\d+\\.png"), files.toString());
		assertTrue(files.get(2).matches("scan_3_ID_\\d+\\.fsg"), files.toString());
		// One mapim row per saved page names its .fsg file, numbered from 1 and dated today.
		assertEquals(List.of("CARD001 ID " + files.get(0) + " 1", "CARD001 ID " + files.get(2) + " 2"),
				Db.column("select concat_ws(' ',cardid,doctype,filename,seqno) from mapim where cardid='CARD001' and editdate=curdate() order by seqno"));
	}

	@Test
	void qrxp003SavesThePagesAfterTheBarcode() throws Exception {
		Db.update("delete from mapim where cardid='CARD002'");
		new File(dir, "in").mkdirs();
		ScanPdf.make(new File(dir, "in/doc.pdf"), "43415244303032|TAX", BarcodeFormat.CODE_128, 2);
		// With -raw false only the .fsg files are written.
		List<String> files = postFolder(new QRXP003(), "-raw", "false");
		assertEquals(2, files.size());
		assertTrue(files.get(0).matches("scan_2_TAX_\\d+\\.fsg") && files.get(1).matches("scan_3_TAX_\\d+\\.fsg"), files.toString());
		assertEquals(List.of(files.get(0) + " 1", files.get(1) + " 2"),
				Db.column("select concat_ws(' ',filename,seqno) from mapim where cardid='CARD002' order by seqno"));
	}

	@Test
	void codeWithoutSeparatorUnreadablePdfAndPathInDoctypeFail() throws Exception {
		File out = new File(dir, "out");
		out.mkdirs();
		File noSeparator = ScanPdf.make(new File(dir, "a.pdf"), "4341524430303939", BarcodeFormat.QR_CODE, 1);
		File pathDoctype = ScanPdf.make(new File(dir, "b.pdf"), "4341524430303939|x/y", BarcodeFormat.QR_CODE, 1);
		File noSeparator1D = ScanPdf.make(new File(dir, "c.pdf"), "4341524430303939", BarcodeFormat.CODE_128, 1);
		File pathDoctype1D = ScanPdf.make(new File(dir, "d.pdf"), "4341524430303939|x/y", BarcodeFormat.CODE_128, 1);
		File broken = new File(dir, "e.pdf");
		Files.writeString(broken.toPath(), "no pdf");
		QRXP002 qr = new QRXP002();
		QRXP003 bar = new QRXP003();
		qr.setOutputPath(out.getPath() + "/");
		bar.setOutputPath(out.getPath() + "/");
		try (Connection conn = Db.connect()) {
			// Each case returns false rather than throwing: a code without the "|" separator, a
			// doctype holding "/", and a file that is not a PDF.
			assertFalse(qr.post(conn, noSeparator));
			assertFalse(qr.post(conn, pathDoctype));
			assertFalse(qr.post(conn, broken));
			// Each call to the barcode program gets its own Counter.
			assertFalse(bar.post(conn, noSeparator1D, bar.new Counter()));
			assertFalse(bar.post(conn, pathDoctype1D, bar.new Counter()));
			assertFalse(bar.post(conn, broken, bar.new Counter()));
		}
		assertEquals("0", Db.value("select count(*) from mapim where cardid='CARD0099'"));
		// The doctype holding a path must not create a file under out.
		assertFalse(new File(out, "scan_2_x").exists());
		String[] left = out.list();
		// Only error images may be left in out.
		assertTrue(Arrays.stream(left).allMatch(name -> name.endsWith("_err.png")), Arrays.toString(left));
	}
}
