/*
 * Converts between the two message event types, returning the argument unchanged when it already
 * has the target type and otherwise building the other type with the same message id and both
 * sizes.
 */
package tracing.convert;

import io.opencensus.trace.BaseMessageEvent;
import io.opencensus.trace.MessageEvent;
import io.opencensus.trace.NetworkEvent;

import io.opencensus.internal.Utils;

public final class TraceEvents {
   public static MessageEvent toMessageEvent(BaseMessageEvent event) {
      Utils.checkNotNull(event, "event");
      if (event instanceof MessageEvent) {
         return (MessageEvent)event;
      } else {
         // Any event that is not a MessageEvent is cast to NetworkEvent, so another
         // BaseMessageEvent subtype fails with ClassCastException.
         NetworkEvent networkEvent = (NetworkEvent)event;
         // RECV maps to RECEIVED and every other type to SENT.
         return MessageEvent.builder(networkEvent.getType() == NetworkEvent.Type.RECV ? MessageEvent.Type.RECEIVED : MessageEvent.Type.SENT, networkEvent.getMessageId()).setUncompressedMessageSize(networkEvent.getUncompressedMessageSize()).setCompressedMessageSize(networkEvent.getCompressedMessageSize()).build();
      }
   }

   public static NetworkEvent toNetworkEvent(BaseMessageEvent event) {
      Utils.checkNotNull(event, "event");
      if (event instanceof NetworkEvent) {
         return (NetworkEvent)event;
      } else {
         MessageEvent messageEvent = (MessageEvent)event;
         // RECEIVED maps to RECV and every other type to SENT.
         return NetworkEvent.builder(messageEvent.getType() == MessageEvent.Type.RECEIVED ? NetworkEvent.Type.RECV : NetworkEvent.Type.SENT, messageEvent.getMessageId()).setUncompressedMessageSize(messageEvent.getUncompressedMessageSize()).setCompressedMessageSize(messageEvent.getCompressedMessageSize()).build();
      }
   }
}
