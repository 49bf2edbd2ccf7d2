/*
 * Draws a sprite as one frame cut from a sheet of equal-size cells, or as a text label, moves it
 * by velocity on each tick and can remove it from its world after a set lifetime. initFrames
 * slices the sheet into frame offsets and resets the play order. setSequence, setFrame and
 * nextFrame choose a position in that order, and paintClipped uses the matching offset to shift
 * the whole sheet under a clip the size of one frame. onTick moves the sprite and then checks
 * expiry. The shared blank image marks a sprite with no real sheet, which paint treats as text
 * only.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends Entity {
	/**
	 * 0 while the sprite holds only the blank image, 1 once a real sheet is set or the sheet
	 * constructor is used; checkMode compares against it.
	 */
	private int mode;
	private Image sheet;
	private int frameCount;
	private int[] frameX;
	private int[] frameY;
	private int frameWidth;
	private int frameHeight;
	/**
	 * Play order: each entry is a frame index into frameX and frameY, and currentFrame is a
	 * position in this array, not a frame index.
	 */
	private int[] sequence; 
	public int currentFrame;
	public int moveStepX;
	public int moveStepY;
	public int velocityX;
	public int velocityY;
	/**
	 * -1 means the expiry clock has not started yet; the first checkExpiry call with a positive
	 * lifetime stores its timestamp here.
	 */
	public long expiryStart;
	/**
	 * Milliseconds the sprite may live after its first expiry check; -1 means it never expires.
	 */
	public long lifetime;
	/**
	 * Shared 2x2 placeholder; code compares against it by identity to mean "no sheet", so it must
	 * never be drawn as a real frame.
	 */
	private static Image blankImage = Image.createImage(2, 2);	
	private String text;
	public int color;
	public Font font;
	

	public AnimatedSprite() {
		this.mode = 0;
		currentFrame = -1;
		moveStepX = 0;
		moveStepY = 0;
		velocityX = 0;
		velocityY = 0;
		expiryStart = -1;
		lifetime = -1;
		color = 0x000000;
		// frameWidth is still 0 here, so setSheet takes its full path and sets the collision box
		// to 2x2, while mode stays 0 because the image is the blank one.
		setSheet(blankImage, blankImage.getWidth(), blankImage.getHeight());
		visible = true;				
	}
	
	
	
	/**
	 * Frame size must be at least 1 and divide the image evenly, e.g. a 64x32 sheet with 16x16
	 * frames gives 4 x 2 = 8 frames, while 20x16 frames throw.
	 */
	public AnimatedSprite(Image img, int frameWidth, int frameHeight) {
		this.mode = 1;
		currentFrame = -1;
		moveStepX = 0;
		moveStepY = 0;
		velocityX = 0;
		velocityY = 0;
		expiryStart = -1;
		lifetime = -1;
		color = 0x000000;
		visible = true;
		setCollisionWidth(frameWidth);
		setCollisionHeight(frameHeight);

		if (frameWidth < 1 || frameHeight < 1 || ((img.getWidth() % frameWidth) != 0) || ((img.getHeight() % frameHeight) != 0)) {
			throw new IllegalArgumentException("Image dimensions not compatible with frame dimensions");
		}
		initFrames(img, frameWidth, frameHeight);
		validateCollision();

	}

	
	/**
	 * Takes a position in the play order, valid from 0 to sequence.length - 1, not a raw frame
	 * number.
	 */
	public final void setFrame(int sequenceIndex) {
		if (sequenceIndex < 0 || sequenceIndex >= sequence.length) {
			throw new IndexOutOfBoundsException();
		}

		currentFrame = sequenceIndex;
	}

	public final void nextFrame() {
		// Wraps to the start: with a 3-entry sequence, position 2 goes to 0.
		currentFrame = (currentFrame + 1) % sequence.length;
	}

	public void paint(Graphics g) {
		if (visible) {
			if (sheet != null && sheet != blankImage) {
				paintClipped(g);
			}

			if (text != null) {
				g.setFont(font);
				g.setColor(color);
				// With no sheet the text hangs down from (posX, posY); with a sheet its bottom
				// sits 2 pixels above posY, so it reads as a label over the sprite, centred on
				// posX.
				if (sheet == null || sheet == blankImage) {
					g.drawString(text, posX, posY, Graphics.HCENTER | Graphics.TOP);
				} else {
					g.drawString(text, posX, posY - 2, Graphics.HCENTER | Graphics.BOTTOM);
				}
				
				
			}
		}
	}


	private void paintClipped(Graphics g) {
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();

		// Skips all drawing when the frame's rectangle lies wholly outside the current clip.
		if (posX > clipX + clipW || posX + frameWidth < clipX ||
			posY + frameHeight < clipY || posY > clipY + clipH) {
		
			return;
		}

		// clip ourselves
		g.clipRect(posX, posY, frameWidth, frameHeight);
		if (sheet != null) {
			// The whole sheet is drawn shifted so the chosen cell lands at (posX, posY), and the
			// clip hides the rest; a frame at offset (32, 16) draws the sheet at (posX - 32, posY
			// - 16).
			drawImageAt(g, sheet, posX - frameX[sequence[currentFrame]], posY - frameY[sequence[currentFrame]], Graphics.LEFT | Graphics.TOP);
		}
		// clipRect only narrows the clip, so the caller's clip is restored or every later paint
		// would be confined to this frame.
		g.setClip(clipX, clipY, clipW, clipH);
	}


	public final void drawImageAt(Graphics g, Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}

	
	/**
	 * null restores the play order 0..frameCount-1; otherwise every entry must be a valid frame
	 * index and an empty array throws. Both paths reset the position to 0, and the array is copied
	 * so later changes by the caller have no effect.
	 */
	public final void setSequence(int[] seq) {
		if (seq == null) {
			currentFrame = 0;
			sequence = new int[frameCount];
			for (int i = 0; i < sequence.length; i++) {
				sequence[i] = i;
			}
			return;
		}
		if (seq.length < 1) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < seq.length; i++) {
			if (seq[i] < 0 || seq[i] >= frameCount) {
				throw new ArrayIndexOutOfBoundsException();
			}
		}

		sequence = new int[seq.length];
		System.arraycopy(seq, 0, sequence, 0, seq.length);
		currentFrame = 0;
	}
	
	
	public final void setSheet(Image img, int frameWidth, int frameHeight) {
		if (frameWidth < 1 || frameHeight < 1 ||((img.getWidth() % frameWidth) != 0) ||((img.getHeight() % frameHeight) != 0)) {
			throw new IllegalArgumentException();
		}
		
		// The first real sheet moves mode from 0 to 1; nothing here sets it back to 0.
		if (mode == 0 && img != blankImage) {
			mode = 1;
		}

		// With an unchanged frame size only the frames are rebuilt, so the collision box and any
		// custom size given to it are kept.
		if (this.frameWidth == frameWidth && this.frameHeight == frameHeight) {
			
			initFrames(img, frameWidth, frameHeight);
			return;
		}
		setCollisionWidth(frameWidth);
		setCollisionHeight(frameHeight);

		initFrames(img, frameWidth, frameHeight);
		validateCollision();
	}

	
	/**
	 * Replaces the sheet, frame tables and play order in one pass and resets the position to 0, so
	 * any custom sequence is lost.
	 */
	private void initFrames(Image img, int frameWidth, int frameHeight) {
		final int imageWidth = img.getWidth();
		final int imageHeight = img.getHeight();
		final int numFramesAcross = imageWidth / frameWidth;
		final int numFramesDown = imageHeight / frameHeight;
		
		sheet = img;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		frameCount = numFramesAcross * numFramesDown;
		frameX = new int[frameCount];
		frameY = new int[frameCount];
		currentFrame = 0;
		sequence = new int[frameCount];
		for (int i = 0; i < sequence.length; i++) {
			sequence[i] = i;
		}

		// record each frame's offset within the sheet, row by row
		int currFrame = 0;
		// Offsets are stored row by row, so frame = row * across + column; with 16x16 cells and 3
		// across, frame 4 sits at (16, 16).
		for (int i = 0; i < imageHeight; i+= frameHeight) {
			for (int j = 0; j < imageWidth; j += frameWidth) {
				frameX[currFrame] = j;
				frameY[currFrame] = i;
				sequence[currFrame] = currFrame;
				currFrame++;
			}
		}
	}

	
	/**
	 * Called from Entity.advanceTime at most once per frameInterval.
	 */
	public void onTick(long timeStampMs) {
		moveByVelocity();
		checkExpiry(timeStampMs);
	}

	
	public final void hideOffscreen() {
        visible = false;
    }

	
	public final void hide() {
		visible= false;
	}
	
	
	public final void moveByVelocity() {
		// Displacement per tick is velocity times step size, e.g. velocityX -1 with moveStepX 4
		// moves 4 pixels left; update then recomputes visibility for the new position.
		final int dx = (velocityX == 0) ? 0 : velocityX * moveStepX;
		final int dy = (velocityY == 0) ? 0 : velocityY * moveStepY;
		
		translate(dx, dy);
		
		update();
		
	}
	
	
	public final void checkExpiry(long timeStampMs) {
		if (lifetime > -1) {
			// The first tick only records the start; the sprite leaves its world once more than
			// lifetime ms have passed. A lifetime of -1 disables this.
			if (expiryStart == -1) {
				expiryStart = timeStampMs;
			} else if (timeStampMs - expiryStart > lifetime && world != null) {
				// removeSprite clears world, so later ticks skip this branch and the sprite is
				// removed only once.
				world.removeSprite(this);		
			}
		}
	}
	
	
	/**
	 * Throws unless the sprite is in the given mode.
	 */
	private void checkMode(int mode) {
		if (this.mode != mode) {
			throw new RuntimeException("Invalid sprite mode: " + this.mode);
		}
	}
	
	
	public final void setText(String text) {
		checkMode(1);
		
	}
	

	/**
	 * Requires at least 1, stricter than Entity.setCollisionWidth, which accepts 0.
	 */
	public final void validateCollisionWidth(int collisionRectWidth) {
		if (collisionRectWidth < 1) {
			throw new IllegalArgumentException("collisionRectWidth must be > 0");
		}
	}
	
	
	public final void validateCollisionHeight(int collisionRectHeight) {
		if (collisionRectHeight < 1) {
			throw new IllegalArgumentException("collisionRectHeight must be > 0");
		}
	}
	
	
	/**
	 * Checks the collision size that setCollisionWidth and setCollisionHeight just stored.
	 */
	private void validateCollision() {
		validateCollisionWidth(collisionWidth);
		validateCollisionHeight(collisionHeight);
	}
	
}
