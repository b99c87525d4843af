/**
 * Type-4 item holding a raw byte array; it starts empty and not visible.
 */
public final class BinaryAsset extends Item
{
	public boolean visible;
	public byte[] data;
	
	public BinaryAsset()
	{
		this.visible = false;
		this.data = null;
		
		this.type = 4;
	}
}
