final class SocketReader implements Runnable
{
	private final TcpNetwork owner;
	private Thread thread;

	/**
	 * The reader thread starts at once.
	 */
	public SocketReader(TcpNetwork instance)
	{
		this.owner = instance;
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void run()
	{
		// Stops once stop or an error clears thread, after at most one more 100 ms wait.
		for(Thread t = Thread.currentThread(); t == thread;)
		{
			try
			{
				GameConfig.lastTickTime = ImageLoader.currentTime();
				if(TcpNetwork.inputStream != null && TcpNetwork.inputStream.available() > 0)
				{
					TcpNetwork.readPacket(this.owner);
				}
				synchronized(this)
				{
					wait(100);
				}
				Thread.yield();
			}
			catch(Exception exeption)
			{
				// A detached reader's streams were closed on purpose; the static streams may
				// already belong to a newer connection, which it must not close.
				if(t != thread)
				{
					break;
				}
				exeption.printStackTrace();
				System.err.println("Socket Connection is abort");
				this.owner.state = TcpNetwork.STATE_CONNECTING;
				thread = null;
				this.owner.close();
			}
		}
	}

	static void stop(SocketReader reader)
	{
		reader.thread = null;
	}
}
