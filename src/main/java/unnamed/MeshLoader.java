/*
 * Reads the binary mesh format into a Map3D with a DataInputStream, so numbers are big-endian. An
 * int version comes first, and only version 17 is accepted. It is followed by a signature, the
 * name, a winding flag, the vertex block, triangle indices, mesh groups and an optional skin made
 * of bones, per-vertex group shorts and skin position sets. Timestamps taken between stages go to
 * a SlowSpanLogger, and every failure, including an unsupported version, becomes a FatalException
 * that names the source.
 */
package unnamed;

import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

// Loads the binary .mesh format.
public class MeshLoader extends ResourceLoader
  {
    private static Logger log = new Logger(MeshLoader.class);
    private static SlowSpanLogger timer = new SlowSpanLogger(MeshLoader.log, 50);

    @Override
    protected void parseMeshStream(InputStream input, Map3D mesh)
      {
        long time = SystemClock.uptimeMillis();
        DataInputStream stream = null;
        try
          {
            stream = new DataInputStream(input);

            BoneReader reader = new BoneReader();

            final int version = stream.readInt();
            // Any version other than 17 throws and is wrapped by the catch below.
            switch (version)
              {
                case 17:
                  parseV17(mesh, stream, reader);
                  break;

                default:
                  throw new RuntimeException("unsupported version " + version);
              }
          }
        catch (IOException e)
          {
            throw new FatalException("mesh parse error " + source + " " + e.getMessage());
          }
        catch (Exception e)
          {
            // Also catches the unsupported-version RuntimeException and the runtime errors thrown
            // by the readers.
            throw new FatalException("mesh parse error " + source + " " + e.getMessage());
          }
        finally
          {
            // The stream is closed even when parsing fails; errors while closing are ignored.
            if (stream != null)
              {
                try
                  {
                    stream.close();
                  }
                catch (IOException e)
                  {
                  }
              }
          }

        long timeEnd = SystemClock.uptimeMillis();
      }

    private void parseV17(Map3D m, DataInputStream stream, BoneReader reader) throws IOException
      {
        long time0 = SystemClock.uptimeMillis();
        long time1;
        long time2;
        long time3;
        long time4;
        long time5;

        String signature = stream.readUTF();
        // An empty signature counts as none, so a file without one fails whenever the hints expect
        // a signature.
        if (signature.length() == 0) signature = null;

        // The signature is checked only when the hints ask for one.
        if (hints.signature != null && !hints.signature.equals(signature))
            throw new IOException("parseV17 bad format .mesh signature does not match");

        m.name = stream.readUTF();

        final int cw = stream.readInt();
        // 1 marks counter-clockwise winding, 0 clockwise; any other value is rejected.
        if (cw == 0 || cw == 1)
            m.ccw = cw == 1;
        else
            throw new IOException("parseV17 bad format clockwiseFlag " + cw);

        time1 = SystemClock.uptimeMillis();

        MeshVertices vertices = MeshVertices.read(stream, reader);
        m.setVertexData(vertices);

        final int nTris = stream.readInt();
        final int nMeshGroups = stream.readInt();

        // The counts are bounded before allocation, so at most 500000 triangles, which is 1500000
        // shorts, are read.
        if (nTris < 0 || nTris > 500000) throw new IOException("parseV17 bad format nTris " + nTris);
        if (nMeshGroups < 0 || nMeshGroups > 5000)
            throw new IOException("parseV17 bad format nMeshGroups " + nMeshGroups);

          time2 = SystemClock.uptimeMillis();

        {
          // Three indices per triangle.
          short[] tr = new short[nTris * 3];
          reader.readShorts(stream, tr);
          m.setIndices(tr);
        }


        time3 = SystemClock.uptimeMillis();

        {
          ArrayList<SwMeshGroup> groups = new ArrayList<SwMeshGroup>();
          for (int k = 0; k < nMeshGroups; k++)
              groups.add(SwMeshGroup.read(stream));
          m.addGroups(groups);
        }

        // Only the value 1 turns on skin data; any other int means no skin.
        boolean hasSkin = stream.readInt() == 1;

        time4 = SystemClock.uptimeMillis();

        if (hasSkin)
          {
            int nBones = stream.readInt();

            m.bones = new Bone[nBones];
            for (int i = 0; i < nBones; i++)
              {
                m.bones[i] = new Bone();
                m.bones[i].read(stream, reader);
              }

            {
              // One group short is read for each vertex read earlier.
              short[] groups = new short[vertices.vertexCount];
              reader.readShorts(stream, groups);
              m.setVertexGroups(groups);
            }


            // vIndex is the first vertex of each skin set: sets of 100 and 50 vertices start at 0
            // and 100.
            int vIndex = 0;
            int nSkins = stream.readInt();
            for (int k = 0; k < nSkins; k++)
              {
                SkinPositionSet sp = SkinPositionSet.read(stream, reader, vIndex, nBones);
                vIndex += sp.vertexCount;
                m.addSkinPosition(sp);
              }

            time5 = SystemClock.uptimeMillis();
            // Called only after all skin position sets have been added.
            m.prepareSkin2();
          }
        else
            time5 = time4;

        long time6 = SystemClock.uptimeMillis();

        // The seven timestamps mark the boundaries of six stages.
        timer.logSlowSpan("Parsed " + source.filename + " from .mesh",
                time0, time1, time2, time3, time4, time5, time6);
      }
  }
