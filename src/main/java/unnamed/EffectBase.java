package unnamed;

import java.util.Random;

/** Base for visual effects with optional sounds and a position source.
 */
public abstract class EffectBase extends RenderNode implements VisualEffect {
	
	/**
	 * Optional helper to position the effect.
	 * Needs to be set by whoever adds it.
	 */
	public PositionSource positioner;

	/** Sound played on start. */
	protected SoundEffect startSound;

	/** Sound looped by playSounds. */
	protected SoundEffect loopSound;
	
	/** Random source for subclasses. */
	protected Random random = new Random();
	
	/** Whether it's active. */
	protected boolean active = true;
	
	/**
	 * Only true right after setActive changed the value; setting the same value clears it.
	 */
	protected boolean activeChanged = true;

	/** Whether it's started its loop sound. */
	private boolean loopPlaying = false;
	
	/** Element of this effect. */
	private Element effect = null;
	
	/** @return whether this is active. */
	public boolean isActive() {
		return active;
	}
	
	/** Sets whether this is active. */
	public void setActive(boolean _active) {
		// Compared before assigning, or the change would never be seen.
		activeChanged = (active != _active);
		this.active = _active;
	}

	/** Advances the effect. */
	public void update(float dtime) {
		// Do nothing by default.
	}

	/**
	 * Plays any start/loop sounds set.
	 */
	public void playSounds() {
		if (startSound != null) {
			startSound.play();
		}
		if (loopSound != null) {
			// Marks the loop as playing so stopSounds only stops a loop that playSounds started.
			loopPlaying = true;
			loopSound.playLooped();
		}
	}

	/**
	 * Stops any loop sounds set.
	 */
	public void stopSounds() {
		// Calling this twice, or before playSounds, does nothing.
		if (loopSound != null && loopPlaying) {
			loopPlaying = false;
			loopSound.stopLoop();
		}
	}

	/**
	 * Sets the element.
	 */
	public void setEffect(Element effect) {
		this.effect = effect;
	}

	public Element getEffect() {
		return effect;
	}

	/**
	 * Readies the GPU work of the effect's materials ahead of drawing.
	 */
	public void prepare() {
		for (Shape shape : collectItems()) {
			shape.refresh();
		}
	}

	/**
	 * Creates a spawner that carries this effect's element.
	 */
	public abstract EffectSpawner createSpawner();

	/**
	 * Draws the effect as saved in a spawner from createSpawner; null draws nothing.
	 */
	public abstract void restoreState(GameClock clock, SizedNode state);

}
