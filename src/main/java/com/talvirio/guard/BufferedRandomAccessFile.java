/*
 * Buffers writes in a 64 KB array and writes them to the file only when they would overflow it, or
 * before seek, setLength and close. Flushing first in those methods keeps pending bytes at the
 * position they were written for.
 */
package com.talvirio.guard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 带写缓冲的RandomAccessFile: write先写入缓冲区, seek/setLength/close前写出。
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	/**
	 * count is the number of bytes waiting in buf; they always occupy buf[0..count).
	 */
	private final byte[] buf = new byte[64 * 1024];
	private int count = 0;

	public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Data that no longer fits in the free space forces pending bytes out first, keeping their
		// order in the file.
		if (len > buf.length - count)
			flush();
		// A chunk at least as large as the buffer, e.g. 100000 bytes, goes straight to the file
		// after the flush above.
		if (len >= buf.length) {
			super.write(b, off, len);
			return;
		}
		System.arraycopy(b, off, buf, count, len);
		count += len;
	}

	@Override
	public void seek(long pos) throws IOException {
		flush();
		super.seek(pos);
	}

	@Override
	public void setLength(long newLength) throws IOException {
		flush();
		super.setLength(newLength);
	}

	@Override
	public void close() throws IOException {
		flush();
		super.close();
	}

	private void flush() throws IOException {
		if (count > 0) {
			super.write(buf, 0, count);
			count = 0;
		}
	}
}
