/*
 * Models a raid map as axis-aligned room rectangles, each holding one challenge, and doors placed
 * at single points on room walls. Doors are tied to rooms by geometry: getRoomsContainingWall
 * finds the rooms whose left/right or top/bottom edge passes through a wall point, and addDoor,
 * relinkDoors and the copy constructor all attach doors through it. The room–door links are
 * transient, so fromJson rebuilds them after Gson fills the plain fields. Play progress flows
 * through Door.tryOpen, which opens a door beside a completed room and makes both rooms recompute
 * their availability. Raid rooms get indices 0 to 39 in list order, and validate checks those
 * indices.
 */
package com.garvinex.common.json;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.GameJson;
import unnamed.Logger;
import unnamed.OpponentStats;
import unnamed.StringUtil;
import unnamed.Uid;

/**
 * Multiplayer raid floor plan: rooms holding challenges, joined by doors that lie on the rooms' walls.
 * 
 * After deserialization the doors are linked back to the rooms whose walls contain them.
 * 
 * isEditable can only be changed on a test phone.
 */
public class SwFloorPlan {
    private static final Logger log = new Logger(SwFloorPlan.class);

    @SuppressWarnings("serial")
    public static class Room {
        /**
         * Rectangle of the room: (x, y) is its origin corner, and the opposite walls lie at x +
         * width and y + height, which is where getRoomsContainingWall looks for doors.
         */
        int x;
        int y;
        int width;
        int height;
        SwServerMPChallenge challenge;
        boolean isAvailable;
        boolean isComplete;
    	
