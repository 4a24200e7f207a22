/*
 * Loads Skeleton.PSA with Skeleton.PSK as its model source through ResourceLoader.loadBlocking2,
 * which gives an AnimSet whose overlay is the mesh. The test checks the bone table, the texture
 * path the material resolves and the idle clip, then poses the clip at 0.1 s and 0.05 s. Each pose
 * is drawn before the arm's bone pose and the skinned positions are read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Loads the skeleton model (PSA clips over a PSK mesh) the way AnimatedCharacter.loadBlocking does,
 * and poses it with its idle clip: the arm bone, 50 units above the root, turns 90 degrees about Z
 * per frame (10 fps).
 */
@RunWith(RobolectricTestRunner.class)
public class SkeletonModelTest {

    /**
     * Compares the three floats starting at the offset, within 0.001.
     */
    private static void assertPoint(float x, float y, float z, float[] values, int offset) {
        assertEquals(x, values[offset], 1e-3f);
        assertEquals(y, values[offset + 1], 1e-3f);
        assertEquals(z, values[offset + 2], 1e-3f);
    }

    @Test
    public void loadsSkeletonAndPosesIdleClip() {
        ResourceSource animation = ResourceSource.fromAssets("npc/skeleton/Skeleton.PSA");
        // The mesh is attached as the second source before loading, so one blocking load brings in
        // both files.
        animation.setModelSource2(ResourceSource.fromAssets("npc/skeleton/Skeleton.PSK"));
        AnimSet set = (AnimSet) ResourceLoader.loadBlocking2(animation);

        assertTrue(set.isLoaded());
        Map3D mesh = set.overlay;
        assertTrue(mesh.isLoaded());
        assertEquals(6, mesh.bones.length);
        assertEquals("Skeleton_Arm", mesh.bones[1].name);
        assertEquals(0, mesh.bones[1].index);
        // The material Skeleton_PNG names its texture textures/Skeleton.png beside the model.
        assertEquals("assets:npc/skeleton/textures/Skeleton.png", mesh.getGroups().get(0).material.getTextureFile().toString());

        BoneClip idle = set.getNode("idle");
        assertEquals(AnimCategory.IDLE, idle.getCategory());
        AnimContext context = new AnimContext(mesh, idle);
        assertEquals(3, context.rightItemBone);
        float[] tip = new float[3];

        // Frame 1: the arm has turned 90 degrees, so its rest point (0, 100) goes to (-50, 50).
        idle.applyPose(context, 0.1f);
        mesh.drawPosed(new GameClock(), context.outPose.bones, null, false);
        mesh.getBonePose(1).transformPoints(new float[]{0, 100, 0}, 0, tip, 0);
        assertPoint(-50, 50, 0, tip, 0);
        // The two points weighted half to each bone are skinned on the CPU, after the four rigid ones.
        assertPoint(0, 50, 0, mesh.positions, 12);
        assertPoint(25, 75, 0, mesh.positions, 15);

        // Halfway to frame 1 the arm is at 45 degrees.
        idle.applyPose(context, 0.05f);
        mesh.drawPosed(new GameClock(), context.outPose.bones, null, false);
        // h = 50·sin 45° ≈ 35.355. The tip, 50 above the pivot, turns to (−h, 50 + h), and point 5
        // averages (50, 50) with (h, 50 + h).
        float h = 50 * (float) Math.sqrt(0.5);
        mesh.getBonePose(1).transformPoints(new float[]{0, 100, 0}, 0, tip, 0);
        assertPoint(-h, 50 + h, 0, tip, 0);
        assertPoint((50 + h) / 2, (100 + h) / 2, 0, mesh.positions, 15);
    }
}
