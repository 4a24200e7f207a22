/*
 * Describes a room type parsed from stance-slot strings and registers each instance in
 * Room.roomRegistry under its name. Every parameter becomes one slot, an unmodifiable list of
 * Stance values, plus a flipped flag. Static lookups scan that registry by code or by resource.
 * isCombatReady combines slot validity, flip flags, the throne flag and FRENZY presence, and
 * throne and stairs rooms are detected from substrings of the resource filename. fromResource
 * derives a type from an existing room's combat bones.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public class ConfigProvider {
    public final short code;
    private final short parentCode;
    private ResourceSource resource;
    private List<List<Stance>> slotLists;
    private List<Boolean> flippedFlags;
    private final boolean isThrone;
    private final boolean isStairs;

    /**
     * Linear scan of the registry that returns the first provider with that code, or null when
     * none matches.
     */
    public static ConfigProvider findByCode(short code) {
        Set<Map.Entry<String, ConfigProvider>> entries = Room.roomRegistry.entrySet();

        for (Map.Entry<String, ConfigProvider> entry : entries) {
            ConfigProvider provider = entry.getValue();
            if (provider.code == code) {
                return provider;
            }
        }
        return null;
    }

    ConfigProvider(int code, int parentCode, String name, String... params) {
        this.code = (short) code;
        this.parentCode = (short) parentCode;
        this.resource = new ResourceSource(name);

        slotLists = new ArrayList<>();
        flippedFlags = new ArrayList<>();
        for (int i = 0; i < params.length; i++) {
            String arg = params[i];
            // A trailing "-G" marks a slot as not flipped and is stripped before the pattern
            // match; any other string counts as flipped.
            boolean isFlipped = !arg.endsWith("-G");
            if (!isFlipped) {
                arg = arg.substring(0, arg.length() - 2);
            }
            flippedFlags.add(Boolean.valueOf(isFlipped));
            Matcher m = Room.combatPattern.matcher(arg);

            if (!m.matches()) {
                Room.log.fail("RoomType bad bone name ", arg);
            }

            // the numeric prefix is only checked, not kept
            Integer.parseInt(m.group(1));
            // Group 2 holds one stance code per character, each mapped through Stance.fromCode in
            // order.
            String stances = m.group(2);

            ArrayList<Stance> list = new ArrayList<>();
            for (int j = 0; j < stances.length(); j++) {
                list.add(Stance.fromCode(stances.charAt(j)));
            }
            slotLists.add(Collections.unmodifiableList(list));
        }
        // Both lists are wrapped unmodifiable, so callers of getSlot cannot change a room type's
        // slots.
        slotLists = Collections.unmodifiableList(slotLists);
        flippedFlags = Collections.unmodifiableList(flippedFlags);

        // Registration replaces any earlier provider under the same name, and it happens before
        // the throne and stairs flags are set.
        Room.roomRegistry.put(name, this);
        this.isThrone = this.resource.filename.contains("throne");
        this.isStairs = this.resource.filename.contains("stairs");
    }

    public ResourceSource getResource() {
        return resource;
    }

    public int getSlotCount() {
        return slotLists.size();
    }

    public List<Stance> getSlot(int index) {
        return slotLists.get(index);
    }

    /**
     * Throne rooms always use BLACK_STONE and stairs rooms BRICK; other rooms keep the requested
     * theme.
     */
    public WallTheme getThemeFor(WallTheme requestedTheme) {
        if (isThrone) {
            return WallTheme.BLACK_STONE;
        }
        if (isStairs) {
            return WallTheme.BRICK;
        }
        return requestedTheme;
    }

    public boolean isFlipped(int index) {
        return flippedFlags.get(index);
    }

    public boolean allowsPlacement() {
        return !isThrone;
    }

    /**
     * Checks slot 0, and also slot 1 when there is more than one slot, so at least one slot is
     * required. Example: two valid slots, slot 1 flipped, not a throne, FRENZY in slot 0 gives
     * true.
     */
    public boolean isCombatReady() {
        int last = getSlotCount() > 1 ? 1 : 0;

        for (int i = 0; i <= last; i++) {
            if (!isSlotValid(i)) {
                return false;
            }
        }

        boolean isFlipped = isFlipped(last);
        if (isFlipped) {
            if (isThrone) {
                return true;
            }
            List<Stance> slot = getSlot(0);
            return slot.contains(Stance.FRENZY);
        }

        return false;
    }

    /**
     * Needs at least one stance with isLeft and one with isNotRight; both may be the same stance.
     * An empty slot is invalid.
     */
    public boolean isSlotValid(int slotIndex) {
        boolean hasAll = false;
        boolean hasNotRight = false;
        for (Stance value : getSlot(slotIndex)) {
            hasAll = value.isLeft() || hasAll;
            hasNotRight = value.isNotRight() || hasNotRight;
        }

        return hasAll && hasNotRight;
    }

    public ConfigProvider getParent() {
        // A parent code of 0 means no parent; otherwise the parent is found by a registry scan.
        return parentCode == 0 ? null : findByCode(parentCode);
    }

    public static ConfigProvider findByResource(ResourceSource res) {
        Set<Map.Entry<String, ConfigProvider>> entries = Room.roomRegistry.entrySet();

        for (Map.Entry<String, ConfigProvider> entry : entries) {
            ConfigProvider provider = entry.getValue();
            if (provider.resource.equals(res)) {
                return provider;
            }
        }
        return null;
    }

    public static ConfigProvider fromResource(ResourceSource res) {
        // Loads the room with the BRICK theme only to read its combat bones; each bone's base name
        // becomes a slot string, with code -1 and no parent.
        Room room = Room.create(res, WallTheme.BRICK, null, null);
        String[] slots = new String[room.combatBones.size()];
        for (int i = 0; i < room.combatBones.size(); i++) {
            slots[i] = ((Combat) room.combatBones.get(i)).getBase().name;
        }
        return new ConfigProvider(-1, 0, res.toString(), slots);
    }

    @Override
    public String toString() {
        return "RoomType " + resource;
    }

}
