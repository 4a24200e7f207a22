# The HIT of the attack clip, where the blow lands.
hit attack_1 0.1
