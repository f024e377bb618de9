import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The animations of one sprite set: frameCounts and frameOffsets per animation id, two words per
 * frame in frameData (image region | duration << 10 | 0x8000 on a hit frame, index into boxes),
 * and per box the body and the attack rectangle around the feet.
 */
public class AnimationData {
	public short[] frameCounts;
	public short[] frameOffsets;
	public short[] frameData;
	public short[][] boxes;
	public PalettedImageSet images;
	public int palette;

	/** Moves the cursor {frame, tick} on by one tick; it wraps to {0, 0} after the last frame. */
	public void advance(short anim, short[] cursor) {
		cursor[1]++;
		// The tick counter is already 1 when compared, so a frame with duration 0 lasts one tick,
		// like duration 1.
		if (cursor[1] >= ((frameData[frameOffsets[anim] + (cursor[0] << 1)] >> 10) & 31)) {
			cursor[1] = 0;
			cursor[0]++;
			if (cursor[0] >= frameCounts[anim]) {
				cursor[0] = 0;
			}
		}
	}

	public void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean mirror) {
		images.select(0, palette);
		// The low 10 bits of the first word select the image region.
		images.draw(g, frameData[frameOffsets[anim] + (frame << 1)] & 1023, x, y,
				mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, Graphics.BOTTOM | Graphics.HCENTER);
	}

	public void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean mirror, int facing) {
		drawFrame(g, anim, frame, x, y, mirror || facing == 1);
	}

	/** Type 0 is the body box, 1 the attack box: a new {x1, y1, x2, y2} relative to the feet. */
	public short[] getBox(byte type, short anim, short frame) {
		// The second frame word indexes boxes. A new array is returned on each call, so callers
		// may move or mirror it.
		short[] box = boxes[frameData[frameOffsets[anim] + (frame << 1) + 1]];
		return new short[] { box[type << 2], box[(type << 2) + 1], box[(type << 2) + 2], box[(type << 2) + 3] };
	}
}
