/*
 * Checks font parameters: a non-null sheet, offsets no lower than -1 and a non-negative leading;
 * none of them are stored.
 */
import javax.microedition.lcdui.Image;

public final class CustomFont {
	
	public CustomFont(Image sheet, int charOffsetX, int charOffsetY, int leading) {
		if (sheet == null || charOffsetX < -1 || charOffsetY < -1 || leading < 0) {
			throw new IllegalArgumentException("Invalid font parameter");
		}
	}
}
