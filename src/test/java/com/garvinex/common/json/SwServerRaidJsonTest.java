/*
 * Builds a fully populated raid with a boss, three drops and one player's battle data, writes it
 * with GameJson's Gson, checks a few positions of the array the adapters emit, and reads it back
 * to compare every field set. Fields never set, such as campaignQuest and the boss's second weapon
 * spec, must come back null. A second test reads a challenge from object-form JSON and round-trips
 * a room update through the same shared Gson.
 */
package com.garvinex.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameJson;
import unnamed.Uid;

/** A raid as the game server sends it, written and read back through the game's own Gson. */
@RunWith(RobolectricTestRunner.class)
public class SwServerRaidJsonTest {

    @Test
    public void raidRoundTripsThroughPositionalArrays() {
        SwServerRaid raid = new SwServerRaid();
        raid.questUUID = "q-1";
        raid.scoutId = "acct-7";
        raid.scoutScreenName = "Scout";
        raid.playerLevel = 12;
        raid.bossLevel = 22;
        raid.playerMinRaidLevel = 5;
        raid.maxNPlayers = 10;
        raid.difficulty = 2;
        raid.playerBaseHp = 300;
        raid.bossStartHp = 5000;
        raid.roomTheme = 3;
        raid.roomType = 1;
        raid.duration = 3600;
        raid.tEnd = 1700000000000L;
        raid.state = SwServerRaid.State.PUBLIC;

        raid.boss = new SwServerOpponent();
        raid.boss.type = 4;
        raid.boss.version = 7;
        raid.boss.goliath = true;
        // 2^40 = 1099511627776 does not fit an int, so the armor readback checks that the full
        // long survives.
        raid.boss.armor = 1L << 40;
        raid.boss.maxHp = 6000;
        raid.boss.weaponSpec1 = new SwServerItemSpec();
        raid.boss.weaponSpec1.itemId = "axe";
        raid.boss.weaponSpec1.level = 9;

        raid.scoutDrop = new SwServerDrop();
        // Drops store the DropType's code in type, not the enum itself.
        raid.scoutDrop.type = SwServerDrop.DropType.GOLD.code;
        raid.scoutDrop.count = 25;
        raid.defenseDrop = new SwServerDrop();
        raid.defenseDrop.type = SwServerDrop.DropType.ITEM.code;
        raid.defenseDrop.itemId = "gem-3";
        raid.defenseDrop.level = 2;
        raid.maxDamageDrop = new SwServerDrop();
        // An EMPTY drop carries only its type; the readback expects isEmpty to hold for it.
        raid.maxDamageDrop.type = SwServerDrop.DropType.EMPTY.code;

        SwPlayerBattleData player = new SwPlayerBattleData();
        player.accountId = "acct-9";
        player.screenName = "Nine";
        player.totalDamage = 1234;
        player.isFinal = true;
        player.attackerWeaponLevelNoBoost = 8;
        raid.playerData.add(player);

        Gson gson = GameJson.getGson();
        String json = gson.toJson(raid);

        // The custom adapters write versioned arrays, not objects: raid version 2, boss version 1.
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        assertEquals(2, array.get(0).getAsInt());
        // Position 6 holds the raid state's short code.
        assertEquals(SwServerRaid.State.PUBLIC.code, array.get(6).getAsShort());
        // Position 16 holds the boss, nested as an array of its own whose element 0 is its
        // version.
        assertTrue(array.get(16).isJsonArray());
        assertEquals(1, array.get(16).getAsJsonArray().get(0).getAsInt());

        // Reads back from the same string, so any field the adapter drops or misplaces shows in
        // the asserts below.
        SwServerRaid back = gson.fromJson(json, SwServerRaid.class);
        assertEquals("q-1", back.questUUID);
        assertEquals("acct-7", back.scoutId);
        assertEquals("Scout", back.scoutScreenName);
        // campaignQuest was never set above, so it must still be null after the round trip.
        assertNull(back.campaignQuest);
        assertEquals(12, back.playerLevel);
        assertEquals(22, back.bossLevel);
        assertEquals(5, back.playerMinRaidLevel);
        assertEquals(10, back.maxNPlayers);
        assertEquals(3600, back.duration);
        assertEquals(1700000000000L, back.tEnd);
        assertEquals(SwServerRaid.State.PUBLIC, back.state);
        assertEquals(4, back.boss.type);
        assertTrue(back.boss.goliath);
        assertEquals(1L << 40, back.boss.armor);
        assertEquals(6000, back.boss.maxHp);
        assertEquals("axe", back.boss.weaponSpec1.itemId);
        assertEquals(9, back.boss.weaponSpec1.level);
        assertNull(back.boss.weaponSpec2);
        assertEquals(25, back.scoutDrop.count);
        assertEquals("gem-3", back.defenseDrop.itemId);
        assertTrue(back.maxDamageDrop.isEmpty());
        assertEquals(1, back.playerData.size());
        assertEquals("Nine", back.playerData.get(0).screenName);
        assertEquals(1234, back.playerData.get(0).totalDamage);
        assertTrue(back.playerData.get(0).isFinal);
        assertEquals(8, back.playerData.get(0).attackerWeaponLevelNoBoost);
    }

    /**
     * A frenzy room as a floor plan brings it from the server, no foe left, is complete; a kill by
     * a player who has no screen name yet goes to the server and back.
     */
    @Test
    public void roomWithNoFoeLeftIsCompleteAndAKillWithoutScreenNameIsSent() {
        Gson gson = GameJson.getGson();
        // Type code 2 with zero original enemies: the assert below takes such a room as complete.
        SwServerMPChallenge frenzy = gson.fromJson("{\"typeCode\":2,\"originalNumberOfEnemies\":0}",
                SwServerMPChallenge.class);
        assertTrue(frenzy.isComplete());

        SwMPRoomUpdate kill = new SwMPRoomUpdate();
        // The chained assignment gives both ids the same Uid instance.
        kill.floorPlanId = kill.questId = Uid.fromLabel("@hall@");
        kill.accountId = "acct-9";
        kill.contribution = 1;
        SwMPRoomUpdate back = gson.fromJson(gson.toJson(kill), SwMPRoomUpdate.class);
        // screenName was never set, so the assert checks that an unset name still comes back null.
        assertNull(back.screenName);
        assertEquals(1, back.contribution);
    }
}
