/*
 * Turns chunked little-endian PSK mesh data and PSA animation data into engine meshes and bone
 * clips. parseMeshStream collects each chunk into the arrays below, checks every cross-reference,
 * attaches weights to points, optionally merges duplicates and computes normals, then hands off to
 * finishMesh and prepareMesh, which fill the Map3D with vertex data, index ranges, bones and skin
 * sets. parseModelStream fills bNames and animInfos, which parseAnimKeys needs before it can cut
 * the ANIMKEYS chunk into one BoneClip per animation. The record classes decode themselves through
 * the readInt, readFloat and readString helpers. All arrays are instance state, so one instance
 * holds the results of its last parse.
 */
package unnamed;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Loads Unreal PSK meshes and PSA animations from their chunked binary format.
 */
public class UnrealPskLoader extends ResourceLoader {

    /**
     * Shared by all instances of this loader.
     */
    static Logger log = new Logger(UnrealPskLoader.class);

    // psk data structures
    Point[] points;					// the original geometry vertices (without uv information)
    /**
     * Each entry refers to a point through pointIndex; removeDupPoints and removeDupVVertices
     * rewrite these references.
     */
    private VVertex[] vertices;				// the extended geometry vertices
    /**
     * Triangles refer to vertices, not points, through vertex0..vertex2, so they are remapped
     * whenever vertices are merged.
     */
    private Triangle[] triangles;				// the triangles (made from vertices[])
    private Material[] vMaterials;			// materials on the surface
    private Bone2[] bones;						// the skeleton bones
    /**
     * Each weight names one point and one bone; the post-parse checks keep both indices in range.
     */
    private RawWeight[] rawWeights;			// influence of each bone over each vertex
    /**
     * Taken from the first AnimInfo; every later AnimInfo must carry the same value or parsing
     * fails.
     */
    private int totalBones;						// number of bones, identical across all animations
    private Bone2[] bNames;						// the name of influenced bones
    private AnimInfo[] animInfos;				// information (pos, frames) of each animation
    private ScaleKeys[] scaleKeys;				// scale keys of the animations

