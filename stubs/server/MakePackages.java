// Makes the stand-in server's sample part packages, stubs/server/data/resource/bwfy/bwfy1_1.hj to
// bwfy1_6.hj, from the plain lessons in stubs/server/lessons/lessons.txt and the placeholder sound
// lessons/tone.mp3, plus the placeholder update apk data/resource/apk/bwfy1.apk.
// Run from the project root: java stubs/server/MakePackages.java
// Each package is a zip of Volumn1/partP/list and, per lesson page N, N_text, N_words, N_details,
// N_text.mp3 and N_words.mp3. list, N_text and N_words are JSON, N_details plain text; these four
// are encrypted as the app's CipherUtils decrypts them: DES/ECB/PKCS5Padding, keyed by the first 8
// bytes of AppConfig.cipherKey, UTF-8 text.
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class MakePackages {
	static final String CIPHER_KEY = "YOUR_CIPHER_KEY"; // AppConfig.cipherKey
	static final long TIME = 1262304000000L; // a fixed entry time, so that a rerun gives the same bytes

	static class Lesson {
		int number;
		String original, translation, notes = "";
		List<String[]> text = new ArrayList<>(), words = new ArrayList<>();
	}

	public static void main(String[] args) throws Exception {
		Path stubs = Paths.get("stubs/server");
		List<Lesson> lessons = new ArrayList<>();
		Lesson lesson = null;
		for (String line : Files.readAllLines(stubs.resolve("lessons/lessons.txt"))) {
			if (line.startsWith("== ")) {
				String[] f = split(line.substring(3));
				lesson = new Lesson();
				lesson.number = Integer.parseInt(f[0]);
				lesson.original = f[1];
				lesson.translation = f[2];
				lessons.add(lesson);
			} else if (line.startsWith("text: ")) {
				lesson.text.add(split(line.substring(6)));
			} else if (line.startsWith("word: ")) {
				lesson.words.add(split(line.substring(6)));
			} else if (line.startsWith("note: ")) {
				lesson.notes += line.substring(6) + "\n";
			}
		}
		byte[] tone = Files.readAllBytes(stubs.resolve("lessons/tone.mp3"));
		Path out = stubs.resolve("data/resource/bwfy");
		Files.createDirectories(out);
		for (int part = 1; part <= 6; part++) {
			String dir = "Volumn1/part" + part + "/";
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out.resolve("bwfy1_" + part + ".hj").toFile()))) {
				// Folder entries first: the app's Unzipper makes folders only from these.
				put(zip, "Volumn1/", null);
				put(zip, dir, null);
				StringBuilder list = new StringBuilder("[");
				for (Lesson l : lessons) {
					if ((l.number - 1) / 3 + 1 != part) continue;
					if (list.length() > 1) list.append(',');
					list.append("{\"lesson\":").append(l.number).append(",\"title_translation\":")
							.append(quote(l.translation)).append(",\"title_original\":").append(quote(l.original)).append('}');
					if (l.text.isEmpty() && l.words.isEmpty()) continue;
					put(zip, dir + l.number + "_text", encrypt(pairs(l.text)));
					put(zip, dir + l.number + "_words", encrypt(pairs(l.words)));
					put(zip, dir + l.number + "_details", encrypt(l.notes));
					put(zip, dir + l.number + "_text.mp3", tone);
					put(zip, dir + l.number + "_words.mp3", tone);
				}
				put(zip, dir + "list", encrypt(list.append(']').toString()));
			}
		}
		Path apk = stubs.resolve("data/resource/apk");
		Files.createDirectories(apk);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk.resolve("bwfy1.apk").toFile()))) {
			put(zip, "placeholder.txt", "Placeholder update package of the stand-in server.\n".getBytes(StandardCharsets.UTF_8));
		}
		System.out.println("made " + out + "/bwfy1_1.hj .. bwfy1_6.hj and " + apk + "/bwfy1.apk");
	}

	static String[] split(String s) {
		String[] f = s.split("\\|");
		for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
		return f;
	}

	// [{"original":..., "translation":...}, ...] as PlayerView reads N_text and N_words.
	static String pairs(List<String[]> rows) {
		StringBuilder json = new StringBuilder("[");
		for (String[] row : rows) {
			if (json.length() > 1) json.append(',');
			json.append("{\"original\":").append(quote(row[0])).append(",\"translation\":").append(quote(row[1])).append('}');
		}
		return json.append(']').toString();
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(CIPHER_KEY.getBytes(StandardCharsets.UTF_8))));
		return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
	}

	static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(TIME);
		zip.putNextEntry(entry);
		if (data != null) zip.write(data);
		zip.closeEntry();
	}
}
