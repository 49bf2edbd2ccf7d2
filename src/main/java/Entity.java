/**
 * Base for objects with a position and a collision box inside a World. A caller passes timestamps
 * to advanceTime, which calls the subclass's onTick at most once per frameInterval milliseconds.
 * update compares the box with the world bounds and the viewport to set visible. world is set by
 * setWorld and cleared by World.removeSprite.
 */
public abstract class Entity {
	public int posX;
	public int posY;
	public int collisionWidth;
	public int collisionHeight;
	public boolean visible;
	private boolean timingEnabled;
	public World world;
	private long lastTime;
	public long frameInterval;
	private int frameSteps;
	private long leftoverTime;
	public int gridCell;
	
	
	public Entity() {
		lastTime = -1;
		frameInterval = 60;
		gridCell = -1;
		world = null;
		visible = true;
		timingEnabled = true;
	}
	
	
	public void translate(int dx, int dy) {
		this.posX += dx;
		this.posY += dy;
	}
	
	
	public void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}
	
	
	/**
	 * Checked in order: a world that is not set up shows the entity, one outside the world calls
	 * hide, one outside only the viewport calls hideOffscreen, and otherwise show; subclasses may
	 * override hide and hideOffscreen.
	 */
	public void update() {
		if (world == null) {
			return;
		}
		
		if (world.worldWidth <= 0 || world.worldHeight <= 0 || world.viewportX < 0 || world.viewportY < 0 ||
			world.viewportWidth < 0 || world.viewportHeight < 0) {
			System.out.println(this + ": world not inited");
			show();
			return;
		}
		
		if (!world.isInWorld(this)) {
			hide();
			return;
		}
				
		if (!world.isInViewport(this)) {
			hideOffscreen();
			return;
			
		}
		
		show();
	}

	
	public final void show() {
		visible = true;
	}
	
	
	public void hide() {
		visible = false;
	}
	
	
	public void hideOffscreen() {
        visible = false;
    }
	

	public final void setCollisionWidth(int width) {
		if (width < 0) {
			throw new IllegalArgumentException();
		}
		collisionWidth = width;
	}
	
	
	public final void setCollisionHeight(int height) {
		if (height < 0) {
			throw new IllegalArgumentException();
		}
		collisionHeight = height;
	}
	
	
	public void setWorld(World world) {
		this.world = world;
	}
	
	
	public void advanceTime(long elapsedTime) {
		if (!timingEnabled) {
			return;
		}
		
		if (frameInterval < 0) {
			return;
		}
		
		long fullDiff = elapsedTime - lastTime;
		frameSteps = (int) ((fullDiff + leftoverTime) / frameInterval);
		fullDiff -= frameSteps * frameInterval;
		leftoverTime += fullDiff;

		// With frameInterval 60 and lastTime -1, a call at 100 ticks and sets lastTime to 100, a
		// call at 150 does nothing (150 > 160 is false), and a call at 161 ticks.
		if (elapsedTime > lastTime + frameInterval) {
			onTick(elapsedTime);
			lastTime = elapsedTime;
		}
	}

	
	public abstract void onTick(long elapsedTime);
}
