/*
 * Lets clip resolution consult the battle scene: each clip goes to mapActionOverride, which
 * returns a replacement clip or null.
 */
package unnamed;

class BattleActionFilter implements ClipResolver {
    final BattleScene battleScene;

    BattleActionFilter(BattleScene battleScene) {
        this.battleScene = battleScene;
    }

    @Override
    public AnimClip resolve(AnimClip action) {
        return battleScene.mapActionOverride(action);
    }
}
