package ds.constants;

import java.util.Date;

/**
 * Statistics decoded from a binary header of 108 bytes.
 */
public final class FileHeader {
	/**
	 * Field order differs from header order: the header stores hit, miss, evict, load, and so on
	 * as readFrom lists them, each counter as two little-endian 32-bit words, low word first.
	 */
	public long hitCount;
	public long missCount;
	public long evictCount;
	public long loadCount;
	public long writeCount;
	public long readCount;
	public long flushCount;
	public long errorCount;
	public long sizeA;
	public long sizeB;
	public long offsetA;
	public long offsetB;
	public long offsetC;
	public long offsetD;
	public long flags;
	public Date startDate;
	public Date endDate;

	public FileHeader() {
		// Initialize all counters to zero

		hitCount = 0;
		missCount = 0;
		loadCount = 0;
		evictCount = 0;
		writeCount = 0;
		readCount = 0;
		flushCount = 0;
		errorCount = 0;
		sizeA = 0;
		sizeB = 0;
		offsetA = 0;
		offsetB = 0;
		offsetC = 0;
		offsetD = 0;
		flags = 0;
		// Both dates stand at the epoch until readFrom succeeds.
		startDate = new Date(0);
		endDate = new Date(0);
	}

	/**
	 * @return The sum of the first four stored statistics
	 *         (load + hit + evict + miss).
	 */
	public long sumFirstGroup() {
		return loadCount + hitCount + evictCount + missCount;
	}

	/**
	 * @return The sum of the second four stored statistics
	 *         (write + read + error + flush).
	 */
	public long sumSecondGroup() {
		return writeCount + readCount + errorCount + flushCount;
	}

	/**
	 * Loads the statistics from a byte array
	 * containing a header of at least 108 bytes.
	 * 
	 * @param bytes The header bytes.
	 */
	public void readFrom(byte[] bytes) {
		// Make sure we have enough bytes to parse everything

		if (bytes.length < 108) {
			// Shorter input leaves every field as it was, with no error reported.
			return;
		}

		// Loads 32-bit parts in 64-bit arithmetic

		hitCount = ByteReader.readLong(bytes, 0);
		// The second word is the high half, so a low word of 5 and a high word of 2 give 2 *
		// 4294967296 + 5 = 8589934597.
		hitCount += ByteReader.readLong(bytes, 4) << 32;
		missCount = ByteReader.readLong(bytes, 8);
		missCount += ByteReader.readLong(bytes, 12) << 32;
		evictCount = ByteReader.readLong(bytes, 16);
		evictCount += ByteReader.readLong(bytes, 20) << 32;
		loadCount = ByteReader.readLong(bytes, 24);
		loadCount += ByteReader.readLong(bytes, 28) << 32;
		writeCount = ByteReader.readLong(bytes, 32);
		writeCount += ByteReader.readLong(bytes, 36) << 32;
		readCount = ByteReader.readLong(bytes, 40);
		readCount += ByteReader.readLong(bytes, 44) << 32;
		flushCount = ByteReader.readLong(bytes, 48);
		flushCount += ByteReader.readLong(bytes, 52) << 32;
		errorCount = ByteReader.readLong(bytes, 56);
		errorCount += ByteReader.readLong(bytes, 60) << 32;
		sizeA = ByteReader.readLong(bytes, 64);
		sizeA += ByteReader.readLong(bytes, 68) << 32;
		sizeB = ByteReader.readLong(bytes, 72);
		sizeB += ByteReader.readLong(bytes, 76) << 32;

		// The remaining values are single 32-bit words

		offsetA = ByteReader.readLong(bytes, 80);
		offsetB = ByteReader.readLong(bytes, 84);
		offsetC = ByteReader.readLong(bytes, 88);
		offsetD = ByteReader.readLong(bytes, 92);
		flags = ByteReader.readLong(bytes, 96);

		// Dates are stored as seconds since the epoch

		startDate = new Date(ByteReader.readLong(bytes, 100) * 1000);
		endDate = new Date(ByteReader.readLong(bytes, 104) * 1000);
	}
}
