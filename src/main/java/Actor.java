import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every actor. attrs is the state array (0 kind, 1 pool slot, 2 flag bits, 3 state, 6 sprite
 * set, 7 animation, 8/9 x and y, 10..13 zone, 14 facing 0 left 1 right 2 up 3 down); stats is the stat
 * table (2 speed, 4/5 HP, 8/9 attack/defence, 10/11 magic attack/defence, 12 experience).
 */
public abstract class Actor {
	/**
	 * Filled by loadAnimations. attrs[6] indexes it, and every set shares the same frame tables
	 * but has its own palette.
	 */
	public static AnimationData[] animations;
	/** Tile values of GameConfig.getMap() an actor may enter unless getPassMasks says otherwise. */
	public static final byte[] DEFAULT_PASS = { 0 };

	public short[] attrs;
	public short[] stats;
	public short[] animCursor = new short[2];
	public int stateTicks;
	public byte currentSkill;
	public byte subAction;
	public boolean[] statusEffects = new boolean[4];
	public short knockbackDirection;
	public int homeX;
	public int homeY;
	public int lastDestX;
	public int lastDestY;
	/**
	 * Set by advanceFrame. It lets updateFrame or a hook step the animation itself without
	 * updateActive stepping it a second time that tick.
	 */
	private boolean stepped;
	private short deathTimer;
	private String popupText;
	private int popupTicks;

