/**
 * Background thread that serves Session.pending, oldest record first.
 */
final class Poller implements Runnable {

    private Thread worker = new Thread(this);

    public Poller() {
        worker.start();
    }

    public final void run() {
        Thread thread = Thread.currentThread();
        // Runs as long as worker still names this thread.
        while (thread == this.worker) {
            byte count = 0;
            try {
                // count < 1 caps each pass at one record before a 100 ms wait, so the queue drains
                // at most about ten records per second.
                while (Session.pending.size() > 0 && count < 1) {
                    BaseRecord record;
                    byte kind = (record = (BaseRecord) Session.pending.elementAt(0)).resourceType;
                    String key = record.resourceKey;
                    RawBlock entry;
                    // Bit 0x80 marks an entry that completes without data.
                    if (((entry = Session.findEntry(kind, key)).flags & 0x80) != 0) {
                        record.complete();
                    } else {
                        byte[] data;
                        if ((data = entry.data) == null) {
                            data = Session.fetchData(kind, key);
                        }
                        // If fetching also yields null, the record is dropped without deliver or
                        // complete.
                        if (data != null) {
                            record.deliver(data);
                        }
                    }
                    ++count;
                    // The record is removed only after handling. If handling throws, it stays at
                    // the head and is retried on the next cycle. Released meanwhile, it is gone
                    // already and the next record stays queued.
                    if (Session.pending.size() > 0) {
                        Session.pending.removeElement(record);
                    }
                }
                synchronized (this) {
                    wait(100L);
                }
                Thread.yield();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
