import javax.microedition.lcdui.Graphics;

/**
 * Type 6 element: a number (a count or an amount of money) set by code.
 */
public final class NumberField extends ListItem {
	public long value;
	/** 2: an amount of 元宝 (coins), shown with its name. */
	public byte style;

	public NumberField(Scene scene) {
		super(scene);
		super.type = 6;
	}

	public final void paint(Graphics gfx, short scroll) {
		Painter.drawText(this.style == 2 ? this.value + "元宝" : String.valueOf(this.value), super.x, super.y - scroll, GameConfig.boxWidth, -1, Colors.defaultText, gfx);
	}

	public final void handleKey(int key) {
		super.hintPanel.selectSlot(super.id, key);
	}
}
