package fr.fenroren.cineday.collections;

/** Entity class representing a server response. **/
public class AmpResponse {

	/** Response is XML. **/
	public static final int XML_RESPONSE = 0;
	/** Response is JSON. **/
	public static final int JSON_RESPONSE = 1;
	/** Response has another content type. **/
	public static final int OTHER_CONTENT_TYPE_RESPONSE = 2;

	/** Byte array containing response. **/
	public byte[] data;
	
	/** Type of the content of the byte array. **/
	public int contentType;
	
}
