# The HIT of each attack clip, where the blow lands.
hit Attack 0.1
hit LAttack 0.1
hit LAttack_Slow 0.1
hit HugeAttack 0.1
