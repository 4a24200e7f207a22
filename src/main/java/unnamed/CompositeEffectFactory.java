package unnamed;

import java.util.AbstractSet;
import java.util.ArrayList;

public class CompositeEffectFactory extends EffectBase {
   private static final Logger log = new Logger(CompositeEffectFactory.class);
   private static final ColorTween loopColor = new ColorTween(0xFF91BEF7);
   private float currentExtent;
   private final ElementSet source;
   private final float extent;
   private final boolean branching;
   private int boltCount;
   private ArrayList<Bolt> bolts;
   private boolean initialized = false;
   
   public static CompositeEffectFactory create(ElementSet source, float diameter, boolean branching) {
      // Note that the constructor takes diameter first and the source second.
      return new CompositeEffectFactory(diameter, source.copy(), branching);
   }
   
   /**
    * Create a lightning loop effect generation scheme.
    * 
    * @param diameter
    *          Diameter of generating ElementSet, used for scaling the
    *          number and look of the bolts.
    * @param source
    *          Copy of the ElementSet of initial points.
    * @param branching
    *          True to have bolts jut out sideways from the line,
    *          false for bolts running along it.
    */
   private CompositeEffectFactory(float diameter, ElementSet source, boolean branching) {
      this.extent = diameter;
      this.source = source;
      this.branching = branching;
      currentExtent = extent;
      
      this.loopSound = SoundEffect.LIGHTNING_LOOP;
   }

   /**
    * Bolts are built lazily because they need the positioner's line endpoints. Without a
    * LinePosition it logs a failure and leaves initialized false, so the next call tries again.
    */
   private void ensureInitialized() {
      if (!initialized) {
         final Vector3 a, b;
         if (!(positioner instanceof LinePosition)) {
            log.fail("required line emitter");
         }
         else {
            LinePosition line = (LinePosition)positioner;
            a = new Vector3();
            b = new Vector3();
            line.copyEndpoints(a, b);
            ColorTween color = new ColorTween();
            
            int boltCount = boltCountFor(extent);
            
            // Sized from the full extent. currentExtent never exceeds extent, so
            // boltCountFor(currentExtent) never exceeds this list.
            bolts = new ArrayList<Bolt>(boltCount);
            color.copyFrom(loopColor);
            for (int i = 0; i < boltCount; ++i) {
               bolts.add(new Bolt(a, b, color, branching));
            }
            
            initialized = true;
         }
      }
   }
   

   /**
    * Get the number of bolts that should be generated for
    * a particular power level.
    */
	private int boltCountFor(float power) {
		// At least one bolt: power 3 gives 2, power 0.5 rounds to 0 and becomes 1.
		int temp = Math.round(0.6666667f * power);
		return temp >= 1 ? temp : 1;
   }

	/**
    * Limit the current extent to the configured extent.
    */
   @Override
   public void update(float power) {
      // The cap keeps the bolt count used by draw within the list built from extent.
      currentExtent = Math.min(power, extent);
   }
   
   @Override
   public void draw(GameClock clock) {
      if (active) {
         ensureInitialized();
   
         float twigginess, spread, sizeScale;
         
         /*
          * Both factors grow with the current extent, capped at 1.
          */
         twigginess = Math.min(1f, 0.25f * currentExtent / 3f);
         
         spread = Math.max(0.25f, Math.min(1f, 0.5f * currentExtent / 3f));
         
         sizeScale = spread;
         
         boltCount = boltCountFor(currentExtent);
   
         for (int i = 0; i < boltCount; ++i) {
            final Bolt bolt = bolts.get(i);
            bolt.update(clock, twigginess, sizeScale);
            bolt.draw(clock);
         }
      }
   }

   /**
    * Snapshot the state of the bolts currently drawn, or null
    * when inactive.
    */
   @Override
   public EffectSpawner createSpawner() {
      ensureInitialized();
      
      if (!active)
         return null;
      
      LightningLoopSnapshot out = new LightningLoopSnapshot(this);
      
      // Uses the count from the latest draw, so only the bolts drawn then are saved.
      out.count = boltCount;
      out.states = new SizedNode[out.count];
      int n = out.count;
      for (int i = 0; i < n; ++i) {
         out.states[i] = bolts.get(i).renderer.createSnapshot();
      }
      
      return out;
   }

   @Override
   public void restoreState(GameClock clock, SizedNode eventState) {
      if (eventState != null) {
         ensureInitialized();
         LightningLoopSnapshot state = (LightningLoopSnapshot)eventState;
         int n = state.count;
         // Indexes the list by the saved count, which came from boltCountFor and so fits the list.
         for (int i = 0; i < n; ++i) {
            bolts.get(i).renderer.visit(clock, state.states[i]);
         }
      }
   }

   @Override
   public void unbind() {
      ensureInitialized();
   }

   @Override
   public void addItems(AbstractSet<Shape> set) {}
}
