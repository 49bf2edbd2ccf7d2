/*
 * Keeps realized and prefetched Players by id and plays one sound at a time, each with a priority.
 * A request with a lower priority than the current one is ignored. stopSound resets the priority
 * to 0 so any sound may play, and disabling sound stops playback and blocks further play requests.
 */
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
	private Hashtable players;
	private boolean enabled;
	private Player currentPlayer;
	private int priority;
	
	
	public SoundManager() {
		players = new Hashtable();
		enabled = true;
	}
	
	
	public final void setEnabled(boolean onOff) {
		enabled = onOff;
		if (!enabled) {
			stopSound();
			currentPlayer = null;
		}
	}
	
	
	public final void loadSound(String id, String path, String type) {
		try {
			Player player = createPlayer(path, type);
			players.put(id, player);
		} catch (Exception e) {
			throw new RuntimeException("Unable to load sound: " + path);
		}
	}
	
	
	private Player createPlayer(String path, String type) throws Exception {
		// Realizing and prefetching at load time moves the setup cost out of playSound; the path
		// is resolved as a resource, so it needs a leading slash to be found from the JAR root.
		Player p = Manager.createPlayer(path.getClass().getResourceAsStream(path), type);
		p.realize();
		p.prefetch();
		return p;
	}
	
	
	public final void playSound(String id, boolean loop, int priority) {
		try {
			if (!enabled) {
				return;
			}
			
			// With a sound at priority 5, a request at 3 is ignored; the priority stays until
			// stopSound, even after a non-looping sound has finished.
			if (priority < this.priority) {
				return;
			}
			
			Player player = (Player) players.get(id);
			// The sound this one replaces is stopped; else it would play on where stopSound cannot reach.
			if (currentPlayer != null && currentPlayer != player) {
				currentPlayer.stop();
			}
			// Asking for the sound that is already playing does not restart it; -1 below makes it
			// loop forever.
			if (player.getState() != Player.STARTED) {
				player.setMediaTime(0);
				player.setLoopCount(loop ? -1 : 1);
				player.start();
			}
			currentPlayer = player;
			this.priority = priority;
		} catch (Exception e) {
			System.out.println("Unable to play sound: " + id);
		}
	}
	
	
	public final void stopSound() {
		try {
			if (currentPlayer.getState() == Player.STARTED) {
				currentPlayer.stop();
			}
			currentPlayer = null;
			priority = 0;
		} catch (Exception e) {
			// ignore
		}
	}

}
