package unnamed;

import com.garvinex.common.json.SwFloorPlan;
import com.garvinex.common.json.SwServerMPChallenge;

import java.util.ArrayList;

/**
 * Utility to create random floorplans for multiplayer.
 *
 */
public class FloorPlanGenerator {

    // Cells already covered by rooms
    private static boolean[][] occupiedCells;
    /**
     * Both fields are shared static state and are replaced on every call. A room is {first index,
     * second index, extent along the first, extent along the second}.
     */
    private static ArrayList<int[]> roomRects;

    // Level from 1..challengeLevelMax
    public static int challengeLevelMax = 30;


    public static SwFloorPlan generateFloorPlan(int gridSize) {

        // Init occupied square grid, array of boolean
        occupiedCells = new boolean[gridSize][gridSize];
        roomRects = new ArrayList<int[]>();

        // Create the 3x3 center room first
        int[] rect = new int[] { gridSize/2-1, gridSize/2-1, 3, 3 };
        roomRects.add(rect);
        fillRoom(rect);
        boolean done = false;

        // Create all other rectangles until no free slot is left
        while (!done) {

            int[] nextSwapRect = pickNextSlot();
            if (nextSwapRect==null) {
                done = true;
                continue;
            }

            // Grow the new room randomly, then mark it occupied
            growRoom(nextSwapRect);
            roomRects.add(nextSwapRect);
            fillRoom(nextSwapRect);
        }

        // Fill out all the positions with standard challenges
        Uid uid = Uid.randomUid();
        ArrayList<SwFloorPlan.Room> rooms = new ArrayList<SwFloorPlan.Room>(roomRects.size());
        // Challenges start 15000 ms after the current network time.
        long startTime = NtpClock.getNetworkTime().value + 15000L;
        for (int i = 0; i < roomRects.size(); i++) {
            rect = roomRects.get(i);
            // The level is uniform over 1 to challengeLevelMax. Room 0, the centre room, is
            // flagged, and each tag includes the room's top-left cell.
            SwServerMPChallenge c = ChallengeQuest.createChallenge((int)(Math.random()*challengeLevelMax)+1, i == 0,
                    SwServerMPChallenge.buildTaggedString(uid, rect[0], rect[1]), startTime,
                    945);
            rooms.add(new SwFloorPlan.Room(rect, c));
        }

        // No doors are generated
        ArrayList<SwFloorPlan.Door> doors = new ArrayList<SwFloorPlan.Door>();

        // Bundle it all together
        return new SwFloorPlan(rooms, doors, gridSize, startTime, 945, "Durkton", true, uid);
    }

    /**
     * Fill all the "rect" cells with true values, marking the room as occupied.
     */
    private static void fillRoom(int[] rect) {
        for (int i=0; i<rect[2]; i++)
            for (int j=0; j<rect[3]; j++)
                occupiedCells[rect[0]+i][rect[1]+j] = true;
    }

    /**
     * Return a random free two-cell rectangle, or null if none exists.
     */
    private static int[] pickNextSlot() {
        ArrayList<int[]> possibleSlots = new ArrayList<int[]>();
        for (int i=0; i<occupiedCells.length; i++) {
            for (int j=0; j<occupiedCells.length; j++) {
                if (!occupiedCells[i][j]) {
                    // Each free cell can start a vertical pair with the cell before it and a
                    // horizontal pair with the cell to its left.
                    if (i>0 && !occupiedCells[i-1][j])
                        possibleSlots.add(new int[] {i-1, j, 2, 1});
                    if (j>0 && !occupiedCells[i][j-1])
                        possibleSlots.add(new int[] {i, j-1, 1, 2});
                }
            }
        }

        // Pick a random unoccupied slot, and return it as the rectangle we need
        if (possibleSlots.size()==0)
            return null;
        else {
            int i = (int) (Math.random() * possibleSlots.size());
            return possibleSlots.get(i);
        }
    }

    /**
     * Extend the rectangle one cell at a time in a random unblocked direction,
     * stopping with 80% chance after each step.
     */
    private static void growRoom(int[] rect) {

        boolean done = false;
        while (!done) {

            // Form list of possible directions to extend: UP, DOWN, LEFT, RIGHT
            boolean canExtendTop = !isBlockedAbove(rect);
            boolean canExtendBottom = !isBlockedBelow(rect);
            boolean canExtendLeft = !isBlockedLeft(rect);
            boolean canExtendRight = !isBlockedRight(rect);
            int nValidDirections = 0
                    + (canExtendTop?1:0)
                    + (canExtendBottom?1:0)
                    + (canExtendLeft?1:0)
                    + (canExtendRight?1:0)
                    ;

            // Pick one of the valid directions at random
            if (nValidDirections == 0)
                done = true;
            else {
                // num is drawn among the open directions and then pushed past each blocked one in
                // turn. For example, with top and left blocked, 0 becomes 1 (below) and 1 becomes
                // 3 (right). Right is last, so it never needs skipping.
                int num = (int)(Math.random()*nValidDirections);
                if (!canExtendTop)
                    num += 1;
                if (!canExtendBottom)
                    num += (num >= 1) ? 1 : 0;
                if (!canExtendLeft)
                    num += (num >= 2) ? 1 : 0;

                // 0..3: above, below, left, right
                if (num==0) {
                    // Growing above or left moves the start back one cell and enlarges the extent,
                    // so the far edge stays put.
                    rect[0] -= 1;
                    rect[2] += 1;
                }
                if (num==1) {
                    rect[2] += 1;
                }
                if (num==2) {
                    rect[1] -= 1;
                    rect[3] += 1;
                }
                if (num==3) {
                    rect[3] += 1;
                }
            }

            // Determine whether to stop extending
            if (Math.random() < 0.8)
                done = true;
        }
    }

    /**
     * Return true if blocked by the wall, or by an occupied cell.
     */
    private static boolean isBlockedAbove(int[] rect) {
        int testI = rect[0]-1;
        int testJ = rect[1];
        if (testI < 0)
            return true;
        if (testJ < 0)
            return true;
        for (int j=0; j<rect[3]; j++)
            if (occupiedCells[testI][testJ+j])
                return true;
        return false;
    }

    /**
     * Return true if blocked by the wall, or by an occupied cell.
     */
    private static boolean isBlockedBelow(int[] rect) {
        int testI = rect[0]+rect[2];
        int testJ = rect[1];
        if (testI >= occupiedCells.length)
            return true;
        if (testJ >= occupiedCells.length)
            return true;
        for (int j=0; j<rect[3]; j++)
            if (occupiedCells[testI][testJ+j])
                return true;
        return false;
    }

    /**
     * Return true if blocked by the wall, or by an occupied cell.
     */
    private static boolean isBlockedRight(int[] rect) {
        int testI = rect[0];
        int testJ = rect[1]+rect[3];
        if (testI >= occupiedCells.length)
            return true;
        if (testJ >= occupiedCells.length)
            return true;
        for (int i=0; i<rect[2]; i++)
            if (occupiedCells[testI+i][testJ])
                return true;
        return false;
    }

    /**
     * Return true if blocked by the wall, or by an occupied cell.
     */
    private static boolean isBlockedLeft(int[] rect) {
        int testI = rect[0];
        int testJ = rect[1]-1;
        if (testI < 0)
            return true;
        if (testJ < 0)
            return true;
        for (int i=0; i<rect[2]; i++)
            if (occupiedCells[testI+i][testJ])
                return true;
        return false;
    }

}
