/*
 * Holds a list of strings or images and draws only the selected one, centred horizontally at the
 * current origin. It uses the chosen font and colour, with an optional one-pixel shadow. Selection
 * wraps at both ends. Each change of selection, or of the selected item, recomputes halfWidth and
 * offsetX from that item's width.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectionArea
{
	// -- Public Fields --
	public int selected = 0;
	public int offsetX = 0;
	public int halfWidth = 0;

	// -- Private Fields --	
	private int color = 0xFFFFFF;
	private Font font = Font.getDefaultFont();
	private int shadowColor = 0x000000;
	private boolean shadow = false;
	private Vector items = new Vector();
	private int anchor = Graphics.HCENTER | Graphics.TOP;
	
	// -- Public Methods --
	
	// -- setTextStyle --
	public final void setTextStyle( int color, boolean shadow )
	{
		this.color = color;
		this.shadow = shadow;
	}
	
	// -- selectNext --
	public final void selectNext()
	{
		// Needs at least one item; for example, with 3 items, index 2 wraps to 0.
		selected = (selected + 1) % items.size(); 
		updateOffsets();
	}
	
	// -- selectPrevious --
	public final void selectPrevious()
	{
		// Adding the size before the modulo keeps the index non-negative: from 0 with 3 items, (0
		// - 1 + 3) % 3 = 2.
		selected = (selected - 1 + items.size()) % items.size();
		updateOffsets();
	}
	
	// -- updateOffsets --
	private void updateOffsets()
	{
		Object o;
		// Items that are neither strings nor images leave the previous offsets in place.
		if (( o = getSelected() ) instanceof String)
		{
			String val = (String) o;
			halfWidth = font.stringWidth( val ) /2;
			offsetX = -halfWidth;
		}
		else if ( o instanceof Image )
		{
			halfWidth = ((Image) o).getWidth() / 2;
			offsetX = -halfWidth;
		}
	}
	
	// -- add --
	public final void add( Object o )
	{
		items.addElement( o );
		// Only the first item becomes selected by itself, so only then do the offsets need
		// computing.
		if (items.size() == 1) 
			updateOffsets();
	}
	
	// -- setItem --
	public final void setItem( int i, Object o )
	{
		items.setElementAt( o, i );
		if (i == selected) 
			updateOffsets();
	}
	
	// -- clear --
	public final void clear()
	{
		// The offsets are left unchanged here; they are recomputed when the first new item is
		// added.
		items = new Vector();
		selected = 0;
	}
	
	// -- getSelected --
	public final Object getSelected()
	{
		return items.elementAt( selected );
	}
	
	// -- setFont --
	public final void setFont( Font f )
	{
		if (f == null)
			throw new NullPointerException("Font of SelectionArea cannot be null");
		
		font = f;
	}
	
	// -- paint --
	public final void paint( Graphics g )
	{
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		
		// The font is set on the shared Graphics and stays set after painting.
		g.setFont( this.font );
		
		if (items.size() > 0) 
			drawItem( g, items.elementAt( this.selected ), 0, 0, anchor );
		
		g.setClip( oldClipX, oldClipY, oldClipWidth, oldClipHeight );
	}
	
	// -- drawItem --
	private void drawItem( Graphics g, Object o, final int x, final int y, int anchor ) 
	{
		if ( o instanceof String )
		{
			String val = (String) o;
			if (shadow) 
			{
				g.setColor( shadowColor );
				g.drawString( val, x + 1, y + 1, anchor );
			}
			g.setColor( color );
			g.drawString( val, x, y, anchor );
		}
		else if ( o instanceof Image ) 
		{
			Image img = (Image) o;
			g.drawImage( img, x, y, anchor );
		}
	}

}