    /*
     * Parses a simple structure to get the information about the mesh.
     * It expects to get at least: points, tris and vertices chunks of information.
     */
    @Override
    protected void parseMeshStream(InputStream stream, Map3D map) {
        // Chunks can arrive in any order; each recognised ID replaces its array, and unrecognised
        // IDs are skipped without a message.
        log.debug("starting parse ", source , " fp ", source.path);
        long timeT, timeS;
        timeS = SystemClock.uptimeMillis();
        ChunkReader reader = new ChunkReader(this);

        try {
            // Every array chunk is decoded the same way: record i starts at byte recordSize * i of
            // the chunk data.
            while(reader.readChunk(stream)) {
                String chunkID = reader.chunkId;

                if(chunkID.equals("ACTRHEAD")) {
                    // header chunk, ignored
                } else if (chunkID.equals("PNTS0000")) {
                    points = new Point[reader.count];

                    for(int i = 0; i < reader.count; ++i) {
                        Point p = new Point(this);
                        p.readFrom(reader.data, reader.recordSize * i);
                        points[i] = p;
                    }
                } else if (chunkID.equals("VTXW0000")) {
                    vertices = new VVertex[reader.count];

                    for(int i = 0; i < reader.count; ++i) {
                        VVertex g = new VVertex(this);
                        g.readFrom(reader.data, reader.recordSize * i);
                        vertices[i] = g;
                    }
                } else if(chunkID.equals("FACE0000")) {
                    triangles = new Triangle[reader.count];

                    for (int i = 0; i < reader.count; ++i) {
                        Triangle t = new Triangle(this);
                        t.readFrom(reader.data, reader.recordSize * i);
                        triangles[i] = t;
                    }
                } else if (chunkID.equals("MATT0000")) {
                    vMaterials = new Material[reader.count];

                    for (int i = 0; i < reader.count; ++i) {
                        Material m = new Material(this);
                        m.readFrom(reader.data, reader.recordSize * i);
                        vMaterials[i] = m;
                    }
                } else if (chunkID.equals("REFSKELT")) {
                    bones = new Bone2[reader.count];

                    for (int i = 0; i < reader.count; ++i) {
                        Bone2 esqueleto = new Bone2(this);
                        // Every bone except the first has its rotation normalized; the first keeps
                        // the rotation exactly as read.
                        esqueleto.readFrom(reader.data, reader.recordSize * i);

                        if(i != 0)
                            esqueleto.bone.rotation.normalize();

                        bones[i] = esqueleto;
                    }

                } else if (chunkID.equals("RAWWEIGHTS")) {
                    rawWeights = new RawWeight[reader.count];

                    for (int i = 0; i < reader.count; ++i) {
                        RawWeight p = new RawWeight(this);
                        p.readFrom(reader.data, reader.recordSize * i);
                        rawWeights[i] = p;
                    }
                }
            }
        } catch (IOException e) {
            // Read errors become FatalException, and the finally block still closes the stream on
            // both paths.
            throw new FatalException("Failed to parse " + filename + " : " + e.getMessage());
        } finally {
            try { stream.close(); } catch (IOException e) { /* ignore */ }
        }

        long t1 = SystemClock.uptimeMillis();

        // every index read from the file must refer to an existing record
        for(RawWeight w : rawWeights) {
            if(w.pointIndex < 0 || w.pointIndex >= points.length || w.boneIndex < 0 || w.boneIndex >= bones.length)
                throw new FatalException("Failed to parse " + filename + " : weight references point " + w.pointIndex + ", bone " + w.boneIndex);
        }
        for(VVertex v : vertices) {
            if(v.pointIndex < 0 || v.pointIndex >= points.length)
                throw new FatalException("Failed to parse " + filename + " : vertex references point " + v.pointIndex);
        }
        for(Triangle t : triangles) {
            if(t.vertex0 < 0 || t.vertex0 >= vertices.length
                    || t.vertex1 < 0 || t.vertex1 >= vertices.length
                    || t.vertex2 < 0 || t.vertex2 >= vertices.length)
                throw new FatalException("Failed to parse " + filename + " : tri references vertices " + t.vertex0 + ", " + t.vertex1 + ", " + t.vertex2);
        }

        // store rawWeight information on the psk points
        int[] bonecount = new int[bones.length];
        // Each point collects the weights aimed at it, so later steps can see all bones that move
        // that point; bonecount only counts, for the log line.
        for(RawWeight w : rawWeights) {
            points[w.pointIndex].weights.add(w);
            bonecount[w.boneIndex]++;
        }

        int nUsedBones = 0;
        for(int i = 0; i < bonecount.length; ++i) {
            if(bonecount[i] > 0)
                nUsedBones++;
        }
        log.debug(bonecount.length + " bones, " + nUsedBones + " used for skinning");

        // triangle to material index (surface)
        int[] trisPerMat = new int[vMaterials.length];
        boolean warnedOnce = false;
        // A triangle with a material index past the end is counted nowhere and only reported once;
        // finishMesh skips the same triangles when building groups.
        for(Triangle m : triangles) {
            if(m.materialIndex < trisPerMat.length)
                trisPerMat[m.materialIndex]++;
            else {
                if(! warnedOnce) {
                    log.error(filename + " tri has out-of-bounds material index " + m.materialIndex + "; suppresssing further errors");
                    warnedOnce = true;
                }
            }
        }
        String s = "" + vMaterials.length + " materials, tri references:";
        for(int nptr : trisPerMat)
            s += " " + nptr;
        log.debug(s);

        // The order matters: points are merged by position and weights only, without a normal test
        // because no normals exist yet, then identical vertices are merged, and only then are
        // normals summed per remaining point, so faces meeting at a merged position share one
        // smoothed normal.
        if(hints.willBeLit) {
            removeDupPoints(false);
            removeDupVVertices();
            computeVertexNormals();
        }

        // A second pass may merge further once normals exist; with willBeLit it also requires the
        // candidates' first vertices to have the same normal.
        if(hints.dedupePoints) {
            removeDupPoints(hints.willBeLit);
        }

        long t2 = SystemClock.uptimeMillis();

        // Times t1 and t2 split the log line into chunk parsing, post-processing and mesh
        // building.
        finishMesh(map);
        timeT = SystemClock.uptimeMillis();
        log.debug("parsed PSK ", source, " in ", timeT - timeS, " ms: ", t1 - timeS, " ", t2 - t1, " ", timeT - t2);
    }

