/**
 * Sends a line to the larger program's chat channels (not in this repository).
 */
public final class ChatSender {
   public final void send(String line) {
   }
}
