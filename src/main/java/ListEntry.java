import javax.microedition.lcdui.Graphics;

/**
 * One entry of TipManager: its channel is the slot it shows in, and its duration counts down one
 * per isFinished call (one per frame); -1 never runs out.
 */
public abstract class ListEntry {
   public int x;
   public int y;
   public int width;
   public int height;
   public byte style;
   public String text;
   public int color;
   public byte showMode;
   private byte channel;
   private byte priority;
   private short duration;

   public ListEntry(byte channel, String text, byte style, byte priority, short duration, int color) {
      this.channel = channel;
      this.text = text;
      this.style = style;
      this.priority = priority;
      this.duration = duration;
      this.color = color;
   }

   public final byte getChannel() {
      return this.channel;
   }

   public final byte getPriority() {
      return this.priority;
   }

   public final short getDuration() {
      return this.duration;
   }

   public final void setDuration(short duration) {
      this.duration = duration;
   }

   public final String getText() {
      return this.text;
   }

   public boolean isFinished() {
      if(this.duration == -1) {
         return false;
      }
      return --this.duration <= 0;
   }

   public abstract void paint(Graphics g);

   public void dispose() {
      this.text = null;
   }

   // The channel-0 merge in TipManager compares a new tip with the queued or shown one by content.
   public boolean equals(Object o) {
      if(!(o instanceof ListEntry)) {
         return false;
      }
      ListEntry other = (ListEntry)o;
      return other.channel == this.channel && other.style == this.style && this.text != null && this.text.equals(other.text);
   }
}
