package fr.fenroren.cineday.business;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import fr.fenroren.cineday.Config;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.collections.AmpResponse;
import fr.fenroren.cineday.collections.CappingInfo;
import fr.fenroren.cineday.collections.CritiquePresseInfo;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;
import fr.fenroren.cineday.collections.InfoInterface;
import fr.fenroren.cineday.collections.JourSeancesInfo;
import fr.fenroren.cineday.collections.PageInfo;
import fr.fenroren.cineday.collections.PagedResultInfo;
import fr.fenroren.cineday.collections.PeopleInfo;
import fr.fenroren.cineday.collections.PhotoInfo;
import fr.fenroren.cineday.collections.SalleInfo;
import fr.fenroren.cineday.collections.SendTheaterResponse;
import fr.fenroren.cineday.enums.PhotoType;
import fr.fenroren.cineday.tools.CinedayTools;
import fr.fenroren.cineday.tools.Divers;
import fr.fenroren.cineday.tools.Network;
import fr.fenroren.d4m.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Recuperation et parsing de données Json
 */
public class JsonManager {
	
	/** map de correspondances des versions du JSON, retourne Null si la version du json n'est pas connue */
	private static final Map<String,String> VERSION_MAP = createVersionMap(); // Map<VersionJSON, VersionCineday>

	private Context mContext;

	/** Valeur de la note que l'on utilise pour la presse */
	private static final String PRESS_RATING_NAME = "press";
	private static final String SEARCH_MOVIES_URL = "searchMovies";
	private static final String CINEMA_LIST_FILTER = "location,name,sponsor,metadata{id},extra{Salles{accesHandicape}}";
	private static final String CINEMA_DETAIL_FILTER = "place{location,name,sponsor,metadata{id},extra{Salles{accesHandicape}}},movie{aggregateRating{name,ratingValue},associatedDocument{@src{metadata{id}},refType},associatedMedia{image{copyrightHolder,name,source{imageOrientation,url}}},audience,datePublished,duration,genre,image,metadata{externalId,id,@ref},name,nationality,performer{job{id},name},review,text,url,session}";

	private static final String CINEMA_AROUND_ME_URL = "place-around-me";
	private static final String SEARCH_PLACE_URL = "searchPlaces";

	private static final String GET_NB_SALLE_URL = "getNbSalles";

	/** Champs demandés pour une liste de films */
	private static final String MOVIES_LIST_FILTER = "aggregateRating{name,ratingValue},associatedDocument{@src{metadata{id}},refType},associatedMedia{image{copyrightHolder,name,source{imageOrientation,url}}},audience,datePublished,duration,genre,image,metadata{externalId,id,@ref},name,nationality,performer{job{id},name},review,text,url";
	private static final String SHOWING_URL = "seances";
	
	private static final String CINEMAS_FOR_MOVIE_URL = "searchPlacesForMovie";
	private static final String GET_CINEMA_URL = "getPlace";
	
	private static final String GET_MOVIE_URL = "getFilm";
	
	
	private static final String MOVIE_WEEK_RELEASE_URL = "sortie-semaine";
	private static final String MOVIE_PLAYING_NOW_URL = "a-l-affiche";

	/**
	 * Constructeur.
	 * 
	 * @param context Contexte Android.
	 */
	public JsonManager(Context context) {
		mContext = context;
	}

	public void onDestroy() {

	}

