/*
 * Stand-in for ReadBuffer of the modified mapsforge that the project's org.mapsforge files were
 * written against. It shadows the class in mapsforge-map-reader 0.6.0 and is adapted from it
 * (LGPL-3.0, Copyright 2010-2013 mapsforge.org). It adds the writable MAXIMUM_BUFFER_SIZE that the
 * project sets, and reading from bytes in memory (a downloaded map header or vector tile).
 */
package org.mapsforge.map.reader;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

/**
 * Reads from a file, or from bytes in memory, into a buffer and decodes the data.
 */
public class ReadBuffer {
	private static final String CHARSET_UTF8 = "UTF-8";
	private static final Logger LOGGER = Logger.getLogger(ReadBuffer.class.getName());

	/**
	 * Largest block that is read; larger ones are skipped.
	 */
	public static int MAXIMUM_BUFFER_SIZE = 2500000;

	private byte[] bufferData;
	private int bufferPosition;
	private final RandomAccessFile inputFile;
	private final byte[] source;
	private final int sourceLength;
	private int sourcePosition;

	ReadBuffer(RandomAccessFile inputFile) {
		this.inputFile = inputFile;
		this.source = null;
		this.sourceLength = 0;
	}

	/**
	 * Reads the first sourceLength bytes of source, in order, instead of a file.
	 */
	ReadBuffer(byte[] source, int sourceLength) {
		this.inputFile = null;
		this.source = source;
		this.sourceLength = sourceLength;
	}

	public byte readByte() {
		return this.bufferData[this.bufferPosition++];
	}

	/**
	 * Reads the next length bytes into the buffer and resets the buffer position.
	 *
	 * @return true if the whole data was read, false otherwise.
	 */
	public boolean readFromFile(int length) throws IOException {
		// ensure that the read buffer is large enough
		if (this.bufferData == null || this.bufferData.length < length) {
			// ensure that the read buffer is not too large
			if (length > MAXIMUM_BUFFER_SIZE) {
				LOGGER.warning("invalid read length: " + length);
				return false;
			}
			this.bufferData = new byte[length];
		}

		this.bufferPosition = 0;
		if (this.inputFile != null) {
			return this.inputFile.read(this.bufferData, 0, length) == length;
		}
		if (length < 0 || this.sourcePosition + length > this.sourceLength) {
			return false;
		}
		System.arraycopy(this.source, this.sourcePosition, this.bufferData, 0, length);
		this.sourcePosition += length;
		return true;
	}

	public int readInt() {
		this.bufferPosition += 4;
		return Deserializer.getInt(this.bufferData, this.bufferPosition - 4);
	}

	public long readLong() {
		this.bufferPosition += 8;
		return Deserializer.getLong(this.bufferData, this.bufferPosition - 8);
	}

	public int readShort() {
		this.bufferPosition += 2;
		return Deserializer.getShort(this.bufferData, this.bufferPosition - 2);
	}

	/**
	 * Variable byte encoded: the first bit continues, the second bit of the last byte is the sign.
	 */
	public int readSignedInt() {
		int variableByteDecode = 0;
		byte variableByteShift = 0;

		// check if the continuation bit is set
		while ((this.bufferData[this.bufferPosition] & 0x80) != 0) {
			variableByteDecode |= (this.bufferData[this.bufferPosition++] & 0x7f) << variableByteShift;
			variableByteShift += 7;
		}

		// read the six data bits from the last byte
		if ((this.bufferData[this.bufferPosition] & 0x40) != 0) {
			// negative
			return -(variableByteDecode | ((this.bufferData[this.bufferPosition++] & 0x3f) << variableByteShift));
		}
		// positive
		return variableByteDecode | ((this.bufferData[this.bufferPosition++] & 0x3f) << variableByteShift);
	}

	/**
	 * Variable byte encoded: the first bit continues, the other seven are data.
	 */
	public int readUnsignedInt() {
		int variableByteDecode = 0;
		byte variableByteShift = 0;

		// check if the continuation bit is set
		while ((this.bufferData[this.bufferPosition] & 0x80) != 0) {
			variableByteDecode |= (this.bufferData[this.bufferPosition++] & 0x7f) << variableByteShift;
			variableByteShift += 7;
		}

		// read the seven data bits from the last byte
		return variableByteDecode | (this.bufferData[this.bufferPosition++] << variableByteShift);
	}

	public String readUTF8EncodedString() {
		return readUTF8EncodedString(readUnsignedInt());
	}

	/**
	 * @return the UTF-8 decoded string (may be null).
	 */
	public String readUTF8EncodedString(int stringLength) {
		if (stringLength > 0 && this.bufferPosition + stringLength <= this.bufferData.length) {
			this.bufferPosition += stringLength;
			try {
				return new String(this.bufferData, this.bufferPosition - stringLength, stringLength, CHARSET_UTF8);
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		LOGGER.warning("invalid string length: " + stringLength);
		return null;
	}

	int getBufferPosition() {
		return this.bufferPosition;
	}

	int getBufferSize() {
		return this.bufferData.length;
	}

	void setBufferPosition(int bufferPosition) {
		this.bufferPosition = bufferPosition;
	}

	void skipBytes(int bytes) {
		this.bufferPosition += bytes;
	}
}
