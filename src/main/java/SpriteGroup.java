/**
 * Children occupy slots 0 to size-1 of the children array, and every call here walks them.
 */
public final class SpriteGroup extends Entity
{
	// -- Public Fields --
	public int size;
	public AnimatedSprite[] children;
	
	// -- Methods --
	public final void onTick( long dt ) { }

	// -- setWorld --
	public final void setWorld( World a1 )
	{
		super.setWorld( a1 );
		// Walks from the last child down, so a size of 0 does nothing.
		for ( int a2 = size; --a2 >= 0;)
			children[a2].setWorld( a1 );
	}
	
	// -- remove --
	public final void remove( AnimatedSprite lg )
	{
		// A null argument throws even though a null could never match a child.
		if ( lg == null )
        {
            throw new NullPointerException();
        }
        for ( int a2 = size; --a2 >= 0;)
        {
            // Identity match; only the highest-index occurrence is removed.
            if ( children[a2] == lg )
            {
                removeAt( a2 );
                return;
            }
        }
	}
	
	// -- removeAt --
	public final void removeAt( int i )
    {
        // The child is detached and its gridCell cleared before the array shifts.
        children[i].setWorld( (World) null );
        children[i].gridCell = -1;
        // With size 4 and i 1, this copies 2 entries left, then slot 3 is nulled.
        System.arraycopy( children, i + 1, children, i, size - i - 1 );
        children[--size] = null;
    }
	
	// -- advanceTime --
	public final void advanceTime( long time )
	{
		AnimatedSprite lg;
		for ( int a2 = size; --a2 >= 0;)
		{
			lg = children[a2];
			lg.advanceTime( time );
		}
	}
	
	// -- update --
	public final void update()
	{
		AnimatedSprite lg;
		for ( int a2 = size; --a2 >= 0;)
		{
			lg = children[a2];
			lg.update();
		}
	}
	
	public final void hide() { }
	public final void hideOffscreen() { }
	
	// -- setPosition --
	public final void setPosition( int i, int j )
	{
		AnimatedSprite lc;
		for(int k = size; --k >= 0;)
		{
			lc = children[k];
			lc.setPosition(i, j);
		}
	}
	
	// -- translate --
	public final void translate( int i, int j ) 
	{
		AnimatedSprite lc;
		for(int k = size; --k >= 0;)
		{
			lc = children[k];
			lc.translate(i, j);
		}
	}	
}
