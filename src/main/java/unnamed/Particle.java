package unnamed;

import java.util.Random;

/**
 * The data needed to generate and animate a single particle.
 */
public class Particle implements Comparable {
	private static Logger log = new Logger(Particle.class);
	
	/**
	 * Age of the particle.
	 */
	public float age;
	
	/**
	 * Lifetime of the particle in seconds; age holds its birth time.
	 */
	public float lifetime;

	/**
	 * Speed of the particle.
	 */
	public float speed;
	
	/**
	 * Velocity X, Y and Z.
	 */
	public float velocityX, velocityY, velocityZ;
	
	/**
	 * Position projected onto the given direction, used to sort the particles.
	 */
   public float depth;
   
   /**
    * Per-particle data, laid out to be copied to the GPU in one shot.
    * 
    * <p><ol>
    * <li>Location, in world space. 0..2
    * <li>Time of the last update. 3
    * <li>Size. 4
    * <li>Variant offset. 5
    * </ol></p>
    */
   public final float[] state = new float[6];

	@Override
	public int compareTo(Object o) {
      // Throws ClassCastException when given anything but a Particle.
      return compareDepth((Particle)o);
   }

	/**
	 * Create an array filled with new particles.
	 */
	public static final Particle[] createArray(int particleCount) {
	   Particle[] out = new Particle[particleCount];
	   for (int i = 0; i < particleCount; ++i) {
	      out[i] = new Particle();
	   }
	   return out;
	}
	
   /**
    * Initialize a newly emitted particle from the emitter's ranges.
    */
   public void spawn(ParticleEffect maker, float timeOffset, GameClock clock) {
      Random random = maker.random;
      
      age = timeOffset;
      float found = maker.sizeMin + random.nextFloat() * (maker.sizeMax - maker.sizeMin); 
      // Scaling by viewport height makes sizeMin and sizeMax fractions of the screen height.
      state[4] = (found * clock.getViewportHeight());

      speed = maker.speedMin + random.nextFloat() * (maker.speedMax - maker.speedMin); 
      lifetime = maker.durationMin + random.nextFloat() * (maker.durationMax - maker.durationMin);
      maker.initParticle(this, speed);
      // Without a positioner the particle starts at the effect's origin.
      if (maker.positioner != null)
         maker.positioner.writePosition(!maker.useModelView, clock, this.state, 0);
      else {
         state[0] = maker.origin.x;
         state[1] = maker.origin.y;
         state[2] = maker.origin.z;
      }
      // The offset is a multiple of the cell height, one texture row per variant.
      float offset = random.nextInt(maker.textureRows) * maker.cellHeightFraction;
      state[5] = offset;
   }
   
   /**
    * Damp the velocity by the drag factor, add the force, and move the
    * particle.
    * 
    * @param time
    *          Current time, stored in the particle state.
    * @param dt
    *          The time differential leading up to this step.
    * @param force
    *          Per-axis amount added to the velocity.
    * @param drag
    *          Factor the previous velocity is multiplied by.
    * @param up
    *          Direction used to compute {@link #depth}.
    */
   public void advance(float time, float dt, Vector3 force, float drag, Vector3 up) {
   	this.state[3] = time; 
   	// Drag is applied before the force is added, so this step's force is not damped. Drag 1 keeps
   	// the full velocity.
   	velocityX = velocityX * drag + force.x;
   	velocityY = velocityY * drag + force.y;
   	velocityZ = velocityZ * drag + force.z;
   	
    	// Moves with the already updated velocity.
    	float x = this.state[0] + velocityX * dt, y = this.state[1] + velocityY * dt, z = this.state[2] + velocityZ * dt;
   	
   	this.state[0] = x;
   	this.state[1] = y;
   	this.state[2] = z;

      // depth along the given direction
   	this.depth = x * up.x + y * up.y + z * up.z;
   }
   
   /**
    * Blend the velocity toward a new velocity and move the particle.
    * 
    * @param time
    *          Current time, stored in the particle state and also used
    *          as the blend factor.
    * @param dt
    *          The time differential leading up to this step.
    * @param up
    *          Direction used to compute {@link #depth}.
    * @param velNew
    *          Velocity to blend toward.
    */
   public void steer(float time, float dt, Vector3 up, Vector3 velNew) {
   	this.state[3] = time; 
   	// time is the blend weight: 0 keeps the old velocity, 1 replaces it with velNew, and values
   	// outside 0..1 extrapolate.
   	float inverse = 1f - time;
   	velocityX = velocityX * inverse + velNew.x * time;
   	velocityY = velocityY * inverse + velNew.y * time;
   	velocityZ = velocityZ * inverse + velNew.z * time;
   	
    	float x = this.state[0] + velocityX * dt, y = this.state[1] + velocityY * dt, z = this.state[2] + velocityZ * dt;
   	
   	this.state[0] = x;
   	this.state[1] = y;
   	this.state[2] = z;

      // depth along the given direction
   	this.depth = x * up.x + y * up.y + z * up.z;
   }
   
   /**
    * Keep the particle at the origin (particles attached to it do not move).
    */
   public void updateAttached(float time, float dt, Vector3 up, Vector3 origin) {
      this.state[3] = time;
      this.state[0] = origin.x;
      this.state[1] = origin.y;
      this.state[2] = origin.z;
      this.depth = origin.x * up.x + origin.y * up.y + origin.z * up.z;
   }

   /**
    * Compare {@link #depth} values, putting them in reverse
    * order.
    */
   public final int compareDepth(Particle other) {
      // Swapped arguments sort by descending depth, largest first.
      return Float.compare(other.depth, this.depth);
   }
}
