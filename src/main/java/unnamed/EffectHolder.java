package unnamed;

import java.util.AbstractSet;

/** Holds one effect that wobbles around a point while a tween runs.
 */
public class EffectHolder extends RenderNode {
	
	/** Logger for this class. */
	private static final Logger log = new Logger(EffectHolder.class);

	public static EffectHolder create() {
		return new EffectHolder();
	}


	private EffectBase effect;
	private Element effectType;

	private FloatTween motion = new FloatTween();
	/**
	 * Each holder owns its wobble source and shares it with every effect it creates.
	 */
	private SineWobblePosition wobble = SineWobblePosition.create();
	
	/** Constructor. */
	private EffectHolder() {
	}
	
	/** Sets which visual effect to play. */
	public void setEffectType(Element e) {
		float k = 3;
		float size = 4;
		// Setting the same element again does nothing, so the effect is not recreated.
		if (this.effectType != e) {
			log.debug("setEffect ", e);
			this.effectType = e;
			
			// LIGHTNING is stored as the type but built as FIRE.
			if (e == Element.LIGHTNING) {
				e = Element.FIRE;
			}
			
			switch (e) {
			case FIRE:
				break;
			case GREEN_FIRE:
				break;
			case RED_FIRE:
				break;
			case BLUE_FIRE:
				break;
			case PURPLE_FOG:
				break;
			case WATER:
				k = 2;
				break;
			case BUBBLES:
				k = 4;
				size = 10;
				break;
			case FROST:
				break;
			case LEAVES:
				k = 4;
				size = 10;
				break;
			default:
				log.warn("TODO ", e);
			}
			// Unlisted elements only log a warning and are still built with the defaults k 3 and
			// size 4.
			effect = e.createEffect(size);
			if (effect instanceof ParticleEffect) {
				ParticleEffect pf = (ParticleEffect)effect;
				// Particle scale grows by k, for example 3 by default or 4 for BUBBLES and LEAVES.
				pf.sizeMin *= k;
				pf.sizeMax *= k;
			}
			effect.positioner = wobble;
		}
	}
	
	/**
	 * Starts the effect at origin, tweening its wobble radius from start to end.
	 * 
	 * @param start Initial size.
	 * @param end Final size.
	 * @param timer How long it lasts.
	 */
	public void emitAt(GameClock time, Vector3 origin, float start, float end, float timer) {
		wobble.setOrigin(origin);
		motion.start(time, timer, start, end);
		// Throws if setEffectType was never called, since effect is still null.
		effect.setActive(true);
	}
	
	
	@Override
	public void draw(GameClock time) {
		if (effect != null) {
			motion.advance(time);
			// The height range is fixed at 420 here while the radius follows the tween, overriding
			// any earlier setSize.
			wobble.setSize(420, motion.value);
			// The effect deactivates itself once the tween ends.
			effect.setActive(motion.isActive());
			effect.draw(time);
		}
	}
	
	@Override
	public void unbind() {
		if (effect != null) {
			effect.unbind();
		}
	}
	
	@Override
	public void addItems(AbstractSet<Shape> set) {
		if (effect != null) {
			effect.addItems(set);
		}
	}

}
