/**
 * A bag item whose constructor always sets its type to 5, with int fields exp, expCap and gas.
 */
public final class GasCard extends Item {
	public int exp;
	public int expCap;
	public int gas;

	public GasCard() {
		super.type = 5;
	}
}