    /**
     * Sums unit face normals onto the points the triangle touches, then normalizes each sum, so
     * every face counts equally however large it is.
     */
    private void computeVertexNormals() {
        log.check(hints.willBeLit, "computeVertexNormals without willBeLit?");

        for(Point p: points)
            p.normal = new Vector3(0,0,0);

        // Scratch vectors reused for every triangle to avoid allocating inside the loop.
        Vector3 v1 = new Vector3(), v2 = new Vector3(), het = new Vector3();

        // accumulate face normals on each point; degenerate tris contribute nothing
        int nBadNormals = 0;
        for(Triangle t : triangles) {
            Vector3 v0 = this.points[this.vertices[t.vertex0].pointIndex].position;
            Vector3 v1b = this.points[this.vertices[t.vertex1].pointIndex].position;
            Vector3 v2b = this.points[this.vertices[t.vertex2].pointIndex].position;

            // The two edges p1-p0 and p2-p1 share the corner p1; their cross product is
            // perpendicular to the face.
            v1b.subtractInto(v0, v1);
            v2b.subtractInto(v1b, v2);

            v2.cross(v1, het);

            // A squared length below 1e-10 means the three positions are nearly collinear or
            // coincide; such a face adds a zero vector instead of a normalized near-zero one.
            if(het.lengthSquared() < 0.0000000001) {
                het.set(0, 0, 0);
                nBadNormals++;
            } else
                het.normalize();

            het.warnIfNaN();

            this.points[this.vertices[t.vertex0].pointIndex].normal.add(het);
            this.points[this.vertices[t.vertex1].pointIndex].normal.add(het);
            this.points[this.vertices[t.vertex2].pointIndex].normal.add(het);
        }
        if(nBadNormals > 0)
            log.warn(source, " has ", nBadNormals, " degenerate tris");

        for(Point p : points) {
            // A point whose faces were all degenerate would sum to zero and normalize to NaN, so
            // it gets the fixed direction (1,0,0) first.
            if(p.normal.x == 0 && p.normal.y == 0 && p.normal.z == 0) {
                log.warn("point has only degenerate tri normals");
                p.normal.set(1.0f, 0, 0);	// distinguishable in lit mode
            }
            p.normal.normalize();
            p.normal.warnIfNaN();
        }
    }

    /*
     * Parses the animation chunks: bone names, animation infos, keys and scale keys.
     */
    @Override
    protected void parseModelStream(InputStream stream, AnimSet map) {
        long t1, t2, t3, t4;
        t1 = SystemClock.uptimeMillis();

        ChunkReader reader = new ChunkReader(this);

        try {
            while(reader.readChunk(stream)) {
                String chunkID = reader.chunkId;

                // BONENAMES and ANIMINFO must both come before ANIMKEYS, because parseAnimKeys
                // reads their arrays while splitting the key data.
                if(chunkID.equals("ANIMHEAD")) {
                    // header chunk, ignored
                } else if (chunkID.equals("BONENAMES")) {
                    bNames = new Bone2[reader.count];

                    for (int i = 0; i < reader.count; ++i) {
                        Bone2 esqueleto = new Bone2(this);
                        esqueleto.readFrom(reader.data, reader.recordSize * i);

                        if(i != 0)
                            esqueleto.bone.rotation.normalize();

                        bNames[i] = esqueleto;
                    }
                } else if (chunkID.equals("ANIMINFO")) {
                    animInfos = new AnimInfo[reader.count];

                    for (int i = 0; i < reader.count; ++i) {
                        AnimInfo p = new AnimInfo(this);
                        p.readFrom(reader.data, reader.recordSize * i);
                        animInfos[i] = p;
                    }

                    // total bone count should be identical across all anims
                    totalBones = animInfos[0].totalBones;
                    // Throwing IOException here lets the catch below report it as a FatalException
                    // with the file name.
                    for(AnimInfo a : animInfos)
                        if(a.totalBones != totalBones)
                            throw new IOException("animInfo.totalBones != firstAnimInfo.totalBones");
                } else if (chunkID.equals("ANIMKEYS")) {
                    parseAnimKeys(map, reader);
                } else if (chunkID.equals("SCALEKEYS")) {
                    scaleKeys = new ScaleKeys[reader.count];

                    for (int i = 0; i < reader.count; ++i) {
                        ScaleKeys p = new ScaleKeys(this);
                        p.readFrom(reader.data, reader.recordSize * i);
                        scaleKeys[i] = p;
                    }
                } else {
                    log.debug("Unknown chunkID ", chunkID);
                }
            }
        } catch (IOException e) {
            throw new FatalException("Failed to parse " + filename + " : " + e.getMessage());
        } finally {
            try { stream.close(); } catch (IOException e) { /* ignore */ }
        }

        t2 = SystemClock.uptimeMillis();

        t3 = SystemClock.uptimeMillis();

        t4 = SystemClock.uptimeMillis();
        log.debug("parsed PSA ", source, " in ", t4 - t1, " ms: ", t2 - t1, " ", t3 - t2, " ", t4 - t3);
    }

