/**
 * Holds the world size, the viewport, an array of entities and a grid of sprite groups. isInWorld
 * and isInViewport test an entity's collision box against those rectangles with inclusive edges.
 * removeSprite detaches a sprite from the world, the entity array and its grid cell.
 */
public final class World {
	public int viewportX;

	public int viewportY;
	public int viewportWidth;
	public int viewportHeight;
	public int worldWidth;
	public int worldHeight;
	private int entityCount;
	private Entity[] entities;
	private SpriteGroup[] grid;
	
	
	private final void removeEntity(Entity entity) {
		if (entity == null) {
			throw new NullPointerException();
		}
		
		// Walks from the end so the left shift in removeAt never skips an unchecked entry; every
		// occurrence of the entity is removed.
		for(int i= entityCount;--i>=0;) {
			Entity currentEntity = entities[i];	
			if (currentEntity == entity) {
				removeAt(i);
			}
		}
			
	}
	
	
	private final void removeAt(int index) {
		// shift array to left.
		System.arraycopy(entities, index + 1, entities, index, entityCount - index - 1);
		entities[--entityCount] = null;
	}
	
	public final boolean isInViewport(Entity entity) {
		if (viewportX < 0 || viewportY < 0 || viewportWidth < 0 || viewportHeight < 0) {
			throw new RuntimeException("Viewport not initialized");
		}
		
		return (GameUtils.rectsOverlap(entity.posX, entity.posY, entity.posX + entity.collisionWidth, entity.posY + entity.collisionHeight, viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight));
	}
	
	
	public final boolean isInWorld(Entity entity) {
		if (worldWidth < 0 || worldHeight < 0) {
			throw new RuntimeException("World dimensions not initialized");
		}
		
		return (GameUtils.rectsOverlap(entity.posX, entity.posY, entity.posX + entity.collisionWidth, entity.posY + entity.collisionHeight, 0, 0, worldWidth, worldHeight));
	}
	
	public final void removeSprite(AnimatedSprite sprite) {
		// Only a sprite that belongs to this world is removed from the array; the grid step runs
		// either way.
		if (sprite.world == this) {
			sprite.setWorld(null);
			removeEntity(sprite);
		}
		// -1 means the sprite is in no grid cell.
		if (sprite.gridCell > -1) {
			grid[sprite.gridCell].remove(sprite);
		}
	}
	
}