        /**
         * The outline must hold at least four values in the order x, y, width, height. The room
         * starts unavailable and incomplete, with an empty door list that Door constructors then
         * fill.
         */
        public Room(int[] outline, SwServerMPChallenge challenge) {
            this.x = outline[0];
            this.y = outline[1];
            this.width = outline[2];
            this.height = outline[3];
            this.challenge = challenge;
            this.isAvailable = false;
            this.isComplete = false;
            this.doors = new ArrayList<Door>();
        }
        /**
         * Used when Gson builds a room. doors stays null until relinkDoors calls clearDoors, so
         * addDoor before that would throw NullPointerException.
         */
        public Room() {
        }
        public int getX() {
            return x;
        }
        public int getY() {
            return y;
        }
        public int getWidth() {
            return width;
        }
        public int getHeight() {
            return height;
        }
        public SwServerMPChallenge getChallenge() {
            return challenge;
        }
        /**
         * Returns the live list, so callers see later door additions and removals.
         */
        public ArrayList<Door> getDoors() {
        	return doors;
        }
        /**
         * Replaces the list instead of emptying it, so a list handed out earlier by getDoors keeps
         * its old doors.
         */
        final void clearDoors() {
        	doors = new ArrayList<Door>();
        }
        final void addDoor(Door d) {
        	doors.add(d);
        }
		private void removeDoor(Door d) {
			doors.remove(d);
		}
        /**
         * Rooms other than the grand boss become available on any call. The grand boss room waits
         * until every door in its list is open, and with no doors at all it becomes available at
         * once. Nothing here makes a room unavailable again.
         */
        public void updateAvailability() {
        	if (challenge.isGrandBoss()) {
                // the grand boss only becomes available once all of its doors are open
                for (Door d : doors) {
                	if (!d.isOpen()) {
                		return;
                	}
                }
                makeAvailable();
        	} else {
        		makeAvailable();
        	}
        }
        public void makeAvailable() {
        	isAvailable = true;
        }
        public void makeUnavailable() {
        	isAvailable = false;
        }
        public boolean isAvailable() {
            return isAvailable;
        }
        public void complete() {
            isComplete = true;
        }
        public boolean isComplete() {
            return isComplete;
        }
		public void setChallenge(SwServerMPChallenge challenge) {
			this.challenge = challenge;
		}
		public void resetChallenge() {
			this.challenge.toggleSpeed();
		}
		public void startChallenge() {
			this.challenge.toggleSpectral();
		}
		public void setRandomLevel() {
			// Math.random() lies in [0, 1), so 11 + it * 10 lies in [11, 21) and the int cast
			// truncates to 11..20. For example, 0.57 gives 16.7, stored as 16.
			challenge.setOriginalNumberOfEnemies((int)(11 + Math.random()*10));
		}
		@Override
		public String toString() {
			return "SwFloorPlan.Room " + x + "," + y + "," + width + "," + height;
		}
        /**
         * Transient, so Gson neither writes nor reads it; relinkDoors rebuilds the links from
         * geometry.
         */
        private transient ArrayList<Door> doors;
    }
    @SuppressWarnings("serial")
    public static class Door {
        /**
         * Door position on a wall: with isVertical true it sits on a wall of constant x, otherwise
         * on a wall of constant y, as getRoomsContainingWall tests.
         */
        int x;
        int y;
        boolean isVertical;
        transient Room room1;
        boolean isOpen;
        transient Room room2;
        /**
         * room1 must be non-null and at must hold at least two values. The door registers itself
         * in each room's door list. With room2 null it is an outer-wall door and starts open;
         * otherwise it starts closed between two rooms.
         */
        public Door(int[] at, boolean isVertical, Room room1, Room room2) {
        	this.x = at[0];
        	this.y = at[1];
            this.isVertical = isVertical;
            this.room1 = room1;
            room1.addDoor(this);
            if (room2 == null) {
            	open();
            } else {
            	this.isOpen = false;
            	this.room2 = room2;
            	room2.addDoor(this);
            }
        }
        public Door() {
        }
		public int getX() {
			return x;
		}
		public int getY() {
			return y;
		}
        public boolean isVertical() {
            return isVertical;
        }		
        public void open() {
        	this.isOpen = true;
        }
        public void close() {
        	this.isOpen = false;
        }
		public boolean isOpen() {
			return isOpen;
		}
		/**
		 * Opens when either neighbour is complete or there is only one neighbour, then lets both
		 * rooms recompute availability. Example: with room1 complete and room2 not, the door opens
		 * and room2 becomes available, unless room2 is the grand boss room with another door still
		 * closed. If neither side is complete, nothing changes.
		 */
		public void tryOpen() {
			if (room1.isComplete || room2 == null || room2.isComplete ) {
				open();
				room1.updateAvailability();
				if (room2 != null) {
					room2.updateAvailability();
				}
			}
		}
		public boolean isTraversable() {
			// Needs the door open and every room it touches available.
			return isOpen && room1.isAvailable && (room2 == null || room2.isAvailable);
		}
		/**
		 * Appends to the rooms' door lists without checking for duplicates, so relinkDoors clears
		 * all lists before calling it.
		 */
		final void setRooms(Room r1, Room r2) {
            this.room1 = r1;
            room1.addDoor(this);
            this.room2 = r2;
            if (room2 != null) {
            	room2.addDoor(this);
            }
		}
    }
    @SuppressWarnings("serial")
	private static Door createDoor(int x, int y, boolean isVertical, Room room1, Room room2) {
    	int[] xy = new int[2];
    	xy[0] = x;
    	xy[1] = y;
    	return new Door(xy, isVertical, room1, room2);
    }
	public static SwFloorPlan fromJson(String json) {
		// Gson fills only non-transient fields, so door and room links are missing until
		// relinkDoors runs. It throws if any stored door matches no room or more than two.
		SwFloorPlan fp = GameJson.getGson().fromJson(json, SwFloorPlan.class);
		fp.relinkDoors();
		return fp;
	}
    private ArrayList<Room> rooms;
    private ArrayList<Door> doors;
    private int size;
    /**
     * getEndTime adds duration * 1000 to tStart, so tStart and the end time share a unit 1000
     * times finer than duration's.
     */
    private long tStart;
    private int duration;
    private String name;
    private boolean isEditable;
    private Uid id;
    
