/*
 * Tests Rulebook's quest book against quests 0 and 1 of /mission.dat: a kill quest for type 19, a
 * collect quest for item 2, and their rewards. Rulebook keeps its state in static arrays, so setUp
 * clears it before each test.
 */
import static org.junit.Assert.assertEquals;

import game.logic.rules.Rulebook;
import org.junit.Before;
import org.junit.Test;

public class RulebookTest {

	@Before
	public void setUp() {
		Rulebook.clear();
	}

	// as MissionRunner op 1
	private static void start(int slot) {
		Rulebook.open(slot, (byte) 1);
		Rulebook.load("/mission.dat", slot);
		Rulebook.prepare(slot);
	}

	private static int progress() {
		// On an empty book questId(0) is -1, and progressOf(-1) falls back to 0.
		return Rulebook.progressOf(Rulebook.questId(0));
	}

	private static Rulebook.Counter holding(final int item, final int n) {
		return new Rulebook.Counter() {
			public int getCount(int itemId) {
				return itemId == item ? n : 0;
			}
		};
	}

	@Test
	public void destroyQuestEndsOnType19Only() {
		start(0);
		assertEquals(0, Rulebook.statusOf(0));
		// A kill of 10 matches nothing and a collect goes to the wrong kind, so progress stays 1;
		// the kill of 19 fills the count and check marks it 3.
		Rulebook.recordKill(10);
		Rulebook.collect(19);
		assertEquals(1, progress());
		Rulebook.recordKill(19);
		assertEquals(3, progress());
		// prepare restarts from zero
		Rulebook.open(0, (byte) 1);
		Rulebook.prepare(0);
		Rulebook.recordKill(10);
		assertEquals(1, progress());
	}

	@Test
	public void collectQuestCountsPickupsAndHeldItems() {
		start(1);
		assertEquals(1, Rulebook.statusOf(0));
		assertEquals(1, Rulebook.getItemCount(0));
		assertEquals(2, Rulebook.getItem(0, 0));
		Rulebook.collect(3);
		Rulebook.recordKill(2);
		// collect(3) and a kill of 2 count nothing; collect(2) gives 1 of the 2 needed, and the
		// second reaches 2 and ends the quest.
		Rulebook.collect(2);
		assertEquals(1, progress());
		Rulebook.collect(2);
		assertEquals(3, progress());

		// one held + one picked up
		start(1);
		// apply recounts rather than adds: holding one twice still gives min(1, 2) = 1.
		Rulebook.apply(holding(2, 1));
		Rulebook.apply(holding(2, 1));
		assertEquals(1, progress());
		Rulebook.collect(2);
		assertEquals(3, progress());

		// already holds enough: the next pickup of the item ends it
		start(1);
		// Holding 5 caps the count at the need, 2, but apply does not call check, so the quest
		// ends only when the next pickup of item 2 runs check.
		Rulebook.apply(holding(2, 5));
		assertEquals(1, progress());
		Rulebook.collect(2);
		assertEquals(3, progress());
	}

	@Test
	public void rewardsAndConsume() {
		start(0);
		start(1);
		assertEquals(2, Rulebook.count());
		// prepare puts each new quest first, so the list reads 1 then 0.
		assertEquals(1, Rulebook.questId(0));
		assertEquals(0, Rulebook.rewardItem(0));
		assertEquals(3, Rulebook.rewardCount(0));
		assertEquals(5, Rulebook.rewardItem(1));
		assertEquals(1, Rulebook.rewardCount(1));

		// consume(0) shifts quest 0 to the front; it touches only the open list, so the done mark
		// outlives the second consume.
		Rulebook.consume(0);
		assertEquals(1, Rulebook.count());
		assertEquals(0, Rulebook.questId(0));
		Rulebook.recordKill(19);
		assertEquals(3, Rulebook.progressOf(0));
		Rulebook.consume(0);
		assertEquals(0, Rulebook.count());
		// the done quest keeps its mark; an empty book reads 0
		assertEquals(3, Rulebook.progressOf(0));
		assertEquals(0, progress());
	}
}
