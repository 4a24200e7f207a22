/*
 * Draws a textured, two-sided quad of four vertices through OpenGL ES 2.0 using one direct float
 * buffer that interleaves position and UV per vertex. initBuffers allocates that buffer and a
 * six-entry index buffer, fills default UVs and calls buildQuad, which computes the four corners
 * and hands them to setVertices; setVertices also rebuilds the bounds that accumulateBounds merges
 * into a caller's box. Subclasses supply the shader program and texture, and draw binds both
 * attributes with a 20-byte stride, then issues one indexed draw of two triangles.
 */
package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.AbstractSet;

public abstract class Quad extends RenderNode {

	private static Logger log = new Logger(Quad.class);
	protected float width, height;
	private ShortBuffer indexBuffer;
	private FloatBuffer vertexBuffer;
	private FloatBuffer uvBuffer;
	protected float colorR, colorG, colorB;
	/**
	 * Refilled from the corner positions by every setVertices call.
	 */
	private final Bounds bounds = new Bounds();
	
	@Override
	public void accumulateBounds(Bounds bounds) {
		bounds.mergeFrom(this.bounds);
	}

	public Quad(float edge) {
		this.width = edge;
		this.height = edge;
		initBuffers();
	}

	// initialise vertex byte buffer for shape coordinates
	protected void initBuffers() {
		// Four vertices times five floats (x, y, z, u, v) times four bytes each gives 80 bytes.
		int bytes = 4 * 5 * 4;
		ByteBuffer vbb = ByteBuffer.allocateDirect(bytes);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		// The duplicate shares the same storage but keeps its own position, so UV writes and reads
		// can start at float 3 without moving the position cursor.
		uvBuffer = vertexBuffer.duplicate();
		setUvs(new float[] {
			0, 0,
			0, 1,
			1, 0,
			1, 1});

		// The index buffer defining how to construct triangles
		indexBuffer = ByteBuffer.allocateDirect(6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		// Two triangles, corners 0-1-3 and 0-3-2, share the diagonal from corner 0 to corner 3.
		indexBuffer.put((short) 0);
		indexBuffer.put((short) 1);
		indexBuffer.put((short) 3);
		indexBuffer.put((short) 0);
		indexBuffer.put((short) 3);
		indexBuffer.put((short) 2);

		buildQuad(0, 0, 0);
		markLoaded();
	}

	protected final void setVertices(float[] vertices) {
		bounds.reset();
		// Reads three floats per corner from the array and writes them at float v * 5, leaving the
		// two UV slots of each vertex untouched.
		for (int v = 0, i = 0; v < 4; v++) {
			float x = vertices[i++];
			float y = vertices[i++];
			float z = vertices[i++];
			((Buffer) vertexBuffer).position(v * 5);
			vertexBuffer.put(x);
			vertexBuffer.put(y);
			vertexBuffer.put(z);
			bounds.includePoint(x, y, z);
		}
	}

	protected final void setUvs(float[] uvs) {
		for (int v = 0; v < 4; v++) {
			((Buffer) uvBuffer).position(v * 5 + 3);
			uvBuffer.put(uvs[v * 2]);
			uvBuffer.put(uvs[v * 2 + 1]);
		}
	}

	private float[] corners = new float[3 * 4];

	// construct quadrilateral centred on x y z with sides of width and height.
	protected void buildQuad(float x, float y, float z) {
		// The quad lies flat in the plane at the given y, with width along x and height along z;
		// with width 2, height 4 and centre (0, 0, 0) the corners come out as (-1, 0, -2), (-1, 0,
		// 2), (1, 0, -2) and (1, 0, 2).
		final float halfWidth = width / 2;
		final float halfHeight = height / 2;
		corners[0] = x - halfWidth;
		corners[1] = y;
		corners[2] = z - halfHeight;

		corners[3] = x - halfWidth;
		corners[4] = y;
		corners[5] = z + halfHeight;

		corners[6] = x + halfWidth;
		corners[7] = y;
		corners[8] = z - halfHeight;

		corners[9] = x + halfWidth;
		corners[10] = y;
		corners[11] = z + halfHeight;

		setVertices(corners);
	}

	/**
	 * Depth test passes on less-or-equal; depth writes off.
	 */
	protected void applyDepthState() {
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		GLES20.glDepthMask(false);
	}

	protected abstract ShaderProgram getProgram();

	protected abstract TextureBinding getTexture();

	protected abstract void bindTextures();

	protected SwMatrix getMatrix(GameClock game) {
		return game.getModelViewProjection();
	}

	@Override
	public void draw(GameClock game) {
		((Buffer) vertexBuffer).position(0);
		((Buffer) indexBuffer).position(0);
		((Buffer) uvBuffer).position(3);
		// draw both faces
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		// Culling is disabled here, so both sides of the quad get drawn.
		GLES20.glFrontFace(GLES20.GL_CW);
		applyDepthState();

		ShaderProgram program = getProgram();
		GLES20.glUseProgram(program.getProgramId());

		GLES20.glUniformMatrix4fv(program.mvpMatrixUniform.getLocation(), 1, false, getMatrix(game).values, 0);
		checkGlError("binding uMVPMatrix");

		// The attribute pointer reads from the buffer's current position, which is why the
		// position buffer is rewound to 0 and the UV buffer to 3 first; the 20-byte stride skips
		// the other attribute's floats in each vertex.
		GLES20.glVertexAttribPointer(program.positionAttrib.getLocation(), 3, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
		GLES20.glEnableVertexAttribArray(program.positionAttrib.getLocation());
		checkGlError("binding aPosition");
		if (program.textureFilterColorUniform.exists()) {
			GLES20.glUniform3f(program.textureFilterColorUniform.getLocation(), colorR, colorG, colorB);
			checkGlError("uTextureFilterColor");
		}

		bindTextures();

		// set up texture
		getTexture().setLocation(GLES20.GL_TEXTURE0, program.textureUniform);
		// Prepare the texture coordinates
		GLES20.glVertexAttribPointer(program.uvAttrib.getLocation(), 2, GLES20.GL_FLOAT, false, 5 * 4, uvBuffer);
		GLES20.glEnableVertexAttribArray(program.uvAttrib.getLocation());
		checkGlError("binding aUV");
		// Draw the square
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		checkGlError("drawElements");
		
		// Restores culling and depth writes after the draw.
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glDepthMask(true);
	}

	@Override
	public void unbind() {
		getTexture().release();
		getProgram().getProgramId();
	}

	@Override
	public void addItems(AbstractSet<Shape> items) {
	}
}
