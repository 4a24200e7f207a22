/*
 * Declares callbacks for start, end, reset, result and round, plus a record factory.
 */
package unnamed;

public interface CharacterListener {
    void onStart();
    void onEnd();
    void onReset();
    void onResult(AttackAction attackAction);
    void onRound(AttackType attackType);

    AttackAction createRecord(AttackType attackType);
}
