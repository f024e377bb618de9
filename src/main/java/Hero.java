/*
 * Models the player character: its numbered stats array holds level, experience, gold, equipment
 * slots and the derived attack and defense values, while an inventory table keyed by decimal id
 * strings holds items and separate arrays count consumables and buff timers. Each frame
 * updateActive ticks buffs and regeneration, then chooseAction turns key input into pendingAction,
 * which chooseBehavior and moveCycle convert into facing and state changes. In the attack state
 * spawnAttack advances frames and calls checkCollisions at the hit frame. Equipping, item use,
 * attribute points and levelling all change stats by adding deltas, so every removal mirrors an
 * addition; startGame must run first because it allocates stats.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Hero extends Actor {

	/**
	 * Frame lookup for each state in attrs[3]: the column is (variant << 2) + direction, so each
	 * variant owns four entries. For example, state 5 with skill 3 facing 2 reads column 14, which
	 * gives frame 16.
	 */
	public static final short[][] slotIndexTable = {
			{ 0, 0, 1, 2 }, { 3, 3, 4, 5 }, { 0, 0, 1, 2 }, { 0, 0, 1, 2 },
			{ 3, 3, 4, 5 },
			// attack row: four direction frames per skill
			{ 12, 12, 13, 14, 28, 28, 29, 30, 0, 0, 0, 0, 15, 15, 16, 17, 0,
					0, 0, 0, 18, 18, 18, 18, 0, 0, 0, 0, 6, 6, 7, 8, 9, 9, 10,
					11 }, { 22, 22, 23, 24 }, { 0, 0, 1, 2 },
			{ 25, 25, 26, 27 } };
	/**
	 * Countdowns in ticks: an entry indexed by a skill id is that skill's cooldown, set in
	 * chooseAction, and tickBuffs also acts when entries 6, 7 and 8 reach zero.
	 */
	public int[] buffTimers;
	/**
	 * Incremented by advanceTick; every 14th value triggers regeneration.
	 */
	public int tickCount;
	/**
	 * Regeneration added to stats 33 and 34 by items still running, kept so tickBuffs can subtract
	 * exactly that amount at expiry.
	 */
	public int[] skillBonuses = new int[2];
	/**
	 * Candidate key for the next new inventory entry; addItem moves it past keys already in use
	 * and it never decreases.
	 */
	public short nextItemId;
	public Hashtable inventory;
	public int[] consumableCounts;
	public int[] questItemCounts;
	/**
	 * 0 to 3 mean move in that direction, 10 means enter the attack state and 100 means no action;
	 * updateActive resets it to 100 every active update.
	 */
	private short pendingAction;
	public boolean showingLevelUp;
	/**
	 * Two-entry animation cursor for the level-up overlay; draw treats both entries being zero as
	 * the end of the effect.
	 */
	public short[] levelUpEffect;
	public boolean showingAura;
	/**
	 * Two-entry animation cursor for the aura overlay, ended the same way as levelUpEffect.
	 */
	public short[] auraEffect;
	/**
	 * Set when the attack key is pressed again at least 5 ticks into skill 7; when the animation
	 * ends it chains into skill 8.
	 */
	public boolean transformReady;

	public Hero() {
		this.levelUpEffect = new short[2];
		this.auraEffect = new short[2];
		this.buffTimers = new int[10];
		this.inventory = new Hashtable(50);
		this.consumableCounts = new int[Item.consumableInfo.length];
		this.questItemCounts = new int[Item.questItems.length];
	}

	private int inventorySize() {
		return this.inventory.size();
	}

	/** Returns whether the item was successfully added */
	public boolean addItem(Item item) {
		int count = this.inventorySize();
		// The test runs before anything is added, so an item is refused only when more than 50
		// entries are already held, letting the table reach 51.
		if (count > 50) {
			return false;
		}
		// The free key is found before the stacking search, so a stacked item leaves nextItemId on
		// a free key for the next new entry.
		while (this.inventory.containsKey(String.valueOf(this.nextItemId))) {
			this.nextItemId = (short) (this.nextItemId + 1);
		}
		int found = 0;
		Enumeration keys = this.inventory.keys();
		// Only the first matching entry is stacked: attributes[25] counts copies, and a new entry
		// adds one to whatever count the item already carries.
		while (found == 0 && keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Item existing = (Item) this.inventory.get(key);
			if (Item.sameItem(existing, item)) {
				existing.attributes[25] = (short) (existing.attributes[25] + 1);
				found = 1;
			}
		}
		if (found == 0) {
			item.attributes[25] = (short) (item.attributes[25] + 1);
			this.inventory.put(String.valueOf(this.nextItemId), item);
		}
		return true;
	}

	/** Adjusts the carried count of a consumable */
	public boolean addConsumable(short kind, int amount) {
		// No bounds check here; useItem passes -1 only after confirming the count is positive, so
		// counts stay non-negative through that path.
		this.consumableCounts[kind] = this.consumableCounts[kind] + amount;
		return true;
	}

	/** Returns whether the gold was successfully added */
	public boolean addGold(int amount) {
		// Gold is held as an unsigned 16-bit value and capped at 59999. For example, with
		// 59000 held, adding 1000 leaves room 1000, so it sets 59999 and returns false.
		int room = 60000 - this.getGold();
		if (amount >= room) {
			this.setGold(59999);
			return false;
		}
		int total = getGold();
		total += amount;
		setGold(total);
		return true;
	}

	public int getGold() {
		// Masking reads the stored short as unsigned, so 59999, stored as -5537, reads back as
		// 59999.
		return this.stats[13] & 0xffff;
	}

	public void setGold(int gold) {
		this.stats[13] = (short) gold;
	}

	/**
	 * Equip item
	 *
	 * @return whether the item was successfully equipped
	 */
	public boolean equipItem(int id) {
		// The id must be a current inventory key; a missing one leaves item null and the level
		// check throws.
		Item item = (Item) this.inventory.get(String.valueOf(id));
		if (this.stats[0] < item.getLevel()) {
			return false;
		}
		int category = item.getCategory();
		int slot;
		// Categories 0 to 3 map to slots 28 to 31; every other category shares slot 32.
		switch (category) {
			case 0:
				slot = 28;
				break;
			case 1:
				slot = 29;
				break;
			case 2:
				slot = 30;
				break;
			case 3:
				slot = 31;
				break;
			default:
				slot = 32;
				break;
		}
		// Unequipping the old item first removes its bonuses, so the slot's contribution is
		// replaced rather than summed.
		if (this.stats[slot] != -1) {
			this.unequipItem(this.stats[slot]);
		}
		this.stats[slot] = (short) id;
		// toAttributeArray lines bonuses up with stats indices; entries 22 to 24 also feed derived
		// values, e.g. +2 at index 22 adds 2 to stats[22] and 20 to stats[8].
		short[] bonuses = item.toAttributeArray(this.stats.length);
		for (int index = 0; index < bonuses.length; index++) {
			if (bonuses[index] != 0) {
				this.stats[index] = (short) (this.stats[index] + bonuses[index]);
				switch (index) {
					case 22:
						this.addAttackBonus(bonuses[index]);
						break;
					case 23:
						this.addDefenseBonus(bonuses[index]);
						break;
					case 24:
						this.addIntelligenceBonus(bonuses[index]);
						break;
				}
			}
		}
		return true;
	}

	/**
	 * Clears the slot for the item's category and subtracts exactly what equipItem added; callers
	 * pass the id currently held in that slot, since the slot is cleared by category without
	 * checking its contents.
	 */
	public void unequipItem(int id) {
		Item item = (Item) this.inventory.get(String.valueOf(id));
		int category = item.getCategory();
		int slot;
		switch (category) {
			case 0:
				slot = 28;
				break;
			case 1:
				slot = 29;
				break;
			case 2:
				slot = 30;
				break;
			case 3:
				slot = 31;
				break;
			default:
				slot = 32;
				break;
		}
		this.stats[slot] = -1;
		short[] bonuses = item.toAttributeArray(this.stats.length);
		for (int index = 0; index < bonuses.length; index++) {
			if (bonuses[index] != 0) {
				this.stats[index] = (short) (this.stats[index] - bonuses[index]);
				switch (index) {
					case 22:
						this.addAttackBonus(-bonuses[index]);
						break;
					case 23:
						this.addDefenseBonus(-bonuses[index]);
						break;
					case 24:
						this.addIntelligenceBonus(-bonuses[index]);
						break;
				}
			}
		}
	}

	public Item getItem(int id) {
		return (Item) this.inventory.get(String.valueOf(id));
	}

	public void useItem(int itemId) {
		// itemId indexes both consumableCounts and Item.shopData; the count is spent before the
		// effect, so a cure used without the matching status still uses up the item.
		if (this.consumableCounts[itemId] <= 0) {
			return;
		}
		this.addConsumable((short) itemId, -1);
		short[] data = Item.shopData[itemId];
		// Ids 0 to 6 read shopData as (stat, amount, duration) triples; e.g. {33, 5, 3} adds 5 to
		// stats[33], sets buffTimers[7] to 3000 and adds 5 to skillBonuses[0].
		if (itemId >= 0 && itemId <= 6) {
			for (int index = 0; index < data.length; index += 3) {
				this.stats[data[index]] = (short) (this.stats[data[index]] + data[index + 1]);
				if (data[index] == 33) {
					// Timers count down once per updateActive, so the duration is scaled by 1000
					// ticks. The bonuses of uses while the buff runs add up, so tickBuffs can take
					// all of them back off stats 33 and 34.
					this.buffTimers[7] = data[index + 2] * 1000;
					this.skillBonuses[0] += data[index + 1];
				}
				if (data[index] == 34) {
					this.buffTimers[8] = data[index + 2] * 1000;
					this.skillBonuses[1] += data[index + 1];
				}
			}
		} else if (itemId == 7) {
			if (this.statusEffects[2]) {
				this.cureStatus((byte) 2);
			}
		} else if (itemId == 8) {
			if (this.statusEffects[0]) {
				this.cureStatus((byte) 0);
			}
		} else if (itemId == 12) {
			if (Spawner.instance != null) {
				Spawner.instance.spawnAtPlayer();
				Game.notifyEvent((byte) 4);
			}
		} else {
			// All other ids read shopData as (stat, amount) pairs and add permanently, with stats
			// 22 to 24 also updating derived values as in equipItem.
			for (int index = 0; index < data.length; index += 2) {
				if (data[index + 1] != 0) {
					this.stats[data[index]] = (short) (this.stats[data[index]] + data[index + 1]);
					switch (data[index]) {
						case 22:
							this.addAttackBonus(data[index + 1]);
							break;
						case 23:
							this.addDefenseBonus(data[index + 1]);
							break;
						case 24:
							this.addIntelligenceBonus(data[index + 1]);
							break;
					}
				}
			}
		}
		this.refreshStats();
	}

	public void advanceTick() {
		this.tickCount = this.tickCount + 1;
		// With the starting values from startGame, 10 health and 5 mana are added on ticks 14, 28,
		// 42 and so on.
		if (this.tickCount % 14 == 0) {
			this.addHealth(this.stats[33]);
			addMana(this.stats[34]);
		}
	}

	/** Cooldown of the equipped weapon's extra attack (0 freeze, 1 fire, 2 poison, 3 stun); 0 with no weapon */
	public short getWeaponExtraCooldown(int extraAttack) {
		short value = 0;
		// Slot 28 holds the weapon's inventory id, or -1 when empty.
		if (this.stats[28] != -1) {
			Item weapon = (Item) this.inventory.get(String.valueOf(this.stats[28]));
			value = weapon.getExtraCooldown(extraAttack);
		}
		return value;
	}

	/** Minimum of the equipped weapon's extra attack (0 freeze, 1 fire, 2 poison, 3 stun); 0 with no weapon */
	public short getWeaponExtraAttackMin(int extraAttack) {
		short value = 0;
		if (this.stats[28] != -1) {
			Item weapon = (Item) this.inventory.get(String.valueOf(this.stats[28]));
			value = weapon.getExtraAttackMin(extraAttack);
		}
		return value;
	}

	public void initState() {
		this.startGame((short) 1);
	}

	public void startGame(short mode) {
		// A fresh 39-entry array zeroes every stat not set below, and slots 28 to 32 start at -1,
		// meaning empty.
		this.stats = new short[39];
		int level = 1;
		this.stats[2] = 7;
		this.stats[12] = 0;
		this.stats[13] = 200;
		this.stats[28] = -1;
		this.stats[29] = -1;
		this.stats[30] = -1;
		this.stats[31] = -1;
		this.stats[32] = -1;
		this.stats[33] = 10;
		this.stats[34] = 5;
		if (mode == 1) {
			level = 1;
			this.stats[0] = (short) level;
			// Item.skillLevels is static, so this unlock outlives this hero.
			Item.skillLevels[0][1] = 1;
			short count = 0;
			// Ten points are granted and spent one at a time so each spendSkillPoint call raises
			// skill 0 once.
			for (count = 0; count < 10; count++) {
				this.stats[27]++;
				this.spendSkillPoint((byte) 0);
			}
		} else if (mode == 2) {
			level = 20;
			this.stats[0] = (short) level;
			Item.skillLevels[0][1] = 1;
			Item.skillLevels[1][1] = 1;
			Item.skillLevels[3][1] = 1;
			this.stats[13] = 2000;
			// equipItem(0) to equipItem(4) assume addItem stores these five templates under keys 0
			// to 4, which holds while the inventory starts empty and nextItemId is 0; stats[0] is
			// already 20, so level checks use the final level.
			Item item = Item.createTemplate((byte) 2);
			this.addItem(item);
			this.equipItem(0);
			item = Item.createTemplate((byte) 4);
			this.addItem(item);
			this.equipItem(1);
			item = Item.createTemplate((byte) 6);
			this.addItem(item);
			this.equipItem(2);
			item = Item.createTemplate((byte) 8);
			this.addItem(item);
			this.equipItem(3);
			item = Item.createTemplate((byte) 10);
			this.addItem(item);
			this.equipItem(4);
		}
		// applyLevel adds the difference between consecutive levels, so calling it for 1 up to
		// level in order builds the full totals; e.g. stats[5] reaches 20*120+200 = 2600 in mode
		// 2, plus any item bonuses.
		for (short lv = 1; lv <= level; lv++) {
			this.applyLevel(lv);
		}
	}

	public void draw(Graphics g, int x, int y) {
		super.draw(g, x, y);
		// Each overlay advances its two-entry cursor on animation 37 or 38 of the set chosen by
		// players[0].attrs[6], and stops once both entries are back at zero.
		if (this.showingLevelUp) {
			AnimationData frames = animations[Game.players[0].attrs[6]];
			frames.advance((short) 37, this.levelUpEffect);
			if (this.levelUpEffect[0] == 0 && this.levelUpEffect[1] == 0) {
				this.showingLevelUp = false;
			} else {
				frames.drawFrame(g, 37, this.levelUpEffect[0], x, y, false);
			}
		}
		if (this.showingAura) {
			AnimationData frames = animations[Game.players[0].attrs[6]];
			frames.advance((short) 38, this.auraEffect);
			if (this.auraEffect[0] == 0 && this.auraEffect[1] == 0) {
				this.showingAura = false;
			} else {
				frames.drawFrame(g, 38, this.auraEffect[0], x, y, false);
			}
		}
	}

	/** Spend a skill point to upgrade a skill */
	public boolean spendSkillPoint(byte skillId) {
		// stats[27] holds unspent skill points; with none, nothing changes and false is returned.
		if (this.stats[27] <= 0) {
			return false;
		}
		short remaining = (short) (this.stats[27] - 1);
		this.stats[27] = remaining;
		// The bonus is read before raiseSkillLevel and again after it, so the stat only grows by the
		// increase for this one step.
		int previousBonus = 0;
		switch (skillId) {
			case 2:
				previousBonus = Item.getBonusFor(skillId, (byte) 2);
				break;
			case 4:
				previousBonus = Item.getBonusFor(skillId, (byte) 3);
				break;
			case 6:
				previousBonus = Item.getBonusFor(skillId, (byte) 4);
				break;
		}
		Item.raiseSkillLevel(skillId);
		switch (skillId) {
			case 2:
				// E.g. if the skill 2 bonus rises from 30 to 45, stats[5] grows by 15; skills
				// other than 2, 4 and 6 only gain a level.
				this.stats[5] = (short) (this.stats[5] + (Item.getBonusFor(skillId, (byte) 2) - previousBonus));
				break;
			case 4:
				this.stats[7] = (short) (this.stats[7] + (Item.getBonusFor(skillId, (byte) 3) - previousBonus));
				break;
			case 6:
				this.stats[35] = (short) (this.stats[35] + (Item.getBonusFor(skillId, (byte) 4) - previousBonus));
				break;
		}
		return true;
	}

	/** Handles being hit by the given attacker; returns false if the hit is ignored */
	public boolean takeHit(Actor attacker) {
		// attrs[3] holds the state: states 0 to 3 and 5 can be hit, every other state ignores the
		// hit.
		switch (this.attrs[3]) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 5:
				// While attacking with skill 0, 1, 3 or 5 the hero cannot be hit.
				if (this.attrs[3] == 5 && (this.currentSkill == 5 || this.currentSkill == 1 || this.currentSkill == 0
						|| this.currentSkill == 3)) {
					return false;
				}
				// Flag 1024, set by skill 5 until buffTimers[6] runs out, makes the hit count as
				// taken with no damage or reaction.
				if ((this.attrs[2] & 1024) != 1024) {
					short attack;
					short defense;
					// A physical attacker (attacker.stats[1] == 1) is set against stats[9], any other
					// against the magic defense in stats[11].
					if (attacker.stats[1] == 1) {
						attack = attacker.stats[8];
						defense = this.stats[9];
					} else {
						attack = attacker.stats[10];
						defense = this.stats[11];
					}
					// Here the damage value only feeds the popup; zero or less shows nothing.
					int damage = calcDamage(attack, defense);
					if (damage > 0) {
						this.showPopup(damage, null);
					}
					// Flag 128 sends the hero to state 8 instead of reacting; otherwise the
					// attacker's facing becomes the knockback direction.
					if (this.hasFlag(128)) {
						this.setState((short) 8);
					} else {
						this.knockbackDirection = attacker.attrs[14];
						this.applyHit(attacker, 0);
						this.onHitBy(attacker);
					}
				}
				return true;
			default:
				return false;
		}
	}

	public void updateFrame() {
		short variant = 0;
		// Only state 5 uses the skill and state 6 the subAction as variant; state 6's row has four
		// entries, so only subAction 0 stays in range there.
		switch (this.attrs[3]) {
			case 5:
				variant = this.currentSkill;
				break;
			case 6:
				variant = this.subAction;
				break;
		}
		super.setAnimation(slotIndexTable[this.attrs[3]][(variant << 2)
				+ this.attrs[14]]);
	}

	public boolean updateActive() {
		this.tickBuffs();
		// Flags 128 and 256 skip regeneration and input, but buff timers still run.
		if (this.hasFlag(128) || this.hasFlag(256)) {
			return super.updateActive();
		}
		this.advanceTick();
		this.pendingAction = 100;
		// Input is read only for actor type 5 without flag 2048, which skill 5 sets, and without
		// status effect 3.
		if ((this.attrs[2] & 2048) != 2048 && this.attrs[0] == 5
				&& !this.statusEffects[3]) {
			this.chooseAction();
		}
		return super.updateActive();
	}

	/** Advance buff timers and apply periodic effects */
	private void tickBuffs() {
		for (int i = 0; i < this.buffTimers.length; i++) {
			if (this.buffTimers[i] <= 0) {
				continue;
			}
			this.buffTimers[i]--;
			// The test follows the decrement: set to 42 by skill 5, timer 6 fires at 40, 30, 20,
			// 10 and 0, giving five bursts.
			if (i == 6 && this.buffTimers[i] % 10 == 0) {
				int cellWidth = 80;
				int cellHeight = 106;
				// spawn effects in a 3x3 grid over the view, skipping the centre cell
				for (int cell = 0; cell < 9; cell++) {
					if (cell != 4) {
						// Cell c sits at column c % 3 and row c / 3, so cell 5 starts at offset
						// (160, 106) from Game.bounds plus randomInt of the cell size.
						EffectFactory.spawn(null, 89, this.attrs[6],
								35, -1, Game.bounds[0]
										+ cell
										% 3
										* cellWidth
										+ CollisionUtil
												.randomInt(cellWidth),
								Game.bounds[1] + cell
										/ 3
										* cellHeight
										+ CollisionUtil
												.randomInt(cellHeight),
								0, 0, 90, 0, this, Item.getBonusFor(
										(byte) 5, (byte) 1), true);
					}
				}
			}
			if (this.buffTimers[i] == 0) {
				switch (i) {
					case 6:
						// -2049 and -1025 are the complements of 2048 and 1024, so this clears the
						// flags skill 5 set.
						this.attrs[2] = (short) (this.attrs[2] & -2049);
						this.attrs[2] = (short) (this.attrs[2] & -1025);
						break;
					case 7:
						this.stats[33] = (short) (this.stats[33] - this.skillBonuses[0]);
						this.skillBonuses[0] = 0;
						break;
					case 8:
						this.stats[34] = (short) (this.stats[34] - this.skillBonuses[1]);
						this.skillBonuses[1] = 0;
						break;
				}
			}
		}
	}

	/** Applies the pending action */
	public void chooseBehavior() {
		// 100 leaves the state unchanged; a direction turns the hero if needed and enters state 1,
		// while 10 enters attack state 5.
		switch (this.pendingAction) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (this.attrs[14] != this.pendingAction) {
					setDirection(this.pendingAction);
				}
				this.setState((short) 1);
				break;
			case 10:
				this.setState((short) 5);
				break;
		}
	}

	public void handleInput() {
		this.chooseBehavior();
	}

	/** Moves in the pending direction or switches to the matching state */
	public void moveCycle() {
		// Runs while moving: steps again on every call and returns to state 0 once no action is
		// pending.
		switch (this.pendingAction) {
			case 0:
			case 1:
			case 2:
			case 3:
				if (this.attrs[14] != this.pendingAction) {
					this.setDirection(this.pendingAction);
				}
				this.moveInDirection(this.pendingAction);
				break;
			case 10:
				this.setState((short) 5);
				break;
			case 100:
				this.setState((short) 0);
				break;
		}
	}

	public void spawnEffects() {
		super.spawnEffects();
	}

	public void spawnAttack() {
		// stateTicks counts calls in this state; the transform check below needs at least 5.
		this.stateTicks++;
		if (this.isFrameTick()) {
			this.advanceFrame();
			if (this.isHitFrame()) {
				// When the hit frame touches nothing, the animation timer jumps on by the step offset.
				if (!this.checkCollisions()) {
					this.animCursor[1] += this.getStepOffset();
				}
				// Skill 3 fires one effect offset by TILE_WIDTH toward the facing side, with angle
				// 180, 0, 270 or 90 for directions 0 to 3.
				if (this.currentSkill == 3) {
					switch (this.attrs[14]) {
						case 0: {
							EffectFactory.spawn(null, 25,
									this.attrs[6],
									31, -1, this.attrs[8] - GameConfig.TILE_WIDTH,
									this.attrs[9] - GameConfig.TILE_WIDTH,
									0, 0, 180, 15, this,
									Item.getBonusFor(currentSkill, (byte) 1), true);
							break;
						}
						case 1: {
							EffectFactory.spawn(null, 57,
									this.attrs[6],
									31, -1, this.attrs[8]
											+ GameConfig.TILE_WIDTH,
									this.attrs[9]
											- GameConfig.TILE_WIDTH,
									0, 0, 0, 15, this, Item
											.getBonusFor(currentSkill, (byte) 1),
									true);
							break;
						}
						case 2: {
							EffectFactory.spawn(null, 25,
									this.attrs[6],
									32, -1, this.attrs[8],
									this.attrs[9] - GameConfig.TILE_WIDTH,
									0, 0, 270, 15, this,
									Item.getBonusFor(currentSkill, (byte) 1), true);
							break;
						}
						case 3: {
							EffectFactory.spawn(null, 25,
									this.attrs[6],
									33, -1, this.attrs[8],
									this.attrs[9] + GameConfig.TILE_WIDTH,
									0, 0, 90, 15, this,
									Item.getBonusFor(currentSkill, (byte) 1), true);
							break;
						}
					}
				} else if (this.currentSkill == 1) {
					// Skill 1 heals the hero, and also the second player when that one is not
					// flagged 256 and has flag 8192.
					this.addHealth(Item.getBonusFor(currentSkill, (byte) 5));
					if (!Game.players[1].hasFlag(256)
							&& Game.players[1].hasFlag(8192)) {
						Game.players[1].addHealth(
								Item.getBonusFor(currentSkill, (byte) 5));
					}
				}
			}
		}
		if (!this.transformReady && KeyInput.isPressed(16384)
				&& this.currentSkill == 7 && this.stateTicks >= 5) {
			this.transformReady = true;
		}
		// When the animation ends, a pending transform restarts state 5 as skill 8; otherwise the
		// skill resets to 7 and the hero idles, so skill 8 also ends here.
		if (this.isAnimationDone()) {
			if (this.transformReady) {
				switch (this.currentSkill) {
					case 7:
						this.currentSkill = 8;
						this.setState((short) 5);
						break;
				}
			} else {
				this.currentSkill = 7;
				this.setState((short) 0);
			}
			this.transformReady = false;
		}
	}

	public void updateTracking() {
		// After updateHurt, a finished animation resets subAction and currentSkill and returns the
		// hero to state 0.
		this.updateHurt();
		if (this.isAnimationDone()) {
			this.subAction = 0;
			this.currentSkill = 0;
			this.setState((short) 0);
		}
	}

	/** @return the last level reached, or -1 if no experience threshold was crossed */
	public final int levelUp() {
		int level = -1;
		// Loops so one large gain can cross several levels, each against the threshold applyLevel
		// just set; e.g. at level 1 (threshold 30) with 100 experience: 70 left at level 2
		// (threshold 45), 25 left at level 3 (threshold 70), returns 3.
		while (this.stats[12] >= this.stats[25]) {
			this.stats[12] = (short) (this.stats[12] - this.stats[25]);
			level = this.stats[0];
			if (level < 80) {
				level++;
				this.showPopup(0, "升至" + level + "级");
				this.applyLevel((short) level);
				this.showingLevelUp = true;
			} else {
				// At level 80 experience is still deducted per threshold, but no level is gained.
				this.showPopup(0, "已升至最高80等级");
				this.showingLevelUp = false;
			}
		}
		return level;
	}

	/** Improve ability with level */
	public void applyLevel(short targetLevel) {
		// Each block adds f(target) - f(target - 1), with f(0) taken as 0 so level 1 gets the full
		// base; levels must be applied one at a time upward, since repeating a level adds its gain
		// again.
		int gain = 0;
		int previous = 0;
		this.stats[0] = targetLevel;
		gain = targetLevel * 120 + 200;
		previous = targetLevel - 1;
		if (previous == 0) {
			previous = 0;
		} else {
			previous = (targetLevel - 1) * 120 + 200;
		}
		gain -= previous;
		this.stats[5] = (short) (this.stats[5] + gain);
		gain = targetLevel * 38 + 150;
		previous = targetLevel - 1;
		if (previous == 0) {
			previous = 0;
		} else {
			previous = (targetLevel - 1) * 38 + 150;
		}
		gain -= previous;
		this.stats[7] = (short) (this.stats[7] + gain);
		// Integer division makes strength gains uneven: levels 1 to 4 give 5, 1, 0 and 1.
		gain = (targetLevel + 10) / 2;
		previous = targetLevel - 1;
		if (previous == 0) {
			previous = 0;
		} else {
			previous = (targetLevel - 1 + 10) / 2;
		}
		gain -= previous;
		this.stats[22] = (short) (this.stats[22] + gain);
		this.addAttackBonus(gain);
		gain = targetLevel * 8 / 10 + 7;
		previous = targetLevel - 1;
		if (previous == 0) {
			previous = 0;
		} else {
			previous = (targetLevel - 1) * 8 / 10 + 7;
		}
		gain -= previous;
		this.stats[23] = (short) (this.stats[23] + gain);
		this.addDefenseBonus(gain);
		gain = targetLevel * 9 / 10 + 9;
		previous = targetLevel - 1;
		if (previous == 0) {
			previous = 0;
		} else {
			previous = (targetLevel - 1) * 9 / 10 + 9;
		}
		gain -= previous;
		this.stats[24] = (short) (this.stats[24] + gain);
		this.addIntelligenceBonus(gain);
		// Experience needed for the next level: 30 at level 1, 45 at level 2.
		this.stats[25] = (short) (targetLevel * targetLevel * 5 + 25);
		this.stats[26] = (short) (this.stats[26] + 1);
		this.stats[27] = (short) (this.stats[27] + 1);
		// Current values in 4 and 6 are refilled to the maxima just raised in 5 and 7.
		this.stats[4] = this.stats[5];
		this.stats[6] = this.stats[7];
	}

	/** Adds ten attack per strength point */
	public final void addAttackBonus(int strength) {
		this.stats[8] = (short) (this.stats[8] + (short) (strength * 10));
	}

	/** Adds defense from agility points */
	public final void addDefenseBonus(int agility) {
		// Truncation makes the result depend on grouping: three raiseAgility calls add 9, one call
		// with 3 adds 10; equip and unequip pass equal amounts of opposite sign, so they cancel.
		this.stats[9] = (short) (this.stats[9] + (short) (agility * 10 / 3));
	}

	/** Adds the intelligence-derived values to stat 11 and stats 18 to 21 */
	public final void addIntelligenceBonus(int intelligence) {
		this.stats[11] = (short) (this.stats[11] + (short) (intelligence * 10 / 3));
		// This always equals intelligence * 3.
		short bonus = (short) (intelligence * 3 * 10 / 10);
		this.stats[18] = (short) (this.stats[18] + bonus);
		this.stats[19] = (short) (this.stats[19] + bonus);
		this.stats[20] = (short) (this.stats[20] + bonus);
		this.stats[21] = (short) (this.stats[21] + bonus);
	}

	public final void raiseStrength() {
		// Spends one point from stats[26]; stats[36], [37] and [38] count how many points went to
		// each attribute.
		if (this.stats[26] > 0) {
			this.stats[26] = (short) (this.stats[26] - 1);
			this.stats[22] = (short) (this.stats[22] + 1);
			this.stats[36] = (short) (this.stats[36] + 1);
			this.addAttackBonus(1);
		}
	}

	public final void raiseAgility() {
		if (this.stats[26] > 0) {
			this.stats[26] = (short) (this.stats[26] - 1);
			this.stats[23] = (short) (this.stats[23] + 1);
			this.stats[37] = (short) (this.stats[37] + 1);
			this.addDefenseBonus(1);
		}
	}

	public final void raiseIntelligence() {
		if (this.stats[26] > 0) {
			this.stats[26] = (short) (this.stats[26] - 1);
			this.stats[24] = (short) (this.stats[24] + 1);
			this.stats[38] = (short) (this.stats[38] + 1);
			this.addIntelligenceBonus(1);
		}
	}

	/** @return whether the attack hit at least one actor */
	public final boolean checkCollisions() {
		boolean hit = false;
		short[] attackBox = this.getAttackBox();
		// Scans all 40 pooled effects from the last slot; free slots have params[0] below 0, and
		// entries with params[1] equal to 1 are skipped.
		for (int i = 39; i >= 0; i--) {
			if (EffectFactory.pool[i].params[0] < 0) {
				continue;
			}
			EffectFactory effect = EffectFactory.pool[i];
			if (effect.params[1] == 1) {
				continue;
			}
			// An effect is considered only if it has flag 512, or flag 128 while the hero faces
			// direction 2.
			if (this.attrs[14] != 2 || (effect.params[2] & 128) != 128) {
				if ((effect.params[2] & 512) != 512) {
					continue;
				}
			}
			short[] effectBox = Actor.animations[effect.params[3]].getBox((byte) 1, effect.params[4],
					effect.frameState[0]);
			CollisionUtil.translate(effectBox, effect.params[6],
					effect.params[7]);
			if (CollisionUtil.rectsOverlap(attackBox, effectBox)) {
				// Effects with flag 512 are removed; others are sent back with params[11] negated,
				// params[4] set to 5, flags 4 and 128 cleared and flag 8 set.
				if ((effect.params[2] & 512) == 512) {
					effect.remove();
				} else {
					effect.params[11] = (short) (-effect.params[11]);
					effect.params[4] = 5;
					effect.params[2] = (short) (effect.params[2] & -5);
					effect.params[2] = (short) (effect.params[2] & -129);
					effect.params[2] = (short) (effect.params[2] | 8);
				}
			}
		}
		Actor actor = null;
		// Only actors set the result, so a hit frame that strikes only effects still returns
		// false; onHit receives false during skill 5.
		for (int i = 0; i < Game.activeCount; i++) {
			actor = Game.actors[Game.activeIndices[i]];
			if (actor != null) {
				if (actor.hasFlag(8) && (Game.typeFlags[actor.attrs[0]] & 1) == 1 && !actor.hasFlag(128)
						&& !actor.hasFlag(256) && CollisionUtil.rectsOverlap(attackBox, actor.getBodyBox())
						&& actor.onHit(this, this.currentSkill != 5)) {
					hit = true;
				}
			}
		}
		actor = null;
		return hit;
	}

	/** Reads input to choose the next action */
	public final void chooseAction() {
		this.pendingAction = 100;
		// Branch order sets priority: attack key, then the four direction keys, then shortcut
		// keys; with flag 4096 set the attack key is passed over and the directions are checked.
		if (!this.hasFlag(4096) && KeyInput.isPressed(16384)) {
			if (this.attrs[3] != 5) {
				this.pendingAction = 10;
				this.currentSkill = 7;
			}
		} else if (KeyInput.isHeld(1)) {
			this.pendingAction = 2;
		} else if (KeyInput.isHeld(2)) {
			this.pendingAction = 3;
		} else if (KeyInput.isHeld(4)) {
			this.pendingAction = 0;
		} else if (KeyInput.isHeld(8)) {
			this.pendingAction = 1;
		} else if (KeyInput.anyKeyPressed()) {
			// Bindings are scanned from the last; the first pressed one is handled and the method
			// returns, even if its slot is empty or the skill cannot be used.
			for (int slot = Game.keyBindings.length - 1; slot >= 0; slot--) {
				if (KeyInput.isPressed(Game.keyBindings[slot])) {
					if (Game.shortcutSlots[slot] >= 0) {
						// Values at or above consumableInfo.length name consumables, offset by
						// that length; lower values are skill ids.
						if (Game.shortcutSlots[slot] >= Item.consumableInfo.length) {
							this.useItem(Game.shortcutSlots[slot] - Item.consumableInfo.length);
						} else {
							byte skill = Game.shortcutSlots[slot];
							if (Item.isUnlocked(skill)
									&& this.buffTimers[skill] == 0) {
								int cost = Item.getSkillManaCost(skill);
								// A skill needs enough current mana in stats[6] and no attack in
								// progress, and under flag 4096 only skill 1 is allowed.
								if (this.stats[6] >= cost && this.attrs[3] != 5 && (!this
										.hasFlag(4096) || skill == 1)) {
									this.pendingAction = 10;
									this.currentSkill = skill;
									this.buffTimers[this.currentSkill] = Item
											.getSkillCooldown(this.currentSkill);
									addMana(-Item.getSkillManaCost(this.currentSkill));
									// Skill 5 sets flags 2048 and 1024 for the 42 ticks of
									// buffTimers[6], blocking input and damage until tickBuffs
									// clears them.
									if (this.currentSkill == 5) {
										this.attrs[2] = (short) (this.attrs[2] | 2048);
										this.attrs[2] = (short) (this.attrs[2] | 1024);
										this.buffTimers[6] = 42;
									}
								}
							}
						}
					}
					return;
				}
			}
			if (KeyInput.isPressed(2048)) {
				// The HUD layout cycles through 0..5, and each flag below is derived from it.
				GameData.hudLayout = ++GameData.hudLayout % 6;
				// E.g. layout 1 shows bars, shortcut bar and minimap, while layout 4 hides all
				// three.
				GameData.showPlayerBars = GameData.hudLayout != 4;
				GameData.showShortcutBar = GameData.hudLayout < 3;
				GameData.showMinimap = GameData.hudLayout == 1;
			}
			if (Game.toggleEnabled != 0
					&& KeyInput.isPressed(16)) {
				GameData.hasSavedGame = !GameData.hasSavedGame;
			}
		}
	}

	/** Distribute experience */
	public final void shareExperience(Actor monster) {
		// The partner gets the full amount as well, not a share, when players[1] is not flagged
		// 256 and has flag 8192.
		this.stats[12] = (short) (this.stats[12] + monster.stats[12]);
		this.levelUp();
		if (!Game.players[1].hasFlag(256)
				&& Game.players[1].hasFlag(8192)) {
			Game.players[1].stats[12] = (short) (Game.players[1].stats[12] + monster.stats[12]);
			Game.players[1].levelUp();
		}
	}

	public byte[][] getPassMasks() {
		return null;
	}
}
