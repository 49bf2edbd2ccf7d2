/**
 * Groups animated sprites so that world assignment, time advance, update, positioning and
 * translation apply to each child. Its own onTick, hide and hideOffscreen do nothing. Children
 * fill indices 0 to size-1 with no gaps, and removal keeps them packed.
 */
public final class SpriteGroup extends Entity
{
	// -- Public Fields --
	public int size;
	public AnimatedSprite[] children;
	
	// -- Methods --
	public final void onTick( long dt ) { }

	// -- setWorld --
	public final void setWorld( World world )
	{
		super.setWorld( world );
		// Loops count down from size-1 to 0, so only the first size slots are touched.
		for ( int i = size; --i >= 0;)
			children[i].setWorld( world );
	}
	
	// -- remove --
	public final void remove( AnimatedSprite sprite )
	{
		// A null argument throws; a sprite not in the group is ignored.
		if ( sprite == null )
        {
            throw new NullPointerException();
        }
        for ( int i = size; --i >= 0;)
        {
            if ( children[i] == sprite )
            {
                removeAt( i );
                return;
            }
        }
	}
	
	// -- removeAt --
	public final void removeAt( int i )
    {
        children[i].setWorld( null );
        children[i].gridCell = -1;
        // Shifts the later children left by one slot. For example, with size 4 and i = 1, the
        // entries at 2..3 move to 1..2, size drops to 3 and slot 3 is cleared.
        System.arraycopy( children, i + 1, children, i, size - i - 1 );
        children[--size] = null;
    }
	
	// -- advanceTime --
	public final void advanceTime( long time )
	{
		for ( int i = size; --i >= 0;)
		{
			children[i].advanceTime( time );
		}
	}
	
	// -- update --
	public final void update()
	{
		for ( int i = size; --i >= 0;)
		{
			children[i].update();
		}
	}
	
	public final void hide() { }
	public final void hideOffscreen() { }
	
	// -- setPosition --
	public final void setPosition( int x, int y )
	{
		// Every child gets the same absolute position, not an offset from its own.
		for(int i = size; --i >= 0;)
		{
			children[i].setPosition(x, y);
		}
	}
	
	// -- translate --
	public final void translate( int x, int y ) 
	{
		for(int i = size; --i >= 0;)
		{
			children[i].translate(x, y);
		}
	}	
}
