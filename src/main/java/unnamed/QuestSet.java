/*
 * Collects quests either directly or as QuestReference entries that stay pending until the first
 * read. The first read through getQuests resolves every pending reference once, adds its quest,
 * and sets pending to null, after which addPending no longer accepts references. allComplete,
 * contains, sameQuests and toString all read through getQuests.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class QuestSet {
    static Logger log = new Logger(QuestSet.class);
    private ArrayList<Quest> quests = new ArrayList<Quest>();
    private ArrayList<QuestReference> pending = new ArrayList<QuestReference>();

    // resolves the pending references once and adds their quests
    private synchronized void mergePending() {
        // The null check is repeated inside the synchronized method, so two threads that both pass
        // the unsynchronized check in getQuests still merge only once.
        if (pending != null) {
            for (QuestReference ref : pending) {
                addQuest(ref.resolve());
            }
            pending = null;
        }
    }

    public void addQuest(Quest quest) {
        // Duplicates are dropped using the list's equals-based contains.
        if (!quests.contains(quest)) {
            quests.add(quest);
        }
    }

    public synchronized void addPending(QuestReference ref) {
        // Valid only before the first getQuests call, because merging sets pending to null.
        log.assertNotNull(pending, "addQuestAND for ", ref, " called after list has been merged");
        pending.add(ref);
    }

    public void addAllPending(Collection<QuestReference> refs) {
        for (QuestReference ref : refs) {
            addPending(ref);
        }
    }

    public List<Quest> getQuests() {
        if (pending != null) {
            mergePending();
        }
        return quests;
    }

    public int size2() {
        return getQuests().size();
    }

    public boolean allComplete() {
        // In debug mode the loop is skipped and the result is always true.
        if (!StringUtil.isDebugMode()) {
            for (Quest prq : getQuests()) {
                if (!prq.isComplete()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean contains(Quest chkq) {
        for (Quest q : getQuests()) {
            // Compares by identity, unlike the equals-based check in addQuest.
            if (q == chkq) {
                return true;
            }
        }
        return false;
    }

    public boolean sameQuests(QuestSet chk) {
        List<Quest> p1 = getQuests();
        List<Quest> p2 = chk.getQuests();

        //equal if chk has all and only same
        if (p1.size() == p2.size()) {
            for (Quest q : p1) {
                if (!p2.contains(q)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        String olds = "";
        // Orders are joined by "&", so quests of order 3 and 7 give "3&7", and an empty set gives
        // "".
        for (Quest q : getQuests()) {
            if (olds.length() != 0) {
                olds = olds + "&";
            }
            olds = olds + q.order;
        }

        return olds;
    }
}
