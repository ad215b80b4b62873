/*
 * The constructor walks the source and records every file URL; start writes them in that order
 * into one archive, as ZIP entries or as ustar header, data and padding blocks. start writes to
 * the temp URL when one was set, and cleanup deletes whatever start wrote. progress must be set
 * before start, which reports every entry and byte to it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes a new ZIP or TAR archive of a file, or of a folder with all under it.
 */
public final class Packer {

	private static final int BLOCK = 512;

	/**
	 * URLs of the files to pack, and the length of the part of them that entry names leave out.
	 */
	private final Vector files = new Vector();
	private final int baseLength;

	private final String targetUrl;
	private final boolean zip;
	private final int level;
	private final int bufferSize;
	private String tempUrl;
	private String writtenUrl;

	/**
	 * Shows each entry; set before start.
	 */
	public ProgressForm progress;

	/**
	 * Entry names keep the source's own name and the paths under it.
	 */
	public Packer(final String sourceUrl, final String targetUrl, final boolean zip, final int level,
			final int bufferSize) throws IOException {
		String trimmed = sourceUrl.endsWith("/") ? sourceUrl.substring(0, sourceUrl.length() - 1) : sourceUrl;
		this.baseLength = trimmed.lastIndexOf('/') + 1;
		this.targetUrl = targetUrl;
		this.zip = zip;
		this.level = level;
		this.bufferSize = bufferSize;
		collect(sourceUrl);
	}

	private void collect(final String url) throws IOException {
		// Folders, whose URLs end in '/', give no entry of their own, so an empty folder leaves
		// nothing in the archive.
		if (!url.endsWith("/")) {
			files.addElement(url);
			return;
		}
		FileConnection folder = (FileConnection) Connector.open(url, Connector.READ);
		Enumeration names;
		try {
			// The folder's names are fetched before the recursion opens each subfolder in turn.
			names = folder.list();
		} finally {
			folder.close();
		}
		while (names.hasMoreElements()) {
			collect(url + names.nextElement());
		}
	}

	public int getFileCount() {
		return files.size();
	}

	/**
	 * Writes the archive to url instead of the target.
	 */
	public void setTempUrl(final String url) {
		tempUrl = url;
	}

	public String getSourceUrl() {
		return writtenUrl;
	}

	/**
	 * Writes the archive now, in the calling thread.
	 */
	public void start() throws IOException {
		// A temp URL set before start wins over the target.
		writtenUrl = tempUrl != null ? tempUrl : targetUrl;
		FileConnection target = (FileConnection) Connector.open(writtenUrl);
		try {
			if (target.exists()) {
				target.delete();
			}
			target.create();
			OutputStream out = target.openOutputStream();
			ZipOutputStream zipOut = null;
			if (zip) {
				zipOut = new ZipOutputStream(out);
				zipOut.setLevel(level);
				out = zipOut;
			}
			byte[] buffer = new byte[bufferSize];
			for (int i = 0; i < files.size(); i++) {
				String url = (String) files.elementAt(i);
				String name = url.substring(baseLength);
				FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
				try {
					long size = file.fileSize();
					progress.showProgress(name, 2);
					// The entry's size becomes bytesTotal; copy then adds to bytesDone.
					progress.bytesTotal = size;
					if (zip) {
						ZipEntry entry = new ZipEntry(name);
						// lastModified is in milliseconds, which ZipEntry takes as is.
						entry.setTime(file.lastModified());
						zipOut.putNextEntry(entry);
					} else {
						out.write(tarHeader(name, size, file.lastModified()));
					}
					InputStream in = file.openInputStream();
					copy(in, out, buffer, progress);
					in.close();
					if (zip) {
						zipOut.closeEntry();
					} else {
						// Pads the data to a 512-byte boundary: size 1000 gets 24 zero bytes, and
						// size 1024 gets none thanks to the outer % BLOCK.
						out.write(new byte[(int) ((BLOCK - size % BLOCK) % BLOCK)]);
					}
				} finally {
					file.close();
				}
			}
			if (!zip) {
				// two empty blocks end a tar archive
				out.write(new byte[2 * BLOCK]);
			}
			// Closing finishes the ZIP and closes the file's stream.
			out.close();
		} finally {
			target.close();
		}
	}

	/**
	 * Deletes the archive that start wrote.
	 */
	public void cleanup() throws IOException {
		// Does nothing before start has run.
		if (writtenUrl != null) {
			FileConnection file = (FileConnection) Connector.open(writtenUrl);
			if (file.exists()) {
				file.delete();
			}
			file.close();
		}
	}

	/**
	 * Copies in to out through buffer, counting the bytes on progress when there is one.
	 */
	public static void copy(final InputStream in, final OutputStream out, final byte[] buffer,
			final ProgressForm progress) throws IOException {
		int count;
		// Each chunk is written as read; progress is repainted once per chunk.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
			if (progress != null) {
				progress.bytesDone += count;
				progress.repaint();
			}
		}
	}

	/**
	 * A ustar header block; a name longer than 100 bytes is split at a '/' into prefix and name.
	 */
	private static byte[] tarHeader(final String name, final long size, final long time) throws IOException {
		byte[] header = new byte[BLOCK];
		byte[] path = name.getBytes("UTF-8");
		int split = 0;
		// Example: a 130-byte name starts looking at index 29; a '/' at 40 puts bytes 0 to 39 in
		// the prefix field at 345, and bytes 41 to 129, 89 bytes, in the name field.
		if (path.length > 100) {
			split = path.length - 101;
			while (split < path.length && path[split] != '/') {
				split++;
			}
			System.arraycopy(path, 0, header, 345, Math.min(split, 155));
			split++;
		}
		System.arraycopy(path, split, header, 0, Math.min(path.length - split, 100));
		// Mode 0644, owner and group 0, size, and modification time in seconds, each as octal text
		// in its field.
		octal(header, 100, 8, 0644);
		octal(header, 108, 8, 0);
		octal(header, 116, 8, 0);
		octal(header, 124, 12, size);
		octal(header, 136, 12, time / 1000);
		header[156] = '0';
		System.arraycopy("ustar\00000".getBytes("UTF-8"), 0, header, 257, 8);
		// The checksum field counts as eight spaces while the sum is taken.
		for (int i = 148; i < 156; i++) {
			header[i] = ' ';
		}
		long sum = 0;
		for (int i = 0; i < BLOCK; i++) {
			sum += header[i] & 0xFF;
		}
		// Six digits and a NUL; byte 155 keeps its space.
		octal(header, 148, 7, sum);
		return header;
	}

	/**
	 * Writes value as length - 1 octal digits and a NUL.
	 */
	private static void octal(final byte[] header, final int offset, final int length, long value) {
		// Fills digits right to left, lowest three bits first; e.g. length 8 and 0644 give
		// '0000644' then NUL, and higher bits that don't fit are dropped.
		for (int i = offset + length - 2; i >= offset; i--) {
			header[i] = (byte) ('0' + (value & 7));
			value >>= 3;
		}
		header[offset + length - 1] = 0;
	}
}
