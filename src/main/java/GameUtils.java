/*
 * Static helpers shared by the whole game: a reference-counted image cache, lazy image mappings,
 * sound calls passed to a SoundManager, RMS record storage, JAR resource reading and text
 * splitting and wrapping. loadManifest ties these together. It reads a text file through
 * getString, which tries an RMS record first and then a resource, and its section headers send
 * each entry to registerImage, the mapping table, loadSound or addFontByImageKey. All state is
 * static, so setSoundManager must be called before loading a manifest with a SOUNDS section.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameUtils {
	private static SoundManager soundManager;
	/**
	 * Maps each key to Object[]{Image, Integer}, where the Integer counts how many times the image
	 * was handed out.
	 */
	private static Hashtable images;
	/**
	 * Maps a key to a resource path; getImage loads the image from it on first request.
	 */
	private static Hashtable imageKeys;
	/**
	 * Fallback prefix for getString: with 'E', key "title" is also looked up as "E_title".
	 */
	private static char keyPrefix;
	private static Hashtable customFonts;
	private static Hashtable strings;


	/**
	 * Until this is called, every sound method below does nothing.
	 */
	public static final void setSoundManager(SoundManager soundManager) {
		GameUtils.soundManager = soundManager;
	}


	public static final void loadSound(String id, String path, String type) {
		if (soundManager != null) {
			soundManager.loadSound(id, path, type);
		}
	}


	public static final void setSoundEnabled(boolean onOff) {
		if (soundManager != null) {
			soundManager.setEnabled(onOff);
		}
	}


	public static final void playSound(String id, boolean loop, int priority) {
		if (soundManager != null) {
			soundManager.playSound(id, loop, priority);
		}
	}
	public static final void stopSound() {
		if (soundManager != null) {
			soundManager.stopSound();
		}
	}
	
	
	/**
	 * Returns null on failure after printing the stack trace, so callers must handle a null image.
	 */
	public static final Image loadImage(String path) {
		Image img = null;
		try {
			img = Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}
	
	
	/**
	 * The entry starts with a count of 1, as if already handed out once.
	 */
	public static final void registerImage(String key, String path) {
		Image im = loadImage(path);
		Object[] wrapped = new Object[]{im, new Integer(1)};
		storeImageEntry(key, wrapped);
	}
	
	
	
	/**
	 * Creates the table on first use; a key that is already present throws rather than
	 * overwriting.
	 */
	private static void storeImageEntry(String key, Object[] toStore) {
		if (toStore == null) {
			throw new RuntimeException(key + ": Image cannot be null");
		}
		if (key == null) {
			throw new RuntimeException("Key cannot be null");
		}
		if (images == null) {
			images = new Hashtable();
		}
		Object hasKey = images.get(key);
		if (hasKey != null) {
			throw new RuntimeException("Key already used");
		}
		images.put(key, toStore);
	}

	
	/**
	 * A cached key raises the count and returns the same Image. An uncached key is loaded from its
	 * mapped path and stored with count 1.
	 */
	public static final Image getImage(String key) {
		if (images == null) {
			// Throws only when neither table exists; if one exists, an unknown key fails further
			// down.
			if (imageKeys == null) {
				throw new RuntimeException("No images/mappings have been added to lookup tables");
			}
		}
		Object entry = null;
		// check images
		if (images == null || (entry = images.get(key)) == null) {
			// load from file
			String path = (imageKeys == null) ? null : (String) imageKeys.get(key);
			if (path == null) {
				throw new RuntimeException(key + ": Unknown image key");
			} else {
				int tries = 0;
				while (true) {
					try {
						tries++;
						Image im = loadImage(path);
						Object[] wrapped = new Object[]{im, new Integer(1)};
						storeImageEntry(key, wrapped);
						return im;
					} catch (OutOfMemoryError e) {
						printImageStats();
						System.out.println("waiting for memory in getImage() " + path);
						try {
							// Waits longer after each failure: 1750 ms, then 2500 ms, and after
							// the third failed attempt it waits 3250 ms and throws, so there are
							// at most three loads.
							Thread.sleep(1000 + (tries * 750));
						} catch (Exception e3) {
							// ignore
						}
						if (tries >= 3) {
							throw new RuntimeException("Unable to load file: " + path);
						}
					} catch (Exception e2) {
						// Any other failure, such as a duplicate key in storeImageEntry, ends the
						// call at once with no retry.
						throw new RuntimeException("Error loading file: " + path);
					}
				}
			}

		} else {
			// already loaded
			Object[] wrapped = (Object[]) entry;
			Integer refCount = (Integer) wrapped[1];
			wrapped[1] = new Integer(refCount.intValue() + 1);
			return (Image) wrapped[0];
		}
	}


	public static final void printImageStats() {
		StringBuffer out = new StringBuffer();
		out.append("======\n");
		Enumeration keys = images.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Object[] wrapped = (Object[]) images.get(key);
			out.append(key);
			out.append(" : ");
			out.append(((Integer) wrapped[1]).intValue());
			out.append("\n");
		}
		out.append("======\n");
		System.out.println(out.toString());
	}
	
	
	/**
	 * A saved record with this name wins over the resource of the same path; failures from both
	 * sources are printed and swallowed, giving null.
	 */
	public static final byte[] readBytes(String path) {
		byte[] data = null;

		try {
			data = readRecord(path);
			if (data != null) {
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			data = readResource(path);
			if (data != null) {
				return data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	
	/**
	 * Checks the strings table by exact key, then by prefixed key, and otherwise decodes the bytes
	 * found by readBytes with the platform's default encoding.
	 */
	public static final String getString(String key) {
		Object entry;
		
		if (strings != null && (entry = strings.get(key)) != null && entry instanceof String) {
			return (String) entry;
		} else if (strings != null && (entry = strings.get(keyPrefix + "_" + key)) != null && entry instanceof String) {
			return (String) entry;
		}

		return new String(readBytes(key));
	}
	
	
	public static final byte[] readResource(String path) {
		// The leading slash makes getResourceAsStream search from the JAR root rather than
		// relative to the package of String.
		if (path.charAt(0) != '/') {
			path = "/" + path;
		}
		
		InputStream in = null;
		ByteArrayOutputStream out = null;
		int c;

		try {
			in = path.getClass().getResourceAsStream(path);
			out = new ByteArrayOutputStream();
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException("Unable to read from JAR: " + path);
		} finally {
			try {
				out.close();
				in.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}



	/**
	 * Deletes the store first, so it holds exactly one record with the new content; RMS errors
	 * become RuntimeExceptions.
	 */
	public static final void writeRecord (String name, byte[] content) {
		RecordStore rs = null;

		try {
			deleteRecord(name);
			rs = RecordStore.openRecordStore(name, true);
			rs.addRecord(content, 0, content.length);
		} catch (RecordStoreException e) {
			throw new RuntimeException("RecordStoreException: " + e.getMessage());
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreException rse) {
				throw new RuntimeException("Unable to close RMS: " + name);
			}
		}
	}
	
	
	/**
	 * Returns null when the store does not exist; otherwise it keeps the last record the
	 * enumeration yields, which is the only one when the store was written by writeRecord.
	 */
	public static final byte[] readRecord(String name) {
		RecordStore rs = null;
		RecordEnumeration re;
		byte[] data = null;

		try {
			if (!recordExists(name)) {
				return null;
			}
			rs = RecordStore.openRecordStore(name, false);
			re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				data = re.nextRecord();
			}
			re.destroy();
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				// ignore
			}

		} catch (RecordStoreException e) {
			throw new RuntimeException("Unable to read from RMS: " + name);
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreException rse) {
				throw new RuntimeException("Unable to close RMS: " + name);
			}
		}
		return data;
	}


	/**
	 * Compares names one by one; listRecordStores returns null when the suite owns no stores,
	 * which counts as absent.
	 */
	public static final boolean recordExists(String id) {
		try {
			final String[] stores = RecordStore.listRecordStores();
			if (stores == null) {
				return false;
			}

			for (int i = 0; i < stores.length; i++) {
				if (stores[i].equals(id)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}


	/**
	 * Does nothing for a missing store; deletion errors are printed, not thrown.
	 */
	public static final void deleteRecord(String name) {
		if (!recordExists(name)) {
			return;
		}
		
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}
	
	
	/**
	 * The image's reference count goes up, and the font is stored under the same key as the image.
	 */
	public static final void addFontByImageKey(String key, int offsetX, int offsetY, int leading) {
		Image im = getImage(key);
		addFont(key, im, offsetX, offsetY, leading);
	}
	
	
	public static final void addFont(String key, Image im, int offsetX, int offsetY, int leading) {
		CustomFont font = new CustomFont(im, offsetX, offsetY, leading);
		putFont(key, font);
	}
	
	
	/**
	 * A duplicate key throws rather than replacing the existing font.
	 */
	private static void putFont(String key, CustomFont font) {
		if (font == null) {
			throw new RuntimeException(key + ": CustomFont cannot be null");
		}
		if (key == null) {
			throw new RuntimeException("Key cannot be null");
		}
		Object hasKey = customFonts.get(key);
		if (hasKey != null) {
			throw new RuntimeException("Key already used");
		}
		customFonts.put(key, font);
	}
	

	/**
	 * Edges count as inclusive, so rectangles that only touch still overlap: (0,0,10,10) and
	 * (10,0,20,10) return true.
	 */
	public static final boolean rectsOverlap(int s1x1, int s1y1, int s1x2, int s1y2, int s2x1, int s2y1, int s2x2, int s2y2) {
		if ((s2y2 >= s1y1) && (s2y1 <= s1y2) && (s2x2 >= s1x1) && (s2x1 <= s1x2)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Pieces are trimmed, an empty piece between two separators becomes " ", and a trailing
	 * separator adds nothing; "a,,b," with ',' gives ["a", " ", "b"].
	 */
	public static final Vector splitString(String src, char needle) {
		final Vector result = new Vector();
		int lastIndexFound = 0;
		
		int indexFound = src.indexOf(needle);
		while (indexFound != -1) {
			if (indexFound - lastIndexFound < 1) {
				result.addElement(" ");
			} else {
				result.addElement(src.substring(lastIndexFound, indexFound).trim());
			}
			
			lastIndexFound = indexFound + 1;
			indexFound = src.indexOf(needle, indexFound + 1);
		}

		if (lastIndexFound != src.length()) {
			result.addElement(src.substring(lastIndexFound, src.length()).trim());
		}
		
		return result;
	}
	
	
	/**
	 * Each word keeps its leading space, so measured widths include the gap; a word that starts a
	 * new line is trimmed, and a word wider than targetWidth still gets a line of its own.
	 */
	private static Vector wrapLine(String src, Font font, int targetWidth) {
		final Vector result = new Vector();
		
		int indexFound = 0;
		int lastIndexFound = 0;
		int currentLineWidth = 0;
		indexFound = src.indexOf(" ");
		StringBuffer currentLine = new StringBuffer();
		
		while (indexFound != -1) {
			// For "ab cd" the first word is "ab", and the tail handled after the loop is " cd",
			// which joins the same line if the total width fits.
			String currentWord = src.substring(lastIndexFound, indexFound);
			int wordWidth = font.stringWidth(currentWord);

			if (currentLineWidth + wordWidth <= targetWidth) {
				currentLine.append(currentWord);
				currentLineWidth += wordWidth;
			} else {
				result.addElement(currentLine.toString());
				currentLine = new StringBuffer();
				currentLine.append(currentWord.trim());
				currentLineWidth = wordWidth;
			}

			lastIndexFound = indexFound;
			indexFound = src.indexOf(" ", indexFound + 1);
		}
		
		if (lastIndexFound != src.length()) {
			String currentWord = src.substring(lastIndexFound, src.length());
			
			int wordWidth = font.stringWidth(currentWord);

			if (currentLineWidth + wordWidth <= targetWidth) {
				currentLine.append(currentWord);
				result.addElement(currentLine.toString());
			} else {
				result.addElement(currentLine.toString());
				currentLine = new StringBuffer();
				currentLine.append(currentWord.trim());
				result.addElement(currentLine.toString());
			}
		}
		
		return result;
	}
	
	
	/**
	 * Splits on newlines first, so blank lines become " " and still appear as lines, then wraps
	 * each line and joins the results in order.
	 */
	public static final Vector wrapText(String src, Font font, int targetWidth) {
		final Vector result = new Vector();
		final Vector lines = splitString(src, '\n');
		Vector linePieces;
		
		for (int i = 0; i < lines.size(); i++) {
			final String currentLine  = (String) lines.elementAt(i);
			linePieces = wrapLine(currentLine, font, targetWidth);
			for (int j = 0; j < linePieces.size(); j++) {
				result.addElement(linePieces.elementAt(j));
			}
		}
	
		return result;
	}
	
	
	/**
	 * Lines starting with % are dropped, and lines before any header count as IMAGES. Each entry
	 * has the form "id: value". Sounds take "path,type", and fonts take
	 * "imageKey,offsetX,offsetY,leading", where the font is registered under the image key, not
	 * under the id.
	 */
	public static final void loadManifest(String filename) {
		String manifest = GameUtils.getString(filename);
		Vector lines = splitString(manifest, '\n');
		final int lineCount;
		final int lineType_images = 0;
		final int lineType_mapping = 1;
		final int lineType_sounds = 2;
		final int lineType_fonts = 3;
		int lineType;
		Vector args;
		String idString;
		String valueString;

		lines = removeComments(lines);
		lineCount = lines.size();
		lineType = lineType_images;
		for (int i = 0; i < lineCount; i++) {
			String line = (String) lines.elementAt(i);
			if (line.startsWith("IMAGES:")) {
				lineType = lineType_images;
			} else if (line.startsWith("IMAGE_MAPPING:")) {
				lineType = lineType_mapping;
			} else if (line.startsWith("SOUNDS:")) {
				lineType = lineType_sounds;
				// A SOUNDS section needs setSoundManager to be called first.
				if (soundManager == null) {
					throw new NullPointerException("No SoundManager");
				}
			} else if (line.startsWith("FONTS:")) {
				lineType = lineType_fonts;
			} else if (line.trim().equals("")) {
				// do nothing
			} else {
				// Each entry line must contain a colon; without one, indexOf returns -1 and
				// substring throws.
				idString = line.substring(0, line.indexOf(":")).trim();
				valueString = line.substring(line.indexOf(":") + 1).trim();
				switch (lineType) {
					case lineType_images:
						registerImage(idString, valueString);
						break;
					case lineType_mapping:
						// Only the path is kept; getImage loads the image on first use.
						if (imageKeys == null) {
							imageKeys = new Hashtable();
						}
						imageKeys.put(idString, valueString);
						break;
					case lineType_sounds:
						args = splitString(valueString, ',');
						loadSound(idString, (String) args.elementAt(0), (String) args.elementAt(1));
						break;
					case lineType_fonts:
						args = splitString(valueString, ',');
						addFontByImageKey((String) args.elementAt(0),
								Integer.parseInt((String) args.elementAt(1)),
								Integer.parseInt((String) args.elementAt(2)),
								Integer.parseInt((String) args.elementAt(3)));
						break;
				}
			}
		}

	}

	
	/**
	 * Also trims every kept line, so indented headers and entries still match.
	 */
	private static Vector removeComments(Vector src) {
		final int len = src.size();
		final Vector out = new Vector();

		for (int i = 0; i < len; i++) {
			String line = (String) src.elementAt(i);
			line = line.trim();
			if (!line.startsWith("%")) {
				out.addElement(line);
			}
		}
		
		return out;
	}
	
	
	/**
	 * Centres a clip area inside a larger container, e.g. a 240-wide container and a 176-wide clip
	 * move the origin 32 pixels right. A dimension where the container is not larger is not moved,
	 * and the translation adds to any that is already applied.
	 */
	public static final void clipCentered(Graphics g, int containerWidth, int containerHeight, int clipWidth, int clipHeight) {
		if (containerWidth > clipWidth) {
			g.translate((containerWidth - clipWidth) / 2, 0);
		}
		if (containerHeight > clipHeight) {
			g.translate(0, (containerHeight - clipHeight) / 2);
		}
		
		g.setClip(0, 0, clipWidth, clipHeight);
	}
	
	
	static {
		new Timer();
		soundManager = null;
		// Fonts get their table here, while the image tables are created when first needed.
		keyPrefix = 'E';
		customFonts = new Hashtable();
	}
}
