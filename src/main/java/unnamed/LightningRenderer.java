package unnamed;

import android.opengl.GLES20;
import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.AbstractSet;
import java.util.Random;

/**
 * Builds a bolt by recursive midpoint subdivision from two seeds and keeps thin and thick segments
 * in separate lists. Thin segments are drawn once at the base width. Thick segments get a wide
 * halo pass and, unless the color is white, a narrow white core pass.
 */
public class LightningRenderer extends RenderNode implements SceneVisitor {

   private static Logger log = new Logger(LightningRenderer.class);
   
	/**
	 * The width multiplier used for the "halo" glow drawn around the thick part
	 * of the bolt.
	 */
   private float haloWidthScale;
   /**
	 * The width multiplier used for the core of the thick part of the bolt.
	 * Irrelevant if the color is white.
    */
   private float coreWidthScale;

   private LineSize size;
   
	/**
	 * Number of recursive steps in the subdivision algorithm.
	 * Cost goes as 2^depth.
	 */
	private int maxDepth;

	/**
	 * Branch level below which segments are drawn thick;  segments of
	 * deeper branches are drawn thin.
	 */
	private int thickDepth = 1;

	/** Endpoints of the lightning bolt. */
	Vector3 startPoint = new Vector3(), endPoint = new Vector3();
	
	/** Actual axis along which the bolt was random generated, in world space. */
	private Vector3 axis = new Vector3();
	private Vector3 basisU = new Vector3(), basisV = new Vector3(), basisW = new Vector3();
	
	/**
	 * Color of the bolt.
	 */
	ColorTween color;

	/**
	 * Base line width.
	 */
	float width = 1f;

	/**
	 * When true, the far end of the bolt is jittered randomly around
	 * the end point.
	 */
	boolean twoSided;
	
	/**
	 * How much wandering to do around the axis of the bolt.
	 * The default is 0.3f.
	 */
	private float spread = 0.3f, thickSpread = 0.5f;
	
	/**
	 * Seeds used when regenerating the lightning bolt during rendering.
	 */
	long seedA, seedB;
	
	/**
	 * Temporary buffer for writing XYZ coordinates as we create
	 * the bolt.
	 */
	private float[][] vertexData = {null, null};
	private int vertexCount;
	private int[] vertexCounts = {0, 0};
	
   private FloatBuffer vertexBuffer;

   /**
	 * For debugging purposes.  Counts calls to {@link #subdivide}.
	 */
	private int callCount;

	/**
	 * For debugging purposes.  Counts how many additional branches were
	 * added to the bolt outside of the primary guide path.
	 */
	private int extraBranchCount;

	/**
	 * Random generators for the thin and thick segments, reseeded
	 * from the seeds on each generation.
	 */
	private Random[] randoms = new Random[2];
	
	/**
	 * Per-instance mask mixed into the seeds.
	 */
	private final long noiseMask = SecureRandomSource.nextLong();
	
	/**
	 * Used during bolt regenerating in {@link #generate}.
	 */
	private final Vector3 scratch = new Vector3();

	/**
	 * Set/cleared during {@link #generate}, used to detect concurrent calls.
	 */
	private boolean busy = false;
	
	/**
	 * Currently unused.
	 */
	private boolean ready = false;
	
	public LightningRenderer(LineSize size) {
	   this.size = size;
	   
	   // BIG gets a 6x halo and 1x core; SMALL gets 3x and 0.5x.
	   haloWidthScale = size == LineSize.BIG ? 6f : 3;
      coreWidthScale = size == LineSize.BIG ? 1f : 0.5f;

      // Each leaf is one segment, so the main path alone has 2^maxDepth segments: 32 for BIG, 16
      // for SMALL.
      maxDepth = size == LineSize.BIG ? 5 : 4;
      
	   randoms[0] = new Random();
	   randoms[1] = new Random();
	   
      // Initial room for twice the main-path leaf count per list, 6 floats (two XYZ endpoints) per
      // segment. For SMALL that is 32 segments or 192 floats. Branches can exceed this, so
      // subdivide grows the arrays.
      int maxVertices = (1 << maxDepth) * 2;
      vertexData[0] = new float[maxVertices * 6];
      vertexData[1] = new float[maxVertices * 6];
   }
	