    /**
     * Keys are stored animation after animation; within one animation frame after frame, each
     * frame holding one key per bone in bNames order. globfnum is the record offset of the current
     * animation's first key.
     */
    private void parseAnimKeys(AnimSet animSet, ChunkReader reader) {
        log.checkTrue(bNames != null && animInfos != null, "parseAnimKeysToClips before BONENAMES or ANIMINFO?");

        // With a rate of 1, step is always 1 and every source frame becomes one stored frame.
        int subsampleRate = 1; // no setting for keyframe subsampling exists: every frame is kept
        if(subsampleRate > 1)
            log.error("subsampling keyframes ", source, " by ", subsampleRate);

        // A fresh map replaces any clips the AnimSet held before, so each PSA defines the whole
        // set.
        animSet.nodesByName = new HashMap<String,BoneClip>();

        KeyframeReader kreader = new KeyframeReader(this);
        int globfnum = 0;

        for(int aidx = 0; aidx < animInfos.length; ++aidx) {
            AnimInfo ai = animInfos[aidx];
            int step;
            if(ai.frameCount >= 2 * subsampleRate) {
                step = subsampleRate;
            } else
                step = 1;
            // Rounded-up frame count: with step 1 and frameCount 30 this gives (30+0)/1 = 30
            // stored frames.
            int nSubsampledFrames = (ai.frameCount + step - 1) / step;
            log.check(nSubsampledFrames > 1, "nSubsampledFrames ", nSubsampledFrames, " too low");

            // The ratio is stored frames minus one over (frameCount - 1) / framesPerSecond and is
            // given both to every track's uniform fill and to the BoneClip.
            float fRatio = (nSubsampledFrames - 1) / ((ai.frameCount - 1) / ai.framesPerSecond);
            BufferedTrack[] aptracks = new BufferedTrack[ai.totalBones];
            for(int bidx = 0; bidx < bNames.length; ++bidx) {
                BufferedTrack trk = new BufferedTrack(bNames[bidx].name, nSubsampledFrames);
                trk.fillUniform(fRatio);
                aptracks[bidx] = trk;
            }

            // Each stored frame reads one record per bone; the last stored frame always reads the
            // clip's final source frame. Example with frameCount 30 and 20 bones: frame 5 starts
            // at record globfnum + 100, frame 29 at globfnum + 580.
            for(int fnum = 0; fnum < nSubsampledFrames; ++ fnum) {
                int fidx = globfnum;
                if(fnum != nSubsampledFrames - 1)
                    fidx += fnum * step * bNames.length;
                else
                    fidx += (ai.frameCount - 1) * bNames.length;
                for(int bidx = 0; bidx < bNames.length; ++bidx) {
                    kreader.readFrom(reader.data, (fidx + bidx) * reader.recordSize);

                    // Like the bind pose, the first bone's rotation is kept as read and the others
                    // are normalized.
                    if(bidx != 0)
                        kreader.rotation.normalize();

                    aptracks[bidx].store.setFrame(fnum, kreader.rotation, kreader.translation);
                }
            }

            // Advance past all keys of this animation, whether or not every frame was stored.
            globfnum += ai.frameCount * bNames.length;
            BoneClip clip = new BoneClip(animSet, ai.name, ai.totalBones, fRatio, nSubsampledFrames, aptracks);
            // Clips are keyed by animation name; a repeated name replaces the earlier clip and is
            // reported through assertNull.
            BoneClip ejected = animSet.nodesByName.put(ai.name, clip);
            log.assertNull(ejected, "Inserting ", clip, " overwrote ", ejected);
        }
    }

