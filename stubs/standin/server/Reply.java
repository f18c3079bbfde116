/*
 * Part of the stand-in backend server (see StandInServer): an answer with a status, a content type
 * and bytes, and the plain placeholder image it serves for an image that was never uploaded.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Reply {
	final int status;
	final String type;
	final byte[] body;

	private Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	public static Reply bytes(String type, byte[] body) {
		return new Reply(200, type, body);
	}

	public static Reply text(String text) {
		return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply json(Object json) {
		return new Reply(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
	}

	/** A status other than 200, with a plain text body. */
	public static Reply status(int status, String text) {
		return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	static Reply of(Object answer) {
		if (answer instanceof Reply) {
			return (Reply) answer;
		}
		if (answer instanceof JSONObject || answer instanceof JSONArray) {
			return json(answer);
		}
		if (answer instanceof byte[]) {
			return bytes("application/octet-stream", (byte[]) answer);
		}
		return text(answer == null ? "" : String.valueOf(answer));
	}

	static boolean isImagePath(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".gif") || p.endsWith(".webp");
	}

	/** A solid-colour PNG whose colour is taken from the key (the requested URL), so pictures differ. */
	public static Reply placeholder(String key) {
		int hash = key.hashCode();
		int r = 96 + ((hash >> 16) & 0x7f);
		int g = 96 + ((hash >> 8) & 0x7f);
		int b = 96 + (hash & 0x7f);
		return bytes("image/png", png(64, 64, r, g, b));
	}

	static byte[] png(int width, int height, int r, int g, int b) {
		byte[] raw = new byte[height * (1 + width * 3)];
		for (int y = 0, i = 0; y < height; y++) {
			raw[i++] = 0;
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) r;
				raw[i++] = (byte) g;
				raw[i++] = (byte) b;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			packed.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String name, byte[] data) {
		byte[] kind = name.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(kind);
		crc.update(data);
		byte[] head = ByteBuffer.allocate(8).putInt(data.length).put(kind).array();
		out.write(head, 0, 8);
		out.write(data, 0, data.length);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}
}