	/**
	 * Position this bolt of lightning, pick a new pattern, the
	 * whole nine yards.
	 */
	public void configure(GameClock clock, Vector3 start, Vector3 end, ColorTween color, boolean twoSided) {
		this.startPoint.copyFrom(start);
		this.endPoint.copyFrom(end);
		this.color = color;		
		this.twoSided = twoSided;
		
		setTime(clock);
	}
	
	public void setWidth(float width) {
	   this.width = width;
	}
	
	public void setThickDepth(int thickDepth) {
	   this.thickDepth = thickDepth;
	}
	
	public void setSpread(float spread) {
	   this.spread = spread;
	   // Keeps thickSpread at the 0.5 : 0.3 ratio to spread; spread 0.6 gives thickSpread 1.0.
	   this.thickSpread = spread * 0.5f / 0.3f;
	}
	
	private void setTime(GameClock clock) {
		/*
		 * Animate the color.
		 */
		color.advance(clock);
		
		/*
		 * Derive the seeds from the world time, so the pattern
		 * changes at a fixed rate.
		 */
		float time = clock.getWorldTime();
		// The cast truncates, so seedA changes every 1/60 and seedB every 1/12 of a time unit.
		// Time 2.5 gives 150 and 30. Within one interval the bolt regenerates identically.
		seedA = (long)((60f + 0f) * time);
		seedB = (long)((10f + 2f) * time);
		
		/*
		 * Mix in the per-instance mask.
		 */
		seedA ^= noiseMask;
		// The mask differs per instance, so bolts configured at the same world time still get
		// different patterns.
		seedB ^= noiseMask;
		
		generate(clock);
	}
	
	private void generate(GameClock clock) {
		// generate shares scratch, the vertex arrays and the generators, so a nested call would
		// corrupt them.
		if (busy)
			throw new IllegalStateException("doSetTime called concurrently");
		busy = true;
		
		/*
		 * Bolt has to look the same when drawn a second
		 * time, so reinitialize from seed here.
		 */
		randoms[0].setSeed(seedA);
		randoms[1].setSeed(seedB);
		
		// randomPoint offsets along basisU and basisV, so the basis must be rebuilt from the new
		// endpoints before any subdivision.
		endPoint.subtractInto(startPoint, axis);
		axis.perpendicularBasis(basisU, basisV, basisW);
		
		SystemClock.uptimeMillis();
		extraBranchCount = 0;
		vertexCount = 0;
		callCount = 0;
		// subdivide appends at vertexCounts * 6, so both counts must be zeroed first.
		vertexCounts[1] = vertexCounts[0] = 0;
		float length = axis.length();
		if (twoSided) {
			// The far end is moved in the U/V plane by up to length * spread on each basis axis.
			// This draws from randoms[1] before subdivision, so it is part of the seeded sequence.
			Vector3 halfPoint = randomPoint(randoms[1], 0, length * spread, endPoint.x, endPoint.y, endPoint.z);
			subdivide(startPoint.x, startPoint.y, startPoint.z, halfPoint.x, halfPoint.y, halfPoint.z, length, 0, 0);
		}
		else {
			subdivide(startPoint.x, startPoint.y, startPoint.z, endPoint.x, endPoint.y, endPoint.z, length, 0, 0);
		}
		SystemClock.uptimeMillis();
		uploadVertices();
		SystemClock.uptimeMillis();
		if (!busy)
			throw new IllegalStateException("doSetTime called concurrently");
		busy = false;
	}

	/**
	 * Get a random point offset from the axis just enough to give a lightning
	 * bolt character.  This returns the shared scratch instance;  copy it if
	 * you want to keep it rather than using it at once.
	 */
	private final Vector3 randomPoint(Random random, float minSkew, float offset, float cx, float cy, float cz) {
		// Each coefficient's magnitude lies in [minSkew, 1], times offset. With minSkew 0 it is
		// uniform in [-offset, offset); with 0.5 the point sits at least half the offset off the
		// center on both axes.
		float a1, b1;
		a1 = 2f * (1f - minSkew) * (random.nextFloat() - 0.5f);
		a1 += (a1 < 0) ? -minSkew : minSkew;
		b1 = 2f * (1f - minSkew) * (random.nextFloat() - 0.5f);
		b1 += (b1 < 0) ? -minSkew : minSkew;
		float a = a1 * offset;
		float b = b1 * offset;
		scratch.x = cx + a * basisU.x + b * basisV.x;
		scratch.y = cy + a * basisU.y + b * basisV.y;
		scratch.z = cz + a * basisU.z + b * basisV.z;
		return scratch;
	}
	
