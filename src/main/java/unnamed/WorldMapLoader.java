/*
 * Reads a world map file line by line into a WorldMap. An order line sets the map's order, and
 * each quest line adds a tile with its position, the quests it unlocks, the quests it requires, an
 * optional drop and an optional story. Quest references take the form map.quest and are bound to
 * the map's region. The icon and map commands now fail the parse, and warnIfEmpty runs only after
 * a parse that did not throw.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorldMapLoader
	extends ResourceLoader
{
	private static Logger log = new Logger(WorldMapLoader.class);

	public WorldMapLoader ()
	{
	}

	/**
	 * Fills output, which is cleared first, from a bracketed comma list: "[1.2,3.4]" gives "1.2"
	 * and "3.4", and "[]" gives nothing. String.split drops trailing empty parts, so "[1.2,]"
	 * gives only "1.2", while a leading comma produces an empty entry.
	 */
	private void parseList (String listStr, ArrayList<String> output)
		throws IOException
	{
		output.clear();

		if (listStr.startsWith("[") == false || listStr.endsWith("]") == false) {
			throw new IOException("expected [list] got " + listStr);
		}

		// Strip brackets, split list
		listStr = listStr.substring(1, listStr.length()-1);
		if (listStr.length() == 0) {
			return;
		}

		String[] parts;
		parts = listStr.split(",");
		for (String s : parts) {
			output.add(s);
		}
	}

	private Drop parseDrop (String s)
		throws IOException
	{
		Pattern pat;
		Matcher m;

		// The Gold prefix is matched case-sensitively while "empty" is not, and "Gold:50" gives a
		// gold drop of 50.
		pat = Pattern.compile("Gold:(\\d+)");
		m = pat.matcher(s);
		if (m.matches()) {
			return Drop.goldDrop(Integer.parseInt(m.group(1)));
		} else if (s.equalsIgnoreCase("empty")) {
			return Drop.emptyDrop();
		} else {
			// Anything else is looked up as an item label and dropped as a single item.
			GameItem item = GameItem.getById(Uid.fromLabel(s));
			if (item == null) {
				// Not an item either.
				throw new IOException("Could not parse drop " + s + " or unknown item");
			} else {
				return Drop.itemDrop(new LeveledItem(item), 1);
			}
		}
	}

	private QuestReference parseQuestRef (World world, String s)
	{
		QuestReference result;
		Pattern pat;
		Matcher m;
		int map, quest;

		pat = Pattern.compile("(\\d+)\\.(\\d+)");
		m = pat.matcher(s);
		// A mismatch returns null so that each caller can report which list held the bad entry;
		// "2.5" gives map 2, quest 5.
		if (m.matches() == false) {
			return null;
		}

		map = Integer.parseInt(m.group(1));
		quest = Integer.parseInt(m.group(2));

		result = new QuestReference(world, map, quest);

		return result;
	}

	/**
	 * One command per line, and blank lines are skipped. Any IOException is rethrown as
	 * FatalException naming the file and the failing line.
	 */
	public void parse (ResourceSource source, WorldMap result)
	{
		String line = "";
		String command;
		BufferedReader reader;
		ArrayList<String> tokens;
		// Reused by both list parses on each quest line, since parseList clears it.
		ArrayList<String> parts = new ArrayList<String>();
		int x, y, number, order;
		ArrayList<QuestReference> unlockList;
		QuestSet requiredList;
		Drop drop;
		Story story;
		String storyName;
		String dropStr;
		QuestReference ref;
		reader = new BufferedReader(new InputStreamReader(source.openStreamWithAssets()), 0x10000);
		try {
			tokens = new ArrayList<String>();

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

				command = StringUtil.toLowerCaseUs(tokens.get(0));
				// "level" is accepted as an older name for "order" and only adds a warning.
				if (command.equals("level") || command.equals("order")) {
					if (tokens.size() != 2) {
						throw new IOException("wrong number of tokens");
					}
					if (command.equals("level")) {
						log.warn("\"level\" is deprecated, please use \"order\" ", source);
					}
					if (tokens.get(1).equalsIgnoreCase("last")) {
						log.fatal("TODO");
					} else {
						order = Integer.parseInt(tokens.get(1));
						result.setOrder(order);
					}

				} else if (command.equals("icon")) {
					throw new IOException("map icon command deprecated");

				} else if (command.equals("map")) {
					throw new IOException("map map command deprecated");

				} else if (command.equals("quest")) {
					// A quest line takes number, x, y, unlock list, required list, drop and story,
					// in that order.
					if (tokens.size() != 8) {
						throw new IOException("wrong number of tokens");
					}

					// Non-numeric fields throw NumberFormatException, which is not an IOException
					// and so passes the catch below unchanged.
					number = Integer.parseInt(tokens.get(1));
					x = Integer.parseInt(tokens.get(2));
					y = Integer.parseInt(tokens.get(3));
					unlockList = new ArrayList<QuestReference>();
					parseList(tokens.get(4), parts);
					for (String part : parts) {
						if ((ref = parseQuestRef(result.getRegion(), part)) == null) {
							throw new IOException("Unlock quest " + part + " not in <map#>.<quest#> format");
						}
						unlockList.add(ref);
					}

					requiredList = new QuestSet();
					parseList(tokens.get(5), parts);
					for (String part : parts) {
						if ((ref = parseQuestRef(result.getRegion(), part)) == null) {
							throw new IOException("Required quest " + part + " not in <map#>.<quest#> format");
						}
						requiredList.addPending(ref);
					}

					dropStr = tokens.get(6);
					// "none" gives no drop at all, unlike "empty", which parseDrop turns into an
					// empty drop.
					if (dropStr.equalsIgnoreCase("none")) {
						drop = null;
					} else {
						drop = parseDrop(dropStr);
					}

					storyName = tokens.get(7);
					if (!storyName.equalsIgnoreCase("none")) {
						story = Story.byName(storyName);
						if (story == null) {
							throw new IOException("unrecognized story " + storyName);
						}
					} else {
						story = null;
					}

					result.addTile(x, y, number, unlockList, requiredList, drop, story);

				} else {
					throw new IOException("Unrecognized command");
				}
			}
		} catch (IOException ex) {
			throw new FatalException("Failed to parse " + source.path + ": " + line + "; " + ex.getMessage());
		} finally {
			try {
				reader.close();
			} catch (IOException ex) {}
		}

		result.warnIfEmpty();
	}
}