    /**
     * Turns the parsed arrays into the Map3D's vertex arrays, 16-bit index buffer and mesh groups,
     * then calls prepareMesh for bones and skinning. Must run after any duplicate merging, since
     * it reads the final points, vertices and triangles.
     */
    private void finishMesh(Map3D map) {
        // Triangle indices are stored as shorts below, so vertex numbers above 32767 would not
        // survive the cast; this only logs an alert.
        if(vertices.length > 32767)
            log.alert(filename + " VVertex count will not fit in short");

        if(vMaterials.length < 1)
            log.alert(filename + " expected at least one VMaterial");

        // map materials to surface (sw mesh groups)
        ArrayList<SwMeshGroup> groups = new ArrayList<SwMeshGroup>();
        final Pattern VG_PATTERN = Pattern.compile("(.*)_(JPG|PNG)$");
        final Pattern RGN_PATTERN = Pattern.compile("(.*)_(RGN)$");
        // Materials with the same name share one group, so several material records can feed one
        // surface.
        for(Material mat : vMaterials) {		// find surface with matching name
            SwMeshGroup g = null;
            int groupIndex = -1;
            for(int i = 0; i < groups.size(); ++i) {
                if(groups.get(i).name.equals(mat.name)) {
                    g = groups.get(i);
                    groupIndex = i;
                    break;
                }
            }
            if(g == null) {
                Shape shape = new Shape(mat.name);
                // Default texture search: "<baseName>_skin1.jpg", then "<baseName>.jpg", otherwise
                // none.
                String subjectPath = source.baseName + "_skin1.jpg";
                if(! (new ResourceSource(resolvePath(subjectPath))).exists()) {
                    log.debug("Parsing " + filename + " material " + mat.name + " 1st default not found " + subjectPath);
                    subjectPath = source.baseName + ".jpg";
                    if(! (new ResourceSource(resolvePath(subjectPath))).exists()) {
                        log.debug("Parsing " + filename + " material " + mat.name + " 2nd default not found " + subjectPath);
                        subjectPath = null;
                    }
                }
                // handle implicit JPG/PNG textures
                if(RGN_PATTERN.matcher(mat.name).matches()) {	// RGN materials keep the default texture

                } else {
                    // A name ending in _JPG or _PNG picks its own file: "wood_PNG" becomes
                    // "textures/wood.png". The greedy prefix keeps inner underscores, so "a_b_JPG"
                    // gives "textures/a_b.jpg".
                    Matcher m = VG_PATTERN.matcher(mat.name);
                    if(m.matches())
                        subjectPath = "textures/" + m.group(1) + "." + StringUtil.toLowerCaseUs(m.group(2));
                }
                // Only a name that matched the _JPG/_PNG pattern can load without a default; every
                // other material, including _RGN ones, fails here when neither default file
                // exists.
                if(subjectPath == null)
                    throw new FatalException("Parsing " + filename + " material " + mat.name + " not explicit but no default");
                ResourceSource src = new ResourceSource(resolvePath(subjectPath));
                if(! src.exists())
                    throw new FatalException("Parsing " + filename + " material " + mat.name + " missing texture " + src);
                shape.setTextureFile(src);
                g = new SwMeshGroup();
                g.name = mat.name;
                g.material = shape;
                groupIndex = groups.size();
                groups.add(g);
            }
            // groupIndex is what the triangle bucketing below uses to find the material's group.
            mat.groupIndex = groupIndex;
            mat.group = g;
        }

        // load triangles into each surface (sw mesh group)
        ArrayList<ArrayList<Triangle>> groupTris = new ArrayList<ArrayList<Triangle>>(groups.size());
        for(SwMeshGroup g : groups)
            groupTris.add(new ArrayList<Triangle>(500));
        // Triangles are bucketed by group so that each group's indices can be written as one
        // contiguous run.
        for(Triangle t : triangles) {
            if(t.materialIndex < vMaterials.length) {
                Material mat = vMaterials[t.materialIndex];
                groupTris.get(mat.groupIndex).add(t);
            }
        }

        // fill mesh vertices and mesh groups/indexes

        short[] indices = new short[triangles.length * 3];
        float[] positions = new float[vertices.length * 3];
        float[] texCoords = new float[vertices.length * 2];

        int tidx = 0;
        for(int gidx = 0; gidx < groups.size(); ++gidx) {
            SwMeshGroup group = groups.get(gidx);
            ArrayList<Triangle> tris = groupTris.get(gidx);

            // Each group covers triangles firstTriangle..lastTriangle of the index buffer; a group
            // with no triangles ends one before it starts.
            group.firstTriangle = tidx;				// just set index + count, no vertices stored here
            group.lastTriangle = group.firstTriangle + tris.size() - 1;

            for(Triangle tri : tris) {
                indices[tidx * 3 + 0] = (short)tri.vertex0;
                indices[tidx * 3 + 1] = (short)tri.vertex1;
                indices[tidx * 3 + 2] = (short)tri.vertex2;
                tidx++;
            }
        }

        // Vertex i gets position floats 3i..3i+2 from its point and texture coordinates 2i..2i+1
        // from itself, so vertices sharing a point share a position.
        for(int i = 0; i < vertices.length; ++i) {
            VVertex vRef = vertices[i];
            int idx = i * 3;
            Vector3 position = points[vRef.pointIndex].position;
            positions[idx++] = position.x;
            positions[idx++] = position.y;
            positions[idx++] = position.z;
            idx = i * 2;
            texCoords[idx++] = vRef.u;
            texCoords[idx++] = vRef.v;
        }

        log.debug(source + " mapped " + vMaterials.length + " VMaterials to " + groups.size() + " SwMeshGroups");

        boolean willBeLit = hints.willBeLit;

        MeshVertices meshVertices = new MeshVertices(vertices.length, willBeLit, hints.hasExtras);
        meshVertices.setPositions(positions);
        meshVertices.setTexCoords(texCoords);

        // When lit, the extras array carries each vertex's point normal in the same 3-float layout
        // as positions.
        if(willBeLit) {
            float[] extras = new float[vertices.length * 3];
            for(int i = 0; i < vertices.length; ++i) {
                VVertex vRef = vertices[i];
                int idx = i * 3;
                Vector3 normal = points[vRef.pointIndex].normal;
                extras[idx++] = normal.x;
                extras[idx++] = normal.y;
                extras[idx++] = normal.z;
            }
            meshVertices.setExtras(extras);
        }
        map.setVertexData(meshVertices);

        // precompute the bone indices of each vertex
        short[][] skinGroups = new short[vertices.length][];
        // For each vertex, the bones that influence its point; only the bone indices are kept
        // here, weights are used in prepareMesh.
        for(int i = 0; i < vertices.length; ++i) {
            VVertex vRef = vertices[i];
            Point pt = points[vRef.pointIndex];
            short[] skinGroup = new short[pt.weights.size()];
            for(int j = 0; j < pt.weights.size(); ++j)		// this means weights will only be used for bone index
                skinGroup[j] = (short)pt.weights.get(j).boneIndex;
            skinGroups[i] = skinGroup;
        }

        // split each surface by bones and inject into mesh
        ArrayList<SwMeshGroup> splitGroups = new ArrayList<SwMeshGroup>();
        for(SwMeshGroup group : groups) {
            // A group that splitByBones does not split (null result) is added unchanged.
            ArrayList<SwMeshGroup> split = group.splitByBones(skinGroups, indices, bones.length);
            if(split != null)
                splitGroups.addAll(split);
            else
                splitGroups.add(group);
        }
        // The index buffer is handed over after every group has been through splitByBones.
        map.setIndices(indices);
        map.addGroups(splitGroups);
        prepareMesh(map);

        Vector3 min = map.getMinBounds(), max = map.getMaxBounds();
        Vector3 diff = new Vector3();
        max.subtractInto(min, diff);
        log.debug("Finished parsing " + source.path +
                ", " + vertices.length + " vertices, " + triangles.length + " tris" +
                ", bbox " + map.getMinBounds() + " - " + map.getMaxBounds() +
                " size " + diff);
    }

