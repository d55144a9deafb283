/*
 * Holder pairing a message body with its subject. Both are set in the constructor and only read
 * afterwards.
 */
package fr.fenroren.cineday.collections;

/**
 * Message à envoyer à un ami (SMS ou mail) : le texte et son sujet.
 */
public class MessageToSend {

	private String message;
	private String subMessage;

	public MessageToSend(String message, String subMessage) {
		this.message = message;
		this.subMessage = subMessage;
	}

	/** texte du message */
	public String getMessage() {
		return message;
	}

	/** sujet du message (mail) */
	public String getSubMessage() {
		return subMessage;
	}
}
