// Writes the blank placeholder resources under src/main/resources/data/: every picture as flat
// single-colour palette PNGs in the packed form GameScreen.readPackedImages reads (count, sizes,
// bytes + 7), a frame table per sheet picture for GameEngine.loadFrames, the 14 palette files, the
// minimap backdrops and silent sounds. Run from the project folder: java tools/MakeResources.java
import java.io.*;
import java.util.zip.*;

public class MakeResources {
	static final String OUT = "src/main/resources/data/";

	// Sheet pictures: index, then groups of (count, width, height); frame k of a group is the
	// rectangle (0, 0, width, height) of one flat sheet, so each frame shows the sheet's colour.
	static final int[][] SHEETS = {
		{ 1, 16, 24, 48 }, { 2, 16, 24, 48 }, { 3, 16, 40, 60 }, { 4, 16, 20, 24 }, { 5, 16, 20, 24 },
		{ 6, 16, 24, 40 }, { 7, 16, 24, 40 }, { 8, 16, 24, 40 }, { 9, 16, 24, 40 }, { 10, 16, 28, 48 },
		{ 11, 16, 28, 48 }, { 12, 5, 8, 12, 2, 20, 14, 3, 8, 8, 1, 8, 6, 1, 4, 76, 34, 10, 10, 2, 8, 12 },
		{ 13, 8, 20, 20 }, { 14, 8, 30, 16 }, { 15, 8, 30, 30 }, { 16, 8, 40, 20 }, { 17, 8, 10, 10 },
		{ 18, 8, 16, 16 }, { 19, 8, 48, 24 }, { 21, 70, 24, 24, 1, 24, 2, 1, 24, 24, 1, 24, 2, 17, 24, 24 }, { 22, 16, 36, 28 }, { 23, 16, 30, 20 },
		{ 24, 16, 20, 60 }, { 25, 16, 60, 20 }, { 26, 16, 32, 32 }, { 29, 4, 40, 24 }, { 30, 4, 20, 30 },
		{ 31, 4, 30, 6 }, { 33, 17, 6, 6, 2, 4, 20, 1, 4, 46, 1, 64, 48, 1, 40, 18, 2, 16, 10 },
		{ 34, 30, 8, 11 }, { 35, 20, 16, 16 }, { 36, 1, 50, 40, 20, 48, 50, 25, 40, 40 },
		{ 40, 18, 40, 40, 1, 6, 6 }, { 42, 40, 100, 14, 8, 240, 40 }, { 43, 16, 40, 40 },
		{ 44, 16, 60, 30 } };
	// Pictures of separate images: index, then groups of (count, width, height).
	static final int[][] MULTI = { { 0, 3, 8, 8, 1, 120, 60, 1, 200, 100 }, { 27, 9, 60, 40 },
		{ 28, 1, 160, 160, 1, 120, 80, 1, 120, 150, 1, 40, 60 }, { 32, 8, 40, 40, 1, 98, 3 },
		{ 37, 1, 160, 160, 1, 120, 80, 1, 120, 150, 1, 40, 60 },
		{ 38, 1, 160, 160, 1, 120, 80, 1, 120, 150, 1, 40, 60 }, { 39, 8, 8, 8 }, { 41, 13, 100, 60 } };

