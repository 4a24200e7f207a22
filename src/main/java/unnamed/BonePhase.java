package unnamed;

/** Phases of a RoomBone transition. */
public enum BonePhase {

	/** First step */
	START,

	/** Both timers have run out. */
	PEAK,
	
	/** End transition */
	END;
	
}