	/**
	 * Reads /bin/sprites.bin: a PalettedImageSet, then short animation count, the frame count of each
	 * animation, two shorts per frame (image region | duration << 10 | 0x8000 on a hit frame, box
	 * index), short box count with 8 shorts each (body then attack box around the feet), and short set
	 * count. Set i draws with palette i.
	 */
	public static void loadAnimations() {
		try {
			DataInputStream in = new DataInputStream(Actor.class.getResourceAsStream("/bin/sprites.bin"));
			PalettedImageSet images = PalettedImageSet.load(in);
			// offsets[i] is the first word of animation i, at two words per frame. Example: counts
			// 3 and 2 give offsets 0 and 6, and 10 words in all.
			short[] counts = new short[in.readShort()];
			short[] offsets = new short[counts.length];
			int words = 0;
			for (int i = 0; i < counts.length; i++) {
				counts[i] = in.readShort();
				offsets[i] = (short) words;
				words += counts[i] << 1;
			}
			short[] data = new short[words];
			for (int i = 0; i < words; i++) {
				data[i] = in.readShort();
			}
			short[][] boxes = new short[in.readShort()][8];
			for (int i = 0; i < boxes.length; i++) {
				for (int j = 0; j < 8; j++) {
					boxes[i][j] = in.readShort();
				}
			}
			animations = new AnimationData[in.readShort()];
			for (int i = 0; i < animations.length; i++) {
				AnimationData set = new AnimationData();
				set.frameCounts = counts;
				set.frameOffsets = offsets;
				set.frameData = data;
				set.boxes = boxes;
				set.images = images;
				set.palette = i;
				animations[i] = set;
			}
			in.close();
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	public abstract void initState();

	public abstract void updateFrame();

	public abstract byte[][] getPassMasks();

	/** The per-tick entry; false once the actor is removed. */
	public boolean updateActive() {
		if (hasFlag(256)) {
			return false;
		}
		// A timer set to n removes the actor on the n-th tick after it was set. While the timer
		// runs, the actor still acts.
		if (deathTimer > 0 && --deathTimer == 0) {
			remove();
			return false;
		}
		stepped = false;
		if (dispatchState()) {
			switch (attrs[3]) {
				case 0:
					chooseBehavior();
					break;
				case 1:
					moveCycle();
					break;
				case 2:
				case 3:
					handleInput();
					break;
				case 4:
					updateMovement();
					break;
				case 5:
					spawnAttack();
					break;
				case 6:
					updateTracking();
					break;
				case 7:
					updateFlip();
					break;
				case 8:
					spawnEffects();
					break;
			}
		}
		// The hook may have removed the actor, as spawnEffects does. Then no frame is chosen or
		// stepped.
		if (hasFlag(256)) {
			return false;
		}
		updateFrame();
		if (!stepped) {
			advanceFrame();
		}
		return true;
	}

	/** Subclasses handle their own states here and return false; true lets the base run the state's hook. */
	public boolean dispatchState() {
		return true;
	}

	public void chooseBehavior() {
	}

	public void moveCycle() {
	}

	public void handleInput() {
	}

	/** Walks straight toward lastDestX/lastDestY and idles on arrival or when blocked. */
	public void updateMovement() {
		// Facing is taken anew each tick along the larger axis, so the walk toward the point is a
		// staircase.
		setDirection((short) sightAt(lastDestX, lastDestY));
		if (!moveInDirection(attrs[14])
				|| Math.abs(lastDestX - attrs[8]) < stats[2] && Math.abs(lastDestY - attrs[9]) < stats[2]) {
			setState((short) 0);
		}
	}

	public void spawnAttack() {
		if (isAnimationDone()) {
			setState((short) 0);
		}
	}

	public void updateTracking() {
		if (isAnimationDone()) {
			setState((short) 0);
		}
	}

	public void updateFlip() {
		if (isAnimationDone()) {
			setState((short) 0);
		}
	}

	public void spawnEffects() {
		if (isAnimationDone()) {
			remove();
		}
	}

	/**
	 * Takes a hit by the rule of Hero.takeHit; returns whether the hit was taken. A magic attacker
	 * (stats[1] == 2) is set against stats[11]; any other, the hero included (it leaves stats[1] at 0),
	 * attacks with stats[8] against stats[9].
	 */
	public boolean onHit(Actor attacker, boolean knockback) {
		int damage;
		if (attacker.stats[1] != 2) {
			damage = calcDamage(attacker.stats[8], stats[9]);
		} else {
			damage = calcDamage(attacker.stats[10], stats[11]);
		}
		showPopup(damage, null);
		// calcDamage has just flagged a kill. State 8 then plays its animation, and its hook
		// removes the actor when the animation ends.
		if (hasFlag(128)) {
			setState((short) 8);
			if (attacker instanceof Hero) {
				((Hero) attacker).shareExperience(this);
			}
		} else {
			knockbackDirection = knockback ? attacker.attrs[14] : -1;
			applyHit(attacker, 0);
			onHitBy(attacker);
		}
		return true;
	}

	/** Takes max(1, attack - defense) off HP; at 0 HP the actor is flagged 128 (dying). */
	public int calcDamage(short attack, short defense) {
		// Example: attack 10 against defence 12 still deals 1, and 15 against 9 deals 6.
		int damage = attack - defense;
		if (damage < 1) {
			damage = 1;
		}
		stats[4] = (short) (stats[4] - damage);
		if (stats[4] <= 0) {
			stats[4] = 0;
			setFlag(128);
		}
		return damage;
	}

	public void applyHit(Actor attacker, int variant) {
		subAction = (byte) variant;
		setState((short) 6);
	}

	public void onHitBy(Actor attacker) {
		setDirection(directionTo(attacker));
	}

	/** The knock-back step of the hurt state. */
	public void updateHurt() {
		if (knockbackDirection >= 0) {
			step(knockbackDirection, 3);
		}
	}

	public void showPopup(int value, String text) {
		popupText = text != null ? text : String.valueOf(value);
		popupTicks = 20;
	}

	public void addHealth(int amount) {
		// Clamped to 0..stats[5]. A negative amount drains, and 0 only re-clamps.
		stats[4] = (short) Math.max(0, Math.min(stats[5], stats[4] + amount));
	}

	public void addMana(int amount) {
		stats[6] = (short) Math.max(0, Math.min(stats[7], stats[6] + amount));
	}

	public void refreshStats() {
		addHealth(0);
		addMana(0);
	}

	public void cureStatus(byte id) {
		statusEffects[id] = false;
	}

	public void setDeathTimer(short ticks) {
		deathTimer = ticks;
	}

	public void remove() {
		setFlag(256);
		clearFlag(8);
		clearFlag(16);
		// The slot is cleared only while it still holds this actor, so a reused slot keeps its new
		// occupant.
		if (attrs[1] >= 0 && attrs[1] < Game.actors.length && Game.actors[attrs[1]] == this) {
			Game.actors[attrs[1]] = null;
		}
	}

	public void setFlag(int bit) {
		attrs[2] = (short) (attrs[2] | bit);
	}

	public void clearFlag(int bit) {
		attrs[2] = (short) (attrs[2] & ~bit);
	}

	public boolean hasFlag(int bit) {
		return (attrs[2] & bit) == bit;
	}

	/** Enters a state: its tick counter restarts and its frame is chosen at once. */
	public void setState(short state) {
		attrs[3] = state;
		stateTicks = 0;
		updateFrame();
	}

	public void setDirection(short direction) {
		attrs[14] = direction;
	}

	public int oppositeDirection() {
		// Flipping bit 0 pairs 0 with 1 (left, right) and 2 with 3 (up, down).
		return attrs[14] ^ 1;
	}

	/** Direction toward target; with none (every hero fallen or hidden) the facing stays. */
	public short directionTo(Actor target) {
		return target == null ? attrs[14] : (short) sightAt(target.attrs[8], target.attrs[9]);
	}

	/** Direction 0..3 from this actor toward the point (x, y). */
	public int sightAt(int x, int y) {
		int dx = x - attrs[8];
		int dy = y - attrs[9];
		if (Math.abs(dx) >= Math.abs(dy)) {
			return dx < 0 ? 0 : 1;
		}
		return dy < 0 ? 2 : 3;
	}

	public void setPosition(int x, int y) {
		attrs[8] = (short) x;
		attrs[9] = (short) y;
	}

	public void moveTo(int x, int y, short state, boolean flag) {
		lastDestX = x;
		lastDestY = y;
		setState((short) 4);
	}

	/** One step of stats[2] pixels; returns whether the actor moved. */
	public boolean moveInDirection(int direction) {
		return step(direction, stats[2]);
	}

	/**
	 * Only the tile under the feet at the destination is tested, not the tiles passed over on a
	 * long step.
	 */
	private boolean step(int direction, int distance) {
		int dx = direction == 0 ? -distance : direction == 1 ? distance : 0;
		int dy = direction == 2 ? -distance : direction == 3 ? distance : 0;
		// getBodyBox builds a fresh array on each call, so moving after leaves before as it was.
		short[] before = getBodyBox();
		short[] after = getBodyBox();
		CollisionUtil.translate(after, dx, dy);
		byte[][] masks = getPassMasks();
		// The tile under the feet decides, as the tile walks of PathFinder's routes assume.
		if (!isPassable(masks == null ? DEFAULT_PASS : masks[0], attrs[8] + dx, attrs[9] + dy)) {
			return false;
		}
		// Solid pool actors block a step into them, but never one out of an overlap. Heroes block
		// nobody: a monster walks up until the hero stands in its reach.
		for (int i = 0; i < Game.actors.length; i++) {
			Actor other = Game.actors[i];
			if (other != null && other != this && !other.hasFlag(256)
					&& other.hasFlag(8) && !other.hasFlag(128) && (Game.typeFlags[other.attrs[0]] & 1) == 1) {
				short[] box = other.getBodyBox();
				if (CollisionUtil.rectsOverlap(after, box) && !CollisionUtil.rectsOverlap(before, box)) {
					return false;
				}
			}
		}
		attrs[8] += dx;
		attrs[9] += dy;
		return true;
	}

	private static boolean isPassable(byte[] pass, int x, int y) {
		short[][] map = GameConfig.getMap();
		int row = y / GameConfig.TILE_HEIGHT;
		int column = x / GameConfig.TILE_WIDTH;
		// Negatives are tested because integer division rounds toward zero: x = -5 would otherwise
		// give column 0.
		if (x < 0 || y < 0 || row >= map.length || column >= map[row].length) {
			return false;
		}
		for (int i = 0; i < pass.length; i++) {
			if (pass[i] == map[row][column]) {
				return true;
			}
		}
		return false;
	}

	public short[] getActiveZone() {
		return new short[] { attrs[10], attrs[11], attrs[12], attrs[13] };
	}

	public short[] getBodyBox() {
		return frameBox(0);
	}

	public short[] getAttackBox() {
		return frameBox(1);
	}

	private short[] frameBox(int type) {
		short[] box = animations[attrs[6]].getBox((byte) type, attrs[7], animCursor[0]);
		// Facing right mirrors the box about the feet: {-3, -20, 10, 0} becomes {-10, -20, 3, 0}.
		if (attrs[14] == 1) {
			short left = box[0];
			box[0] = (short) -box[2];
			box[2] = (short) -left;
		}
		CollisionUtil.translate(box, attrs[8], attrs[9]);
		return box;
	}

	public void setAnimation(short animation) {
		if (attrs[7] != animation) {
			attrs[7] = animation;
			animCursor[0] = 0;
			animCursor[1] = 0;
		}
	}

	public boolean isFrameTick() {
		return true;
	}

	public void advanceFrame() {
		animations[attrs[6]].advance(attrs[7], animCursor);
		stepped = true;
	}

	public boolean isHitFrame() {
		return (frameWord() & 0x8000) != 0;
	}

	public int getStepOffset() {
		return 1;
	}

	/** True on the last tick of the last frame of the current animation. */
	public boolean isAnimationDone() {
		// A frame lasting 0 or 1 ticks counts as done on its first tick.
		return animCursor[0] + 1 >= animations[attrs[6]].frameCounts[attrs[7]]
				&& animCursor[1] + 1 >= ((frameWord() >> 10) & 31);
	}

	private int frameWord() {
		AnimationData set = animations[attrs[6]];
		return set.frameData[set.frameOffsets[attrs[7]] + (animCursor[0] << 1)];
	}

	/** Draws the current frame with its feet at the screen position (x, y); hidden without flag 16. */
	public void draw(Graphics g, int x, int y) {
		if (!hasFlag(16)) {
			return;
		}
		animations[attrs[6]].drawFrame(g, attrs[7], animCursor[0], x, y, attrs[14] == 1);
		if (popupTicks > 0) {
			popupTicks--;
			g.setColor(0xffffff);
			// popupTicks drops first, so over 20 draws the text rises from 25 to 44 px above the
			// feet.
			g.drawString(popupText, x, y - 44 + popupTicks, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