	/**
	 * Recursively subdivide the segment from x1/y1/z1 to x2/y2/z2, offsetting
	 * each split point randomly away from the axis.  At {@link #maxDepth} the
	 * segment is stored in the thin or thick vertex list.
	 */
	private void subdivide(float x1, float y1, float z1, float x2, float y2, float z2, float length, int depth, int thinOrThick) {
		++callCount;
		
		// Index 1 is the thick list and 0 the thin one. With the default thickDepth of 1, only the
		// main path (branch level 0) is thick and every branch is thin.
		final int myThinOrThick = thinOrThick >= thickDepth ? 0 : 1;
				
		// Base case:  put a line on the screen already!
		if (depth == maxDepth) {
			float[] points = vertexData[myThinOrThick];
			int n = vertexCounts[myThinOrThick] * 6;
			// Grows by 1.5x when the next segment does not fit, e.g. 192 floats become 288. One
			// segment is added per call, so one growth is enough.
			if (points.length < n + 6) {
				log.debug("points ", points.length, " too small, growing; thinOrThick ", myThinOrThick);
				points = new float[(points.length * 3) / 2];
				System.arraycopy(vertexData[myThinOrThick], 0, points, 0, vertexData[myThinOrThick].length);
				vertexData[myThinOrThick] = points;
			}
			points[n++] = x1;
			points[n++] = y1;
			points[n++] = z1;
			points[n++] = x2;
			points[n++] = y2;
			points[n++] = z2;
			// vertexCount counts segments across both lists, not vertices; GL vertex counts are
			// twice this.
			++vertexCount;
			++vertexCounts[myThinOrThick];
			return;
		}
		
		/*
		 * Pick the generator matching this segment's thickness.
		 */
		final Random random = randoms[myThinOrThick];
		
		// Find a location near the actual midpoint.
		float t = 0.4f + 0.20000002f * random.nextFloat();
		float u = 1f - t;
		// t lies in [0.4, 0.6). a and b are the child lengths, so offsets shrink with depth:
		// length 10 and t 0.5 give 5 and 5.
		float a = length * t, b = length - a;
		Vector3 middle = randomPoint(random, 0, length * thickSpread, x1 * u + x2 * t, y1 * u + y2 * t, z1 * u + z2 * t);
		// middle is the shared scratch vector, which the recursive calls overwrite, so its
		// coordinates are copied first.
		float mx = middle.x, my = middle.y, mz = middle.z;
		// Recurse on either side of the split point.
		subdivide(x1, y1, z1, mx, my, mz, a, depth + 1, thinOrThick);
		subdivide(mx, my, mz, x2, y2, z2, b, depth + 1, thinOrThick);
		
		// Always branch at depths 0 and 1;  deeper, branch 40% of the time.
		boolean branch = (depth >= 2 && !(random.nextFloat() < 0.4f)) ? false : true;
		// The branch draws come after both recursive calls. Reordering any draw changes the
		// pattern produced for the same seeds.
		if (branch) {
			++extraBranchCount;
			// t lies in [0.3, 0.9) along the line from the split point toward the segment end.
			t = 0.3f + 0.59999996f * random.nextFloat();
			u = 1f - t;
			/*
			 * Choose a random location between the split point and the
			 * endpoint, and subdivide to it.
			 */
			float[] ww = {mx, my, mz};
			ww[0] = ww[0] * u + x2 * t;
			ww[1] = ww[1] * u + y2 * t;
			ww[2] = ww[2] * u + z2 * t;
			Vector3 junction = randomPoint(randoms[0], 0.5f, length * thickSpread, ww[0], ww[1], ww[2]);
			// The branch level goes up by one, so at or beyond thickDepth its segments go to the
			// thin list. It reuses length b for its offsets.
			subdivide(mx, my, mz, junction.x, junction.y, junction.z, b, depth + 1, thinOrThick + 1);
		}
	}

