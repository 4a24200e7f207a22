/*
 * Maps the gesture view's callbacks onto BattleScreen: onBoardReady passes the finished gesture to
 * doAttackGesture, and onRankingsCleared starts the player's block.
 */
package unnamed;

import com.garvinex.swords.views.GestureHandler;

/**
 * Turns what the player draws on the gesture view into combat: a recognised gesture attacks, a
 * second finger blocks.
 */
class CombatGestureHandler implements GestureHandler {
    final BattleScreen owner;

    CombatGestureHandler(BattleScreen screen) {
        owner = screen;
    }

    @Override
    public void onBoardReady(Gesture gesture) {
        owner.doAttackGesture(gesture);
    }

    @Override
    public void onRankingsCleared() {
        owner.startPlayerBlock();
    }
}
