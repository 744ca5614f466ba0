package ds.constants;

public final class ByteReader {
	// Returns an unsigned byte
	private static int toUnsigned(byte value) {
		// Masking drops sign extension, so byte -1 becomes 255.
		return value & 0xFF;
	}

	/**
	 * Returns an unsigned 32-bit integer encoded as four
	 * little-endian bytes starting at a given position
	 * of an array.
	 * 
	 * @param array  Byte array to pick number from.
	 * @param offset Offset of the number to pick.
	 * @return An integer encoded as four bytes.
	 */
	public static long readLong(byte[] array, int offset) {
		// Bytes offset to offset + 3 must exist. Bytes 01 00 00 00 give 1 and FF FF FF FF give
		// 4294967295.
		long result = 0L;
		result += toUnsigned(array[offset + 3]);
		result <<= 8;
		result += toUnsigned(array[offset + 2]);
		result <<= 8;
		result += toUnsigned(array[offset + 1]);
		result <<= 8;
		result += toUnsigned(array[offset]);
		return result;
	}
}
