/*
 * Holds an indexed triangle mesh (vertex arrays in MeshVertices plus a 16-bit index buffer split
 * into material groups) and draws it with OpenGL ES 2.0, with static factories that build a
 * sphere, a quad and a cylinder. A skinned mesh needs its vertex data, indices, groups, skin
 * position sets, vertex-group table and bones set before prepareSkin2 runs. prepareSkin2 computes
 * rest transforms, splits the groups into runs of at most 32 bones each, may reorder vertices, and
 * builds per-run weight buffers. Each frame, drawPosed poses the bones, skins positions on the CPU
 * and writes them into the vertex data, then drawWith draws each group. The draw uploads each
 * run's bone matrices and repeats the draw for every pass the material asks for. The same index
 * buffer also feeds particle emitters and a ray-trace mesh.
 */
package unnamed;

import android.opengl.GLES20;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class Map3D extends RenderNode implements SceneVisitor {
    static Logger log = new Logger(Map3D.class);

    /**
     * A null bones array makes isSkinned false; boneTransforms, boneMatrices and the two scratch
     * arrays below are only filled by prepareSkin2 and the skinning path.
     */
    public Bone[] bones;
    public SwMatrix[] boneTransforms;
    public SwMatrix[] boneMatrices;
    /**
     * Per-vertex CPU arrays, three floats per mesh vertex; skin only writes entries from skinStart
     * onward and then uploads that range into data.
     */
    public float[] positions;
    public float[] normals;

    MeshVertices data;
    /**
     * Direct, native-order copy of the triangle indices; draw, emitter and ray-trace code all move
     * its position, so each reader sets the position before reading.
     */
    private ShortBuffer indexBuffer;
    private int indexCount;
    /**
     * Built lazily by buildWireIndices the first time wireframe drawing is used.
     */
    private ShortBuffer wireIndexBuffer;

    /**
     * Packed bone matrices, 12 floats per slot; slot 0 holds a freshly constructed SwMatrix and
     * slot i+1 holds the bone at compact index i of the group being drawn.
     */
    private float[] skinMatrices;
    /**
     * Skinned results for all skin position sets laid end to end in skinPositions order, three
     * floats per skin entry.
     */
    private float[] skinnedPositions;
    private float[] skinnedNormals;
    /**
     * For each mesh vertex, the index of the skin entry whose skinned position and normal it
     * takes.
     */
    private short[] vertexGroups;
    /**
     * Vertices below this index are not rewritten by skin; it is 0 unless GL skinning is possible.
     */
    private int skinStart;
    private ArrayList<SwMeshGroup> groups;
    private int totalSkinCount;
    public boolean ccw = true;
    public String name="";
    private boolean skinnable = false;

    /**
     * Running total of direct buffer bytes allocated by setIndices and buildSkinWeights.
     */
    private int bufferBytes = 0;
    private SwMeshCollection renderCache = null;
    /**
     * Start as an inverted infinite box so the bounds mean nothing until setVertexData copies real
     * ones in.
     */
    private Vector3 minBounds = Vector3.createPosInfinity();
    private Vector3 maxBounds = Vector3.createNegInfinity();
    private Vector3 centerBounds = new Vector3();
    public boolean wireframe = false;
    public ResourceSource source;
    /**
     * Scratch matrix reused by updateBones for every bone on every call.
     */
    private SwMatrix tmpMatrix = new SwMatrix();
    private SlowSpanLogger frameTimer = new SlowSpanLogger(log, 60);


    /**
     * Fills results in order with one readBoolean per slot; a stream that ends early throws and
     * leaves later slots unchanged.
     */
    public static void readBooleans(DataInputStream in, boolean[] results) throws IOException {
        for (int i=0; i<results.length; i++) {
            results[i] = in.readBoolean();
        }
    }

    /**
     * Builds a UV sphere on a (sections+1) x (sections+1) vertex grid, duplicating the seam column
     * and the pole rows so texture coordinates run cleanly from 0 to 1. For sections = 4 that
     * gives 25 vertices and 4*2*4*3 = 96 indices, i.e. 32 triangles in a single group.
     */
    public static Map3D createSphere(float radius, int sections, Shape useMaterial) {
        int slices = sections;
        int stacks = sections;
        int vertexCount = (slices + 1) * (stacks + 1);
        // Indices are signed shorts, so at most 32767 vertices: sections = 180 gives 181^2 = 32761
        // and passes, 181 gives 33124 and fails.
        log.assertTrue(vertexCount <= (1 << 15) - 1, "Too many vertices");

        float[] positions = new float[vertexCount * 3];
        float[] normals = new float[vertexCount * 3];
        float[] textures = new float[vertexCount * 2];
        short[] indices = new short[stacks * 2 * slices * 3];

        ArrayList<SwMeshGroup> groups = new ArrayList<SwMeshGroup>(1);

        short v = 0;
        int i = 0;
        // Row stride of the grid; it equals slices + 1, which matches because slices and stacks
        // are both sections.
        short nextStackIndex = (short) (stacks + 1);
        double invRadius = 1.0/radius;
        for (int stackNum = 0; stackNum <= stacks; stackNum++) {
            double yFrac = (double) stackNum / (double) stacks;
            // phi runs from 0 (top, y = +radius) to pi (bottom, y = -radius), so each stack is a
            // ring of radius r*sin(phi).
            double stackPhi = Math.PI * yFrac;
            double stackRadius = radius * Math.sin(stackPhi);
            double y = radius * Math.cos(stackPhi);
            for (int sliceNum = 0; sliceNum <= slices; sliceNum++) {
                double xFrac = (double) sliceNum / (double) slices;
                double sliceTheta = Math.PI * 2.0 * xFrac;
                double x = stackRadius * Math.sin(sliceTheta);
                double z = stackRadius * Math.cos(sliceTheta);

                positions[v*3 + 0] = (float) x;
                positions[v*3 + 1] = (float) y;
                positions[v*3 + 2] = (float) z;

                textures[v*2 + 0] = (float) xFrac;
                textures[v*2 + 1] = (float) yFrac;

                // A point on a sphere centred at the origin has the unit normal position / radius.
                normals[v*3 + 0] = (float) (x * invRadius);
                normals[v*3 + 1] = (float) (y * invRadius);
                normals[v*3 + 2] = (float) (z * invRadius);

                // Each vertex past the first row and column closes the grid cell to its upper left
                // with two triangles: (v, v-1, v-1-row) and (v, v-1-row, v-row). With sections =
                // 4, v = 6 emits (6,5,0) and (6,0,1).
                if (stackNum > 0 && sliceNum > 0) {
                    short iIndex = (short) v;
                    short jIndex = (short) (v - 1);
                    short kIndex = (short) (jIndex - nextStackIndex);

                    indices[i++] = iIndex;
                    indices[i++] = jIndex;
                    indices[i++] = kIndex;
                    indices[i++] = iIndex;
                    indices[i++] = kIndex;
                    indices[i++] = (short) (iIndex - nextStackIndex);
                }

                v++;
            }
        }

        Map3D m3d = new Map3D();
        m3d.name = "Sphere";

        MeshVertices data = new MeshVertices(vertexCount, true, false);
        data.setPositions(positions);
        data.setTexCoords(textures);
        data.setExtras(normals);

        m3d.setVertexData(data);
        m3d.setIndices(indices);
        m3d.ccw = true;

        SwMeshGroup group = new SwMeshGroup();
        group.material = useMaterial;
        group.firstTriangle = 0;
        // lastTriangle is inclusive, hence the minus one; with 96 indices it is 31.
        group.lastTriangle = (i / 3) - 1;
        groups.add(group);
        m3d.addGroups(groups);
        // drawWith returns without drawing until the mesh is marked loaded.
        m3d.markLoaded();
        return m3d;
    }

    /**
     * Builds a width x height quad in the z = 0 plane facing -Z. texCoords must hold 8 floats, one
     * u,v pair per vertex, in the order the loop below creates the corners.
     */
    public static Map3D createQuad(float width, float height, Shape useMaterial, float[] texCoords) {
        if (texCoords.length != 8) {
            log.fatal("Wrong number of uvs: " + texCoords);
        }
        float[] positions = new float[4 * 3];
        float[] normals = new float[4 * 3];
        short[] indices = new short[6];

        ArrayList<SwMeshGroup> groups = new ArrayList<SwMeshGroup>(1);

        int v = 0;
        float hWidth = width * .5f;
        float hHeight = height * .5f;
        // The outer loop is over x, so vertex 0 = (-w/2,-h/2), 1 = (-w/2,+h/2), 2 = (+w/2,-h/2), 3
        // = (+w/2,+h/2).
        for (int xDir = -1; xDir <= 1; xDir += 2) {
            for (int yDir = -1; yDir <= 1; yDir += 2, v++) {
                positions[v*3 + 0] = xDir * hWidth;
                positions[v*3 + 1] = yDir * hHeight;
                positions[v*3 + 2] = 0f;

                normals[v*3 + 0] = 0f;
                normals[v*3 + 1] = 0f;
                normals[v*3 + 2] = -1f;
            }
        }

        // Two triangles (0,1,3) and (0,3,2) split the quad along the diagonal from vertex 0 to
        // vertex 3.
        indices[0] = 0;
        indices[1] = 1;
        indices[2] = 3;
        indices[3] = 0;
        indices[4] = 3;
        indices[5] = 2;

        Map3D m3d = new Map3D();
        m3d.name = "Quad";

        MeshVertices data = new MeshVertices(4, true, false);
        data.setPositions(positions);
        data.setTexCoords(texCoords);
        data.setExtras(normals);

        m3d.setVertexData(data);
        m3d.setIndices(indices);
        m3d.ccw = true;

        SwMeshGroup group = new SwMeshGroup();
        group.material = useMaterial;
        group.firstTriangle = 0;
        group.lastTriangle = (indices.length / 3) - 1;
        groups.add(group);
        m3d.addGroups(groups);
        m3d.markLoaded();
        return m3d;
    }

    /**
     * Builds a cylinder along the Z axis centred at the origin, as one group. With caps it has
     * 2*(1+sections) cap vertices plus 2*sections body vertices, so 4*sections+2 vertices and
     * 4*sections triangles. sections = 8 gives 34 vertices and 32 triangles; without caps there
     * are 16 of each.
     */
    public static Map3D createCylinder(float radius, float length, int sections, boolean includeCaps, Shape useMaterial) {
        int vertexCount = includeCaps ? sections * 4 + 2 : sections*2;
        int faceCount = includeCaps ? sections * 4 : sections *2;

        float[] positions = new float[vertexCount * 3];
        float[] normals = new float[vertexCount * 3];
        float[] textures = new float[vertexCount * 2];
        short[] indices = new short[faceCount * 3];

        ArrayList<SwMeshGroup> groups = new ArrayList<SwMeshGroup>(1);

        int v = 0;
        int i = 0;
        int t = 0;
        if (includeCaps) {
            for (int capIndex = 0; capIndex < 2; capIndex++) {
                // Cap 0 sits at z = -length/2 with normal -Z, cap 1 at z = +length/2 with normal
                // +Z.
                float capZ = (capIndex - .5f) * length;
                float capNormalZ = (capIndex - .5f) * 2f;
                // The cap centre sits at v, its ring vertices follow it
                int centerV = v;
                int firstCapPart = v + 1;
                int nextV = firstCapPart;
                int oldV = -1;

                positions[centerV*3 + 0] = 0f;
                positions[centerV*3 + 1] = 0f;
                positions[centerV*3 + 2] = capZ;
                normals[centerV*3 + 0] = 0f;
                normals[centerV*3 + 1] = 0f;
                normals[centerV*3 + 2] = capNormalZ;
                textures[t++] = 0.5f;
                textures[t++] = 0.5f;

                // The loop runs sections+1 times so the final step can emit the triangle that
                // joins the last ring vertex back to the first one.
                for (int sectionIndex = 0; sectionIndex <= sections; sectionIndex++) {
                    int thisV;
                    if (sectionIndex < sections) {
                        thisV = nextV++;
                        float theta = sectionIndex * ((float) (Math.PI * 2) / sections);

                        float cosTheta = (float) Math.cos(theta);
                        float sinTheta = (float) Math.sin(theta);
                        float x = sinTheta * radius;
                        float y = cosTheta * radius;
                        // Planar mapping of the unit circle into the centre of texture space; the
                        // second cap flips u.
                        float tX = (1 + sinTheta) * .5f;
                        float tY = 0.5f * (1 + cosTheta);

                        if (capIndex == 1) {
                            tX = 1f - tX;
                        }

                        positions[thisV*3 + 0] = x;
                        positions[thisV*3 + 1] = y;
                        positions[thisV*3 + 2] = capZ;

                        normals[thisV*3 + 0] = 0f;
                        normals[thisV*3 + 1] = 0f;
                        normals[thisV*3 + 2] = capNormalZ;

                        textures[t++] = tX;
                        textures[t++] = tY;
                    } else {
                        // Close the ring back to its first vertex
                        thisV = firstCapPart;
                    }

                    // The two caps use opposite winding, matching their opposite normals.
                    if (sectionIndex > 0) {
                        if (capIndex == 0) {
                            indices[i++] = (short) centerV;
                            indices[i++] = (short) thisV;
                            indices[i++] = (short) oldV;
                        } else {
                            indices[i++] = (short) centerV;
                            indices[i++] = (short) oldV;
                            indices[i++] = (short) thisV;
                        }
                    }
                    oldV = thisV;
                }

                // Skips past the centre and the sections ring vertices just written.
                v = nextV;
            }
        }

        // Body vertices
        float halfLength = length / 2f;
        float invRadius = 1.0f / radius;
        // Index of the bottom vertex of the first pair, reused when the last iteration closes the
        // tube.
        int firstBottomV = v+1;
        // In the last iteration topV is reset to the first top vertex and bottomV to firstBottomV,
        // so the final two triangles join the last pair to the first.
        for (int sectionIndex = 0, topV = v, prevTopV = -1, prevBottomV = -1; sectionIndex <= sections; sectionIndex++) {
            int bottomV;
            int nextV;
            if (sectionIndex < sections) {
                float theta = sectionIndex * ((float) (Math.PI * 2) / sections);
                float cosTheta = (float) Math.cos(theta);
                float sinTheta = (float) Math.sin(theta);
                float x = sinTheta * radius;
                float y = cosTheta * radius;
                float nX = x * invRadius;
                float nY = y * invRadius;
                // Uses the same planar (sin, cos) mapping as the caps, so each top and bottom
                // vertex share texture coordinates.
                float tX = 0.5f * (1f + sinTheta);
                float tY = 0.5f * (1f + cosTheta);

                bottomV = topV + 1;
                positions[topV*3 + 0] = x;
                positions[topV*3 + 1] = y;
                positions[topV*3 + 2] = halfLength;
                normals[topV*3 + 0] = nX;
                normals[topV*3 + 1] = nY;
                normals[topV*3 + 2] = 0f;
                textures[t++] = tX;
                textures[t++] = tY;

                nextV = bottomV + 1;
                positions[bottomV*3 + 0] = x;
                positions[bottomV*3 + 1] = y;
                positions[bottomV*3 + 2] = -halfLength;
                normals[bottomV*3 + 0] = nX;
                normals[bottomV*3 + 1] = nY;
                normals[bottomV*3 + 2] = 0f;
                textures[t++] = tX;
                textures[t++] = tY;
            } else {
                // Close the body back to the first top and bottom vertices
                bottomV = firstBottomV;
                nextV = topV;
                topV = v;
            }
            if (sectionIndex > 0) {
                // Two triangles per side face, built from the current pair and the previous one.
                indices[i++] = (short) bottomV;
                indices[i++] = (short) topV;
                indices[i++] = (short) prevTopV;

                indices[i++] = (short) bottomV;
                indices[i++] = (short) prevTopV;
                indices[i++] = (short) prevBottomV;
            }
            prevBottomV = bottomV;
            prevTopV = topV;
            topV = nextV;
        }

        Map3D m3d = new Map3D();
        m3d.name = "Cylinder";

        MeshVertices data = new MeshVertices(vertexCount, true, false);
        data.setPositions(positions);
        data.setTexCoords(textures);
        data.setExtras(normals);

        m3d.setVertexData(data);
        m3d.setIndices(indices);
        m3d.ccw = true;

        SwMeshGroup group = new SwMeshGroup();
        group.material = useMaterial;
        group.firstTriangle = 0;
        group.lastTriangle = (i / 3) - 1;
        groups.add(group);
        m3d.addGroups(groups);
        m3d.markLoaded();

        return m3d;
    }

    /**
     * Used only by the static factories, which set data, indices and groups themselves.
     */
    private Map3D() {
    }

    /**
     * source must be non-null because its baseName becomes the mesh name; hints becomes the parent
     * node.
     */
    public Map3D(ResourceSource source, Scene hints) {
        log.assertNotNull(hints, "hints is null");
        this.source = source;
        name = source.baseName;
        this.parent = hints;

    }

    /**
     * Keeps a reference to data and copies its bounds; until this runs the bound getters return
     * the infinite initial box.
     */
    public void setVertexData(MeshVertices data) {
        this.data = data;
        data.copyMinBoundsTo(minBounds);
        data.copyMaxBoundsTo(maxBounds);
        data.copyBoundsTo(centerBounds);
    }

    /**
     * Order matters: skin writes each set's results after the previous set's, and prepareSkin2
     * requires the first set to have one influence per vertex.
     */
    ArrayList<SkinPositionSet> skinPositions = new ArrayList<SkinPositionSet>();

    public void addSkinPosition(SkinPositionSet pos) {
        skinPositions.add(pos);
    }

    public void setVertexGroups(short[] groups) {

        vertexGroups = groups;

    }

    @Override
    public Vector3 getMinBounds() {
        return minBounds;
    }

    @Override
    public Vector3 getMaxBounds() {
        return maxBounds;
    }

    @Override
    public Vector3 getBounds() {
        return centerBounds;
    }

    /**
     * Overwrites b with this mesh's box, unlike mergeBoundsInto, which grows out to include it.
     */
    @Override
    public void accumulateBounds(Bounds b) {
        b.min.copyFrom(minBounds);
        b.max.copyFrom(maxBounds);
    }

    @Override
    protected void mergeBoundsInto(Bounds out) {
        out.include(minBounds);
        out.include(maxBounds);
    }

    /**
     * Length of the box's longest axis: min (-1,-2,0) and max (1,2,0.5) give extents (2,4,0.5) and
     * return 4.
     */
    @Override
    public float getExtent() {
        Vector3 extent = new Vector3(maxBounds);
        extent.subtractInto(minBounds, extent);
        return extent.maxComponent();
    }

    /**
     * Copies the indices into a new direct buffer in native order, as glDrawElements reads them;
     * the count must be a multiple of 3. A repeat call replaces the buffer, while bufferBytes
     * keeps growing.
     */
    public void setIndices(short[] indices) {
        { if (indices.length % 3 != 0) log.fatal("indices.length() " + indices.length + " is not multiple of 3"); }
        indexCount = indices.length;
        ByteBuffer bb2 = ByteBuffer.allocateDirect(indexCount * 2);
        bb2.order(ByteOrder.nativeOrder());
        indexBuffer = bb2.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);
        bufferBytes += bb2.limit();
    }

    /**
     * Turns each triangle (a,b,c) into the three line segments a-b, b-c, c-a, six indices per
     * triangle; edges shared by two triangles appear twice. Two triangles give 12 indices.
     */
    private void buildWireIndices() {
        if (wireIndexBuffer == null) {
            int triCount = indexBuffer.capacity() / 3;
            ByteBuffer bb3 = ByteBuffer.allocateDirect(triCount * 3 * 2 * 2);
            bb3.order(ByteOrder.nativeOrder());
            wireIndexBuffer = bb3.asShortBuffer();
            for (int t=0; t<triCount; t++) {
                short a = indexBuffer.get(t*3 + 0);
                short b = indexBuffer.get(t*3 + 1);
                short c = indexBuffer.get(t*3 + 2);
                wireIndexBuffer.put(a);
                wireIndexBuffer.put(b);

                wireIndexBuffer.put(b);
                wireIndexBuffer.put(c);

                wireIndexBuffer.put(c);
                wireIndexBuffer.put(a);
            }
            wireIndexBuffer.position(0);
        }
    }

    private void beforeDraw() {

    }

    /**
     * Merges the new groups and re-sorts the whole list by SwMeshGroup's natural order. Only the
     * new groups' materials get their lit flag, set from whether the vertex data has normals, so
     * data must already be set.
     */
    public void addGroups(ArrayList<SwMeshGroup> newGroups) {
        if (groups == null)	groups = new ArrayList<SwMeshGroup>();
        groups.addAll(newGroups);
        Collections.sort(groups);
        for (SwMeshGroup group : newGroups) {
            group.material.lit = hasNormals();
        }

    }


    public ArrayList<SwMeshGroup> getGroups() {
        return groups;
    }

    /**
     * Always poses and CPU-skins the mesh from boneCopies; the skin flag only decides whether it
     * is also drawn.
     */
    public void drawPosed(GameClock clock, Bone[] boneCopies, SwMeshCollection renderFaces, boolean skin) {
        long before = 0, after = 0, after2 = 0;
        before = SystemClock.uptimeMillis();
        skin(boneCopies);
        after = SystemClock.uptimeMillis();
        if (skin) {
            drawWith(clock, renderFaces);
        }
        after2 = SystemClock.uptimeMillis();

    }

    @Override
    public void draw(GameClock clock) {
        drawWith(clock, null);
    }

    /**
     * Draws with the given group collection, or with one built from groups on first use and cached
     * after that. Returns at once if the mesh is not loaded.
     */
    public void drawWith(GameClock clock, SwMeshCollection faceCollection) {
        if (!isLoaded()) return;
        long before = 0, after = 0;
        before = SystemClock.uptimeMillis();
        beforeDraw();

        SwMeshCollection renderFaces;
        if (faceCollection != null) {
            renderFaces = faceCollection;
        } else {
            if (renderCache == null)
                renderCache = new SwMeshCollection(groups);
            renderFaces = renderCache;
        }
        // Front face is CW when exactly one of ccw and clock.isModelIdentity() is true and CCW
        // otherwise, so ccw = true with an identity model gives CW.
        GLES20.glFrontFace(ccw ^ clock.isModelIdentity() ? GLES20.GL_CW : GLES20.GL_CCW);
        data.resetPositions();
        before = SystemClock.uptimeMillis();
        long beforeBind = 0;
        long afterBind = 0;
        long afterDraw = 0;
        int bindTime = 0, drawTime = 0;
        // Wireframe draws every triangle edge as a line with one shared binding, ignoring groups
        // and their materials.
        if (wireframe) {
            buildWireIndices();
            Shape.bindWireframe(clock, data.getPositionBuffer(), data.getExtraBuffer(), data.positionStrideBytes, data.extraStrideBytes);
            GLES20.glDrawElements(GLES20.GL_LINES, wireIndexBuffer.capacity(), GLES20.GL_UNSIGNED_SHORT, wireIndexBuffer);
        } else {

            clock.getModelViewProjection();
            int groupCount = renderFaces.meshGroups.size();
            for (int i=0; i<groupCount; i++) {
                SwMeshGroup group = renderFaces.meshGroups.get(i);
                Shape material = renderFaces.materials.get(i);
                // bind returns the next pass to run, and the group is drawn again until it reports
                // BIND_MATERIAL_DONE, so a material can draw the same triangles several times.
                MaterialBindPass pass = MaterialBindPass.BIND_MATERIAL_FIRST_PASS;

                do {
                    // Only run leaders set up by prepareSkin2 carry an index map. Other groups
                    // reuse the slots the preceding leader packed. A bad matrix is logged and the
                    // draw goes on.
                    if (group.compactToGlobal != null) {
                        try {
                            uploadBoneMatrices(clock, group);
                        } catch (FatalStateException e) {
                            log.error("bad matrix " + this.source + ", " + material, e);
                        }
                    }
                    beforeBind = SystemClock.uptimeMillis();
                    pass = material.bind(clock, data.getPositionBuffer(), data.getTexBuffer(), data.getExtraBuffer(), group.vertexBuffer, skinMatrices, pass, data.positionStrideBytes, data.texStrideBytes, data.extraStrideBytes, 0);
                    afterBind = SystemClock.uptimeMillis();
                    // The buffer position is in shorts, so a group starting at triangle 10 starts
                    // reading at index 30.
                    indexBuffer.position(3 * group.firstTriangle);
                    GLES20.glDrawElements(GLES20.GL_TRIANGLES, group.getTriangleCount() * 3, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
                    afterDraw = SystemClock.uptimeMillis();
                    bindTime += afterBind - beforeBind;
                    drawTime += afterDraw - afterBind;
                    RenderNode.checkGlError("glDrawElements");
                } while (pass != MaterialBindPass.BIND_MATERIAL_DONE);

            }
        }
        after = SystemClock.uptimeMillis();
    }

    /** Uploads the textures of this mesh's materials that are not on the GPU yet. */
    public void refreshTextures() {
        for (int i = 0; i < groups.size(); i++) {
            TextureBinding texture = groups.get(i).material.getTexture();
            if (texture != null) {
                texture.upload();
            }
        }
    }

    /**
     * Asks each group's material to refresh, one call per group even if groups share a material.
     */
    @Override
    public void unbind() {
        int count = groups.size();
        for (int i=0; i<count; i++) {
            groups.get(i).material.refresh();
        }

    }

    /**
     * remap[newPos] holds the old vertex index for each new slot. The inverse table rewrites the
     * triangle indices, and vertexGroups is permuted the same way as the vertex data. With remap
     * {2,0,1}, old vertex 0 moves to slot 1, so index 0 becomes 1.
     */
    private void remapVertices(short[] remap) {
        int vertexCount = data.vertexCount;
        long before = SystemClock.uptimeMillis();
        data.reorder(remap);
        short[] remap2 = new short[remap.length];
        for (int newPos=0; newPos < vertexCount; newPos++) {
            // Inverse table: remap2[old] = new.
            remap2[remap[newPos]] = (short) newPos;
        }
        short[] tris = new short[indexCount];
        indexBuffer.position(0);
        indexBuffer.get(tris, 0, indexCount);
        for (int t=0; t<indexCount; t++) {
            tris[t] = remap2[tris[t]];
        }
        indexBuffer.position(0);
        indexBuffer.put(tris, 0, indexCount);

        indexBuffer.position(0);

        short[] vg2 = new short[vertexCount];
        for (int i=0; i<vertexCount; i++) {
            vg2[i] = vertexGroups[remap[i]];
        }
        vertexGroups = vg2;
        long after = SystemClock.uptimeMillis();
        log.debug("remapVertices " + vertexCount + " in " + (after - before) + " ms");
    }

    /**
     * Builds one float per mesh vertex naming the skinMatrices slot that moves it. Entries of
     * single-influence sets get their compact bone index + 1, or -1 when the bone is outside this
     * group's map. Entries of other sets get 0, the slot that holds a fresh SwMatrix. A bone
     * mapped to compact index 2 gives 3, the slot uploadBoneMatrices fills for it.
     */
    private FloatBuffer buildSkinWeights(short[] remap) {
        ByteBuffer bb = null;
        int[] boneIndex = new int[totalSkinCount];
        int writeIndex = 0;
        for (SkinPositionSet ps : skinPositions) {
            if (ps.influenceCount == 1) {
                for (short s : ps.boneIndices) {
                    int mapped = remap[s];
                    if (mapped != -1) {
                        boneIndex[writeIndex++] = (mapped + 1);
                    } else {
                        boneIndex[writeIndex++] = -1;
                    }
                }
            } else {
                for (int i=0; i<ps.vertexCount; i++) {
                    boneIndex[writeIndex++] = 0;
                }
            }
        }
        float[] floatWeights = new float[data.vertexCount];
        for (int i=0; i<data.vertexCount; i++) {
            floatWeights[i] = boneIndex[vertexGroups[i]];
        }
        bb = ByteBuffer.allocateDirect(data.vertexCount * 4);
        bb.order(ByteOrder.nativeOrder());
        bufferBytes += bb.limit();
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(floatWeights);
        fb.position(0);
        return fb;
    }

    /**
     * Prepares skinning; it needs bones, data, at least one group, at least one skin position set
     * and vertexGroups to be set. GL skinning is turned off if a run needs more than 32 bones or
     * the first skin set has more than one influence per vertex.
     */
    public void prepareSkin2() {
        long before = SystemClock.uptimeMillis();
        int vertexCount = data.vertexCount;

        computeBoneTransforms();

        positions = new float[vertexCount * 3];
        if (hasNormals()) {
            normals = new float[vertexCount * 3];
        }

        totalSkinCount = 0;
        for (SkinPositionSet set : skinPositions) {
            totalSkinCount += set.vertexCount;
        }
        skinnedPositions = new float[totalSkinCount * 3];
        if (hasNormals()) {
            skinnedNormals = new float[totalSkinCount * 3];
        }

        // Greedy pass over the sorted groups: each group's flags are ORed into the current run
        // until the merged set would exceed 32. Then the run's first group gets an index map for
        // the set so far, and the next run starts. With disjoint counts 20, 10 and 5, the first
        // two merge (30) and the third starts a new run.
        SwMeshGroup first = groups.get(0);
        boolean[] active = first.usedVertices;

        skinnable = true;
        for (int i=1; i<groups.size(); i++) {
            SwMeshGroup group = groups.get(i);
            boolean[] nextActive = SwMeshGroup.or(active, group.usedVertices);
            if (SwMeshGroup.countTrue(nextActive) > 32) {
                first.buildIndexMap(active);
                // A single group can still exceed 32 on its own, since its flags start a run
                // without being checked.
                if (first.compactToGlobal.length > 32) {
                    log.warn("group ", first.name, " cannot use GL skinning for bones ", Arrays.toString(first.compactToGlobal));
                    skinnable = false;
                }
                first = group;
                active = group.usedVertices;
            } else {
                active = nextActive;
            }
        }
        first.buildIndexMap(active);
        if (first.compactToGlobal.length > 32) {
            log.warn("group ", first.name, " cannot use GL skinning for bones ", Arrays.toString(first.compactToGlobal));
            skinnable = false;
        }

        SkinPositionSet s1 = skinPositions.get(0);

        if (s1.influenceCount != 1) {
            log.error("First skin position set does not have 1 weight/vertex?");
            skinnable = false;
        }

        // Without GL skinning every index map is cleared, so drawWith uploads no bone matrices and
        // skin rewrites all vertices from 0.
        if (!skinnable)  {
            for (SwMeshGroup g : groups) g.clearIndexMap();
        }

        // Vertices that take single-influence entries, at most lastVertex, must form a prefix,
        // because skin only rewrites vertices from skinStart on. The loop counts them and notes
        // whether any comes after a later vertex. With lastVertex = 9, groups [3,12,5] count 2 and
        // force a remap.
        skinStart = 0;
        if (skinnable) {
            int firstVertex = s1.firstVertex;
            int lastVertex = firstVertex + s1.vertexCount - 1;
            boolean alreadyTrailing = false;
            boolean mustRemap = false;
            // Counts the vertices driven by the first skin position set; they must come first
            int i=0;
            for (short g : vertexGroups) {
                if (g <= lastVertex) {
                    i++;
                    if (alreadyTrailing)
                        mustRemap = true;
                } else {
                    alreadyTrailing = true;
                }
            }
            skinStart = i;

            if (mustRemap) {
                // Stable partition: the leading vertices fill slots from 0 in their original
                // order, and the rest fill slots from skinStart, since i still holds that count.
                short[] remap2 = new short[vertexCount];
                short[] remap = remap2;
                int leading = 0;
                for (int v=0; v<vertexCount; v++) {
                    if (vertexGroups[v] <= lastVertex) {
                        remap[leading++] = (short) v;
                    } else {
                        remap[i++] = (short) v;
                    }
                }
                remapVertices(remap);
            }

            int maxCompact = Integer.MIN_VALUE;
            SwMeshGroup lastGroup = null;
            // Run leaders get their own weight buffer; other groups share the buffer of the group
            // before them, which works because the first group always leads a run.
            for (SwMeshGroup g : groups) {
                if (g.compactToGlobal != null) {
                    g.vertexBuffer = buildSkinWeights(g.globalToCompact);
                    if (g.compactToGlobal.length > maxCompact) {
                        maxCompact = g.compactToGlobal.length;
                    }
                } else {
                    g.vertexBuffer = lastGroup.vertexBuffer;

                }
                lastGroup = g;
            }
            // One slot per compact bone of the largest run, plus slot 0 for the entry that weight
            // 0 selects.
            skinMatrices = new float[(maxCompact + 1)* 12];
            new SwMatrix().pack4x32(skinMatrices, 0);

            // Seeds the skinned array with each set's positions in set order before any frame is
            // skinned.
            int posIndex=0;
            for (SkinPositionSet ps : skinPositions) {
                for (float f : ps.positions) {
                    skinnedPositions[posIndex++] = f;
                }
            }
        }


        if (skinnable) {
            for (SwMeshGroup g : groups) g.material.skinned = true;
        }
        long after = SystemClock.uptimeMillis();
        log.debug(this, " prepareSkin() ", after - before, " ms");
    }

    /**
     * True whenever bones are present, even if prepareSkin2 turned GL skinning off.
     */
    public boolean isSkinned() {
        return bones != null;
    }

    public boolean hasNormals() {
        return data.hasExtra;
    }

    /**
     * Linear search by name; returns the first match or -1.
     */
    public int indexOfBone(String name) {
        int len = bones.length;
        for (int i=0; i<len; i++) {
            if (name.equals(bones[i].name)) return i;
        }
        return -1;
    }

    /**
     * Valid after prepareSkin2 and refreshed by every skin call.
     */
    public SwMatrix getBonePose(int boneIndex) {
        return boneMatrices[boneIndex];
    }

    /**
     * Allocates boneMatrices, fills the bone copies via AnimContext.toGlobal, and stores each
     * copy's matrix, multiplied by a default Bone, as that bone's fixed transform.
     */
    private Bone[] computeBoneTransforms()	{
        Bone[] boneCopies = new Bone[bones.length];
        boneMatrices = new SwMatrix[bones.length];
        int count = bones.length;
        for (int i=0; i<count; i++) {
            boneCopies[i] = new Bone(bones[i]);
            boneMatrices[i] = new SwMatrix();
        }

        AnimContext.toGlobal(bones, boneCopies);

        boneTransforms = new SwMatrix[bones.length];

        Bone invParent = new Bone();
        count = bones.length;
        for (int i=0; i<count; i++) {
            SwMatrix posedBone = new SwMatrix();
            boneCopies[i].multiplyInto(posedBone, invParent);
            boneTransforms[i] = posedBone;

        }
        return boneCopies;
    }

    /**
     * Combines each posed bone's matrix with its stored transform from computeBoneTransforms into
     * boneMatrices, in bone order.
     */
    private void updateBones(Bone[] boneCopies) {
        int count = bones.length;
        for (int i=0; i<count; i++) {
            boneCopies[i].toMatrix(tmpMatrix);
            tmpMatrix.multiply(boneTransforms[i], boneMatrices[i]);
        }
    }

    /**
     * Packs the run's bones into slots 1..n, leaving slot 0 untouched.
     */
    private void uploadBoneMatrices(GameClock clock, SwMeshGroup group) {
        short[] boneIndices = group.compactToGlobal;
        int count = boneIndices.length;
        for (int i=0; i<count; i++) {
            boneMatrices[boneIndices[i]].pack4x32(skinMatrices, i+1);
        }

    }

    /**
     * Skins every set into consecutive ranges of the skinned arrays, then copies the result for
     * vertices from skinStart on through vertexGroups and uploads only that range. With skinStart
     * 100 and 150 vertices, it writes 50 vertices, floats 300 to 449 of positions.
     */
    private void skin(Bone[] boneCopies) {
        updateBones(boneCopies);
        int iFirstPos = 0;
        int psCount = skinPositions.size();
        for (int i=0; i<psCount; i++) {
            SkinPositionSet ps = skinPositions.get(i);
            ps.skin(boneMatrices, skinnedPositions, skinnedNormals, iFirstPos, skinnable);
            // Offsets advance by each set's float count, matching the order in which prepareSkin2
            // seeded the positions.
            iFirstPos += ps.positions.length;
        }

        int vIndex = skinStart * 3;
        int vEnd = data.vertexCount;
        if (hasNormals()) {
            for (int v=skinStart; v<vEnd; v++) {
                int vGroup = vertexGroups[v] * 3;
                positions[vIndex] = skinnedPositions[vGroup];
                positions[vIndex + 1] = skinnedPositions[vGroup + 1];
                positions[vIndex + 2] = skinnedPositions[vGroup + 2];
                normals[vIndex] = skinnedNormals[vGroup];
                normals[vIndex + 1] = skinnedNormals[vGroup + 1];
                normals[vIndex + 2] = skinnedNormals[vGroup + 2];
                vIndex += 3;
            }
        } else {
            for (int v=skinStart; v<vEnd; v++) {
                int vGroup = vertexGroups[v] * 3;
                positions[vIndex] = skinnedPositions[vGroup];
                positions[vIndex + 1] = skinnedPositions[vGroup + 1];
                positions[vIndex + 2] = skinnedPositions[vGroup + 2];
                vIndex += 3;
            }
        }
        data.setPositionRange(positions, skinStart, data.vertexCount - skinStart);
        if (hasNormals()) {
            data.setExtraRange(normals, skinStart, data.vertexCount - skinStart);
        }
    }

    /**
     * Adds each group's material; a set keeps one copy of a material shared by several groups.
     */
    @Override
    public void addItems(AbstractSet<Shape> out) {
        int count = groups.size();
        for (int i=0; i<count; i++) {
            out.add(groups.get(i).material);
        }
    }

    /**
     * Returns a material's custom emitter if it has one. Otherwise it gathers the distinct
     * vertices of every group using that material (identity, or name when specialName is set; all
     * groups when material is null) and caches the emitter on the material.
     */
    public PositionSource getEmitter(final Shape material, boolean specialName) {
        PositionSource emitter = null;
        if (material != null && material.hasCustomBinding()) {
            emitter = material.extraProgram;
        } else  {
            long before = 0, after = 0;
            before = SystemClock.uptimeMillis();
            HashSet<Short> vertexSet = new HashSet<Short>();
            int count = groups.size();
            for (int i=0; i<count; i++) {
                SwMeshGroup group = groups.get(i);
                if (material == null || group.material == material || (specialName && material.name.equals(group.material.name))) {
                    short[] tris = new short[group.getTriangleCount() * 3];
                    indexBuffer.position(group.firstTriangle * 3);
                    indexBuffer.get(tris);
                    // For skinned meshes the set holds skin entry indices via vertexGroups, not
                    // mesh vertex indices.
                    if (isSkinned()) {
                        for (short v : tris) {
                            vertexSet.add(vertexGroups[v]);
                        }
                    } else {
                        for (short v : tris) {
                            vertexSet.add(v);
                        }
                    }
                }
            }
            if (isSkinned()) {
                emitter = new SkinnedMeshEmitter(this, vertexSet);
            } else {
                emitter = new MeshEmitter(this, vertexSet);
            }
            if (material != null) {
                material.extraProgram = emitter;
            }
            after = SystemClock.uptimeMillis();
            log.debug(this, " ", material, " emitter built in ", after - before, " ms");
        }
        return emitter;
    }

    /**
     * Copies every group's triangles into one array in group order, with one material per
     * triangle; skinned meshes are rejected because positions change per frame. Groups of 2 and 3
     * triangles give 15 indices, the second group starting at index 6.
     */
    public TriangleMesh buildRayTrace2() {
        if (isSkinned()) {
            log.error("buildRayTrace() only for non-skinned models");
            return null;
        }
        float[] vertices = data.getPositions();

        int triNum = 0;
        int groupCount = groups.size();
        for (int i=0; i<groupCount; i++) {
            triNum += groups.get(i).getTriangleCount();
        }

        short[] indexes = new short[triNum * 3];
        Shape[] materials = new Shape[triNum];
        groupCount = groups.size();
        int iIndex = 0;
        for (int i=0; i<groupCount; i++) {
            SwMeshGroup group = groups.get(i);
            int count = group.getTriangleCount();
            indexBuffer.position(group.firstTriangle * 3);
            indexBuffer.get(indexes, iIndex * 3, count * 3);

            for (int j=0; j<count; j++) {
                materials[iIndex] = group.material;
                iIndex++;
            }
        }
        return new TriangleMesh(triNum, vertices, indexes, materials);
    }


    @Override
    public String toString() {
        {
            return (source != null) ? source.toString() : "<null source>";
        }
    }

    public SizedNode getExtra() {
        return null;
    }

    /**
     * Draws this mesh directly; node is not used.
     */
    @Override
    public void visit(GameClock clock, SizedNode node) {
        draw(clock);
    }
}
