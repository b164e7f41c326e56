/*
 * Callback contract that delivers one text message to its implementer.
 */
package torvevio.algerianRap.mp3.free.Data.Interfaces;

public interface CommunicationInterface {
    void sendMessage(String msg);
}
