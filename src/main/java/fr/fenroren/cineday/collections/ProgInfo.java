/*
 * Plain holder for one screening: its id, film id, theater id and showtime text. The default
 * constructor sets both ids to -1 and the theater id to null to mean unset, and the showtimes stay
 * null until set.
 */
package fr.fenroren.cineday.collections;

/**
 * Objet regroupant les informations sur une séance de cinéma.
 * 
 */
public class ProgInfo
{

	public ProgInfo()
	{
		id = -1;
		filmId = -1;
		salleId = null;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public void setFilmId(int filmId)
	{
		this.filmId = filmId;
	}

	public void setSalleId(String salleId)
	{
		this.salleId = salleId;
	}

	public void setHoraires(String horaires)
	{
		this.horaires = horaires;
	}

	public int getId()
	{
		return id;
	}

	public int getFilmId()
	{
		return filmId;
	}

	public String getSalleId()
	{
		return salleId;
	}

	public String getHoraires()
	{
		return horaires;
	}

	private int id;
	private int filmId;
	private String salleId;
	private String horaires;

}