	/**
	 * Récupère les salles en Json (dans un rayon de 100) et les parse
	 *  
	 * @param location Coordonnées GPS
	 * @param pageNum Numero de page à appeler
	 * @return {@code PagedResultInfo} des salles trouvées
	 */
	public PagedResultInfo getSallesProximite(Location location, int pageNum) {
		final int nbCinemasParPage = 20;
		ArrayList<InfoInterface> salleInfoList = null;
		int nbPages = -1;

		if(location != null) {
			StringBuilder url = buildRequestBaseUrl(CINEMA_AROUND_ME_URL, nbCinemasParPage, pageNum, CINEMA_LIST_FILTER, location, "100");
			
			try {
				String json = getJson(url.toString());
				if(json!=null) {					
					JSONObject jObject = new JSONObject(json);					
					int nbDocs = jObject.getInt("total");
					// Integer division already truncates, so Math.round changes nothing; the
					// remainder test adds a partial page. Example: 45 cinemas at 20 per page give
					// 2 + 1 = 3 pages. With no response, or on an error, nbPages stays -1.
					nbPages =  Math.round(nbDocs / nbCinemasParPage) + ((nbDocs % nbCinemasParPage) > 0 ? 1 : 0);					 								
					JSONArray cinemas = jObject.optJSONArray("items");
					if(cinemas!=null) {
						salleInfoList = new ArrayList<InfoInterface>();
						for(int m = 0; m < cinemas.length(); m++) {
							if(cinemas.get(m) instanceof JSONObject) {
								JSONObject cinema = cinemas.getJSONObject(m);
								SalleInfo salleInfo = parseSalleOnly(cinema);
								if(salleInfo != null) {
									salleInfoList.add(salleInfo);									
								}
							}
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				salleInfoList = null;
			}
		}

		return new PagedResultInfo(salleInfoList, pageNum, nbPages);
	}
	
	/**
	 * Recherche textuelle de film
	 * @param movieName nom du film cherché
	 * @param pageNumber numero de la page à afficher
	 * @return PagedResultInfo des films trouvés
	 */
	public PagedResultInfo searchMovies(String movieName, int pageNumber) {
		int nbFilmsParPage = 20; // 20 est la valeur par defaut
		int nbPages = -1;		
		int totalItem = 0;
		ArrayList<InfoInterface> moviesSearchList = null;
		
		try {
			StringBuilder urlMovies = buildRequestBaseUrl(SEARCH_MOVIES_URL, nbFilmsParPage, pageNumber, MOVIES_LIST_FILTER, null, null);						
			urlMovies.append("&search="+Divers.URLencode(movieName));
			urlMovies.append("&searchFields="+"name,performer.name,performer.givenName,performer.familyName");
			
			String json = getJson(urlMovies.toString());
			if(json!=null) {
				JSONObject jObjectMovie = new JSONObject(json);
				totalItem = jObjectMovie.getInt("total");
				// Same page count as for nearby cinemas: 40 results give exactly 2 pages, and 41
				// give 3.
				nbPages =  Math.round(totalItem / nbFilmsParPage) + ((totalItem % nbFilmsParPage) > 0 ? 1 : 0);
				JSONArray movies = jObjectMovie.optJSONArray("items");
				if(movies != null) {
					moviesSearchList = new ArrayList<InfoInterface>();					
					for(int m = 0; m < movies.length(); m++) {
						JSONObject movie = movies.getJSONObject(m);
						FilmInfo filmInfo = parseFilm(movie);
						if(filmInfo!=null) {
							moviesSearchList.add(filmInfo);							
						}
					}
				}
			}			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new PagedResultInfo(moviesSearchList, pageNumber, nbPages, totalItem, movieName);		
	}
	
	/**
	 * Recherche textuelle de cinemas autour de la localisation
	 * Pas d'information de programmation de film
	 * @param location coordonnées gps (null ok)
	 * @param theaterName nom du theater seul ou suivi d'une localisation (ville, code postal)
	 * @param pageNumber numero de la page à afficher
	 * @return PagedResultInfo
	 */
	public PagedResultInfo searchTheaters(Location location, String theaterName, int pageNumber) {
		final int nbCinemasParPage = 20;
		int nbPages = -1;		
		int totalItem = 0;
		ArrayList<InfoInterface> theatersSearchList = null;

		StringBuilder urlCinemas = buildRequestBaseUrl(SEARCH_PLACE_URL, nbCinemasParPage, pageNumber, CINEMA_LIST_FILTER, location, "1000");
		urlCinemas.append("&search="+Divers.URLencode(theaterName));
		
		try {
			String json = getJson(urlCinemas.toString());
			if(json != null) {
				JSONObject jObjectCinema = new JSONObject(json);				
				totalItem = jObjectCinema.getInt("total");
				// Page count as in the other searches. A search with no match gives total 0, so
				// nbPages is 0.
				nbPages =  Math.round(totalItem / nbCinemasParPage) + ((totalItem % nbCinemasParPage) > 0 ? 1 : 0);				
				JSONArray cinemas = jObjectCinema.optJSONArray("items");				
				if(cinemas != null) {
					theatersSearchList = new ArrayList<InfoInterface>();
					for(int c = 0; c < cinemas.length(); c++) {
						JSONObject cinema = cinemas.getJSONObject(c);
						SalleInfo salleInfo = parseSalleOnly(cinema);						
						if(salleInfo != null) {							
							theatersSearchList.add(salleInfo);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();			
		}	
		

		return new PagedResultInfo(theatersSearchList, pageNumber, nbPages, totalItem, theaterName);	
	}
	
	/**
	 * Liste des cinemas autour d'un geopoint les programmant un film
	 * 
	 * @param location
	 * @param movieId
	 * @return ArrayList<SalleInfo>
	 */
	public ArrayList<SalleInfo> getProximiteSallesForAFilm(Location location, String movieId) {
		ArrayList<SalleInfo> salleInfoList = new ArrayList<SalleInfo>();
		if(location != null) {
			StringBuilder url = buildRequestBaseUrl(SHOWING_URL, 20, 0, CINEMA_DETAIL_FILTER, location, "1000");
			url.append("&session=true");
			url.append("&id=" + movieId); 

			try {
				String json = getJson(url.toString());
				if(json!=null) {
					JSONObject jObject = new JSONObject(json);
					JSONArray cinemas = jObject.optJSONArray("items");
					if(cinemas!=null && cinemas.length() > 0) {
						salleInfoList = new ArrayList<SalleInfo>();						
						for(int m = 0; m < cinemas.length(); m++) {
							JSONObject cinema = cinemas.getJSONObject(m);
							SalleInfo salleInfo = parseSalle(cinema);
							if(salleInfo != null)
								salleInfoList.add(salleInfo);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				salleInfoList = null;
			}
		}		
		return salleInfoList;		
	}
	
	/**
	 * Récupère la liste des films à afficher en fonction du type demandé	
	 * @param categoryFilms
	 * @param pageNum
	 * @param date
	 * @return PagedResultInfo
	 */
	public PagedResultInfo getFilms(PageInfo.PagesCategory categoryFilms, int pageNum, long date) {
		// The per-page size is set in every case of the switch. An unhandled category would leave
		// it at -1 and url at null; the null url then fails inside the try, and an empty list is
		// returned.
		int nbFilmsParPage = -1;
		ArrayList<InfoInterface> filmInfoList = null;
		int nbPages = 1;
		StringBuilder url = null;
		
		switch (categoryFilms) {
			case FILMS_SORTIES_SEMAINE:			
				nbFilmsParPage = 50; // limité à 50 par defaut pour "sortie-semaine"
				url = buildRequestBaseUrl(MOVIE_WEEK_RELEASE_URL, -1, -1, MOVIES_LIST_FILTER, null, null);
				break;
				
			case FILMS_AFFICHE:				
				nbFilmsParPage = 25;
				url = buildRequestBaseUrl(MOVIE_PLAYING_NOW_URL, nbFilmsParPage, pageNum, MOVIES_LIST_FILTER, null, null);
				url.append("&addTotal=true");
				break;
				
			case FILMS_PROCHAINES_SORTIES:			
				Calendar cal = Calendar.getInstance();
				// Monday is set as the first day and the default time zone is applied before the
				// millis, so the year, month and day read below are local to the device.
				cal.setFirstDayOfWeek(Calendar.MONDAY);
				cal.setTimeZone(TimeZone.getDefault());
				cal.setTimeInMillis(date);

				int year = cal.get(Calendar.YEAR);				
				int month = cal.get(Calendar.MONTH) + 1; // +1 car ça commence à 0								
				int day = cal.get(Calendar.DAY_OF_MONTH);

				nbFilmsParPage = 50; // limité à 50 par defaut no pagination				
				url = buildRequestBaseUrl(MOVIE_WEEK_RELEASE_URL, -1, -1, MOVIES_LIST_FILTER, null, null);
				// The date is sent as yyyy-MM-dd. Example: 5 March 2014 becomes "2014-03-05".
				url.append("&date=" + year + "-" + get2DigitsNumber(month) + "-" + get2DigitsNumber(day));
				break;
		}
		
		try {
			String json = getJson(url.toString());
			if(json!=null) {
				JSONObject jObject = new JSONObject(json);
				// Same page count as the search methods: total 50 at 50 per page gives 1, and
				// total 51 gives 2.
				int total = jObject.getInt("total");
				nbPages = total / nbFilmsParPage + ((total % nbFilmsParPage) > 0 ? 1 : 0);
				JSONArray movies = jObject.optJSONArray("items");
				if(movies != null && movies.length() > 0) {
					filmInfoList = new ArrayList<InfoInterface>();					
					for(int m = 0; m < movies.length(); m++) {
						JSONObject movie = movies.getJSONObject(m);
						FilmInfo filmInfo = parseFilm(movie);
						if(filmInfo!=null) {
							filmInfoList.add(filmInfo);							
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Mise à jour du nombre d'écran par film
		updateNbEcrans(filmInfoList);

		return new PagedResultInfo(filmInfoList, pageNum, nbPages);
	}
	
	/**
	 * Met à jour le nombre d'écran(s) par film dans la liste filmInfoList
	 * 
	 * @param moviesList
	 */
	private void updateNbEcrans(ArrayList<InfoInterface> moviesList) {
		// No fields filter is passed. The ids are appended comma-separated after "&id=", so the
		// list order does not matter here.
		StringBuilder urlEcran = buildRequestBaseUrl(GET_NB_SALLE_URL, -1, -1, null, null, null);
		urlEcran.append("&id=");
		
		if(moviesList!=null && moviesList.size() > 0) {
			for(int i = 0; i < moviesList.size(); i++) {								
				// The cast assumes every entry is a FilmInfo; getFilms only ever adds FilmInfo.
				FilmInfo f = (FilmInfo) moviesList.get(i);
				if(i > 0)
					urlEcran.append(",");

				urlEcran.append(f.getId());
			}
			
			try {
				String json = getJson(urlEcran.toString());
				if(json!=null) {
					JSONObject jObject = new JSONObject(json);
					JSONArray movies = jObject.optJSONArray("items");					
					// If the response has no "items" array, movies is null here, and the exception
					// is caught below, so no screen counts are set.
					for(int m = 0; m < movies.length(); m++) {
						JSONObject movie = movies.getJSONObject(m);
						String filmId = movie.getString("id");
						int nbSalles = movie.getInt("nbSalles");
						
						// Each returned id is matched against the list by linear search, and only
						// the first film with that id is updated.
						for(int i = 0; i < moviesList.size(); i++) {
								FilmInfo fi = (FilmInfo)moviesList.get(i);
								if(filmId.equals(fi.getId())) {
									fi.setEcrans(nbSalles);
									break;
								}
						}
					}					
				}
			} catch(Exception e) {
				e.printStackTrace();				
			}
		}
	}

	/**
	 * Récupère les informations du film demandé.
	 * 
	 * @param movieId id du film.
	 * @return FilmInfo.
	 */
	public FilmInfo getFilm(String movieId) {
		FilmInfo filmInfo = null;
		StringBuilder url = buildRequestBaseUrl(GET_MOVIE_URL, -1, -1, MOVIES_LIST_FILTER, null, null);		
	
		url.append("&id=" + movieId); 
		
		try {
			String json = getJson(url.toString());
			if(json!=null) {				
				JSONObject jObject = new JSONObject(json);
				JSONArray movies = jObject.optJSONArray("items");				
				if(movies!=null && movies.length() > 0) {					
					JSONObject movie = movies.getJSONObject(0);
					filmInfo = parseFilm(movie);					
				}				
			}
		} catch(Exception e) {
			e.printStackTrace();			
		}		
		return filmInfo;
	}
	
	/**
	 * Recupère le theaterInfo associé au theaterId contenant les 
	 * informations sur les films joués associés aux horaires
	 * @param theaterId theaterId avec suffixe spécifique provenant de la route
	 * @return SalleInfo
	 */
	public SalleInfo getFilmsInASalle(String theaterId) {
		SalleInfo salleInfo = null;
		StringBuilder url = buildRequestBaseUrl(GET_CINEMA_URL, -1, -1, CINEMA_DETAIL_FILTER, null, null);
		url.append("&id=" + theaterId);
		
		try {
			String json = getJson(url.toString());
			if(json != null) {
				JSONObject jObject = new JSONObject(json);
				JSONArray cinemas = jObject.optJSONArray("items");
				// A response without "items" throws here and yields null. Only the first cinema
				// object in the array is parsed.
				for(int c = 0; c < cinemas.length(); c++) {
					JSONObject cinema = cinemas.optJSONObject(c);
					if(cinema != null) {
						salleInfo = parseSalle(cinema);
						break;					
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			salleInfo = null;
		}
		return salleInfo;
	}
	
	/**
	 * Options de la requêtes -> session={true, false}, idMovie={id film}, idPlaces={liste id séparé par des virgules}
	 * @param movieId 	id du film de la collection globale des films
	 * @param theaterIdList liste des theater id du movie 
	 * @return ArrayList<SalleInfo>
	 */
	public ArrayList<SalleInfo> getProgrammationAndSallesInfo(String movieId, ArrayList<String> theaterIdList) {		
		StringBuilder places = new StringBuilder();
		// theaterIdList must not be null. An empty list sends an empty "idPlaces" value.
		int size = theaterIdList.size();
		for(int i = 0; i < size; i++) {			
			places.append(theaterIdList.get(i));
			if(i < size - 1)
				places.append(",");			
		}						
		
		ArrayList<SalleInfo> salleInfoList = null;
		StringBuilder url = buildRequestBaseUrl(CINEMAS_FOR_MOVIE_URL, 20, 0, CINEMA_DETAIL_FILTER, null, "100");
		url.append("&session=true");
		url.append("&idMovie=" + movieId); 
		url.append("&idPlaces=" + places.toString());			
		
		try {
			String json = getJson(url.toString());
			if(json!=null) {
				// The list is created before parsing, so a response with no usable cinema gives an
				// empty list, not null. Any parse error returns null instead.
				salleInfoList = new ArrayList<SalleInfo>();
				JSONObject jObject = new JSONObject(json);
				JSONArray cinemas = jObject.optJSONArray("items");				
				for(int c = 0; c < cinemas.length(); c++) {
					JSONObject cinema = cinemas.optJSONObject(c);
					if(cinema != null) {
						SalleInfo salleInfo = parseSalle(cinema);									
						// parseSalle can return null when the place is invalid, and that null is
						// still added here, unlike in the other loops.
						salleInfoList.add(salleInfo);
					}
				}			
			}
		} catch(Exception e) {
			e.printStackTrace();
			salleInfoList = null;
		}
		return salleInfoList;
	}
	
	// ----------------------------------------------------------------------------------
	//
	// Element de parsing
	// 
	// ----------------------------------------------------------------------------------
	
	/**
	 * Parse le Json d'un acteur et renvoie l'objet PeopleInfo associé;
	 * 
	 * @param jsonPeople objet json du Json d'un acteur
	 * @param movieId id du film dont l'acteur fait partie
	 * @return objet PeopleInfo
	 */
	private PeopleInfo parsePeople(JSONObject jsonPeople, String movieId) {
		int id = jsonPeople.optInt("id", -1);
		
		String jobId = null;
		JSONObject jsonJob = jsonPeople.optJSONObject("job");
		if(jsonJob != null)
			jobId = jsonJob.optString("id", null); // acteur, realisateur, ...
			
		String fullName = jsonPeople.optString("name", null);
		String dateOfBirth = jsonPeople.optString("date_of_birth", null);
		String cityOfBirth = jsonPeople.optString("city_of_birth", null);
		String biography = jsonPeople.optString("biography", null); // biographie
		String pictureUrl = jsonPeople.optString("picture", null);
		int gender = jsonPeople.optInt("gender", 0);
		
		PeopleInfo peopleInfo = new PeopleInfo(id, jobId, gender, fullName, dateOfBirth, cityOfBirth, biography, pictureUrl, movieId);
		return peopleInfo;		
	}				
	
	/**
	 * Parse l'objet Json et y extrait une structure d'objet FilmInfo
	 * 
	 * @param jsonFilm objet Json fournit par le back-end décrivant un film
	 */
	private FilmInfo parseFilm(JSONObject jsonFilm) {
		FilmInfo filmInfo = null;
		try {		
			// ------------- parsing des metadata		
			String idFilm = null;
			int externalIdFilm = -1;		
			JSONObject metadata = jsonFilm.optJSONObject("metadata");
			if(metadata != null) {
				idFilm = metadata.optString("id", null); // champ permettant de récuperer le crawl d'un film
									
				JSONArray refArray = metadata.optJSONArray("@ref");
				if(refArray != null) {
					for(int r = 0; r < refArray.length(); r++) {
						String ref = refArray.optString(r);
						// The external id is taken from the text after the last ':' of a
						// "pureCine" reference. If several references match, the last valid one
						// wins.
						if(ref.contains("pureCine")) {
							try {
								externalIdFilm = Integer.valueOf(ref.substring(ref.lastIndexOf(":") + 1));
							} catch(NumberFormatException e) {
								Log.e("Cineday", "pureCine id is not an Integer: " + e.getMessage());
							}
						}
					}
				}
				// When there is no usable pureCine reference, the catalogue externalId is used,
				// offset by 1000000. Example: externalId 4321 becomes 1004321. An absent
				// externalId stays -1 and is not offset.
				if(externalIdFilm == -1) {
					externalIdFilm = metadata.optInt("externalId", -1);
					if(externalIdFilm != -1)
						externalIdFilm += 1000000;
				}					
			}
			
			// ------------- parsing de l'objet coeur de la recherche film	
			String nomFilm = jsonFilm.getString("name");
			// A film without a metadata id or without a name is dropped, and the callers skip
			// nulls.
			if(idFilm == null || TextUtils.isEmpty(nomFilm)) // sanitisation des objets null
				return null;
			
			// ------------- parsing de la nationalité
			String nationalite = null;
			JSONArray nationality = jsonFilm.optJSONArray("nationality");
			if(nationality != null && nationality.length() > 0)
				nationalite = nationality.getJSONObject(0).optString("country");
			
			// ------------- parsing du synopsis
			String synopsis = null;
			JSONArray jsonText = jsonFilm.optJSONArray("text");
			if(jsonText != null && jsonText.length() > 0)
				synopsis = jsonText.getString(0);											
			
			// ------------- parsing video
			int duree = jsonFilm.optInt("duration", -1);	
			
			String urlPhoto = jsonFilm.optString("image", null);				
			String publishedDateTmp = jsonFilm.optString("datePublished");
			long dateSortie = CinedayTools.parseDate(publishedDateTmp);
			
			ArrayList<PhotoInfo> photoGalleryList = new ArrayList<PhotoInfo>();
			// Without a video document, videoId stays the empty string, never null.
			String videoId = "";
			JSONArray associatedDocument = jsonFilm.optJSONArray("associatedDocument"); // associatedDocument: []
			if(associatedDocument != null) {
				for(int d = 0; d < associatedDocument.length(); d++) {
					JSONObject document = associatedDocument.getJSONObject(d);
					String refType = document.optString("refType");
					// Only the first video document with a metadata object is used.
					if("video".equals(refType)) {							
						JSONObject src = document.optJSONObject("@src");
						if(src != null) {								
							JSONObject metadataVid = src.optJSONObject("metadata");
							if(metadataVid!=null) {
								videoId = metadataVid.optString("id", "");								
								break;
							}
						}								
					}
				}
			}
			
			// ------------- parsing media
			JSONObject associatedMedia = jsonFilm.optJSONObject("associatedMedia");
			if(associatedMedia != null) {
				JSONArray images = associatedMedia.optJSONArray("image");
				if(images != null) {
					for(int i = 0; i < images.length(); i++) {
						JSONObject image = images.optJSONObject(i);
						if(image != null) {
							// source
							String url = null;
							JSONArray source = image.optJSONArray("source");
							if(source != null && source.length() > 0) {
								JSONObject src = source.optJSONObject(0);
								url = src.optString("url");																	
							}
							
							// legend
							String legend = image.optString("name");
							
							// copyright
							String copyright = null;
							JSONObject copyrightHolder = image.optJSONObject("copyrightHolder");
							if(copyrightHolder != null) {
								copyright = copyrightHolder.optString("name");
							}
							
							// init
							PhotoInfo photoInfo = new PhotoInfo(url, legend, copyright, PhotoType.PHOTO_GALLERY_THUMBS);
							// Images without a "source" are still added, and their url is null.
							photoGalleryList.add(photoInfo);
						}
					}
				}
			}
			
			// ------------- parsing performer
			ArrayList<PeopleInfo> peopleInfoList = new ArrayList<PeopleInfo>();
			JSONArray performers = jsonFilm.optJSONArray("performer");
			if(performers != null) {								
				for(int p = 0; p < performers.length(); p++) {
					JSONObject performer = performers.optJSONObject(p);
					if(performer != null) {
						PeopleInfo peopleInfo = parsePeople(performer, idFilm);																			
						peopleInfoList.add(peopleInfo);
					}
				}
			}			

			String nomRealisateur = PeopleInfo.getRealisateur(peopleInfoList);
			String nomActeurs = PeopleInfo.getActeurs(peopleInfoList);							

			// ------------- parsing de l'audience
			int ageCSA = 0;
			JSONArray audiencesJson = jsonFilm.optJSONArray("audience");
			if(audiencesJson != null) {
				for (int audienceIndex = 0; audienceIndex < audiencesJson.length(); audienceIndex++) {
					JSONObject audience = audiencesJson.optJSONObject(audienceIndex);

					// If several "csa" audience entries exist, the last one sets the age.
					if (audience != null && "csa".equals(audience.optString("name", ""))) {
						ageCSA = audience.optInt("minAge", 0);						
					}
				}
			}

			// ------------- parsing du genre
			String nomGenre = "";
			JSONArray genres = jsonFilm.optJSONArray("genre");
			if(genres != null) {
				int nb = genres.length();								
				for(int g = 0; g < nb; g++) {
					// optJSONObject returns null for a non-object entry, and the
					// NullPointerException then drops the whole film. A trailing skipped genre can
					// also leave a final ", ".
					String genre = genres.optJSONObject(g).optString("name");
					if(genre != null) {
						nomGenre += genre;
						if(g < nb - 1)
							nomGenre += ", ";
					}
				}
			}
			
			// ------------- parsing de la note
			int pressRatingCount = 0;
			double pressRatingValue = -1.0;
						
			JSONArray aggregateRating = jsonFilm.optJSONArray("aggregateRating");
			if(aggregateRating != null) {
				// note presse attention peut y avoir une autre nature de note				
				for(int r = 0; r < aggregateRating.length(); r++) {
					String name = aggregateRating.getJSONObject(r).optString("name");
					if(PRESS_RATING_NAME.equals(name)) {
						int pressRatingValueJson = aggregateRating.getJSONObject(r).optInt("ratingValue");
						
						// update rating to have a [0, 5] value
						pressRatingValue = pressRatingValueJson / 20.0;
						pressRatingCount = aggregateRating.getJSONObject(r).optInt("ratingCount");						
					}
				}
			}

			// ------------- parsing de la critique presse
			ArrayList<CritiquePresseInfo> critiquePresseInfoList = new ArrayList<CritiquePresseInfo>();
			JSONArray reviews = jsonFilm.optJSONArray("review");
			if(reviews != null) {
				// The press rating count is replaced by the number of reviews whenever a review
				// array exists, overriding the count read from "ratingCount".
				pressRatingCount = reviews.length(); // MAJ pour que la note corresponde au nombre de critique se rapportant au film
				for(int p = 0; p < pressRatingCount; p++) {
					JSONObject review = reviews.optJSONObject(p);
					if(review != null) {
						// provider
						String providerName = null;
						JSONObject provider = review.optJSONObject("provider");
						if(provider != null)
							providerName = provider.optString("name");
						
						// author
						String authorName = null;
						JSONObject author = review.optJSONObject("author");
						if(author != null)
							authorName = author.optString("name");
						
						// reviewRating
						int ratingValue = -1;
						JSONObject reviewRating = review.optJSONObject("reviewRating");
						if(reviewRating != null)
							ratingValue = reviewRating.optInt("ratingValue", -1)/20; // on divise par 20 pour restreindre [0;100] à [0;5]
						
						// init
						CritiquePresseInfo critiquePresseInfo = new CritiquePresseInfo(providerName, authorName, ratingValue);						
						critiquePresseInfoList.add(critiquePresseInfo);
					}								
				}					
			}			
									
			filmInfo = new FilmInfo(idFilm, externalIdFilm, nomFilm, nomGenre, pressRatingCount, pressRatingValue, urlPhoto, synopsis, dateSortie, nomRealisateur, nomActeurs, nationalite, duree, ageCSA, videoId);
			filmInfo.setCritiquePresse(critiquePresseInfoList);
			
			filmInfo.setPhotoGallery(photoGalleryList);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return filmInfo;		
	}
	
	/**
	 * Parse le Json de la bande-annonce et renvoie son url
	 * 
	 * @param idVideo id de la video à crawler
	 * @return url de la video
	 */		
	public String getVideoUrl(String idVideo) {
		String videoUrl = null;
		
		StringBuilder url = new StringBuilder(Config.getContentApiUrl());
		url.append("getVideoUrl");
		url.append("?token=" + "YOUR_API_TOKEN");
		
		url.append("&docUId=" + idVideo);
		
		try {
			String json = getJson(url.toString());
			if(json!=null) {
				JSONArray jArray = new JSONArray(json);
				if(jArray.length() > 0) {
					JSONObject videos = jArray.optJSONObject(0);
					if(videos!=null) {
						// The stream is chosen by connection: HD on wifi or fast mobile, SD on
						// slow mobile, H264 otherwise. With neither wifi nor mobile the url stays
						// null. A missing key throws, and null is returned.
						if(WednesdayReceiver.isWifiConnected())
							videoUrl = videos.getString("H264HD");
						else if(WednesdayReceiver.isMobileConnected()) {
							   if(WednesdayReceiver.isMobileFast())
								   videoUrl = videos.getString("H264HD");
							   else if(WednesdayReceiver.isMobileSlow())
								   videoUrl = videos.getString("SD");								   								   
							   else
								   videoUrl = videos.getString("H264");						
						}
					}						
				}				
			}
		} catch(Exception e) {
			e.printStackTrace();
		}							
		return videoUrl;
	}
	
	
	/**
	 * Parser d'une salle uniquement
	 * Ainsi que de ses informations basiques, sans informations sur les films joués
	 * @param jsonSalle
	 * @return SalleInfo salleInfo
	 */
	private SalleInfo parseSalleOnly(JSONObject jsonSalle) {
		SalleInfo salleInfo = null;
		try {
			String nomLieu = jsonSalle.getString("name");
			JSONObject metadata = jsonSalle.getJSONObject("metadata");
			
			String idLieu = metadata.getString("id"); // idsalle
			// A cinema without a name or a metadata id is rejected; getString already throws if
			// either key is absent.
			if(TextUtils.isEmpty(idLieu) || TextUtils.isEmpty(nomLieu)) 
				return null;	
							
			// 9.99999999E08 is the value used when no coordinates are known, for a missing
			// location or a missing lat or lon.
			double wgsLat = 9.99999999E08;
			double wgsLon = 9.99999999E08;			
			String adresseFull = null;

			// geo et address sont des objets simple			
			JSONObject location = jsonSalle.optJSONObject("location");
			if(location != null) {
				JSONObject geo = location.optJSONObject("geo");
				// If "location" exists without "geo", geo is null here and the whole cinema is
				// dropped by the catch.
				wgsLat = geo.optDouble("lat", 9.99999999E08);
				wgsLon = geo.optDouble("lon", 9.99999999E08);						
				
				JSONObject address = location.optJSONObject("address");
				if(address != null) {					
					String streetAdress = address.optString("streetAdress", null);
					String postalCode = address.optString("postalCode", null);
					String locality = address.optString("locality", null);
					
					// Missing address parts are skipped. Example: only postalCode "75001" and
					// locality "Paris" give "75001 Paris".
					adresseFull = 
							(streetAdress != null ? streetAdress + " " : "")+
							(postalCode != null ? postalCode + " " : "")+
							(locality != null ? locality : "");
				}			
			}
			
			// sponsor cineday -> le json des sponsors contient "cineday"
			boolean ocd = false;
			JSONArray sponsor = jsonSalle.optJSONArray("sponsor");
			// The match is on the serialized JSON text of the sponsors, so "cineday" anywhere in
			// it sets the flag.
			if(sponsor != null && sponsor.toString().contains("cineday"))
				ocd = true;
			
			// accesHandicape -> renvoie vrai si au moins une salle est ok -- salle->oui
			int handicaped = -1;
			JSONObject extra = jsonSalle.optJSONObject("extra");
			if(extra != null) {
				JSONArray salles = extra.optJSONArray("Salles");
				if(salles != null) {
					for(int s = 0; s < salles.length(); s++) {
						JSONObject salle = salles.optJSONObject(s);
						String accesHandicape = salle.optString("accesHandicape");
						if("oui".equals(accesHandicape)) {
							handicaped = 1; // "oui"
							break;
						}
					}
					if(handicaped == -1)
						handicaped = 0; // "non"
				}
			}					
			
			// ajout des salles 			
			salleInfo = new SalleInfo(idLieu, nomLieu, wgsLat, wgsLon, adresseFull, ocd, handicaped);									
		} catch(Exception e) {
			e.printStackTrace();
			salleInfo = null;
		}
		
		return salleInfo;
	}
	
	/**
	 * Parser d'une salle
	 * Ainsi que de ses informations basiques et les films avec leurs horaires
	 * 
	 * @param jsonSalle
	 * @return SalleInfo
	 */
	private SalleInfo parseSalle(JSONObject jsonSalle)  {
		SalleInfo salleInfo = null;
		try {
			// A missing "place" throws and returns null. If parseSalleOnly rejects the place,
			// salleInfo is null and setting the programme throws, which is caught, so null is
			// returned.
			JSONObject cinema = jsonSalle.getJSONObject("place");
			salleInfo = parseSalleOnly(cinema);
			
			ArrayList<FilmInfo> programmationFilmsList = new ArrayList<FilmInfo>();
			JSONArray programmes = jsonSalle.optJSONArray("movie");
			if(programmes != null) {												
				for(int m = 0; m < programmes.length(); m++) {
					JSONObject movie = programmes.getJSONObject(m);
					if(movie != null) {
						FilmInfo filmInfo = parseFilm(movie);
						if(filmInfo != null) {
							// recuperation des horaires depuis les sessions
							JSONArray events = movie.optJSONArray("session");
							if(events != null) {
								ArrayList<JourSeancesInfo> horaires = parseEvents(events);
								filmInfo.setHoraires(horaires);															
							}
							programmationFilmsList.add(filmInfo);
						}
					}					
				}
			}
			// When no film parses, the programme is left unset, not set to an empty list.
			if(programmationFilmsList.size() > 0)
				salleInfo.setProgrammationFilms(programmationFilmsList);												
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return salleInfo;
	}
	
	/**
	 * Parse les horaires sous forme de JourSeancesInfo
	 * 
	 * @param sessions tableau representant les sessions et leurs horaires
	 * @return ArrayList<JourSeancesInfo>
	 */
	// on s'occupe ici de la version
	// les horaires sont sous la forme {"date":{"cle":{"start":"time"}, ...}, ...}
	private ArrayList<JourSeancesInfo> parseEvents(JSONArray sessions) {
		ArrayList<JourSeancesInfo> daysList = new ArrayList<JourSeancesInfo>();
		JourSeancesInfo jsi = null;
		Map<String, JourSeancesInfo> daysByDate = new HashMap<String, JourSeancesInfo>();
		for(int e = 0; e < sessions.length(); e++) {
			JSONObject event = sessions.optJSONObject(e);
			
			// normalise la version puis cherche sa correspondance dans VERSION_MAP
			String version = event.optString("version");
			// The version is lower-cased and its spaces and "é" are removed before lookup.
			// Example: "Numérique VF" becomes "numeriquevf". Versions with no match get an empty
			// label.
			version = version.toLowerCase().replace(" ", "").replace("é", "e");
			String versionType = VERSION_MAP.get(version);	
			if(versionType == null)
				versionType = "";
			
			JSONObject hours = event.optJSONObject("horaires");
			if(hours != null) {				
				Iterator<String> hoursKeysIt = hours.keys(); // date(key)-attribut(value)
				while(hoursKeysIt.hasNext()) {
					String date = hoursKeysIt.next();

					// A new day block is created only for a date not seen before, including
					// across sessions, so showtimes of a repeated day join its existing block.
					jsi = daysByDate.get(date);
					if(jsi == null) {
						// Init du bloc date et seances
						jsi = new JourSeancesInfo(mContext, date);
						daysList.add(jsi);
						daysByDate.put(date, jsi);
					}

					JSONObject dateObject = hours.optJSONObject(date);
					Iterator<String> dateKeysIt = dateObject.keys();
					while(dateKeysIt.hasNext()) {
						String showing = dateKeysIt.next();									
						JSONObject showingObject = dateObject.optJSONObject(showing);
						String hour = showingObject.optString("start");
						// optString never returns null, so a missing start adds an empty time.
						if(hour != null)
							jsi.addHoraire(versionType, hour);

					}				
				}
			}			 		
		}			

		return daysList;
	}
	
	/**
	 * Récupère les notes du film d'id externe movieExtId
	 * 
	 * @param movieExtId
	 * @return FilmInfo trouvé, ou FilmInfo vide si aucun
	 */
	public FilmInfo getMovieExtras(int movieExtId) {	
		// An empty FilmInfo is returned when the rating lookup gives null or nothing, never null.
		FilmInfo filmWithExtras = new FilmInfo();
		List<FilmInfo> movieList = getMoviesRating( String.valueOf(movieExtId));
		if(movieList!=null){			
			if(movieList.size() > 0) {
				filmWithExtras = movieList.get(0);
			}
		}
		return filmWithExtras;				
	}
	

	/**
	 * Permet de récuperer plusieurs notes associées aux films en une seule fois
	 * 
	 * @param moviesList : liste de FilmInfo
	 */
	public ArrayList<FilmInfo> getMoviesRating(ArrayList<FilmInfo> moviesList) {	
		ArrayList<FilmInfo> ret = null;		
		// moviesList must not be null. An empty list returns null without any request.
		if (moviesList.size() > 0) {					
			String filmIdList = "";
			for (int i = 0; i < moviesList.size(); i++) {
				FilmInfo film = moviesList.get(i);
				filmIdList += String.valueOf(film.getExternalId());
				if (i + 1 != moviesList.size())
					filmIdList += ",";
			}
			ret = getMoviesRating(filmIdList);
		}
		return ret;
	}
	
	/**
	 * Permet de récupérer les notes des catalogues (pur cine)
	 * @param extIdList ids pur Cine séparés par des virgules
	 * @return FilmInfoList with note updated
	 */	
	private ArrayList<FilmInfo> getMoviesRating(String extIdList) {		
		ArrayList<FilmInfo> movieInfoList = WednesdayReceiver.getErableManager().getMoviesRating(extIdList);
		return movieInfoList;		
	}
	
	/**
	 * Ajout d'une note sur un film
	 * @param movieId identifiant du film à noter
	 * @param note note souhaitée par l'utilisateur
	 * @return FilmUserNote
	 */
	public FilmUserNote noteFilm(String movieId, double note) {
		return WednesdayReceiver.getErableManager().noteFilm(movieId, note);
	}
	
	/**
	 * Recuperation des informations sur la capping pour l'interface
	 * @return CappingInfo
	 */
	public CappingInfo getCappingInfo() {
		return WednesdayReceiver.getErableManager().getCappingInfo();
	}
	
	
	/**
	 * Envoi d'un retour sur un cinéma au serveur
	 * @param routeRequest paramètres de la requête ajoutés à l'url
	 * @param email email de l'utilisateur
	 * @return SendTheaterResponse (int code d'erreur, boolean true or not, string reponse)
	 */
	public SendTheaterResponse sendTheaterFeedback(String routeRequest, String email) {
		SendTheaterResponse theaterResponse = null;					
		String url = Config.getTheaterFeedbackUrl() + routeRequest;		
		AmpResponse response = WednesdayReceiver.getAuthentificationManager().sendTheaterFeedback(url, email);
		
		// Only an XML response (contentType 0) is read. Any other type or a null response gives a
		// null result.
		if((response != null) && (response.contentType == 0)) { // ampclient_http_resptype_xml
			byte[] tempXmlResult = null;
			try {
				tempXmlResult = response.data;
				if(tempXmlResult != null) {
					int resultCode = getAmpResponseCode(tempXmlResult);
					theaterResponse = new SendTheaterResponse();					
					if(resultCode == 0) {
						theaterResponse.isResponseOk = true;							
						theaterResponse.error = "";
						// The code -1 marks success, because the server's respStatus 0 means OK.
						theaterResponse.code = -1;
					}
					else {												
						theaterResponse.isResponseOk = false;
						theaterResponse.error = getAmpErrorMessage(tempXmlResult);
						theaterResponse.code = resultCode;
					}
				} // end tempxml
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return theaterResponse;
	}
	
		
	/**
	 * On parse le retour du backend afin de recupérer le respStatus
	 * 
	 * @param xmlData
	 * @return responseCode, 0 si absent
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private int getAmpResponseCode(byte[] xmlData) throws XmlPullParserException, IOException {
		int responseCode = 0;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new ByteArrayInputStream(xmlData), null);

		String tagName = null;
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				tagName = parser.getName();
				// Integer.parseInt throws on non-numeric text. The first respStatus element ends
				// the scan, and without one the result is 0.
				if ("respStatus".equals(tagName)) {
					responseCode = Integer.parseInt(parser.nextText());
				}
			} else if(eventType == XmlPullParser.END_TAG){
				if("respStatus".equals(tagName)){
					return responseCode; // FERMETURE
				}
			}
			eventType = parser.next();
		}
		return responseCode;
	}
	

	/**
	 * Returns the text of the first "message" element, or an empty string when there is none.
	 */
	private String getAmpErrorMessage(byte[] xmlData) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new ByteArrayInputStream(xmlData), null);

		String tagName = null;
		String error = "";
		int eventType = parser.getEventType();

		while(eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType == XmlPullParser.START_TAG) {
				tagName = parser.getName();
				if("message".equals(tagName)) {
					error = parser.nextText();					
				}
			} else if(eventType == XmlPullParser.END_TAG){
				if("message".equals(tagName)){
					return error; // FERMETURE
				}
			}
			eventType = parser.next();
		}
		return error;
	}

	
	// ----------------------------------------------------------------------------------
	//
	// Methodes utilitaires
	// 
	// ----------------------------------------------------------------------------------
	
	/**
	 * Constuction de l'url de base pour l'appel aux API backend Cineday
	 * 
	 * @param verb action souhaite
	 * @param itemPerPageNum nombre d'items par page
	 * @param pageNum pagination
	 * @param fields champs souhaité
	 * @param location localisation gps
	 * @param gpsRayon 
	 * @return url de base pour l'appel au backend
	 */
	private StringBuilder buildRequestBaseUrl(String verb, int itemPerPageNum, int pageNum, String fields, Location location, String gpsRayon) {
		StringBuilder urlBuilder;
		
		urlBuilder = new StringBuilder(Config.getContentApiUrl());
		urlBuilder.append(verb);
		urlBuilder.append("?token=" + "YOUR_API_TOKEN");
		
		if(location!=null) {
			double gpsLat = location.getLatitude();
			double gpsLon = location.getLongitude();

			// The decimal separator is forced to '.' because the default symbols follow the device
			// locale, and a French locale would write "48,85" into the query string.
			DecimalFormatSymbols custom = new DecimalFormatSymbols();
			custom.setDecimalSeparator('.');

			// Up to nine decimals, rounded half up: 48.8566140005 is sent as 48.856614001.
			// Trailing zeros are dropped.
			DecimalFormat df = new DecimalFormat("###.#########");
			df.setRoundingMode(RoundingMode.HALF_UP);
			df.setDecimalFormatSymbols(custom);

			urlBuilder.append("&geo_lat=" + df.format(gpsLat));
			urlBuilder.append("&geo_lon=" +  df.format(gpsLon));
			urlBuilder.append("&geo_distance=" + gpsRayon);
		}
				
		// A limit of zero or less sends no "limit" parameter, so the server's own default page
		// size applies; callers pass -1 for the unpaged endpoints.
		if(itemPerPageNum > 0)
			urlBuilder.append("&limit=" + itemPerPageNum);

		if(pageNum > 0) {
			// Offset is zero-based: page 1 gives offset 0, page 3 with 20 per page gives offset
			// 40. Page 0 or less sends no offset at all, so the server starts at the first item.
			int nbPages = (pageNum - 1);
			urlBuilder.append("&offset=" + nbPages * itemPerPageNum);
		}
		
		if(fields != null)
			urlBuilder.append("&fields=" + Divers.URLencode(fields)); // requires UTF-8 encoding
		
		return urlBuilder;
	}
	
	/**
	 * Retourne le nombre en 2 chiffres
	 * @param number
	 * @return nombre en 2 chiffres en string
	 */
	private String get2DigitsNumber(int number) {
		String twoDigitsNumber;
		if (number < 10)
			twoDigitsNumber = "0" + number;
		else
			twoDigitsNumber = String.valueOf(number);
		return twoDigitsNumber;
	}
	
	/**
	 * Initialisation de la map de correspondance
	 * 
	 * @return Map de correspondance qui corrige la version (partie droite de la carte)
	 */
	private static Map<String, String> createVersionMap() {
		// Keys are versions already normalized by parseEvents: lower case, no spaces, no accents.
		// New keys must follow that form or they will never match.
		Map<String,String> map = new HashMap<String, String>();
		map.put("vf","VF");
		map.put("aucun", "VF");
		map.put("3dvf","3D VF");
		map.put("vo","VO");
		map.put("3dvo", "3D VO");
		map.put("numeriqueaucun", "VF NUM");
		map.put("numeriquevo", "VO NUM");
		map.put("3daucun", "3D VF");
		map.put("numeriquevf", "VF NUM");
		map.put("3d,numeriquevf", "3D VF NUM");
		map.put("3d,numeriqueaucun", "3D VF NUM");
		
		map.put("imaxvf", "VF IMAX");
		map.put("imax3dvf", "3D VF IMAX");
		map.put("imax3dvo", "3D VO IMAX");
		map.put("ecranpanoramiqueaucun", "VF PAN");
		map.put("imaxaucun", "VF IMAX");
		
		map.put("imaxvo", "VO IMAX");		
		map.put("ecranpanoramiquevf", "VF PAN");
		map.put("ecranpanoramiquevo", "VO PAN");
		
		map.put("3d,numeriquevo", "3D VO NUM");
		
		map.put("projectionnumeriquevf", "VF NUM");
		map.put("projectionnumeriquevo", "VO NUM");
		map.put("projectionnumeriqueaucun", "VF NUM");
		map.put("3d,projectionnumeriquevf", "3D VF NUM");
		map.put("3d,projectionnumeriquevo", "3D VO NUM");
		map.put("3d,projectionnumeriqueaucun", "3D VF NUM");
		
		return Collections.unmodifiableMap(map);
	}
	
	/**
	 * Récupère une chaîne JSON depuis un URL.
	 * 
	 * @param url URL
	 * @return Chaine JSON (ou null si erreur).
	 */
	public String getJson(String url) {
		// la partie requête (avec le token) n'est pas journalisée
		int queryStart = url.indexOf('?');
		Log.e("Cineday", "Network->getJson() URL = : " + (queryStart >= 0 ? url.substring(0, queryStart) : url));
		HttpGet request = new HttpGet(url);

		request.addHeader("X_AMP_UA", Network.getUserAgent());
		request.addHeader("X_AMP_MID", AuthentificationManager.getPhoneId());

		// ajout du Content-Encoding/Accept-Encoding en gzip
		request.addHeader("Accept-Encoding", "gzip");
		request.addHeader("Content-Type", "application/json");
		
		return Network.executeRequest(request);
	}
		
}
