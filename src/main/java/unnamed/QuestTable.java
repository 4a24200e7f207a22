/*
 * Defines the quests table and reads and writes DbQuest rows through an SQLiteDatabase held by the
 * base class. Static upgrade steps find this table's definition by name and add newer columns, and
 * decrementDefeats adjusts three specific stored quests. Writes rebuild a DbQuest and use
 * replaceOrThrow, and reads go through checkRow with the sig column. getOrDefault returns a zeroed
 * quest without saving it when none is stored.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class QuestTable extends DbTable
{

   static Logger log = new Logger(QuestTable.class);
   /**
    * Indexes run 0 to 13 in the same order as the columns array; readQuest builds DbQuest from a
    * Cursor, so the projection must keep that order.
    */
   static Column idColumn = new Column("_id", ColumnType.TEXT, 0);
   static Column sigColumn = new Column("sig", ColumnType.INTEGER, 1);
   static Column nAttemptsColumn = new Column("nAttempts", ColumnType.INTEGER, 2);
   static Column nAttemptsWithRequiredColumn = new Column("nAttemptsWithRequired", ColumnType.INTEGER, 3);
   static Column nVictoriesColumn = new Column("nVictories", ColumnType.INTEGER, 4);
   static Column nDefeatsColumn = new Column("nDefeats", ColumnType.INTEGER, 5);
   static Column nDefeatsWithRequiredColumn = new Column("nDefeatsWithRequired", ColumnType.INTEGER, 6);
   static Column maxDropClaimedColumn = new Column("maxDropClaimed", ColumnType.INTEGER, 7);
   static Column victoryDifficultyColumn = new Column("victoryDifficulty", ColumnType.REAL, 8);
   static Column nDefeatsSinceVictoryColumn = new Column("nDefeatsSinceVictory", ColumnType.INTEGER, 9, 27);
   static Column victoryCreditsColumn = new Column("victoryCredits", ColumnType.INTEGER, 10, 28);
   static Column taxTStartColumn = new Column("taxTStart", ColumnType.INTEGER, 11, 33);
   static Column taxNCollectionsColumn = new Column("taxNCollections", ColumnType.INTEGER, 12, 33);
   static Column raidColumn = new Column("raid", ColumnType.TEXT, 13, 36);

   private static Column[] columns = new Column[]{

           idColumn, sigColumn, nAttemptsColumn, nAttemptsWithRequiredColumn,
           nVictoriesColumn, nDefeatsColumn, nDefeatsWithRequiredColumn, maxDropClaimedColumn,
           victoryDifficultyColumn, nDefeatsSinceVictoryColumn, victoryCreditsColumn,
           taxTStartColumn, taxNCollectionsColumn, raidColumn
   };
   @Override
   protected Row readRow(Cursor c)
   {
      return this.readQuest(c);
   }
   private static String tableName = "quests";

   /**
    * Each of these column steps locates the quests definition by name, reports a missing one
    * through log.fatal, and then calls addColumn with a null third argument.
    */
   public static void clearDefeatsSinceVictory(SQLiteDatabase db, DbTable[] dbTables)
   {
      DbTable t = findTable(dbTables, tableName);
      if (t == null)
      {
         log.fatal("table not found");
      }

      t.addColumn(db, nDefeatsSinceVictoryColumn, null);
   }

   public static void clearVictoryCredits(SQLiteDatabase db, DbTable[] dbTables)
   {
      DbTable t = findTable(dbTables, tableName);
      if (t == null)
      {
         log.fatal("table not found");
      }

      t.addColumn(db, victoryCreditsColumn, null);
   }

   // lowers the stored miss count by one for these quests when it still holds the listed value
   public static void decrementDefeats(SQLiteDatabase db, DbTable[] dbTables)
   {
      DbTable t = findTable(dbTables, tableName);
      // instanceof also fails on null, so both a missing and a differently typed definition reach
      // log.fatal.
      if (!(t instanceof QuestTable))
      {
         log.fatal("table not found");
      }

      QuestTable qt = (QuestTable) t;
      // questIds[i] pairs with newMisses[i], so both arrays must stay the same length.
      Uid[] questIds = new Uid[]{Uid.fromString("nZo-78hlfl-VED2fJ-hfkQ"), Uid.fromString("t9cJ5sYNamY6jNuXxZi6og"), Uid.fromString("Tyx1ME4ewSr-nLGp8NwWhQ")};
      int[] newMisses = new int[]{5, 9, 9};

      for (int i = 0; i < questIds.length; ++i)
      {
         Uid qId = questIds[i];
         int qNewMiss = newMisses[i];
         // A null projection reads every column; only the first matching row is used.
         Cursor c = db.query(qt.getTableId(), null, idColumn.name + "=?", new String[]{qId.toBase64()}, null, null, null, null);

         try
         {
            if (c.moveToNext())
            {
               DbQuest q = qt.readQuest(c);
               // Only a quest whose misses still equal the listed value changes, so a second run
               // leaves it alone: the first quest at 5 drops to 4, one at 6 is unchanged.
               if (q != null && q.misses == qNewMiss)
               {
                  q.misses = qNewMiss - 1;
                  // Values are built with valuesForVersion for version 32 instead of buildValues,
                  // and only a successful replace is logged.
                  ContentValues v = q.valuesForVersion(t, 32);
                  long r = db.replaceOrThrow(qt.getTableId(), null, v);
                  if (r != -1L)
                  {
                     log.info("updated ", q);
                  }
               }
            }
         }
         finally
         {
            if (c != null)
            {
               c.close();
            }

         }
      }

   }

   public static void clearTaxFields(SQLiteDatabase db, DbTable[] dbVersions)
   {
      DbTable t = findTable(dbVersions, tableName);
      if (t == null)
      {
         log.fatal("table not found");
      }

      t.addColumn(db, taxTStartColumn, null);
      t.addColumn(db, taxNCollectionsColumn, null);
   }

   public static void clearRaid(SQLiteDatabase db, DbTable[] dbVersions)
   {
      QuestTable t = (QuestTable) findTable(dbVersions, tableName);
      if (t == null)
      {
         log.fatal("not found");
      }

      t.addColumn(db, raidColumn, null);
   }

   @Override
   protected Column[] getColumns()
   {
      return columns;
   }

   @Override
   protected String getName()
   {
      return tableName;
   }

   public void updateQuest2(DbQuest q)
   {
      // Arguments are forwarded by position through writeQuest into the DbQuest constructor, so
      // their order here must match that constructor's order rather than writeQuest's parameter
      // names.
      this.writeQuest(q.questId, q.attempts, q.wins, q.kills, q.deaths, q.hits, q.misses, q.ratio, q.gold, q.level, q.timestamp, q.version, q.notes);
   }

   private void writeQuest(Uid id, int nAttempts, int nVictories, int nDefeats, int nDefeatsRequired, int maxDropClaimed, int maxDropActual,
                           double victoryDifficulty, int maxPrismAttained, int nDefeatsSince, long victoryCredits, int nAccomplishments, String niceness)
   {
      // A fresh DbQuest is built from the arguments and replaced by id; a -1 result is logged as
      // fatal.
      DbQuest q = new DbQuest(id, nAttempts, nVictories, nDefeats, nDefeatsRequired, maxDropClaimed, maxDropActual, victoryDifficulty,
              maxPrismAttained, nDefeatsSince, victoryCredits, nAccomplishments, niceness);
      ContentValues v = q.buildValues();
      log.debug("updateQuest ", q);
      long r = this.db.replaceOrThrow(this.getTableId(), null, v);
      if (r != -1L)
      {
         log.info("updateQuest() ", q);
      }
      else
      {
         log.fatal("updateQuest() failed " + q);
      }
   }

   protected DbQuest readQuest(Cursor c)
   {
      DbQuest quest = new DbQuest(c);
      // The result may be null, which getOrDefault and decrementDefeats both check for.
      return (DbQuest) checkRow(log, quest, c, sigColumn);
   }

   public void deleteQuest(Uid questId)
   {
      // Deleting an id with no stored row affects nothing; the count of deleted rows is not used.
      this.db.delete(this.getTableId(), idColumn.name + "=?", new String[]{questId.toBase64()});
   }

   @Override
   public ArrayList<DbQuest> loadAll()
   {
      return (ArrayList<DbQuest>) super.loadAll();
   }

   public DbQuest getOrDefault(Uid questId)
   {
      if (questId.isNoPersist())
         throw new FatalException("Cannot read db item for no-persist " + questId);

      DbQuest quest = null;
      Cursor c = this.db.query(this.getTableId(), this.getColumnNames(), idColumn.name + "=?", new String[]{questId.toBase64()}, null, null, null, null);

      try
      {
         if (c.moveToNext())
         {
            quest = this.readQuest(c);
         }

         // When no row matches or readQuest yields null, a zeroed quest is built with -1 as its
         // seventh argument and 0.0 as its eighth; it is returned but not stored.
         if (quest != null)
            return quest;

         quest = new DbQuest(questId, 0, 0, 0, 0, 0, -1, 0.0D, 0, 0, 0L, 0, null);
      }
      finally
      {
         if (c != null)
            c.close();
      }
      return quest;
   }
}
