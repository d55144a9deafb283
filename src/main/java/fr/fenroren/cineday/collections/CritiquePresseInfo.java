/*
 * Mutable record of one press review, holding outlet name, journalist and integer note, built
 * either empty and filled by setters or all at once by the three-argument constructor.
 */
package fr.fenroren.cineday.collections;

public class CritiquePresseInfo {

	private String presse;
	private String journaliste;
	private int note;
	
	public CritiquePresseInfo() {
	}
	
	public CritiquePresseInfo(String presse, String journaliste, int note) {
		this.presse = presse;
		this.journaliste = journaliste;
		this.note = note;
	}
	
	public int getNote() {
		return note;
	}
	public String getPresse() {
		return presse;
	}
	public String getJournaliste() {
		return journaliste;
	}
	public void setNote(int note) {
		this.note = note;
	}
	public void setPresse(String presse) {
		this.presse = presse;
	}
	public void setJournaliste(String journaliste) {
		this.journaliste = journaliste;
	}
}
