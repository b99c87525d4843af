/*
 * Loads a screen from a resource stream: the clip rectangle, the active id, the scroll values and
 * a counted list of typed elements. Each element is built by kind, read, coloured and stored in a
 * hashtable keyed by its id string. Direction keys move the selection through each element's
 * neighbour ids via selectSlot and setActiveId, which also recompute the scroll. Other keys go
 * through handleKey to the active element and may record a focus direction. paint draws every
 * element inside the clip at the current scroll, then a scroll bar. Soft-key items found while
 * loading decide groupState.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Scene {
	short clipX;
	short clipY;
	short clipWidth;
	short clipHeight;
	public int frameCount = 0;
	public byte activeId;
	private boolean activeChanged = false;
	short anchorX;
	public short scrollOffset;
	private short scrollEnd;
	/**
	 * -1 means no soft-key item was read, 0 or 1 means only that side was seen, and 2 means both
	 * sides were seen. It is set only by readFrom.
	 */
	byte groupState = -1;
	public static byte STATE_FIRST = 0, STATE_SECOND = 1, STATE_BOTH = 2;
	/**
	 * -1 means none. handleKey sets 0 or 1 from the soft-key codes, and clearFocus resets it.
	 */
	byte focusDirection = -1;
	/**
	 * -1000 means no pending edge. selectSlot stores the direction here when the neighbour in that
	 * direction is the slot itself.
	 */
	int pendingIndex = -1000;
	/**
	 * Keys are String.valueOf(id), so a second element with the same id replaces the first.
	 * Hashtable enumeration order is unspecified, so paint order need not follow file order.
	 */
	private Hashtable elements = new Hashtable();
	private ListItem focused = null;
	private boolean needsRedraw = false;
	private byte mode = 0;
	private short pageHeight;
	private byte lastKey = -1;
	private boolean locked = false;

	/**
	 * MIDP key codes -1, -2, -3 and -4 (up, down, left, right) pick the up, down, left and right
	 * neighbour. Any other code leaves the target at -1, which setActiveId ignores. slotId must
	 * name a stored element.
	 */
	public final void selectSlot(byte slotId, int direction) {
		this.pendingIndex = -1000;
		ListItem item = this.getElement(slotId);
		byte target = -1;
		switch(direction) {
		case -1:
			// Neighbour ids below zero mean no neighbour and collapse to -1.
			target = item.upId > -1 ? item.upId : -1;
			break;
		case -2:
			target = item.downId > -1 ? item.downId : -1;
			break;
		case -3:
			target = item.leftId > -1 ? item.leftId : -1;
			break;
		case -4:
			target = item.rightId > -1 ? item.rightId : -1;
		}

		// a neighbour that points back to the slot itself marks an edge
		if(target == slotId) {
			this.pendingIndex = direction;
		} else {
			this.setActiveId(target);
		}
	}

	public final byte getActiveId() {
		return this.activeId;
	}

	public final void setActiveId(byte id) {
		if(id != -1) {
			this.pendingIndex = -1000;
			ListItem previous;
			// If the current activeId names no element, nothing changes. The first activation
			// therefore needs activeId to already name a stored element.
			if((previous = this.getElement(this.activeId)) == null) {
				return;
			}

			previous.setSelected(false);
			// Only leaving a type 10 element for a different id raises this flag.
			// consumeActiveChanged reads the flag and clears it.
			this.activeChanged = previous.type == 10 && id != this.activeId;
			this.activeId = id;
			ListItem current;
			(current = this.getElement(id)).setSelected(true);
			this.focused = current;
			// Scroll so the item's bottom edge fits the clip. With clipY 20, clipHeight 100, y 110
			// and height 30, bottom is 140, scrollOffset is 20 and scrollEnd is 120.
			short bottom = (short)(current.y + current.height);
			if(bottom - (this.clipY + this.clipHeight) > 0) {
				this.scrollOffset = (short)(bottom - (this.clipY + this.clipHeight));
			} else {
				this.scrollOffset = 0;
			}

			// scrollEnd is the item's bottom measured from the clip top, and paint passes it to
			// the scroll bar.
			this.scrollEnd = (short)(bottom - this.clipY);
		}
	}

	public final ListItem getFocused() {
		return this.focused;
	}

	public final void clearFocus() {
		this.focused = null;
		this.focusDirection = -1;
	}

	public final void handleKey(int key) {
		if(this.activeId != -1) {
			ListItem item;
			if((item = this.getElement(this.activeId)) != null) {
				item.handleKey(key);
				if(item.focusable) {
					if(item.type == 9) {
						ListModel list = (ListModel)item;
						// A type 9 list that is at index 0 after the key stops being focusable.
						if(list.index == 0) {
							item.focusable = false;
						}
					}

					if(this.groupState == 0) {
						if(key == -5 || key == -6) {
							this.focusDirection = 0;
						}
					} else if(this.groupState == STATE_SECOND) {
						// For example, with groupState 2 a key of -7 sets direction 1, while -5 or
						// -6 sets direction 0.
						if(key == -5 || key == -7) {
							this.focusDirection = 1;
						}
					} else if(this.groupState == STATE_BOTH) {
						if(key == -5 || key == -6) {
							this.focusDirection = 0;
						} else if(key == -7) {
							this.focusDirection = 1;
						}
					}
				}

				// focusDirection stays set until clearFocus, so every later key keeps pointing
				// focused at the active item.
				if(this.focusDirection != -1) {
					this.focused = item;
				}

			}
		}
	}

	public final void paint(Graphics gfx) {
		if(this.frameCount < 16777215) {
			// The counter wraps to 0 after reaching 16777215 instead of growing without bound.
			++this.frameCount;
		} else {
			this.frameCount = 0;
		}

		gfx.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
		Enumeration items = this.elements.elements();

		while(items.hasMoreElements()) {
			ListItem item = (ListItem)items.nextElement();
			// hidden detail panels are skipped here
			if(item.type == 7 && ((DetailPanel)item).hidden) {
				continue;
			}

			item.paint(gfx, this.scrollOffset);
		}

		// A hidden detail panel is skipped in the loop but, when it is the active element, is
		// painted after all the others, so it ends up on top.
		if(this.activeId != -1) {
			ListItem active;
			if((active = this.getElement(this.activeId)) != null && active.type == 7) {
				DetailPanel panel = (DetailPanel)active;
				if(panel.hidden) {
					active.paint(gfx, this.scrollOffset);
				}
			}
		}

		Painter.drawScrollBar(this.anchorX, this.clipHeight, this.scrollEnd, this.clipX + this.clipWidth - 3, this.clipY, this.clipHeight, gfx);
		Painter.resetClip(gfx);
	}

	public final void loadFromResource(String path) {
		if(null != path) {
			try {
				DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
				this.readFrom(stream);
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public final void readFrom(DataInputStream stream) {
		try {
			this.clipX = stream.readShort();
			this.clipY = stream.readShort();
			this.clipWidth = stream.readShort();
			this.clipHeight = stream.readShort();
			this.activeId = stream.readByte();
			// This byte is read and discarded to stay aligned with the data that follows.
			stream.readByte();
			this.anchorX = stream.readShort();
			this.scrollEnd = stream.readShort();
			byte count = stream.readByte();

			for(byte i = 0; i < count; ++i) {
				byte kind = stream.readByte();
				ListItem element = null;
				// Kinds outside 1 to 14 create no element and read none of that element's bytes.
				switch(kind) {
				case 1:
					element = new Label(this);
					break;
				case 2:
					element = new KindTwoItem(this);
					break;
				case 3:
					element = new HelpPage(this);
					break;
				case 4:
					element = new Icon(this);
					break;
				case 5:
					element = new Message(this);
					break;
				case 6:
					element = new NumberField(this);
					break;
				case 7:
					element = new DetailPanel(this);
					break;
				case 8:
					element = new TableList(this);
					break;
				case 9:
					element = new ListModel(this);
					break;
				case 10:
					element = new Holder(this, new Scene());
					break;
				case 11:
					element = new SoftKeyItem(this);
					break;
				case 12:
					element = new ItemSlot(this);
					break;
				case 13:
					element = new KindThirteenItem(this);
					break;
				case 14:
					element = new ItemGrid(this);
				}

				if(element != null) {
					element.readFrom(stream);
					element.initColors();
					this.addElement(element);
					// The soft-key value walks groupState. For example, value 0 and then value 1
					// takes it from -1 to 0 to 2, and a repeated side leaves it unchanged.
					if(kind == 11) {
						byte side;
						if((side = ((SoftKeyItem)element).value) == 0) {
							if(this.groupState == -1) {
								this.groupState = 0;
							} else if(this.groupState == 1) {
								this.groupState = 2;
							}
						} else if(side == 1) {
							if(this.groupState == -1) {
								this.groupState = 1;
							} else if(this.groupState == 0) {
								this.groupState = 2;
							}
						}
					}
				}
			}

			// Until markLoaded runs, loading reapplies the stored active id. That deselects and
			// reselects the same element and sets the scroll for it.
			if(0 == this.loadState) {
				this.setActiveId(this.activeId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void deactivateActive() {
		ListItem active;
		if((active = this.getElement(this.activeId)) != null) {
			active.setSelected(false);
		}

		// The active id becomes 0, not -1, so element 0 is treated as active afterwards.
		this.activeId = 0;
	}

	public final void disposeElements() {
		Enumeration items = this.elements.elements();

		while(items.hasMoreElements()) {
			((ListItem)items.nextElement()).update();
		}

		this.elements.clear();
	}

	public final ListItem getElement(byte id) {
		return (ListItem)this.elements.get(String.valueOf(id));
	}

	public final boolean isEditing() {
		return false;
	}

	public final short getPageHeight() {
		return this.pageHeight;
	}

	public final short getMinScroll() {
		return 0;
	}

	public final void setClipY(short y) {
		this.clipY = y;
	}

	public final short getClipWidth() {
		return this.clipWidth;
	}

	public final short getClipHeight() {
		return this.clipHeight;
	}

	public final void setClipHeight(short height) {
		this.clipHeight = height;
	}

	public final byte getMode() {
		return this.mode;
	}

	public final byte getLastKey() {
		return this.lastKey;
	}

	public final void setLastKey(byte key) {
		this.lastKey = key;
	}

	private byte loadState = 0;

	public final byte getLoadState() {
		return this.loadState;
	}

	public final void markLoaded(byte state) {
		// The argument is ignored; the state always becomes 1.
		this.loadState = 1;
	}

    public final boolean isLocked() {
		return this.locked;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final int getElementCount() {
		return this.elements.size();
	}
	public final void addElement(ListItem element) {
		this.elements.put(String.valueOf(element.id), element);
	}

	// unlinks the element from its neighbours before removing it
	public final void removeElement(int index) {
		// The index is narrowed to a byte, and an element with that id must exist. Neighbours are
		// spliced, so if A's right is B and B's right is C, removing B makes A's right C and C's
		// left A.
		byte id = (byte)index;
		ListItem removed = this.getElement(id);

		ListItem neighbour;
		if((neighbour = this.getElement(removed.leftId)) != null) {
			neighbour.rightId = removed.rightId;
		}

		if((neighbour = this.getElement(removed.rightId)) != null) {
			neighbour.leftId = removed.leftId;
		}

		if((neighbour = this.getElement(removed.upId)) != null) {
			neighbour.downId = removed.downId;
		}

		if((neighbour = this.getElement(removed.downId)) != null) {
			neighbour.upId = removed.upId;
		}

		this.elements.remove(String.valueOf(id));
	}

	public final boolean consumeActiveChanged() {
		boolean changed = this.activeChanged;
		this.activeChanged = false;
		return changed;
	}

	public final void applyClip(Graphics gfx) {
		// setActiveId never stores a negative offset, but scrollOffset is public, and a negative
		// value drops the clip here.
		if(this.scrollOffset < 0) {
			Painter.resetClip(gfx);
		} else {
			gfx.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
		}
	}
}