    /**
     * Builds the bone list, groups points into skin sets by how many weights they have, and maps
     * each vertex to its point's slot in those sets.
     */
    private void prepareMesh(Map3D map) {
        map.bones = new Bone[bones.length];
        for(int i = 0; i < bones.length; ++i) {
            Bone2 bon = bones[i];
            // The first bone gets parent -1; every other bone uses the index stored in its record.
            map.bones[i] = new Bone(bon.name, (i == 0)? -1 : bon.index, bon.bone.rotation, bon.bone.translation);
        }

        // Indexed by weight count, so it covers points with 0 to 16 weights.
        int[] histogram = new int[17];
        for(Point pt : this.points)						// cannot have >16 weights in incoming PSKs
            histogram[pt.weights.size()]++;
        log.check(histogram[0] == 0, histogram[0], " vertices have zero weights?");
        String s = "";
        for(int i = 1; i < histogram.length; ++i)
            s += " " + histogram[i];
        // Vertices per point; 1.0 means no point was repeated for UV or normal seams, and above
        // 1.3 a warning is logged.
        float skinningRatio = vertices.length / (float) this.points.length;
        log.debug(source.filename + " skinned from " + this.points.length + " positions to " + vertices.length + " VVertices, mapping ratio " + skinningRatio + ", histogram " + s);
        if(skinningRatio > 1.3)
            log.warn("HIGH OVERHEAD! mapping ratio " + skinningRatio);
        SkinPositionSet[] sets = new SkinPositionSet[histogram.length];
        int nTotalSkinVertices = 0;
        // Sets are created in order of weight count and each starts where the previous ended.
        // Example: 10 one-weight points and 4 two-weight points give sets starting at 0 and 10.
        for(int i = 1; i < histogram.length; ++i) {
            if(histogram[i] > 0) {
                sets[i] = new SkinPositionSet(histogram[i], i, nTotalSkinVertices, map.bones.length, hints.willBeLit);
                nTotalSkinVertices += histogram[i];
            }
        }

        short[] mappingTable = new short[points.length];
        for(int i = 0; i < points.length; ++i) {
            Point pt = points[i];
            int nWeights = pt.weights.size();
            SkinPositionSet set = sets[nWeights];
            // The cursor hands out slots in point order, so the third two-weight point in that
            // example gets local slot 2 and skin position 12.
            int localSkinPositionIndex = set.cursor++;
            mappingTable[i] = (short) (set.firstVertex + localSkinPositionIndex);
            int posDataDest = localSkinPositionIndex * 3;
            set.positions[posDataDest + 0] = pt.position.x;
            set.positions[posDataDest + 1] = pt.position.y;
            set.positions[posDataDest + 2] = pt.position.z;
            if(hints.willBeLit) {
                Vector3 normal = pt.normal;
                normal.warnIfNaN();
                set.normals[posDataDest + 0] = normal.x;
                set.normals[posDataDest + 1] = normal.y;
                set.normals[posDataDest + 2] = normal.z;
            }
            // Bone data is packed per point: a point in slot k of a set with n weights uses
            // entries k*n to k*n+n-1.
            int boneDataDest = localSkinPositionIndex * nWeights;
            for(RawWeight psw : pt.weights) {
                set.boneIndices[boneDataDest] = (short) psw.boneIndex;
                set.boneWeights[boneDataDest] = psw.weight;
                ++boneDataDest;
            }
        }

        for(SkinPositionSet set : sets)
            if(set != null)
                map.addSkinPosition(set);

        // Each vertex is sent to the skin position of its point, so vertices sharing a point are
        // skinned once.
        short[] VVertexIndices = new short[vertices.length];
        for(int i = 0; i < vertices.length; ++i)
            VVertexIndices[i] = mappingTable[vertices[i].pointIndex];
        map.setVertexGroups(VVertexIndices);
        map.prepareSkin2();

        int nMaxNBones = 0;
        int nAcumBones = 0;
        // Checks each point's weights add up to 1 within 0.0001 and gathers the largest and
        // average weight count per point for the log.
        for (Point point : points) {
            float sum = 0f;
            int bidx = 0;
            for (RawWeight p : point.weights) {
                sum += p.weight;
                bidx++;

            }
            nAcumBones += bidx;
            if (bidx > nMaxNBones)
                nMaxNBones = bidx;

            log.check(Math.abs(sum - 1.0f) < 0.0001f, "weights sum to " + sum);
        }

        log.debug("mesh prepared, maxNBones " + nMaxNBones + ", average " + (nAcumBones / (float) points.length));
    }