	public static void main(String[] args) throws Exception {
		// Creating pic also creates OUT itself, where the wav files are written directly.
		new File(OUT + "pic").mkdirs();
		for (int[] s : SHEETS) {
			// The sheet's size is the largest width and the largest height over its groups. For
			// sheet 12 that gives n = 5+2+3+1+1+34+2 = 48 frames on one 20 by 76 sheet.
			int w = 0, h = 0, n = 0;
			for (int i = 1; i < s.length; i += 3) {
				n += s[i];
				w = Math.max(w, s[i + 1]);
				h = Math.max(h, s[i + 2]);
			}
			// The file holds a short count, then four shorts per frame: 0, 0, width and height.
			// Sheet 1 gives 2 + 16 × 8 = 130 bytes.
			DataOutputStream frames = new DataOutputStream(new FileOutputStream(OUT + "pic/" + s[0] + ".fr"));
			frames.writeShort(n);
			for (int i = 1; i < s.length; i += 3) {
				for (int k = 0; k < s[i]; k++) {
					frames.writeShort(0);
					frames.writeShort(0);
					frames.writeShort(s[i + 1]);
					frames.writeShort(s[i + 2]);
				}
			}
			frames.close();
			pack(s[0], new byte[][] { png(w, h, colour(s[0])) });
		}
		for (int[] m : MULTI) {
			int n = 0;
			for (int i = 1; i < m.length; i += 3) {
				n += m[i];
			}
			byte[][] images = new byte[n][];
			int k = 0;
			for (int i = 1; i < m.length; i += 3) {
				for (int j = 0; j < m[i]; j++, k++) {
					// k runs across all groups, so every image gets its own seed: picture 0 uses
					// seeds 0 to 4, and picture 27 uses 837 to 845.
					images[k] = png(m[i + 1], m[i + 2], colour(m[0] * 31 + k));
				}
			}
			pack(m[0], images);
		}
		// palettes: the PLTE data and its CRC, copied from offset 41 over pictures 3, 4 and 5
		for (int p = 0; p < 14; p++) {
			byte[] plte = rgb(colour(1000 + p));
			CRC32 crc = new CRC32();
			crc.update("PLTE".getBytes("ISO-8859-1"));
			crc.update(plte);
			DataOutputStream out = new DataOutputStream(new FileOutputStream(OUT + "pic/" + p + ".ad"));
			// The leading int holds 11, which is also the file's whole size: itself, the three
			// colour bytes and the CRC.
			out.writeInt(4 + plte.length + 4);
			out.write(plte);
			out.writeInt((int) crc.getValue());
			out.close();
		}
		for (int a = 0; a < 8; a++) {
			// Names run from pic/390.png to pic/397.png, written as plain PNGs without pack's
			// header or shift.
			write(OUT + "pic/39" + a + ".png", png(240, 60, colour(390 + a)));
		}
		for (int s = 0; s < 2; s++) {
			// Writes 0.wav and 1.wav, each 4000 samples, which is half a second at 8000 Hz.
			write(OUT + s + ".wav", wav(4000));
		}
	}

	static int colour(int seed) {
		// The multiply wraps on overflow, and the xor-shift mixes high bits into low ones; the
		// mask keeps 24 bits of RGB. The same seed always gives the same colour, so reruns write
		// identical files.
		int c = seed * 0x9E3779B1;
		return (c ^ (c >>> 15)) & 0xFFFFFF;
	}

	static byte[] rgb(int c) {
		// Returns red, green, blue; the top byte of c is dropped.
		return new byte[] { (byte) (c >> 16), (byte) (c >> 8), (byte) c };
	}

	static void pack(int index, byte[][] images) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(OUT + "pic/" + index + ".png"));
		out.writeInt(images.length);
		for (byte[] image : images) {
			out.writeInt(image.length);
		}
		for (byte[] image : images) {
			for (byte b : image) {
				// b is signed, but only the low 8 bits are written, so the shift works mod 256:
				// 137 (stored as -119) becomes 144, and 250 becomes 1.
				out.write(b + 7);
			}
		}
		out.close();
	}

	// an 8-bit indexed PNG of one colour whose PLTE chunk follows IHDR
	static byte[] png(int w, int h, int c) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		// These are bit depth 8, colour type 3 (palette indices), and zero compression, filter and
		// interlace methods.
		d.write(new byte[] { 8, 3, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "PLTE", rgb(c));
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater(9));
		// Each of the h rows is one filter byte plus w index bytes, all zero, so there is no
		// filtering and every pixel shows palette entry 0. An 8 by 8 image deflates 72 zero bytes.
		z.write(new byte[(w + 1) * h]);
		z.close();
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		// The length counts the data only, while the CRC covers the type and then the data.
		d.writeInt(data.length);
		byte[] t = type.getBytes("ISO-8859-1");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	// silent 8 kHz 8-bit mono PCM
	static byte[] wav(int samples) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("RIFF".getBytes("ISO-8859-1"));
		// The RIFF size is the file length minus 8; the header is 44 bytes, so 4000 samples give
		// 4036 in a 4044-byte file.
		le(out, 36 + samples, 4);
		out.write("WAVEfmt ".getBytes("ISO-8859-1"));
		le(out, 16, 4);
		// PCM format 1 and one channel, followed by a byte rate of 8000 Hz × 1 byte and a block
		// align of 1.
		le(out, 1, 2);
		le(out, 1, 2);
		le(out, 8000, 4);
		le(out, 8000, 4);
		le(out, 1, 2);
		le(out, 8, 2);
		out.write("data".getBytes("ISO-8859-1"));
		le(out, samples, 4);
		for (int i = 0; i < samples; i++) {
			// 128 is the midpoint of unsigned 8-bit samples.
			out.write(128);
		}
		return out.toByteArray();
	}

	static void le(OutputStream out, int v, int n) throws IOException {
		for (int i = 0; i < n; i++) {
			// Writes least significant byte first; write keeps only the low 8 bits, so 8000
			// (0x1F40) becomes 0x40 then 0x1F.
			out.write(v >> (8 * i));
		}
	}

	static void write(String path, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		out.write(data);
		out.close();
	}
}
