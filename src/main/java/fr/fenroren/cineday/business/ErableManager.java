/*
 * Talks to the Erable server over HTTP and turns its JSON replies into the app's info objects.
 * doInit must succeed first, because the configuration block of its reply supplies every other
 * endpoint URL, and the later methods make no request while mErableInfo or its configuration is
 * null. All requests go through getErableJson, which appends app and device query parameters plus
 * any extra params, adds identification headers and an optional wassup cookie, and sends through
 * the saved proxy when one is set and isMobileConnected() is true. Rights and terms are kept in
 * fields after the first non-null parse, while ratings, rating posts, capping and coupons are
 * fetched on each call. Exceptions are caught inside each method and show up as a null or
 * unchanged result.
 */
package fr.fenroren.cineday.business;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import fr.fenroren.cineday.Config;
import fr.fenroren.cineday.WednesdayReceiver;
import fr.fenroren.cineday.collections.CappingInfo;
import fr.fenroren.cineday.collections.ConditionsInfo;
import fr.fenroren.cineday.collections.CouponInfo;
import fr.fenroren.cineday.collections.ErableConfigurationInfo;
import fr.fenroren.cineday.collections.ErableInfo;
import fr.fenroren.cineday.collections.ErableRightsInfo;
import fr.fenroren.cineday.collections.ErableVersioningInfo;
import fr.fenroren.cineday.collections.FilmInfo;
import fr.fenroren.cineday.collections.FilmUserNote;
import fr.fenroren.cineday.tools.Network;
import fr.fenroren.cineday.wassup.WassupInfo;
import fr.fenroren.d4m.tools.Base64;
import fr.fenroren.d4m.tools.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErableManager {
	
	// Constantes	
	private static final String TAG = "ERABLE";
	/**
	 * Header name carrying AuthentificationManager.getPhoneId() on every request built by
	 * getErableJson.
	 */
	private static final String X_ERABLE_MID = "X_ERABLE_MID";
	/**
	 * Header name carrying a new random UUID generated for each request.
	 */
	private static final String X_ERABLE_REQ_ID = "Erable-request-id";

	// Variables
	private static Context mContext;
	/**
	 * Init result whose configuration holds every endpoint URL the other methods use; set by
	 * doInit, and set to null when doInit is called while another init is in progress.
	 */
	private ErableInfo mErableInfo;
	/**
	 * Kept rights reply; once non-null, getRights returns it without a new request.
	 */
	private ErableRightsInfo mErableRightsInfo;
	/**
	 * Kept terms reply; once non-null, getCGU returns it without a new request.
	 */
	private ConditionsInfo mConditionsInfo;
	/**
	 * Last capping reply; starts as an empty CappingInfo and is replaced only by
	 * parseErableCappingInfo, which never returns null, so getCappingInfo never returns null.
	 */
	private CappingInfo mCappingInfo;
	/**
	 * Static, so all instances share the proxy settings read by the most recent constructor call.
	 */
	private static String proxyHost;
	private static int proxyPort;
	/**
	 * Guards doInit against a second call while one is running; the running call clears it before
	 * returning.
	 */
	private boolean initAmpInProgress = false;
    
    /**
     * ErableManager Constructor
     * @param context
     */
    public ErableManager(Context context) {        
        // Overwrites the static context shared by all instances.
        mContext = context;
        
        // Sauvegarde du Hote et du port proxy
        proxyHost = Proxy.getDefaultHost();
        // Captured once here, so later changes to the system proxy are not seen until another
        // instance is built.
        proxyPort = Proxy.getDefaultPort();
        
        mErableInfo       = null;        
        mErableRightsInfo = null;
        mConditionsInfo   = null;
        // Non-null from the start so getCappingInfo has a value to return before any successful
        // fetch.
        mCappingInfo      = new CappingInfo();
    }
    
    /**
     * doInit : initialisation d'erable
     */
    public ErableInfo doInit(){   
    	// A call made while another init is running sets mErableInfo to null and returns null
    	// without a request.
    	if(initAmpInProgress){
            Log.d(TAG, "*********************************** INIT DEJA EN COURS ..");    
            mErableInfo = null;
            return mErableInfo;
    	}
    	initAmpInProgress = true;
    	try {
    		String json = "";
    		String urlInit = Config.getErableInitUrl();
    		// With isMobileConnected() true, the literal ForceAuthent is passed as the extra
    		// params, so the query string ends with &ForceAuthent; otherwise no extra parameter is
    		// sent.
    		if(WednesdayReceiver.isMobileConnected()){
                json = getErableRequest(urlInit, "ForceAuthent");
    		}
    		else {
                json  = getErableRequest(urlInit);
    		}
	        // A null reply keeps the previous mErableInfo, while a reply that parses to null
	        // replaces it with null.
	        if (json != null) {
	        	mErableInfo = parseErableInit(json);
	        	if(mErableInfo == null) {
	        		initAmpInProgress = false;
	        	}
	        }
	        else {
	        	initAmpInProgress = false;
	        }
		} 
    	// sécurité si plantage
    	catch (Exception e) {
    		initAmpInProgress = false;
		}
    	// Reached after success and after a caught exception alike, so the guard does not stay
    	// set.
    	initAmpInProgress = false;
        return mErableInfo;
    }
    
    /**
     * getRights : récuperation des droits du device
     */
    public ErableRightsInfo getRights(){   
    	// A null result is retried on the next call; a non-null one is fetched only once per
    	// instance.
    	if(mErableRightsInfo == null) {
        	if(mErableInfo != null && mErableInfo.getErableConfigurationInfo() != null) {
            	try {
            		String json = "";
            		String url = mErableInfo.getErableConfigurationInfo().getUrlGetRights();
            		// As in doInit, ForceAuthent is appended only when isMobileConnected() is
            		// true.
            		if(WednesdayReceiver.isMobileConnected()){
                        json = getErableRequest(url, "ForceAuthent");
            		}
            		else {
                        json = getErableRequest(url);
            		}	        
        	        if (json != null) {
        	        	mErableRightsInfo = parseErableRights(json);
        	        }
        		} 
            	// sécurité si plantage
            	catch (Exception e) {}        		        		
        	}        		
    	}
        return mErableRightsInfo;
    }
    
    /**
     * getCGU (CGU de notation)
     */
    public ConditionsInfo getCGU(){   
    	if(mConditionsInfo == null) {
        	if(mErableInfo != null && mErableInfo.getErableConfigurationInfo() != null) {
            	try {
            		String json = "";
            		String url = mErableInfo.getErableConfigurationInfo().getUrlGetTerms();
            		// Terms are always requested without ForceAuthent, unlike init and rights.
            		json = getErableRequest(url);
        	        if (json != null) {
        	        	mConditionsInfo = parseErableCGU(json);
        	        }
        		} 
            	// sécurité si plantage
            	catch (Exception e) {}        		        		
        	}        		
    	}
        return mConditionsInfo;
    }
    
    /**
     * getMoviesRating
     */
    public ArrayList<FilmInfo> getMoviesRating(String filmsListId) {
    	ArrayList<FilmInfo> listErableMoviesRating = null;
    	// A null or empty list id returns null with no request.
    	if(mErableInfo != null && mErableInfo.getErableConfigurationInfo() != null && !TextUtils.isEmpty(filmsListId)) {
        	try {
        		String json = "";
        		// filmsListId is appended as given, without URL encoding, as the value of ids.
        		String params = "ids=" + filmsListId;
        		
        		String url = mErableInfo.getErableConfigurationInfo().getUrlGetRatings();

                json = getErableRequest(url, params);
                
        		// si on a bien un résultat Json ... 
        		if(json != null) {
	            	// Elements whose id or numbers do not parse are dropped, so the list may hold
	            	// fewer entries than the reply's array.
	            	listErableMoviesRating = parseErableMoviesRating(json);
        		}
    		} 
        	// sécurité si plantage
        	catch (Exception e) {
        		e.printStackTrace();
        	}    		
    	}
    	return listErableMoviesRating;
    }    

    /**
     * noteFilm : notation d'un film
     */
    public FilmUserNote noteFilm(String filmExternalId, double note) {
    	FilmUserNote postMovieRatingResponse = null;
    	if(mErableInfo != null && mErableInfo.getErableConfigurationInfo() != null) {
        	try {
        		String json = "";
            	String urlNote = mErableInfo.getErableConfigurationInfo().getUrlPostRating();
            	// The {id} placeholder in the configured URL is replaced by the film id; a null id
            	// makes replace throw, which the catch turns into a null result.
            	urlNote = urlNote.replace("{id}", filmExternalId);
            	// Double concatenation gives rating=3.5, or rating=4.0 for a whole note; the value
            	// travels in the query string, since getErableJson sets no request body.
            	String params = "rating=" + note;
                json = postErableRequest(urlNote, params);
        		// si on a bien un résultat Json ...
        		if(json != null) {
	        		postMovieRatingResponse = parsePostMovieRatingResponse(json);
        		}
    		} 
        	// sécurité si plantage
        	catch (Exception e) {}    		
    	}
    	return postMovieRatingResponse;
    }
    

    /**
     * getCappingInfo
     */
    public CappingInfo getCappingInfo() {
    	if(mErableInfo != null && mErableInfo.getErableConfigurationInfo() != null) {
        	try {
        		String url = mErableInfo.getErableConfigurationInfo().getUrlGetAvailability();

        		// Requested on every call, unlike rights and terms; a null reply keeps the
        		// previous capping info.
        		String json = getErableRequest(url);

        		// si on a bien un résultat Json ... 
        		if(json != null) {
	            	// A malformed reply replaces the held info with an empty CappingInfo, because
	            	// the parser returns one instead of null.
	            	mCappingInfo = parseErableCappingInfo(json);
        		}
    		} 
        	// sécurité si plantage
        	catch (Exception e) {}    		
    	}
    	return mCappingInfo;
    }
    
    /**
     * getCoupon
     */
    public CouponInfo getCoupon(int couponType, WassupInfo wassupInfo) {
    	CouponInfo couponInfo = null;
    	if(mErableInfo != null) {
        	ErableConfigurationInfo erableConfigurationInfo = mErableInfo.getErableConfigurationInfo();
	    	try {
	    		if(erableConfigurationInfo != null) {
	    			String nature = null;
	    			// Only types 1 and 2 map to a nature; any other value leaves nature null and
	    			// the query carries nature=null.
	    			switch (couponType) {
					case 1:
						// coupon mobile
						nature = "M";
						break;
					case 2:	
						// coupon internet fixe
						nature = "I";
						break;
					}
	    			String params = "nature=" + nature;
	        		
	        		String url = mErableInfo.getErableConfigurationInfo().getUrlGetCoupon();
		            
	        		// The wassup cookie is attached only when wassupInfo is non-null and valid.
	        		String json = getErableRequest(url, params, wassupInfo);
		            
		    		// si on a bien un résultat Json ... 
		    		if(json != null) {
		    			// couponType is passed through so the CouponInfo records which kind of
		    			// coupon was asked for.
		    			couponInfo = parseErableCoupon(json, couponType);
		        	}	
		    	}
			} 
	    	// sécurité si plantage
	    	catch (Exception e) {}    		
    	}
    	return couponInfo;
    }
    
    /**
     * parseErableInit
     * @param jsonToParse
     */
    private ErableInfo parseErableInit(String jsonToParse) {
    	ErableInfo erable = null;
    	if(jsonToParse != null) {
    		try {
				// Any syntax error throws JSONException and the method returns null, which doInit
				// then stores.
				JSONObject jObject = new JSONObject(jsonToParse);
				if(jObject != null) {
					ErableConfigurationInfo configuration = null;
					ErableVersioningInfo    versioning    = null;
					JSONObject jConfiguration = jObject.optJSONObject("configuration");
					JSONObject jVersioning = jObject.optJSONObject("versioning");
					// A missing configuration block still yields an ErableInfo, but with a null
					// configuration, so every other request method makes no call.
					if(jConfiguration != null) {
						configuration = new ErableConfigurationInfo();
						configuration.setFlagMeteoPub(jConfiguration.optBoolean("flagMeteoPub", false));
						configuration.setFlagMeteoPubCineday(jConfiguration.optBoolean("flagemeteoPubCineday", false));
						// timeoutPub defaults to 1000 when it is absent or not a number.
						configuration.setPubTimeout(jConfiguration.optInt("timeoutPub", 1000));
						configuration.setShareUrl(jConfiguration.optString("shareURL"));
						
						// optString returns an empty string for a missing key, so an absent URL is
						// stored as an empty string rather than null.
						configuration.setUrlGetRights(jConfiguration.optString("urlGetRights"));
						configuration.setUrlGetCoupon(jConfiguration.optString("urlGetCoupon"));
						configuration.setUrlGetPass  (jConfiguration.optString("urlGetPass"));
						
						configuration.setUrlGetRatings  (jConfiguration.optString("urlGetRatings"));
						configuration.setUrlGetRating   (jConfiguration.optString("urlGetRating"));
						configuration.setUrlPostRating  (jConfiguration.optString("urlPostRating"));
						configuration.setUrlPutRating   (jConfiguration.optString("urlPutRating"));
						configuration.setUrlGetTerms    (jConfiguration.optString("urlGetTerms"));
						configuration.setUrlGetAvailability(jConfiguration.optString("urlGetAvailability"));
						
					}
					if(jVersioning != null) {	
						versioning = new ErableVersioningInfo();
						versioning.setType(jVersioning.optInt("type", 0));
						versioning.setMessage(jVersioning.optString("content"));
						// Falls back to a built-in store search link when the reply has no store
						// key.
						versioning.setStoreUrl(jVersioning.optString("store", "market://search?q=pub:Example%20Publisher"));
						versioning.setBackupUrl(jVersioning.optString("backup"));	
						versioning.setLastVersion(jVersioning.optString("lastversion"));	
					}
					erable = new ErableInfo(configuration, versioning);
					// Only a positive type marks the result; type 0, the default, leaves the query
					// init result untouched.
					if(versioning != null && versioning.getType() > 0) {
						// mise à jour de l'application demandée
						erable.setQueryInitResult(5);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
		return erable;
    }
    
    /**
     * parseErableRights
     * @param jsonToParse
     */
    private ErableRightsInfo parseErableRights(String jsonToParse) {
    	ErableRightsInfo erableRightsInfo = null;
    	if(jsonToParse != null) {
    		try {
				JSONObject jObject = new JSONObject(jsonToParse);
				if(jObject != null) {
					// Only the message field is kept; any reply that is valid JSON yields a
					// non-null rights object, with an empty message when the key is missing.
					erableRightsInfo = new ErableRightsInfo(jObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
		return erableRightsInfo;
    }     
    
    
    /**
     * parseErableCGU
     * @param jsonToParse
     */
    private ConditionsInfo parseErableCGU(String jsonToParse) {
    	ConditionsInfo conditionsInfo = null;
    	if(jsonToParse != null) {
    		try {
    			JSONObject jObject = new JSONObject(jsonToParse);
				if(jObject != null) {
					byte[] data;
					// The message is Base64 text whose decoded UTF-8 bytes must themselves form a
					// JSON object.
					String base64Message = jObject.optString("message");
			        if (!TextUtils.isEmpty(base64Message)) {
						data = Base64.decode(base64Message);
                        String text = new String(data, "UTF-8"); 
                        if (!TextUtils.isEmpty(text)) {
                            JSONObject jsonCGU = new JSONObject(text);
                            if(jsonCGU != null) {
                                // Both keys are required; if either is missing the result is null
                                // and getCGU requests again on its next call.
                                if(jsonCGU.has("conditions") && jsonCGU.has("explanations")) {
                                	conditionsInfo = new ConditionsInfo();
                                	conditionsInfo.setConditions(jsonCGU.optString("conditions"));
                                	conditionsInfo.setExplanations(jsonCGU.optString("explanations"));
                                }
                            }
                        }
			        }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
    	}
		return conditionsInfo;
    }     
    
    
    /**
     * parseErableMoviesRating (Get Ratings)
     * @param jsonToParse
     */
    private ArrayList<FilmInfo> parseErableMoviesRating(String jsonToParse) {
    	ArrayList<FilmInfo> listErableMoviesRating = null;
    	if(jsonToParse != null) {
    		try {
				// The reply must be a top-level JSON array; an object throws JSONException and
				// yields null, while an empty array yields an empty list.
				JSONArray jArray = new JSONArray(jsonToParse);
				if(jArray != null) {
					listErableMoviesRating = new ArrayList<FilmInfo>();
					int nb = jArray.length();
					for(int i=0; i<nb; i++) {
						JSONObject jObject = jArray.optJSONObject(i);
						if(jObject != null) {
							try { 
								FilmInfo film = new FilmInfo();
								// A missing id reads as an empty string and fails parseInt, so
								// that element is skipped.
								film.setExternalId(Integer.parseInt(jObject.optString("id")));
								film.setCinedayNote(Double.parseDouble(jObject.optString("average", "0.0")));
								film.setUserNote(Double.parseDouble(jObject.optString("userRating", "0.0")));
								// alreadyRated is read as an integer here, any non-zero value
								// meaning true.
								film.setAlreadyNoted((jObject.optInt("alreadyRated", 0) != 0) ? true : false);
								film.setNbCinedayNotes(jObject.optInt("numberOfRatings", 0));
								listErableMoviesRating.add(film);
							}
							catch (NumberFormatException e) {
								// valeur non numérique : l'élément est ignoré
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
		return listErableMoviesRating;
    }
    
    /**
     * parsePostMovieRatingResponse (Post Rating)
     * @param jsonToParse
     */
    private FilmUserNote parsePostMovieRatingResponse(String jsonToParse) {
    	FilmUserNote postMovieRatingResponse = null;
    	if(jsonToParse != null) {
    		try {
    			JSONObject jObject = new JSONObject(jsonToParse);
				if(jObject != null) {
					postMovieRatingResponse = new FilmUserNote();
					// Defaults of -1 and null mark fields absent from the reply.
					postMovieRatingResponse.setFilmId(jObject.optString("id", null));
					postMovieRatingResponse.setAverage(jObject.optDouble("average", -1.0));
					postMovieRatingResponse.setNumberOfRatings(jObject.optInt("numberOfRatings", -1));
					postMovieRatingResponse.setUserRating(jObject.optDouble("userRating", -1.0));
					// Here alreadyRated is read as a boolean, unlike the integer reading in the
					// ratings list.
					postMovieRatingResponse.setAlreadyRated(jObject.optBoolean("alreadyRated", false));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
		return postMovieRatingResponse;
    }    
    
    /**
     * parseErableCappingInfo
     * @param jsonToParse
     */
    private CappingInfo parseErableCappingInfo(String jsonToParse) {
    	CappingInfo cappingInfo = new CappingInfo();
    	if(jsonToParse != null) {
    		try {
    			JSONObject jObject = new JSONObject(jsonToParse);
    			// getJSONObject throws when availability is missing; the broad catch then returns
    			// the empty CappingInfo created above.
    			JSONObject jAvailabilityObject = jObject.getJSONObject("availability");
				if(jAvailabilityObject != null) {
		            // Absent fields fall back to status ERROR and a coupon count of -1.
		            String status            = jAvailabilityObject.optString("status", "ERROR");
		            int    nombreCoupon      = jAvailabilityObject.optInt("nombreCoupon", -1);
		            String messageCapping    = jAvailabilityObject.optString("messageCapping", null);
		            String nextPeriod        = jAvailabilityObject.optString("nextPeriod", null);
		            String currentValidation = jAvailabilityObject.optString("currentValidationDay", null);
		            String nextValidation    = jAvailabilityObject.optString("nextValidationDay", null);
		            
		            // gestion des sauts de lignes présents dans le texte
		            if(!TextUtils.isEmpty(messageCapping)) {
			            // Each [sdl] marker becomes a blank line, so A[sdl]B turns into A, two
			            // newlines, B.
			            messageCapping = messageCapping.replace("[sdl]", "\n\n");
		            }
					
					cappingInfo = new CappingInfo();
					cappingInfo.setInfos(status, nombreCoupon, messageCapping, nextPeriod, currentValidation, nextValidation);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
		return cappingInfo;
    }     
    
    /**
     * parseErableCoupon
     * @param jsonToParse
     */
    private CouponInfo parseErableCoupon(String jsonToParse, int couponType) {
    	CouponInfo couponInfo = null;
    	if(jsonToParse != null) {
    		try {
				JSONObject jObject = new JSONObject(jsonToParse);
				// Without a coupon object the result is null.
				JSONObject jCoupon = jObject.optJSONObject("coupon");
				if(jCoupon != null) {
					int    errorCode    = jCoupon.optInt("errorCode", -1);
					String errorMessage = jCoupon.optString("errorMessage", null);
					String coupon       = jCoupon.optString("coupon", null);
					String textMessage  = jCoupon.optString("textMessage", null);
					String tmpDate      = jCoupon.optString("date",null);
					
					// gestion des sauts de lignes présents dans le texte
			        if(!TextUtils.isEmpty(textMessage)) {
			            textMessage = textMessage.replace("[sdl]", "\n\n");
			        }
			        
			        // gestion des sauts de lignes presents dans le texte (gestion erreur)
			        if(!TextUtils.isEmpty(errorMessage)) {
			        	errorMessage = errorMessage.replace("[sdl]", "\n\n");
			        }
			        
			        long date = -1;
					// The date is a day in dd/MM/yyyy form; midnight is appended so the full
					// pattern parses, giving that day's midnight in the device's default time zone
					// as epoch milliseconds, and unparsable text leaves -1.
					if(tmpDate != null) {
						try {
							SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
							Date ofertaDate = formatter.parse(tmpDate+" 00:00:00");
							date = ofertaDate.getTime();
						}
						catch (Exception e) {
						}
					}
					// Built whatever errorCode holds, so an error reply still gives a non-null
					// CouponInfo carrying its code and message.
					couponInfo = new CouponInfo(coupon, textMessage, errorCode, errorMessage, date, couponType);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				couponInfo = null;
			}
    	}
		return couponInfo;
    }
    
    /**
     * postErableRequest
     * @param urlTY
     */
    public String postErableRequest(String urlTY, String params){
    	// POST with params in the query string, not in a body.
    	return getErableJson(urlTY, params, true, null);
    }
    
    /**
     * getErableRequest
     * @param urlTY
     */
    public String getErableRequest(String urlTY, String params){
    	// GET with params appended to the query string.
    	return getErableJson(urlTY, params, false, null);
    }
    
    /**
     * getErableRequest
     * @param urlTY
     */
    public String getErableRequest(String urlTY){
    	// GET with only the standard query parameters.
    	return getErableJson(urlTY, null, false, null);
    }

    /**
     * getErableRequest
     * @param urlTY
     */
    public String getErableRequest(String urlTY, String params, WassupInfo wassupInfo){
    	// GET that can also carry the wassup cookie.
    	return getErableJson(urlTY, params, false, wassupInfo);
    }    

    /**
     * getErableJson
     * @param urlTY
     */
    private String getErableJson(String urlTY, String params, boolean isPostMethod, WassupInfo wassupInfo){
    	// Five %s slots take app name, version, OS name, OS release and the current time in
    	// milliseconds, the last as a bare value with no name; for a base U and params ids=7 the
    	// result is
    	// U?appName=cineday&appVersion=3.5&osName=Android&osVersion=<release>&<millis>&ids=7.
    	String urlCompleted = urlTY +  "?appName=%s&appVersion=%s&osName=%s&osVersion=%s&%s";
    	String url = String.format(
    			urlCompleted,
    			"cineday",
    			"3.5", 
    			"Android",
    			Build.VERSION.RELEASE,
    			new Date().getTime());
    	
    	// on rajoute les parametres
    	if(!TextUtils.isEmpty(params)) {
    		url = url+"&"+params;
    	}
    	Log.e("Cineday", "Network->getJson() URL = : "+url);

    	HttpRequestBase httpRequest = null;
    	if(isPostMethod) {
    		httpRequest = new HttpPost(url);
    		Log.d(TAG, "*********************************** REQUETE ERABLE --- POST");
    	}
    	else {
    		httpRequest = new HttpGet(url);
    		Log.d(TAG, "*********************************** REQUETE ERABLE --- GET");
    	}
    	
    	// ajout de l'entête X_ERABLE_MID
    	httpRequest.addHeader(X_ERABLE_MID, AuthentificationManager.getPhoneId());
    	
    	// Ajout de l'entête X_ERABLE_REQ_ID (unique)
        String randomUUID    = UUID.randomUUID().toString();
        httpRequest.addHeader(X_ERABLE_REQ_ID, randomUUID);
        
    	// Ajout du content-encoding
        httpRequest.addHeader("Accept-Encoding", "gzip");
        
    	// Ajout du content-type
        httpRequest.addHeader("Content-Type", "application/json");
        
    	// Ajout éventuelle du cookie wassup ... 
        if(wassupInfo != null && wassupInfo.isValid()) {
        	// The header value has the form wassup=<value>; with a trailing semicolon and space.
        	String wassupCookie = wassupInfo.getCookieValue();
        	httpRequest.addHeader("Cookie", "wassup" + "=" + wassupCookie + "; ");
        	Log.d(TAG, "*********************************** REQUETE ERABLE --- Cookie wassup ajouté");
        }
        
    	// On utilise le Proxy si OK
	    String json = "";
    	// TextUtils.isEmpty and the one-space check exclude null, empty and single-space hosts;
    	// the proxy is also skipped whenever isMobileConnected() is false.
    	if (!TextUtils.isEmpty(proxyHost) && !" ".equals(proxyHost) && WednesdayReceiver.isMobileConnected()) {
    		json = Network.executeRequest(httpRequest, proxyHost, proxyPort);
    	}
    	else {
    		json = Network.executeRequest(httpRequest);
    	}
    	
    	Log.d(TAG,url);
    	// Whatever Network.executeRequest returns is passed back unchanged, and every caller
    	// treats null as a failed request.
    	return json;
    }    
    
}