    /**
     * Little-endian: bytes 0x34, 0x12 give 0x1234; masking with 0xff stops sign extension of
     * negative bytes.
     */
    private int readUnsignedShort(byte[] b, int index) {
        return (b[index] & 0xff) | ((b[index + 1] & 0xff) << 8);
    }

    /**
     * Little-endian 32-bit read; the top byte's shift sets the sign bit, so the result can be
     * negative.
     */
    final int readInt(byte[] b, int index) {
        return (b[index] & 0xff) | ((b[index + 1] & 0xff) << 8) | ((b[index + 2] & 0xff) << 16) | ((b[index + 3] & 0xff) << 24);
    }

    /**
     * Reinterprets the four bytes as an IEEE 754 float rather than converting the integer value.
     */
    final float readFloat(byte[] b, int index) {
        return Float.intBitsToFloat(readInt(b, index));
    }

    /**
     * Reads a fixed-width field of len bytes that may end early at a zero byte; the string is
     * decoded with the platform default charset and trimmed of surrounding whitespace.
     */
    final String readString(byte[] b, int index, int len) {
        byte[] sbuf = new byte[len];
        int i;
        for(i = 0; i < len; ++i) {
            byte b2 = b[index + i];
            sbuf[i] = b2;
            if(b2 == 0) {
                break;
            }
        }
        String s = new String(sbuf, 0, i);
        s = s.trim();
        return s;
    }

