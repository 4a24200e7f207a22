/*
 * Skeleton enemy built on SwordFighterBase. It swaps in a VanishTornadoClip root for tough
 * definitions and plays fixed skeleton sounds from its hit and block hooks. For non-ghost
 * definitions, it adds a particle effect chosen by type and version to skinEffects before the
 * parent builds the render override.
 */
package unnamed;

import java.util.ArrayList;

public class SkeletonEnemy extends SwordFighterBase {
    private static final Logger log = new Logger(SkeletonEnemy.class);

    protected SkeletonEnemy(Opponent def, boolean isReserve, ResourceCache resourceCache) {
        super(def, isReserve, resourceCache);
    }

    @Override
    public AnimClip getPlayerRoot() {
        // Tough skeletons play their root through a VanishTornadoClip on "Player_Root"; others use
        // the parent's root.
        return definition.tough ? new VanishTornadoClip(pose, loadedAnimation, "Player_Root")
                : super.getPlayerRoot();
    }

    @Override
    public AnimClip getDeathAnimation() {
        return loadedAnimation.getNode("Death");
    }

    @Override
    protected float getBlendTime() {
        return 0.5F;
    }

    @Override
    public void onStartHit(float volume) {
        // Each hook enqueues a fixed skeleton sound at the given volume; for example, block end
        // plays the death sound.
        SoundEffect.SKELETON_CHALLENGE.enqueue(volume);
    }

    @Override
    public void onEndHit(float volume) {
        SoundEffect.SKELETON_FOOTSTEP.enqueue(volume);
    }

    @Override
    public void onBlockStart(float volume) {
        SoundEffect.SKELETON_PAIN.enqueue(volume);
    }

    @Override
    public void onBlockEnd(float volume) {
        SoundEffect.SKELETON_DEATH.enqueue(volume);
    }

    @Override
    protected SwMeshCollection createRenderOverride(ArrayList<SwMeshGroup> list) {
        // Ghost definitions skip the particle effect entirely.
        if (definition.ghost) {
            return super.createRenderOverride(list);
        }

        ParticleEffect pe;
        switch (definition.type) {
            case Skeleton -> {
                // Skeleton versions 4 and 5 get fire and 6 and 7 cold fog; SkeletonKing versions 4
                // and 5 get fire and 7 black smoke; any other version gets none.
                pe = switch (definition.version) {
                    case 4, 5 -> ParticleEffect.createFireCharacter(2);
                    case 6, 7 -> ParticleEffect.createColdFogCharacter(2);
                    default -> null;
                };
            }
            case SkeletonKing -> {
                pe = switch (definition.version) {
                    case 4, 5 -> ParticleEffect.createFireCharacter(2);
                    case 7 -> ParticleEffect.createBlackSmokeCharacter(2);
                    default -> null;
                };
            }
            default -> {
                log.fail("wtf?");
                pe = null;
            }
        }
        if (pe != null) {
            // The effect is positioned by the overlay's emitter and added before the parent
            // override is built.
            pe.positioner = loadedAnimation.overlay.getEmitter(null, false);
            skinEffects.add(pe);
        }
        return super.createRenderOverride(list);
    }
}