	/**
	 * Ensure that we have enough capacity in our {@link #vertexBuffer} to
	 * hold {@code n} floats.
	 */
	private void ensureCapacity(int n) {
		if (vertexBuffer == null || vertexBuffer.capacity() < n) {
			ByteBuffer bb = ByteBuffer.allocateDirect(n * 6);
	      bb.order(ByteOrder.nativeOrder());   	
		   vertexBuffer = bb.asFloatBuffer();
		}
	}
	
	/**
	 * Expand capacity of our vertex buffer as needed, and fill the
	 * buffer from our {@link #vertexData} array.
	 */
	private void uploadVertices() {
		// Thin segments are written first, then thick; draw relies on thick vertices starting at
		// vertexCounts[0] * 2.
		ensureCapacity(vertexCount * 6);
		((Buffer) vertexBuffer).position(0);
		int n = vertexCounts[0] * 6;
	   vertexBuffer.put(vertexData[0], 0, n);
	   vertexBuffer.put(vertexData[1], 0, vertexCounts[1] * 6);
	}
	
	private ShaderProgram getShader() {
		return Procedure.LIGHTNING.getProgram();
	}
	
	@Override
	public void draw(GameClock gameClock) {
		((Buffer) vertexBuffer).position(0);
		// Depth is tested but not written, so the halo and core passes and other bolts do not hide
		// each other. Writes are restored at the end.
		GLES20.glDepthFunc(GLES20.GL_LESS);
		GLES20.glDepthMask(false);

      ShaderProgram prog = getShader();
      
      GLES20.glUseProgram(prog.getProgramId());      
      
      // Model-view-projection matrix
      GLES20.glUniformMatrix4fv(prog.mvpMatrixUniform.getLocation(), 1, false, gameClock.getModelViewProjection().values, 0);
      RenderNode.checkGlError("binding uMVPMatrix");
      
      GLES20.glVertexAttribPointer(prog.positionAttrib.getLocation(), 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
      GLES20.glEnableVertexAttribArray(prog.positionAttrib.getLocation());
      RenderNode.checkGlError("binding aPosition");
      
      // Bolt color
      GLES20.glUniform3f(prog.emissiveColorUniform.getLocation(), color.r, color.g, color.b);
      RenderNode.checkGlError("binding uEmissiveColor");

      GLES20.glLineWidth(width);
      // GL_LINES takes two vertices per stored segment.
      GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCounts[0] * 2);
      RenderNode.checkGlError("glDrawArrays thin");

		GLES20.glLineWidth(haloWidthScale * width);
      GLES20.glDrawArrays(GLES20.GL_LINES, vertexCounts[0] * 2, vertexCounts[1] * 2);
      RenderNode.checkGlError("glDrawArrays thick halo");
      
		/*
		 * Unless the color is already white, draw a narrower white
		 * core over the thick halo.
		 */
		if (!color.isWhite()) {
	      GLES20.glLineWidth(coreWidthScale * width);
	      GLES20.glUniform3f(prog.emissiveColorUniform.getLocation(), 1.0f, 1.0f, 1.0f);
	      GLES20.glDrawArrays(GLES20.GL_LINES, vertexCounts[0] * 2, vertexCounts[1] * 2);
	      RenderNode.checkGlError("glDrawArrays thick core");
		}
      
		GLES20.glDepthMask(true);
	}

	@Override
	public void unbind() {
	   getShader().getProgramId();
	}

	@Override
	public void addItems(AbstractSet<Shape> sink) {
	}
	
	public SizedNode createSnapshot() {
		return new LightningSnapshot(this);
	}

	@Override
	public void visit(GameClock clock, SizedNode snapshot) {
		// A null snapshot regenerates and draws nothing.
		if (snapshot != null) {
			LightningSnapshot t = (LightningSnapshot)snapshot;
			seedA = t.seedA;
			seedB = t.seedB;
			this.startPoint.copyFrom(t.startPoint);
			this.endPoint.copyFrom(t.endPoint);
			this.color = t.color;
			this.width = t.width;
			this.twoSided = t.twoSided;
			
			// Regenerating from the saved seeds and endpoints reproduces the saved pattern. The
			// color is taken as saved and is not advanced by the clock.
			generate(clock);
			draw(clock);
		}
	}

}