    /**
     * Merges points that share a position and the same set of weights, keeping the first
     * occurrence. Each candidate is compared to every point kept so far, so the cost grows with
     * the square of the point count.
     */
    private void removeDupPoints(boolean conductNormalTest) {
        // Whether points carry lists of the vertices that use them is judged by the first point
        // alone.
        boolean hasVVertexRefs = points[0].vVertices != null;
        long t1 = SystemClock.uptimeMillis();

        ArrayList<Point> noDupes = new ArrayList<Point>(points.length);
        short[] dupMapping = new short[points.length];
        int nDups = 0;

        for(int i = 0; i < points.length; ++i) {
            Point cand = points[i];
            boolean isDupe = false;
            for(int j = 0; j < noDupes.size(); ++j) {
                Point chk = noDupes.get(j);
                if(cand.position.isEqualTo(chk.position)) {
                    // Despite its name, this flag ends up true only when the weights can be
                    // merged: same count and every candidate weight matches some weight of the
                    // kept point.
                    boolean ambiguousWeights = cand.weights.size() == chk.weights.size();

                    // only points whose weights all match are merged
                    if(ambiguousWeights) {
                        for(RawWeight w1 : cand.weights) {
                            boolean found = false;
                            for(RawWeight w2 : chk.weights) {
                                if(w1.matches(w2))
                                    found = true;
                            }
                            if(!found) {
                                ambiguousWeights = false;
                            }
                        }
                    }

                    if(ambiguousWeights) {
                        if(conductNormalTest) {
                            VVertex cvRef = chk.vVertices.get(0);
                            // Only the first vertex of each point is compared, so other vertex
                            // pairs may still differ in normal.
                            VVertex pvRef = cand.vVertices.get(0);	// not testing for every combination
                            if(! cvRef.hasSameNormal(pvRef)) {
                                log.debug("different normals disqualified a duplicate point: ", cvRef, " vs ", pvRef);
                                // Skips only this kept point; a later kept point at the same
                                // position may still accept the candidate.
                                continue;	// similar positions will remain
                            }
                        }
                        // Old point index i now resolves to kept index j; dupMapping holds shorts,
                        // so kept indices stay below 32768.
                        dupMapping[i] = (short)j;
                        if(hasVVertexRefs) {
                            for(VVertex vRef : cand.vVertices)
                                log.assertFalse(chk.vVertices.contains(vRef), "tried to merge point with dup vRef ", chk, " <- ", cand);
                            // The kept point takes over the merged point's vertex list, and the
                            // assertion rejects a vertex appearing in both.
                            chk.vVertices.addAll(cand.vVertices);
                        }
                        isDupe = true;
                        nDups++;
                        break;
                    } else
                        log.debug("TEST_BONES disqualified a duplicate point: ", cand.weights, " vs ", chk.weights);
                }
            }

            // A point that is not a duplicate keeps its own slot at the end of the new list, so
            // relative order is preserved.
            if(! isDupe) {
                dupMapping[i] = (short)noDupes.size();
                noDupes.add(cand);
            }
        }

        long t2 = SystemClock.uptimeMillis();

        float dupRatio = nDups * 100.0f / (float) points.length;
        String summary = "removeDupPoints " + source + ": " + nDups + " total dups, " + dupRatio + "% in " + (t2 - t1) + " ms";
        if(dupRatio > 5.0f)
            log.warn("HIGH duplicate positions: " + summary);
        else
            log.debug(summary);

        // Every reference into points must be remapped before the array is replaced, or weights
        // and vertices would point at the wrong or a missing entry.
        for(RawWeight rawWeight : rawWeights)
            rawWeight.pointIndex = dupMapping[rawWeight.pointIndex];
        for(VVertex VVertex : vertices)
            VVertex.pointIndex = dupMapping[VVertex.pointIndex];

        points = noDupes.toArray(new Point[noDupes.size()]);	// everything indexes through dupMapping
    }

    /**
     * Merges vertices that isDuplicateOf reports equal, keeping the first, and rewrites all
     * triangle corners through the mapping; like removeDupPoints it compares each vertex to every
     * kept one.
     */
    private void removeDupVVertices() {
        long t1 = SystemClock.uptimeMillis();

        ArrayList<VVertex> noDupes = new ArrayList<VVertex>(vertices.length);
        short[] dupMapping = new short[vertices.length];
        int nDups = 0;

        for(int i = 0; i < vertices.length; ++i) {
            VVertex cand = vertices[i];
            boolean isDupe = false;
            for(int j = 0; j < noDupes.size(); ++j) {
                VVertex chk = noDupes.get(j);
                if(cand.isDuplicateOf(chk)) {
                    dupMapping[i] = (short)j;
                    nDups++;
                    isDupe = true;
                    break;
                }
            }
            if(! isDupe) {
                dupMapping[i] = (short)noDupes.size();
                noDupes.add(cand);
            }
        }

        long t2 = SystemClock.uptimeMillis();

        // The share of merged entries as a percentage of the original count; above 5% it is logged
        // as a warning.
        float dupRatio = nDups * 100.0f / (float) vertices.length;
        String summary = "removeDupVVertices " + source + ": " + nDups + " total dups, " + dupRatio + "% in " + (t2 - t1) + " ms";
        if(dupRatio > 5.0f)
            log.warn("HIGH duplicate vertices: " + summary);
        else
            log.debug(summary);

        // Triangles are the only holders of vertex indices, so they are remapped before vertices
        // is replaced.
        for(Triangle tri : triangles) {
            tri.vertex0 = dupMapping[tri.vertex0];
            tri.vertex1 = dupMapping[tri.vertex1];
            tri.vertex2 = dupMapping[tri.vertex2];
        }
        vertices = noDupes.toArray(new VVertex[noDupes.size()]);
    }

}
