import javax.microedition.lcdui.Image;

/**
 * Small marks drawn over item icons.
 */
public final class Icons {
   public static Image checkIcon = ImageLoader.loadImage("/check.png");
}
