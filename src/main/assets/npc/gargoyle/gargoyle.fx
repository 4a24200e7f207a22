# The HIT of each attack clip, where the blow lands.
hit Attack_Melee_Hand_R 0.1
hit Attack_Melee_Hand_2 0.1
hit LAttack 0.1
hit LAttack_Slow 0.1
