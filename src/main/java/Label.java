/*
 * Defines an item of type 1 that shows either text (kind 0) or an effect image picked by
 * imageIndex (kind 1). It reads its style flags after the shared item data. Selection, set by the
 * owner through setSelected, switches on the fill, border and highlight styling. Keys are passed
 * to hintPanel's selectSlot to move between neighbouring slots. update drops the text, and create
 * builds a plain text label in code without a stream.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Label extends ListItem {
	private byte kind;
	private byte imageIndex;
	String text;
	private boolean outlined;
	private boolean highlighted;
	private boolean filled;
	private boolean selected = false;
	private int normalColor;
	private int highlightColor;
	private int fillColor;
	private int borderColor;
	public final void initColors() {
		super.initColors();
		normalColor = 7586515;
		highlightColor = 16777215;
		fillColor = Colors.selectionFill;
		borderColor = 6178362;
	}

	public Label(Scene scene) {
		super(scene);
		super.type = 1;
	}

	public final void readFrom(DataInputStream stream) {
		try {
            super.readFrom(stream);
			this.kind = stream.readByte();
			this.imageIndex = stream.readByte();
			this.outlined = stream.readBoolean();
			this.highlighted = stream.readBoolean();
			this.filled = stream.readBoolean();
			// These four bytes are read and discarded so the stream stays positioned at the start
			// of the next element.
			stream.readByte();
			stream.readByte();
			stream.readByte();
			stream.readByte();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public final void paint(Graphics gfx, short scroll) {
		if(this.kind == 0) {
			if(this.selected) {
				if(this.filled) {
					gfx.setColor(this.fillColor);
					gfx.fillRect(super.x, super.y - scroll, super.width, super.height);
				}

				// When outlined, the text is drawn once in the normal colour here and then drawn
				// again just below, so the later colour is the one left on top.
				if(this.outlined) {
					gfx.setColor(this.borderColor);
					gfx.drawRect(super.x, super.y - scroll, super.width, super.height);
					Painter.drawText(this.text, super.x, super.y - scroll, GameConfig.boxWidth, -1, this.normalColor, gfx);
				}

				if(this.highlighted) {
					Painter.drawText(this.text, super.x, super.y - scroll, GameConfig.boxWidth, -1, this.highlightColor, gfx);
				} else {
					Painter.drawText(this.text, super.x, super.y - scroll, GameConfig.boxWidth, -1, this.normalColor, gfx);
				}
			} else {
				Painter.drawText(this.text, super.x, super.y - scroll, GameConfig.boxWidth, -1, this.normalColor, gfx);
			}
		} else if(this.kind == 1) {
			// imageIndex comes straight from the stream and indexes effectImages with no range
			// check.
			gfx.drawImage(GameConfig.effectImages[this.imageIndex], super.x, super.y - scroll, GameConfig.boxWidth);
			if(this.selected) {
				gfx.setColor(this.borderColor);
				gfx.drawRect(super.x, super.y - scroll, super.width, super.height);
			}
		}

	}

	public final void handleKey(int key) {
		super.hintPanel.selectSlot(super.id, key);
		// -1000 is the marker for no pending edge. Any other value after selectSlot, such as a
		// direction that pointed back to this slot, locks the panel.
		if(super.hintPanel.pendingIndex != -1000) {
			super.hintPanel.setLocked(true);
		}

	}

	public final void update() {
		// Scene.disposeElements calls update on every element before clearing its table, so this
		// releases the label's text.
		this.text = null;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * initColors is not called here, so normalColor is the default text colour while the fill and
	 * border colours stay zero. A later initColors call would overwrite normalColor.
	 */
	public static ListItem create(Scene scene, byte id, short x, short y, String text) {
		Label label;
		(label = new Label(scene)).id = id;
		label.x = x;
		label.y = y;
		label.height = (short) GameConfig.fontHeight;
		label.visible = false;
		label.text = text;
		label.normalColor = Colors.defaultText;
		return label;
	}
}
