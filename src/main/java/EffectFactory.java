import javax.microedition.lcdui.Graphics;

/**
 * The pool of effects and projectiles. params: [0] below 0 marks a free slot, [1] is 1 when a hero
 * owns the effect, [2] flags (4 hits heroes, 8 hits enemies, 32 mirrored, 64 stays in place and ends
 * with its animation), [3] sprite set, [4] animation, [6] and [7] x and y, [10] angle in degrees
 * (0 right, 90 down), [11] speed, [12] ticks flown.
 */
public class EffectFactory {
	/**
	 * A fixed 40 slots. spawn takes the first free one and does nothing when every slot is taken.
	 */
	public static final EffectFactory[] pool = new EffectFactory[40];
	public short[] params = new short[13];
	public short[] frameState = new short[2];
	private Actor owner;

	static {
		for (int i = 0; i < pool.length; i++) {
			pool[i] = new EffectFactory();
			pool[i].params[0] = -1;
		}
	}

	public static void spawn(String name, int flags, int set, int anim, int link, int x, int y, int offsetX,
			int offsetY, int angle, int speed, Actor owner) {
		for (int i = 0; i < pool.length; i++) {
			EffectFactory effect = pool[i];
			if (effect.params[0] < 0) {
				effect.params[0] = 0;
				effect.params[1] = (short) (owner instanceof Hero ? 1 : 0);
				effect.params[2] = (short) flags;
				effect.params[3] = (short) set;
				effect.params[4] = (short) anim;
				effect.params[6] = (short) x;
				effect.params[7] = (short) y;
				effect.params[10] = (short) angle;
				effect.params[11] = (short) speed;
				effect.params[12] = 0;
				effect.frameState[0] = 0;
				effect.frameState[1] = 0;
				effect.owner = owner;
				return;
			}
		}
	}

	public static void spawn(String name, int flags, int set, int anim, int link, int x, int y, int offsetX,
			int offsetY, int angle, int speed, Actor owner, int damage, boolean fixedDamage) {
		spawn(name, flags, set, anim, link, x, y, offsetX, offsetY, angle, speed, owner);
	}

	public static void updateAll() {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i].params[0] >= 0) {
				pool[i].update();
			}
		}
	}

	public static void drawAll(Graphics g) {
		for (int i = 0; i < pool.length; i++) {
			EffectFactory effect = pool[i];
			if (effect.params[0] >= 0) {
				Actor.animations[effect.params[3]].drawFrame(g, effect.params[4], effect.frameState[0],
						effect.params[6] - Game.bounds[0], effect.params[7] - Game.bounds[1], (effect.params[2] & 32) == 32);
			}
		}
	}

	/** Flies (unless flagged 64), hits what its flags allow, then steps its animation. */
	private void update() {
		AnimationData set = Actor.animations[params[3]];
		boolean staying = (params[2] & 64) == 64;
		if (!staying) {
			double radians = Math.toRadians(params[10]);
			// Each axis is truncated to short on its own. Example: speed 5 at 30 degrees moves 4
			// right and 2 down.
			params[6] += (short) (params[11] * Math.cos(radians));
			params[7] += (short) (params[11] * Math.sin(radians));
			// A flying effect lives at most 30 ticks: the 31st update removes it before it can hit
			// anything.
			if (++params[12] > 30) {
				remove();
				return;
			}
		}
		boolean hit = false;
		// A flying effect hits on every frame, one that stays only on its hit frames.
		if (!staying || (set.frameData[set.frameOffsets[params[4]] + (frameState[0] << 1)] & 0x8000) != 0) {
			short[] box = set.getBox((byte) 1, params[4], frameState[0]);
			CollisionUtil.translate(box, params[6], params[7]);
			for (int i = 0; (params[2] & 4) == 4 && i < Game.players.length; i++) {
				Hero hero = Game.players[i];
				// hasFlag(24) needs both bit 8 and bit 16 on the hero.
				if (hero.hasFlag(24) && !hero.hasFlag(256) && CollisionUtil.rectsOverlap(box, hero.getBodyBox())
						&& hero.takeHit(owner)) {
					hit = true;
				}
			}
			for (int i = 0; (params[2] & 8) == 8 && i < Game.actors.length; i++) {
				Actor actor = Game.actors[i];
				if (actor != null && actor.hasFlag(8) && !actor.hasFlag(128) && !actor.hasFlag(256)
						&& (Game.typeFlags[actor.attrs[0]] & 1) == 1
						&& CollisionUtil.rectsOverlap(box, actor.getBodyBox()) && actor.onHit(owner, true)) {
					hit = true;
				}
			}
		}
		set.advance(params[4], frameState);
		// A flying effect ends after the tick of its first hit, and it may hit several targets in
		// that tick. A staying effect ends when its animation wraps back to {0, 0}.
		if (hit && !staying || staying && frameState[0] == 0 && frameState[1] == 0) {
			remove();
		}
	}

	public void remove() {
		params[0] = -1;
	}
}
