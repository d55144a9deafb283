/*
 * Carries one page of results with its page number and page count, plus, through the longer
 * constructor, a total item count and a key; the shorter constructor leaves those at 0 and null.
 */
package fr.fenroren.cineday.collections;

import java.util.ArrayList;

/**
 * Objet regroupant une liste de résultats et les informations sur la pagination
 * en cours de la réponse.
 * 
 */
public class PagedResultInfo {

	public PagedResultInfo(ArrayList<InfoInterface> result, int page, int nbPages)
	{
		this.result = result;
		this.page = page;
		this.nbPages = nbPages;
	}

	public PagedResultInfo(ArrayList<InfoInterface> result, int page, int nbPages, int totalItemsNum, String key)
	{
		this(result, page, nbPages);
		this.totalItemsNum = totalItemsNum;
		this.key = key;
	}

	@SuppressWarnings("unchecked")
	public <T> ArrayList<T> getResult()
	{
		// Unchecked cast: the caller picks T, and a wrong choice fails only when an element is
		// used.
		return (ArrayList<T>) result;
	}

	public int getPage()
	{
		return page;
	}

	public int getTotalItemsNum() {
		return totalItemsNum;
	}

	public int getNbPages()
	{
		return nbPages;
	}

	public String getKey()
	{
		return key;
	}

	private ArrayList<InfoInterface> result;
	private int page, nbPages, totalItemsNum;
	private String key;

}
