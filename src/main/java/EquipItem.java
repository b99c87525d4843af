/**
 * An item worn in one of an actor's equipment slots.
 */
public final class EquipItem extends Item {
}
