/*
 * Holds a session's event sink and the pending disconnect, if any, with its completion callback;
 * sendEvent wraps each name and value in a one-entry map.
 */
package connection;

import channels.EventStream;
import java.util.Map;

public class ConnectionController {
  public interface DisconnectCallback {
    void complete();
  }

  public static class Pending {
    public final DisconnectCallback disconnectCallback;

    public Pending(DisconnectCallback disconnectCallback) {
      this.disconnectCallback = disconnectCallback;
    }
  }

  public static class Session {
    public Pending pending;
    private final EventStream.Sink events;

    public Session(EventStream.Sink events) {
      this.events = events;
    }

    public void sendEvent(String name, Object value) {
      // Map.of throws NullPointerException for a null name or value.
      events.success(Map.of(name, value));
    }
  }
}
