import java.util.Vector;

/**
 * A dropped pickup that the hero collects on proximity: an item, a consumable, or money.
 */
public class ItemPickup extends Actor {
    private int pickupType;
    private Item item;
    private short value;
    private int lifetime = 10000;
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

        ItemPickup slash = new ItemPickup();
        Game.actors[slot] = slash;
        // Field setup mirrors TEMPLATE; attrs[1] stores the slot, which tryPickup uses to remove
        // itself.
        slash.attrs = new short[15];

        slash.attrs[1] = (short) slot;
        slash.attrs[4] = 0;
        slash.attrs[5] = -1;
        slash.attrs[6] = (short) Game.actorDefaults[1];
        slash.attrs[7] = 0;
        slash.attrs[8] = 0;
        slash.attrs[9] = 0;
        slash.setFlag(8);
        slash.setFlag(16);

        slash.warnWhenFull = true;

        if (slash != null) {
            switch (kind) {
                case -1:
                    Vector parts = new Vector();

                    slash.item = Item.rollDrop(source, parts);

                    // When the roll yields a consumable, its first element is parsed as a
                    // consumable index.
                    if (parts.size() > 0) {
                        slash.value = (short) Integer.parseInt((String) parts.elementAt(0));
                        slash.attrs[7] = 13;
                        slash.pickupType = 1;
                    } else if (slash.item != null) {
                        switch (slash.item.getCategory()) {
                            case 0:
                                slash.attrs[7] = 8;
                                break;
                            case 1:
                                slash.attrs[7] = 10;
                                break;
                            case 2:
                                slash.attrs[7] = 9;
                                break;
                            case 3:
                                slash.attrs[7] = 11;
                                break;
                            case 4:
                                slash.attrs[7] = 12;
                        }

                        slash.pickupType = 0;
                    } else {
                        Game.actors[slot] = null;
                        return (ItemPickup) null;
                    }
                    break;
                case 2:
                    // For kind 2, source is taken as an amount of money.
                    slash.value = (short) source;
                    slash.attrs[7] = 14;
                    slash.pickupType = 2;
            }
            return slash;
        }
        return null;
    }

    public boolean dispatchState() {
        boolean picked = false;
        boolean remove = false;

        int dx = Math.abs(getPanel().attrs[8] - this.attrs[8]);
        int dy = Math.abs(getPanel().attrs[9] - this.attrs[9]);

        // Pickup needs the hero strictly within rangeX and rangeY of this actor on both axes.
        if ((dx < GameConfig.rangeX) && (dy < GameConfig.rangeY)) {
            switch (this.pickupType) {
                case 0:
                    picked = getPanel().addItem(this.item);
                    if (picked) {
                        getPanel().showPopup(0, this.item.getName());
                    }
                    break;
                case 1:
                    picked = getPanel().addConsumable(this.value, 1);
                    if (picked) {
                        getPanel().showPopup(0, Item.consumableInfo[this.value][0]);
                    }
                    break;
                case 2:
                    picked = getPanel().addGold(this.value);
                    if (picked) {
                        getPanel().showPopup(0, "金钱" + this.value);
                    }

            }

            // The full-inventory warning is shown only once per pickup.
            if ((!picked) && (this.warnWhenFull)) {
                Game.players[0].showPopup(0, "装备栏已满！");
                this.warnWhenFull = false;
            } else if (picked) {
                remove = true;
            }
        }

        // Post-decrement: removal happens after about 10001 ticks, whether or not the item was
        // picked up.
        if (this.lifetime-- < 0) {
            remove = true;
        }

        if (remove) {
            Game.actors[this.attrs[1]] = null;
        }

        // Always true, whether or not anything was picked up or removed.
        return true;
    }

    public Hero getPanel() {
        return Game.players[0];
    }

    public byte[][] getPassMasks() {
        return (byte[][]) null;
    }

    public void initState() {
    }

    public void updateFrame() {
    }

    static {
        short[] arrayOfShort = new short[15];
        arrayOfShort[4] = 0;
        arrayOfShort[5] = -1;
        arrayOfShort[6] = ((short) Game.actorDefaults[1]);
        arrayOfShort[7] = 0;
        arrayOfShort[8] = 0;
        arrayOfShort[9] = 0;

        TEMPLATE = arrayOfShort;
    }
}
