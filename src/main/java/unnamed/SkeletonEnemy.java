package unnamed;

import java.util.ArrayList;

public class SkeletonEnemy extends SwordFighterBase {
    private static final Logger log = new Logger(SkeletonEnemy.class);

    protected SkeletonEnemy(Opponent def, boolean isReserve, ResourceCache resourceCache) {
        super(def, isReserve, resourceCache);
    }

    /**
     * Tough skeletons get a VanishTornadoClip rooted at "Player_Root". All others use the
     * inherited root clip.
     */
    @Override
    public AnimClip createRootClip() {
        return definition.tough ? new VanishTornadoClip(skeleton, model, "Player_Root")
                : super.createRootClip();
    }

    @Override
    public AnimClip getDeathClip() {
        return model.getClip("Death");
    }

    @Override
    protected float getCollisionRadius() {
        return 0.5F;
    }

    @Override
    public void playChallengeSound(float volume) {
        SoundEffect.SKELETON_CHALLENGE.enqueue(volume);
    }

    @Override
    public void playFootstepSound(float volume) {
        SoundEffect.SKELETON_FOOTSTEP.enqueue(volume);
    }

    @Override
    public void playPainSound(float volume) {
        SoundEffect.SKELETON_PAIN.enqueue(volume);
    }

    @Override
    public void playDeathSound(float volume) {
        SoundEffect.SKELETON_DEATH.enqueue(volume);
    }

    /**
     * Ghosts get no particle effect. Skeleton versions 4 and 5 use the legacy effect and 6 and 7
     * the modern one. SkeletonKing uses legacy for 4 and 5 and the king effect for 7. Any other
     * version gets no effect. An unknown type is reported as a failure and also gets no effect.
     * The base item list is always built.
     */
    @Override
    protected SwMeshCollection createItems(ArrayList<SwMeshGroup> list) {
        if (definition.ghost) {
            return super.createItems(list);
        }

        ParticleEffect pe;
        switch (definition.type) {
            case Skeleton -> {
                pe = switch (definition.version) {
                    case 4, 5 -> ParticleEffectFactory.legacyEffect(2);
                    case 6, 7 -> ParticleEffectFactory.modernEffect(2);
                    default -> null;
                };
            }
            case SkeletonKing -> {
                pe = switch (definition.version) {
                    case 4, 5 -> ParticleEffectFactory.legacyEffect(2);
                    case 7 -> ParticleEffectFactory.kingEffect(2);
                    default -> null;
                };
            }
            default -> {
                log.fail("wtf?");
                pe = null;
            }
        }
        if (pe != null) {
            pe.positioner = model.meshes.createPositioner(null, false);
            effects.add(pe);
        }
        return super.createItems(list);
    }
}
