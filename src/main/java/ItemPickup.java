/*
 * Places a collectible in a free Game.actors slot and clears that slot once the player takes it or
 * it times out. create picks one of three payloads: a rolled item, a rolled consumable or a gold
 * amount. It records the choice in pickupType and in a distinct attrs[7] code. dispatchState
 * compares the player's attrs[8]/attrs[9] with the pickup's and offers the payload when both gaps
 * are under GameConfig.rangeX/rangeY. It removes itself through the slot index kept in attrs[1].
 */
import java.util.Vector;

public class ItemPickup extends Actor {
    /**
     * 0 means item, 1 means a consumable index held in value, and 2 means a gold amount held in
     * value.
     */
    private int pickupType;
    private Item item;
    private short value;
    /**
     * Counted down once per dispatchState call; the post-decrement test first sees -1 on the
     * 10002nd call, and that call removes the pickup.
     */
    private int lifetime = 10000;
    /**
     * Lets the failure message appear at most once for each pickup.
     */
    private boolean warnWhenFull;

    private static final short[] TEMPLATE;

    /**
     * Returns null when no actor slot is free or a random drop rolls nothing; the slot is then
     * left free.
     */
    public static final ItemPickup create(byte kind, int source) {
        int slot = Game.findFreeActorSlot();
        if (slot == -1) {
            return null;
        }

        ItemPickup pickup = new ItemPickup();
        Game.actors[slot] = pickup;
        // Field setup mirrors TEMPLATE; attrs[1] stores the slot, which dispatchState uses to remove
        // itself.
        pickup.attrs = new short[15];

        pickup.attrs[1] = (short) slot;
        pickup.attrs[4] = 0;
        pickup.attrs[5] = -1;
        pickup.attrs[6] = Game.actorDefaults[1];
        pickup.attrs[7] = 0;
        pickup.attrs[8] = 0;
        pickup.attrs[9] = 0;
        pickup.setFlag(8);
        pickup.setFlag(16);

        pickup.warnWhenFull = true;

        if (pickup != null) {
            switch (kind) {
                case -1:
                    // rollDrop fills parts for a consumable drop, and its first element is parsed
                    // as the consumable index, so a non-numeric string throws
                    // NumberFormatException.
                    Vector parts = new Vector();

                    pickup.item = Item.rollDrop(source, parts);

                    if (parts.size() > 0) {
                        pickup.value = (short) Integer.parseInt((String) parts.elementAt(0));
                        pickup.attrs[7] = 13;
                        pickup.pickupType = 1;
                    } else if (pickup.item != null) {
                        // A category outside 0..4 leaves attrs[7] at 0 from the setup above.
                        switch (pickup.item.getCategory()) {
                            case 0:
                                pickup.attrs[7] = 8;
                                break;
                            case 1:
                                pickup.attrs[7] = 10;
                                break;
                            case 2:
                                pickup.attrs[7] = 9;
                                break;
                            case 3:
                                pickup.attrs[7] = 11;
                                break;
                            case 4:
                                pickup.attrs[7] = 12;
                        }

                        pickup.pickupType = 0;
                    } else {
                        Game.actors[slot] = null;
                        return null;
                    }
                    break;
                case 2:
                    // For kind 2, source is the gold amount itself, cut to a short.
                    pickup.value = (short) source;
                    pickup.attrs[7] = 14;
                    pickup.pickupType = 2;
            }
            return pickup;
        }
        return null;
    }

    public boolean dispatchState() {
        boolean picked = false;
        boolean remove = false;

        int dx = Math.abs(getPlayer().attrs[8] - this.attrs[8]);
        int dy = Math.abs(getPlayer().attrs[9] - this.attrs[9]);

        // The test is strict: with rangeX 16, a gap of 15 is in reach and a gap of 16 is not.
        if ((dx < GameConfig.rangeX) && (dy < GameConfig.rangeY)) {
            switch (this.pickupType) {
                case 0:
                    picked = getPlayer().addItem(this.item);
                    if (picked) {
                        getPlayer().showPopup(0, this.item.getName());
                    }
                    break;
                case 1:
                    picked = getPlayer().addConsumable(this.value, 1);
                    if (picked) {
                        getPlayer().showPopup(0, Item.consumableInfo[this.value][0]);
                    }
                    break;
                case 2:
                    picked = getPlayer().addGold(this.value);
                    if (picked) {
                        getPlayer().showPopup(0, "金钱" + this.value);
                    }

            }

            // A refused pickup stays on the map and is offered again on each later in-range call;
            // only the first refusal shows the message.
            if ((!picked) && (this.warnWhenFull)) {
                Game.players[0].showPopup(0, "装备栏已满！");
                this.warnWhenFull = false;
            } else if (picked) {
                remove = true;
            }
        }

        if (this.lifetime-- < 0) {
            remove = true;
        }

        if (remove) {
            Game.actors[this.attrs[1]] = null;
        }

        return true;
    }

    public Hero getPlayer() {
        return Game.players[0];
    }

    public byte[][] getPassMasks() {
        return null;
    }

    public void initState() {
    }

    public void updateFrame() {
    }

    static {
        // Runs at class load and reads Game.actorDefaults[1] at that moment, so that array must be
        // filled before ItemPickup is first used.
        short[] template = new short[15];
        template[4] = 0;
        template[5] = -1;
        template[6] = Game.actorDefaults[1];
        template[7] = 0;
        template[8] = 0;
        template[9] = 0;

        TEMPLATE = template;
    }
}
