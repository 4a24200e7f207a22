/*
 * Parses an OBJ text stream into one vertex array, one triangle index array and a list of mesh
 * groups, then hands them to the Map3D. Positions and texture coordinates are collected first.
 * Each distinct face-corner token becomes one output vertex, and polygons are turned into triangle
 * fans. Each group covers a contiguous run of triangles. findTexture picks a group's texture from
 * its material name or from image files beside the source.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loader for Wavefront OBJ meshes: v, vt and f lines (polygons are split into fans), one mesh
 * group per usemtl. As in PSK files, a material named X_PNG or X_JPG is textured with
 * textures/X.png or textures/X.jpg beside the file; any other group uses the sibling
 * "<baseName>.png" or "<baseName>.jpg".
 */
public class ObjLoader extends ResourceLoader {

    @Override
    protected void parseMeshStream(InputStream stream, Map3D mesh) {
        ArrayList<float[]> points = new ArrayList<float[]>();
        ArrayList<float[]> uvs = new ArrayList<float[]>();
        // Keyed by the raw corner token such as "3/7/2", so one position with two texture
        // coordinates becomes two vertices. Tokens that mean the same corner but are written
        // differently, such as "3/7" and "3/7/2", also become separate vertices.
        HashMap<String, Integer> vertexIndex = new HashMap<String, Integer>();
        ArrayList<float[]> vertices = new ArrayList<float[]>();
        ArrayList<Short> indices = new ArrayList<Short>();
        ArrayList<SwMeshGroup> groups = new ArrayList<SwMeshGroup>();
        SwMeshGroup group = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(stream));
            for (String line; (line = in.readLine()) != null; ) {
                String[] t = splitWhitespace(line);
                if (t.length == 0) continue;
                if (t[0].equals("v")) {
                    // Only x, y and z are kept; any further value on the line is ignored.
                    points.add(new float[]{Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])});
                } else if (t[0].equals("vt")) {
                    // The v coordinate is flipped, so 0.25 in the file is stored as 0.75.
                    uvs.add(new float[]{Float.parseFloat(t[1]), 1f - Float.parseFloat(t[2])});
                } else if (t[0].equals("usemtl") || (t[0].equals("f") && group == null)) {
                    String material = t[0].equals("usemtl") ? t[1] : "default";
                    group = newGroup(material, findTexture(material), indices.size() / 3, groups);
                }
                // A separate if rather than else-if, so the face line that opened the default
                // group is still read as a face.
                if (t[0].equals("f")) {
                    short[] corner = new short[t.length - 1];
                    for (int i = 1; i < t.length; i++) {
                        Integer index = vertexIndex.get(t[i]);
                        if (index == null) {
                            String[] parts = t[i].split("/");
                            // OBJ indices are 1-based, hence the minus one.
                            float[] p = points.get(Integer.parseInt(parts[0]) - 1);
                            // A corner with no texture index gets coordinates (0, 0).
                            float[] uv = parts.length > 1 && parts[1].length() > 0 ? uvs.get(Integer.parseInt(parts[1]) - 1) : new float[2];
                            index = vertices.size();
                            vertices.add(new float[]{p[0], p[1], p[2], uv[0], uv[1]});
                            vertexIndex.put(t[i], index);
                        }
                        corner[i - 1] = (short) (int) index;
                    }
                    // Fan triangulation: corners a b c d give triangles (a, b, c) and (a, c, d).
                    // An n-corner polygon adds n - 2 triangles, and a face with fewer than 3
                    // corners adds none.
                    for (int i = 2; i < corner.length; i++) {
                        indices.add(corner[0]);
                        indices.add(corner[i - 1]);
                        indices.add(corner[i]);
                    }
                    // The group's range is inclusive; it grows with every face read while that
                    // group is current.
                    group.lastTriangle = indices.size() / 3 - 1;
                }
            }
            in.close();
        } catch (IOException e) {
            // Only read failures are caught here; they are rethrown with the loader's file name.
            throw new FatalException("Failed to parse " + filename, e);
        }
        // Splits each interleaved x, y, z, u, v vertex into the separate position and texture
        // coordinate arrays.
        float[] positions = new float[vertices.size() * 3];
        float[] texCoords = new float[vertices.size() * 2];
        for (int i = 0; i < vertices.size(); i++) {
            System.arraycopy(vertices.get(i), 0, positions, i * 3, 3);
            System.arraycopy(vertices.get(i), 3, texCoords, i * 2, 2);
        }
        short[] triangles = new short[indices.size()];
        for (int i = 0; i < triangles.length; i++) triangles[i] = indices.get(i);
        MeshVertices data = new MeshVertices(vertices.size(), false, false);
        data.setPositions(positions);
        data.setTexCoords(texCoords);
        mesh.setVertexData(data);
        mesh.setIndices(triangles);
        mesh.addGroups(groups);
    }

    private ResourceSource findTexture(String material) {
        // The match is case-sensitive and anchored, and the greedy (.*) keeps any earlier
        // underscores: "wood_old_PNG" resolves to textures/wood_old.png. This file is not checked
        // for existence.
        Matcher named = Pattern.compile("(.*)_(JPG|PNG)$").matcher(material);
        if (named.matches()) {
            return source.resolveSibling("textures/" + named.group(1) + "." + StringUtil.toLowerCaseUs(named.group(2)));
        }
        // PNG is tried before JPG, and only a file that exists is returned; with neither, the
        // group gets no texture.
        for (String suffix : new String[]{".png", ".jpg"}) {
            ResourceSource texture = source.resolveSibling(source.baseName + suffix);
            if (texture.exists()) return texture;
        }
        return null;
    }

    private static SwMeshGroup newGroup(String name, ResourceSource texture, int firstTriangle, ArrayList<SwMeshGroup> groups) {
        SwMeshGroup group = new SwMeshGroup();
        group.name = name;
        group.material = new Shape(name);
        if (texture != null) group.material.setTextureFile(texture);
        group.firstTriangle = firstTriangle;
        // Setting lastTriangle one below firstTriangle makes the group empty until a face is read.
        group.lastTriangle = firstTriangle - 1;
        groups.add(group);
        return group;
    }
}