	/**
	 * The lists are kept as given and doors are not relinked here, so they must already reference
	 * these rooms. Every room needs a non-null challenge. Raid rooms are numbered 0, 1, 2 and so
	 * on in list order, and the 41st raid room throws.
	 */
	public SwFloorPlan(ArrayList<Room> rooms,
			ArrayList<Door> doors,
			int size,
			long tStart,
			int duration,
			String name,
			boolean isEditable,
			Uid id) {
		super();
		this.rooms = rooms;
		this.doors = doors;
		this.size = size;
		this.tStart = tStart;
		this.duration = duration;
		this.name = name;
		this.isEditable = isEditable;
		this.id = id;
		log.checkNotNull(name, "null name?");
		int nRaidChallenges = 0;
		for (Room r : rooms) {
			if (r.challenge.getType() == SwServerMPChallenge.Type.RAID) {
				// Same limit as assignRaidIndices and the 0..39 range that validate accepts.
				final int MAX_CHALLENGES_FOR_I_ONLY_USE_UINT_32_OMG_NOT_GONNA_HAPPEN = 40;
				if (nRaidChallenges>=MAX_CHALLENGES_FOR_I_ONLY_USE_UINT_32_OMG_NOT_GONNA_HAPPEN) {
					throw new IllegalArgumentException("cannot have more than " + MAX_CHALLENGES_FOR_I_ONLY_USE_UINT_32_OMG_NOT_GONNA_HAPPEN + " raid rooms in a floor plan");
				} else {
					r.challenge.setRtRoomIndex(nRaidChallenges);
					++nRaidChallenges;
				}
			}
		}
	}
    /**
     * Only used by Gson; the door links are rebuilt afterwards by fromJson.
     */
    @SuppressWarnings("unused")
	private SwFloorPlan() {
    }

