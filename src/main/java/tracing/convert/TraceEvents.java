package tracing.convert;

import io.opencensus.trace.BaseMessageEvent;
import io.opencensus.trace.MessageEvent;
import io.opencensus.trace.NetworkEvent;

import util.Checks;

/**
 * Converts between the two event kinds in either direction; an event already of the target kind is
 * returned as is.
 */
public final class TraceEvents {
   public static MessageEvent toMessageEvent(BaseMessageEvent event) {
      Checks.checkNotNull(event, "event");
      if (event instanceof MessageEvent) {
         return (MessageEvent)event;
      } else {
         // Anything that is not a MessageEvent is cast here; RECV maps to RECEIVED and every other
         // type to SENT.
         NetworkEvent networkEvent = (NetworkEvent)event;
         return MessageEvent.a(networkEvent.e() == NetworkEvent.Type.RECV ? MessageEvent.Type.RECEIVED : MessageEvent.Type.SENT, networkEvent.d()).d(networkEvent.f()).b(networkEvent.b()).a();
      }
   }

   public static NetworkEvent toNetworkEvent(BaseMessageEvent event) {
      Checks.checkNotNull(event, "event");
      if (event instanceof NetworkEvent) {
         return (NetworkEvent)event;
      } else {
         // Mirror of the above: RECEIVED maps to RECV and every other type to SENT.
         MessageEvent messageEvent = (MessageEvent)event;
         return NetworkEvent.a(messageEvent.d() == MessageEvent.Type.RECEIVED ? NetworkEvent.Type.RECV : NetworkEvent.Type.SENT, messageEvent.c()).d(messageEvent.e()).b(messageEvent.b()).a();
      }
   }
}
