/*
 * Holds one socket connection for the engine and frames packets in both directions. The
 * constructor opens the socket and both streams, marks the connection ready and lets the engine
 * send its first packet. readPacket is static but takes an instance: it checks the marker and
 * length, reads the body and appends it to a growable buffer. flushBuffer hands the gathered bytes
 * to the engine's incoming reader or to the game screen's reader. sendPacket writes the same
 * marker, a length, the current state byte, the command and the body.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

public final class TcpNetwork {
   private static String host = "login.server.example";
   /**
    * The host plus port 19002, built in the static block; the one-argument constructor connects
    * here.
    */
   static String defaultAddress;
   /**
    * sendPacket writes only while this is true; the static block, the constructor and readPacket
    * set it.
    */
   public static boolean enabled;
   public static boolean connected;
   /**
    * Holds one of the STATE_ codes: closed during construction, then connected or connect-failed,
    * and send-failed after a write error.
    */
   public byte state;
   public static byte STATE_CLOSED;
   private static byte STATE_SEND_FAILED;
   public static byte STATE_CONNECTING;
   private static byte STATE_CONNECT_FAILED;
   public static byte STATE_CONNECTED;
   /**
    * Receive buffer of 10240 bytes at first; appendPacket grows it, and flushBuffer mode 0 shrinks
    * it back.
    */
   private byte[] buffer;
   /**
    * Number of valid bytes at the front of buffer; flushBuffer and close reset it to 0.
    */
   private int bufferLength;
   /**
    * Body of the last packet read, valid for its first packetLength bytes.
    */
   private byte[] packet;
   private SocketConnection socket;
   /**
    * The streams are static, so close on any instance closes the streams of the most recent
    * connection.
    */
   public static DataInputStream inputStream;
   private static DataOutputStream outputStream;
   private static InputStream rawInput;
   private static OutputStream rawOutput;
   private static String connectionUrl;
   public static byte flags;
   private GameEngine engine;
   private SocketReader reader;
   private int packetLength;

   public TcpNetwork(GameEngine engine) {
      this(engine, defaultAddress);
      System.out.println("----DNS_F5_4_AUTHENTICATE----");
   }

   public TcpNetwork(GameEngine engine, String address) {
      this.buffer = new byte[10240];
      this.bufferLength = 0;
      // The address comes without a scheme, as host:port, and is turned into a socket URL held in
      // a static field.
      connectionUrl = (new StringBuilder()).append("socket://").append(address).toString();
      System.out.println((new StringBuilder()).append("TcpNetwork.TcpNetwork():connection =").append(connectionUrl).toString());
      this.state = STATE_CLOSED;
      this.engine = engine;
      connected = true;

      try {
         // Mode 3 is Connector.READ_WRITE, and no timeout exceptions are requested.
         this.socket = (SocketConnection)Connector.open(connectionUrl, 3, false);
         // By the SocketConnection constants, KEEPALIVE and DELAY are set to 0 and LINGER to 5.
         this.socket.setSocketOption((byte)2, 0);
         this.socket.setSocketOption((byte)0, 0);
         this.socket.setSocketOption((byte)1, 5);
         inputStream = ((InputConnection)this.socket).openDataInputStream();
         outputStream = ((OutputConnection)this.socket).openDataOutputStream();
         this.reader = new SocketReader(this);
         // State becomes connected only after both streams and the reader exist. Any failure
         // before that runs close to drop partly opened resources.
         this.state = STATE_CONNECTED;
         GameEngine.connecting = false;
         GameEngine.reconnecting = false;
         GameConfig.lastTickTime = ImageLoader.currentTime();
         enabled = true;
         // Runs last, once the output stream is open, so the first packet can be written.
         this.engine.sendBufferedData(this);
      } catch (Exception e) {
         this.close();
         // close does not touch state, so the failure state is set after it.
         this.state = STATE_CONNECT_FAILED;
         GameEngine.reconnecting = false;
         e.printStackTrace();
      }

   }

   public final void close() {
      // The reader is detached first, so closing the streams under it does not count as its failure.
      if(this.reader != null) {
         SocketReader.stop(this.reader);
      }

      if(inputStream != null) {
         try {
            inputStream.close();
         } catch (IOException ignored) {
         }
      }

      if(outputStream != null) {
         try {
            outputStream.close();
         } catch (IOException ignored) {
         }
      }

      if(this.socket != null) {
         try {
            Connection connection = this.socket;
            connection.close();
         } catch (IOException ignored) {
         }
      }

      // The static stream fields are nulled, so sendPacket finds no output stream and returns
      // false.
      rawInput = null;
      inputStream = null;
      rawOutput = null;
      outputStream = null;
      this.socket = null;
      this.bufferLength = 0;
      this.reader = null;
   }

   private synchronized void appendPacket() {
      try {
         // Grows in 3072-byte steps until the packet fits. For example, 10000 buffered bytes plus
         // a 500-byte packet need 10500, so a 10240-byte buffer becomes 13312.
         while(this.bufferLength + this.packetLength > this.buffer.length) {
            byte[] grown = new byte[this.buffer.length + 3072];
            System.arraycopy(this.buffer, 0, grown, 0, this.buffer.length);
            this.buffer = grown;
         }

         System.arraycopy(this.packet, 0, this.buffer, this.bufferLength, this.packetLength);
         this.bufferLength += this.packetLength;
      } catch (ArrayIndexOutOfBoundsException e) {
         System.err.println((new StringBuilder()).append("setBuffData=").append(e.getMessage()).toString());
      }

   }

   /**
    * While initialized, data goes to engine.incoming; otherwise it goes to the game screen's
    * reader, which must exist then. Mode 0 also shrinks a grown buffer back to 10240 bytes.
    */
   public final synchronized void flushBuffer(byte mode) {
      if(this.bufferLength > 0) {
         if(GameEngine.initialized) {
            this.engine.incoming.write(this.buffer, this.bufferLength);
         } else {
            this.engine.gameScreen.gameState.reader.write(this.buffer, this.bufferLength);
         }

         // Once the bytes are written to the reader, they are counted as gone.
         this.bufferLength = 0;
         if(mode == 0 && this.buffer.length > 10240) {
            this.buffer = new byte[10240];
         }

      }
   }

   public final boolean sendPacket(int command, byte[] data) {
      if(!enabled) {
         return false;
      } else if(outputStream == null) {
         return false;
      } else {
         try {
            // The frame is a marker short 9253, a length short, a state byte, a command short and
            // the body. The length counts the body plus three bytes, so a 4-byte body writes 7.
            outputStream.writeShort(9253);
            outputStream.writeShort((short)(data.length + 3));
            if(GameEngine.initialized) {
               NetworkClient.onSend();
            }

            // The state byte written is the value before popState runs, so the pop only affects
            // later packets.
            outputStream.writeByte(GameConfig.currentState);
            if(GameConfig.popStateAfterSend) {
               GameConfig.popStateAfterSend = false;
               GameConfig.popState();
            }

            outputStream.writeShort((short)command);
            outputStream.write(data);
            outputStream.flush();
            return true;
         } catch (IOException e) {
            // A write error is reported through state and the return value rather than thrown.
            this.state = STATE_SEND_FAILED;
            e.printStackTrace();
            return false;
         }
      }
   }

   public static boolean isGameServerUrl(String url) {
      System.out.println((new StringBuilder()).append("TcpNetwork.isUrlGS(): url = ").append(url).toString());
      // True for any address that StringUtil.isEmpty does not report as empty; no format is
      // checked.
      return !StringUtil.isEmpty(url);
   }

   static void readPacket(TcpNetwork network) throws IOException {
      // Skip ahead to the packet marker
      while(inputStream.readShort() != 9253) {
         ;
      }

      // The length field counts two bytes more than the body read here: a field of 10 reads 8
      // bytes, 2 reads none, and 1 or less is rejected.
      int packetLength = inputStream.readShort() - 2;
      if(packetLength < 0) {
         throw new IOException("Invalid packet length: " + packetLength);
      }

      network.packetLength = packetLength;
      network.packet = new byte[network.packetLength];
      int length;
      if((length = network.packetLength) > 0) {
         int offset = 0;

         int read;
         // Keeps reading until the body is full or the stream reports end of data with -1.
         for(read = 0; offset != length && read != -1; offset += read = inputStream.read(network.packet, offset, length - offset)) {
            ;
         }
      }

      // Even a zero-length packet is appended and counted.
      network.appendPacket();
      // Each received packet advances packetCount and re-enables sending.
      ++GameConfig.packetCount;
      if(!enabled) {
         enabled = true;
      }

   }

   static {
      // The default address and the state codes are fixed before any instance exists.
      defaultAddress = (new StringBuilder()).append(host).append(":19002").toString();
      enabled = true;
      connected = true;
      STATE_CLOSED = (byte)0;
      STATE_SEND_FAILED = (byte)1;
      STATE_CONNECTING = (byte)2;
      STATE_CONNECT_FAILED = (byte)3;
      STATE_CONNECTED = (byte)4;
   }
}
