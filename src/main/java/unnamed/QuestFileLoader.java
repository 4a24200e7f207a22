/*
 * Reads a quest file in which each non-blank line is "battle <npc> <mode> <room>", numbers the
 * battles from 1 in file order and adds each one to the Quest. Each of the three values may be
 * "auto". An auto mode or NPC becomes null, and an auto room calls createBattle instead of
 * addBattle. An IOException raised inside the loop becomes a FatalException naming the file and
 * the last line read.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestFileLoader
	extends ResourceLoader
{
	private static Logger log = new Logger(QuestFileLoader.class);

	/**
	 * Matches name:version, then optional S/G/B flags, then an optional :aspects suffix. For
	 * "Foo:3SB:FW" the groups are "Foo", "3", "SB" and ":FW".
	 */
	private static final Pattern NPC_PATTERN = Pattern.compile("(.+):(\\d+)([SGB]*)(:[FLWGS]+)?$");
	private static final char[] NPC_CODES = new char[] {'F', 'L', 'W', 'G', 'S'};

	public QuestFileLoader ()
	{
	}

	public static Aspect fromCode (char c)
		throws IOException
	{
		// Maps one aspect code letter; any other letter fails the line.
		Aspect result;
		switch (c) {
		case 'F':
			result = Aspect.FLAME;
			break;
		case 'L':
			result = Aspect.WIND;
			break;
		case 'W':
			result = Aspect.RIVER;
			break;
		case 'G':
			result = Aspect.STONE;
			break;
		case 'S':
			result = Aspect.SPIRIT;
			break;
		default:
			throw new IOException("bad NPC format " + c);
		}

		return result;
	}

	private static ElementSet parseElements (String full, String elementsStr)
		throws IOException
	{
		ElementSet result;
		char c;

		// An empty suffix yields null rather than an empty set, and ":" on its own is rejected by
		// the length check.
		if (StringUtil.isEmptyString(elementsStr)) {
			result = null;
		} else if (elementsStr.length() < 2 || !elementsStr.startsWith(":")) {
			throw new IOException("bad NPC format " + full);
		} else {
			result = ElementSet.empty();
			// Starts at 1 to skip the leading colon, so ":FW" adds FLAME and RIVER.
			for (int i = 1; i < elementsStr.length(); i++) {
				c = elementsStr.charAt(i);
				result.add(fromCode(c));
			}
		}

		return result;
	}

	public void parse (ResourceSource source, Quest resultQuest)
	{
		String line = "";
		BufferedReader reader;
		ArrayList<String> tokens;
		Matcher regexMatcher;
		int battleNumber;
		Opponent battleNpc;
		UnitType npcType;
		String npcStr;
		ElementSet elements;
		boolean supermassive, glitchy, boss;
		boolean seenS, seenG, seenB;
		int npcVer;
		BattleMode mode;
		ResourceSource roomSrc;
		ConfigProvider roomType;
		String npcFullStr, npcVerStr, npcElementStr;
		reader = new BufferedReader(new InputStreamReader(source.openStreamWithAssets()), 0x10000);
		try {
			tokens = new ArrayList<String>();
			battleNumber = 0;
			while (true) {
				line = reader.readLine();
				if (line == null) {
					break;
				}

				tokenize(line, tokens, true);

				if (tokens.size() == 0) {
					continue;
				}

				if (tokens.size() < 2) {
					throw new IOException("too few tokens");
				}

				if (!StringUtil.toLowerCaseUs(tokens.get(0)).equals("battle")) {
					throw new IOException("Unrecognized command");
				}

				if (tokens.size() != 4) {
					throw new IOException("wrong number of tokens");
				}

				++battleNumber;

				// The mode is parsed before the NPC because the Opponent built below is marked as
				// a boss encounter when the mode is BOSS.
				if (tokens.get(2).equalsIgnoreCase("auto")) {
					mode = null;
				} else {
					mode = BattleMode.fromString(tokens.get(2));
					if (mode == null) {
						throw new IOException("unknown battle style " + tokens.get(2));
					}
				}

				if (tokens.get(1).equalsIgnoreCase("auto")) {
					battleNpc = null;
				} else {
					regexMatcher = NPC_PATTERN.matcher(tokens.get(1));
					if (regexMatcher.matches() == false) {
						throw new IOException("bad NPC format " + tokens.get(1));
					}
					npcStr = regexMatcher.group(1);
					npcVerStr = regexMatcher.group(2);
					npcVer = Integer.parseInt(npcVerStr);
					if (npcVer < 1 || npcVer > 7) {
						throw new IOException("bad NPC version " + tokens.get(1));
					}
					npcType = UnitType.fromName(npcStr); 
					if (npcType == null) {
						throw new IOException("unknown NPC type " + tokens.get(1));
					}
					npcElementStr = regexMatcher.group(3);
					seenS = false;
					seenG = false;
					seenB = false;
					// Flag letters may repeat and come in any order; each one only sets its
					// boolean.
					for (int i = 0; i < npcElementStr.length(); ++i) {
						switch (npcElementStr.charAt(i)) {
						case 'S':
							seenS = true;
							break;
						case 'G':
							seenG = true;
							break;
						case 'B':
							seenB = true;
							break;
						default:
						}
					}
					supermassive = seenS;
					glitchy = seenG;
					boss = seenB;
					npcFullStr = regexMatcher.group(4);
					elements = parseElements(tokens.get(1), npcFullStr);
					battleNpc = new Opponent(npcType, npcVer, supermassive, glitchy, boss, mode == BattleMode.BOSS, elements, -1);
				}

				if (tokens.get(3).equalsIgnoreCase("auto")) {
					resultQuest.createBattle(battleNumber, battleNpc, mode);
				} else {
					// The room path is resolved relative to this quest file. A room type already
					// registered for that resource is reused before a new one is created.
					roomSrc = resolveReference(source, tokens.get(3));
					roomType = ConfigProvider.findByResource(roomSrc);
					if (roomType == null) {
						roomType = ConfigProvider.fromResource(roomSrc);
					}
					if (roomType == null) {
						throw new IOException("could not create room type " + roomSrc);
					}
					resultQuest.addBattle(battleNumber, battleNpc, mode, roomType);
				}
			}
			resultQuest.checkHasBattles();
		} catch (IOException ex) {
			throw new FatalException("Failed to parse " + source.path + ": " + line + "; " + ex.getMessage());
		} finally {
			// The reader is closed on every path, and a failure to close it is ignored.
			try {
				reader.close();
			} catch (IOException ex) {}
		}
	}
}