    /**
     * Each room gets a copy of its challenge whose quest UUID is tagged with the new raid id and
     * the room's corner, so findRoom can tell rooms of different raids apart. Doors are rebuilt by
     * geometry through addDoor, so their open state is not carried over: two-room doors start
     * closed, one-room doors start open, and all rooms start unavailable and incomplete.
     */
    public SwFloorPlan(SwFloorPlan fp, Uid newRaidId) {
		super();
        this.rooms = new ArrayList<Room>(fp.rooms.size());
        for (Room r : fp.rooms) {
        	int[] outline = new int[4];
        	outline[0] = r.x;
        	outline[1] = r.y;
        	outline[2] = r.width;
        	outline[3] = r.height;
        	String questUUID = SwServerMPChallenge.buildTaggedString(newRaidId, outline[0], outline[1]);
			SwServerMPChallenge challenge = SwServerMPChallenge.copyWithQuestUUID(r.challenge, questUUID);

        	this.rooms.add(new Room(outline, challenge));
        }
        this.doors = new ArrayList<Door>(fp.doors.size());
        for (Door d : fp.doors) {
        	// Must run after all rooms are added and this.doors exists, since addDoor searches
        	// rooms and appends to doors.
        	addDoor(d.x, d.y, d.isVertical);
        }
		this.size = fp.size;
		this.tStart = fp.tStart;
		this.duration = fp.duration;
		this.name = fp.name;
		this.isEditable = fp.isEditable;
		this.id = newRaidId;
	}
    public ArrayList<Room> getRooms() {
        return rooms;
    }
    public ArrayList<Door> getDoors() {
        return doors;
    }
	public int getSize() {
		return size;
	}
	public void makeEditable() {
		// Only allowed when StringUtil.isRestrictedRegion() returns true; otherwise the flag is
		// left as it was and the call throws.
		if (!StringUtil.isRestrictedRegion()) {
			throw new IllegalArgumentException("SwFloorPlan.makeEditable called on non test phone");
		} else {
			isEditable = true;
		}
	}
	public void makeNonEditable() {
		if (!StringUtil.isRestrictedRegion()) {
			throw new IllegalArgumentException("SwFloorPlan.makeNonEditable called on non test phone");
		} else {
			isEditable = false;
		}
	}
	public boolean isEditable() {
		return isEditable;
	}
	public long getTStart() {
		return tStart;
	}
	public int getDuration() {
		return duration;
	}
	public long getEndTime() {
		// Example: tStart 5000 and duration 60 give 5000 + 60000 = 65000.
		return tStart + (1000 * duration);
	}
	public String getName() {
		return name;
	}
	public Uid getId() {
		return id;
	}
	/**
	 * No check that the rooms actually touch the wall or that a door already exists there.
	 */
	public void insertDoor(int wallX, int wallY, boolean vertical, Room r1, Room r2) {
		Door d = createDoor(wallX, wallY, vertical, r1, r2);
		doors.add(d);
	}
	/**
	 * A room matches a vertical wall when its left or right edge equals wallX and wallY lies in
	 * [y, y + height); horizontal walls swap the roles. Example: with rooms (0,0,4,3) and
	 * (4,0,2,3), vertical point (4,1) matches both, while (4,3) matches neither because 0 + 3 is
	 * not greater than 3.
	 */
	public ArrayList<Room> getRoomsContainingWall(int wallX, int wallY, boolean vertical) {
		ArrayList<Room> roomsWithDoor = new ArrayList<Room>();
		if (vertical) {
			for (Room r : rooms) {
				final int x = r.getX();
				final int y = r.getY();
				final int xGoal = x + r.getWidth();
				if ((x == wallX || xGoal == wallX) && y <= wallY && y+r.getHeight() > wallY) {
					roomsWithDoor.add(r);
				}
			}
		} else {
			for (Room r : rooms) {
				final int x = r.getX();
				final int xGoal = x + r.getWidth();
				final int y = r.getY();
				final int yGoal = y + r.getHeight();
				if ((y == wallY || yGoal == wallY) && x <= wallX && xGoal > wallX) {
					roomsWithDoor.add(r);
				}
			}
		}
		return roomsWithDoor;
	}
	/**
	 * Zero matching rooms adds nothing and reports nothing. One room gives an open outer door, two
	 * give a closed door between them, and more than two throws. A second call at the same point
	 * adds a second door.
	 */
	public void addDoor(int wallX, int wallY, boolean vertical) {
		log.d("adding door at " + wallX + "," + wallY + "," + vertical);
		ArrayList<Room> roomsWithDoor = getRoomsContainingWall(wallX, wallY, vertical);
		log.d("roomsWithDoor " + roomsWithDoor);
		if (roomsWithDoor.size()>2) {
			throw new RuntimeException("getRoomsContainingWall screwed up " + roomsWithDoor);
		}
		if (roomsWithDoor.size()==2) {
			insertDoor(wallX, wallY, vertical, roomsWithDoor.get(0), roomsWithDoor.get(1));
		}
		if (roomsWithDoor.size()==1) {
			insertDoor(wallX, wallY, vertical, roomsWithDoor.get(0), null);
		}
	}
	public Door findDoor(int wallX, int wallY, boolean vertical) {
		// Linear scan that returns the first exact match, or null.
		for (Door d : doors) {
			if (d.getX()==wallX && d.getY()==wallY && d.isVertical()==vertical) {
				return d;
			}
		}
		return null;
	}
	public Room findRoom(String questUUID) {
		for (Room r : rooms) {
			// Throws NullPointerException if a room's challenge has a null quest UUID; a null
			// argument simply matches nothing.
			if (r.getChallenge().getQuestUUID().equals(questUUID)) {
				return r;
			}
		}
		return null;
	}
	public void removeDoor(Door d) {
		// Door does not override equals, so removal is by identity. The door's own room links are
		// left in place.
		doors.remove(d);
		d.room1.removeDoor(d);
		if (d.room2 != null) {
			d.room2.removeDoor(d);
		}
	}
	public Room findGrandPrizeRoom() {
		// Returns the first grand boss room in list order, or null if there is none.
		for (Room r : rooms) {
			if (r.getChallenge().isGrandBoss()) {
				return r;
			}
		}
		return null;
	}
	public SwServerDrop getGrandPrizeDrop() {
		Room r = findGrandPrizeRoom();
		return r != null ? r.getChallenge().getAllLastBattleDrop() : null;
	}
	public int getMaxLevel() {
		// Starts at 0, so an empty plan or levels all at or below 0 give 0.
		int level = 0;
		for (Room r : rooms) {
			level = r.challenge.getLevel() > level ? r.challenge.getLevel() : level;
		}
		return level;
	}
	private void relinkDoors() {
		// Lists must be cleared first because setRooms only appends; otherwise a repeated relink
		// would duplicate doors.
		for (Room r : rooms) {
			r.clearDoors();
		}
		for (Door d : doors) {
			ArrayList<Room> roomsWithDoor = getRoomsContainingWall(d.getX(), d.getY(), d.isVertical());
			if (roomsWithDoor.size()==1) {
				d.setRooms(roomsWithDoor.get(0),null);
			} else if (roomsWithDoor.size()==2) {
				d.setRooms(roomsWithDoor.get(0),roomsWithDoor.get(1));
			} else {
				throw new RuntimeException("getRoomsContainingWall screwed up and gave " + roomsWithDoor + " for a deserialized door");
			}
		}
		
	}
	/**
	 * Same numbering as the constructor; call it after rooms change so that validate's index check
	 * passes.
	 */
	public void assignRaidIndices() {
		int nRaidChallenges = 0;
		for (Room r : rooms) {
			if (r.challenge.getType() == SwServerMPChallenge.Type.RAID) {
				final int MAX_CHALLENGES_FOR_I_ONLY_USE_UINT_32_OMG_NOT_GONNA_HAPPEN = 40;
				if (nRaidChallenges>=MAX_CHALLENGES_FOR_I_ONLY_USE_UINT_32_OMG_NOT_GONNA_HAPPEN) {
					throw new IllegalArgumentException("cannot have more than " + MAX_CHALLENGES_FOR_I_ONLY_USE_UINT_32_OMG_NOT_GONNA_HAPPEN + " raid rooms in a floor plan");
				} else {
					r.challenge.setRtRoomIndex(nRaidChallenges);
					++nRaidChallenges;
				}
			}
		}
		
	}
	/** Throws if the floor plan is editable, if its raid rooms are inconsistent or if it has no grand prize. */
	public void validate() {
		if (isEditable()) {
			throw new IllegalArgumentException("Floorplan is editable");
		}
		// put returns the room already stored under that index, which is how duplicates are
		// detected.
		HashMap<Integer,Room> rtRoomsByIndex = new HashMap<Integer, Room>();
		for (Room r : getRooms()) {
			switch (r.getChallenge().getType()) {
				case RAID:
					final int rtRoomIndex = r.getChallenge().getRtRoomIndex();
					if (rtRoomIndex < 0 || rtRoomIndex >= 40) {
						throw new IllegalArgumentException("rtIndex " + rtRoomIndex + " out of range: " + r.getChallenge().getQuestUUID());
					}
					final Room put = rtRoomsByIndex.put(rtRoomIndex, r);
					if (put != null) {
						throw new IllegalArgumentException("Dup rtIndex " + rtRoomIndex + ": " + r.getChallenge().getQuestUUID() + " " + put.getChallenge().getQuestUUID());
					}
					SwServerOpponent boss = r.getChallenge().getBoss();
					// An elemental boss must have zero armor.
					if (boss.armor != 0 && boss.type == OpponentStats.Elemental.code) {
						throw new IllegalArgumentException("validate challenge " + r.getX() + "," + r.getY() + " elemental boss has armor " + boss.armor);
					}
					break;
				// Challenge types other than RAID and FRENZY fall out of the switch unchecked.
				case FRENZY:
					// TODO: what can we verify here
					break;
			}
		}
		// Runs only after all room checks. A missing grand boss room and a grand boss with no drop
		// both fail here.
		if (getGrandPrizeDrop()==null) {
			throw new IllegalArgumentException("Floorplan has no grand prize");
		}
	}
	@Override
	public String toString() {
		return "FP " + id;
	}
	private static final boolean FORCE_ALL_AVAILABLE = false;
}
