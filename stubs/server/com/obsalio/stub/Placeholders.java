/*
 * Part of the shop server stand-in: the placeholder pictures its image URLs point at (one solid
 * square each, its colour taken from the name) and the files it offers for download.
 */
package com.obsalio.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Placeholders {

	public static byte[] png(String name) {
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		int size = 32;
		byte[] raw = new byte[size * (size * 3 + 1)];
		for (int y = 0; y < size; y++) {
			int row = y * (size * 3 + 1);
			for (int x = 0; x < size; x++) {
				raw[row + 1 + x * 3] = (byte) (rgb >> 16);
				raw[row + 2 + x * 3] = (byte) (rgb >> 8);
				raw[row + 3 + x * 3] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buf = new byte[raw.length + 64];
		int n = deflater.deflate(buf);
		byte[] idat = new byte[n];
		System.arraycopy(buf, 0, idat, 0, n);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int len = data.length;
		out.write(new byte[] { (byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len }, 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, len);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c }, 0, 4);
	}

	/** A downloadable file: its bytes name it, so a download can be checked. */
	public static byte[] file(String name) {
		return ("obsalio update package " + name + "\n").getBytes(StandardCharsets.UTF_8);
	}
}
