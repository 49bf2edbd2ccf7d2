/*
 * Wraps text into lines that fit a fixed width and height and shows them in that box, scrolling
 * automatically when the lines overflow. setText wraps the text with the current font and works
 * out how far the lines may scroll. update moves the scroll offset over time, and paint draws the
 * lines that can be seen, clipped to the box. setFont wraps the current text again because line
 * breaks depend on the font. The expected order is setText, then update and paint on each frame;
 * scrollUp and scrollDown switch to faster scrolling that starts at once.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollArea {

    public ScrollArea(int width, int height) {
        this.width = 0;
        this.height = 0;
        scrollOffset = 0;
        // A negative direction lowers scrollOffset, moving the content up to reveal later lines.
        scrollDirection = -1;
        scrollSpeed = 2;
        minScrollOffset = 0;
        lines = new Vector();
        visibleLineCount = 0;
        contentHeight = 0;
        scrollable = false;
        anchor = Graphics.TOP | Graphics.LEFT;
        originX = 0;
        // Auto-scroll waits 2000 ms after the text is set, then steps every 200 ms.
        pauseDelay = 2000L;
        scrollInterval = 200L;
        lastScrollTime = -1L;
        shadowed = false;
        scrollStarted = false;
        this.height = height;
        this.width = width;
        // Runs after width is set, so any wrapping uses the real width; text is still null here,
        // so it only stores the font.
        setFont(Font.getDefaultFont());
    }

    public final void setColor(int color, boolean shadow) {
        textColor = color;
        shadowed = shadow;
    }

    public final void setAnchor(int anchor) {
        this.anchor = anchor;
        // LEFT is tested first, and originX becomes the x that drawString uses with this anchor.
        if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
            originX = 0;
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            originX = width / 2;
        } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            originX = width;
        }
    }

    public final void setText(String str) {
        text = str;
        lines = GameUtils.wrapText(text, font, width);
        contentHeight = lines.size() * font.getHeight();
        if (contentHeight > height) {
            scrollable = true;
            visibleLineCount = height / font.getHeight();
            // Example: 10 lines of height 12 in a 60-pixel box gives 5 visible lines and a minimum
            // offset of -60, where the last five lines fill the box.
            minScrollOffset = -((lines.size() - visibleLineCount) * font.getHeight());
        } else {
            visibleLineCount = lines.size();
            scrollable = false;
        }
        // New text starts again at the top, with the pause before scrolling restarted.
        scrollOffset = 0;
        lastScrollTime = -1L;
        scrollStarted = false;
    }

    public final void setFont(Font newFont) {
        if (newFont == null) {
            throw new NullPointerException("Font of ScrollArea cannot be null");
        }
        font = newFont;
        if (text != null) {
            setText(text);
        }
    }

    public final void update(long currentTime) {
        if (scrollable) {
            // The first update only records the time, and the pause is measured from it.
            if (lastScrollTime == -1L) {
                lastScrollTime = currentTime;
            } else if (currentTime - lastScrollTime > pauseDelay) {
                scrollStarted = true;
            }
            // scrollStarted stays true until setText, so after the first pause steps occur every
            // scrollInterval.
            if (scrollStarted && currentTime - lastScrollTime > scrollInterval) {
                scrollOffset += (scrollDirection * scrollSpeed);
                // Clamps the offset to [minScrollOffset, 0], so scrolling stops at either end
                // instead of reversing.
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset < minScrollOffset) {
                    scrollOffset = minScrollOffset;
                }
                lastScrollTime = currentTime;
            }
        }
    }

    public final void paint(Graphics g) {
        // Saves the caller's clip so it can be restored after drawing inside the box.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setFont(font);
        g.setClip(0, 0, width, height);
        int yPos = 0;
        int lineHeight = font.getHeight();
        if (scrollable) {
            yPos = scrollOffset;
            for (int i = 0, len = lines.size(); i < len; i++) {
                // Lines wholly above the top are skipped, only advancing yPos, and the loop ends
                // at the first line starting below the box.
                if (yPos + lineHeight < 0) {
                    yPos += lineHeight;
                } else {
                    if (yPos > height) {
                        break;
                    }
                    String line = (String) lines.elementAt(i);
                    if (shadowed) {
                        g.setColor(0);
                        // The black shadow is drawn 2 pixels down and right first, so the colored
                        // text covers it.
                        g.drawString(line, originX + 2, yPos + 2, anchor);
                    }
                    g.setColor(textColor);
                    g.drawString(line, originX, yPos, anchor);
                    yPos += lineHeight;
                }
            }
        } else {
            for (int i = 0, len = lines.size(); i < len; i++) {
                String line = (String) lines.elementAt(i);
                if (shadowed) {
                    g.setColor(0);
                    g.drawString(line, originX + 2, yPos + 2, anchor);
                }
                g.setColor(textColor);
                g.drawString(line, originX, yPos, anchor);
                yPos += lineHeight;
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final void scrollUp() {
        if (scrollable) {
            scrollDirection = -1;
            // Faster steps with no pause; pauseDelay stays 0 until a caller changes the public
            // field.
            scrollSpeed = 4;
            pauseDelay = 0L;
        }
    }

    public final void scrollDown() {
        if (scrollable) {
            scrollDirection = 1;
            scrollSpeed = 4;
            pauseDelay = 0L;
        }
    }

    private int width;
    private int height;
    private int scrollOffset;
    private int scrollDirection;
    private int scrollSpeed;
    private int minScrollOffset;
    private String text;
    private Vector lines;
    private int visibleLineCount;
    private int contentHeight;
    private Font font;
    private boolean scrollable;
    private int anchor;
    private int originX;
    /**
     * Public timing fields that callers may tune directly.
     */
    public long pauseDelay;
    public long scrollInterval;
    public long lastScrollTime;
    private int textColor;
    private boolean shadowed;
    private boolean scrollStarted;
}
