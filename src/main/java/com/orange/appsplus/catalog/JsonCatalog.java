/*
 * Backs a catalog with one JSON document shared by all instances; its "catalogs" array holds one
 * object per named catalog. setCatalogSource installs that document and reports the names it
 * contains. parse finds the object whose "name" equals this catalog's name and hands it to
 * JsonCatalogParser, which fills this catalog and returns the root id. load and save keep that
 * single object as <name>.json in the app's private "appsPluscatalogs" directory, and putInSource
 * writes parsed or loaded objects back into the shared document so later parses and saves see
 * them.
 */
package com.orange.appsplus.catalog;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonCatalog extends Catalog {

    private final Context mContext;
    /**
     * Static, so installing or updating it affects every JsonCatalog instance. It stays null until
     * a source is installed or putInSource creates one.
     */
    private static JSONObject sSource;
    
    /**
     * Entries whose "name" is missing or empty add no name. Any JSON error drops the shared source
     * and clears the whole names set, including names the caller had already put there.
     */
    static void setCatalogSource(String pToParse, Set<String> pNamesList) {
        try {
            sSource = new JSONObject(pToParse);
            JSONArray catalogsList = sSource.getJSONArray("catalogs");
            String catName;
            for (int index=0 ; index < catalogsList.length() ; index++) {
                catName = catalogsList.getJSONObject(index).optString("name");
                if (!TextUtils.isEmpty(catName)) {
                    pNamesList.add(catName);
                }
            }
            for (String s : pNamesList) {
            }
            
        } catch (JSONException ex) {
            sSource = null;
            pNamesList.clear();
        }
        
    }

    public JsonCatalog(String pName) {
        this(null, pName);
    }

    /**
     * Keeps the application context rather than the one passed in; load and save resolve the
     * storage directory through it.
     */
    public JsonCatalog(Context pContext, String pName) {
        super(pName);
        if (pContext != null) {
            mContext = pContext.getApplicationContext();
        } else {
            mContext = null;
        }
    }
    
    @Override
    public final CatalogData.CatalogFormat getType() {
        return CatalogData.CatalogFormat.JSON;
    }

    /**
     * Works from the shared source only. When no entry matches the name, null reaches
     * parse(JSONObject), and the parser constructor throws a CatalogException. An entry without a
     * "name" key raises a JSONException, which is rethrown as a CatalogException.
     */
    @Override
    public String parse() throws CatalogException {
        JSONObject toParse = null;
        try {
            JSONArray catalogsList = sSource.getJSONArray("catalogs");
            for (int index=0 ; index < catalogsList.length() ; index++) {
                if (getName().equals(catalogsList.getJSONObject(index).getString("name"))) {
                    toParse = catalogsList.getJSONObject(index);
                    break;
                }
            }

        } catch (JSONException ex) {
            throw new CatalogException("Error while parsing downloaded JSON Catalog: " + getName() + " - " + ex.getMessage());
        }
        return parse(toParse);
    }

    /**
     * An empty or null argument falls back to the shared source. Otherwise the text is parsed as a
     * full document holding a "catalogs" array. The entry is put into the shared source only after
     * it parses, because a parse failure throws before putInSource runs.
     */
    @Override
    public String parse(String pToParse) throws CatalogException {
        JSONObject toParse = null;
        try {
            JSONObject source;
            if (TextUtils.isEmpty(pToParse)) {
                source = sSource;
            } else {
                source = new JSONObject(pToParse);
            }
            JSONArray catalogsList = source.getJSONArray("catalogs");
            for (int index=0 ; index < catalogsList.length() ; index++) {
                if (getName().equals(catalogsList.getJSONObject(index).getString("name"))) {
                    toParse = catalogsList.getJSONObject(index);
                    break;
                }
            }
        } catch (JSONException ex) {
            throw new CatalogException("Error while parsing downloaded JSON Catalog: " + getName() + " - " + ex.getMessage());
        }
        parse(toParse);
        putInSource(toParse);
        return getRootId();
    }

    /**
     * The parser fills this catalog; its root id is stored on the catalog before being returned.
     */
    String parse(JSONObject pObject) throws CatalogException {
        JsonCatalogParser parser = new JsonCatalogParser(pObject, this);
        setRootId(parser.jsonToCatalog());
        return getRootId();
    }
    
    @Override
    public String load() {
        StringBuilder content = new StringBuilder();
        // The file holds only this catalog's object, as written by save, not the whole shared
        // document.
        File catalogFile = new File(mContext.getDir("appsPluscatalogs", Context.MODE_PRIVATE), getName() + ".json");
        if (!catalogFile.exists()) {
            clear();
            return getRootId();
        }
        try {
            BufferedReader catalogReader = new BufferedReader(new FileReader(catalogFile), 8*1024);
            String line = catalogReader.readLine();
            while (line != null) {
                // Lines are rejoined with '\n', so the text matches the file apart from its line
                // endings.
                content.append(line).append('\n');
                line = catalogReader.readLine();
            }
            JSONObject catalog = new JSONObject(content.toString());
            // The object enters the shared source before parsing, so it stays there even when
            // parsing then fails and this catalog is cleared.
            putInSource(catalog);
            parse(catalog);
            
        } catch (IOException ex) {
            clear();
        } catch (JSONException ex) {
            clear();
        } catch (CatalogException ex) {
            clear();
        } 
        return getRootId();
    }

    @Override
    public boolean save() {
        // Returns false when there is no shared source or when no entry has this catalog's name.
        boolean retVal = false;
        if (sSource != null) {
            File catalogFile = new File(mContext.getDir("appsPluscatalogs", Context.MODE_PRIVATE), getName() + ".json");
            BufferedWriter catalogWriter;
            try {
                JSONArray catalogsList = sSource.getJSONArray("catalogs");
                for (int index=0 ; index < catalogsList.length() ; index++) {
                    if (getName().equals(catalogsList.getJSONObject(index).getString("name"))) {
                        // Overwrites the file rather than appending to it; 8*1024 sets an 8 KiB
                        // buffer.
                        catalogWriter = new BufferedWriter(new FileWriter(catalogFile, false), 8*1024);
                        catalogWriter.write(catalogsList.getJSONObject(index).toString());
                        catalogWriter.flush();
                        catalogWriter.close();
                        retVal = true;
                    }
                }
            } catch (JSONException ex) {
                // Do nothing, error on save => error on next load => default catalog
            } catch (IOException ex) {
                // Do not save it, error on next load => default catalog
                catalogFile.delete();
            } 
        }
        return retVal;
    }

    /**
     * Replaces the entry with this catalog's name, or appends one if none matches. When the source
     * was null, a new "catalogs" array is created holding the single object.
     */
    private void putInSource(JSONObject pObject) {
        // Any JSONException is swallowed, so the caller gets no sign when the update did not take
        // place.
        try {
        if (sSource == null) {
            sSource = new JSONObject();
            sSource.put("catalogs", new JSONArray().put(pObject));
        } else {
            JSONArray catalogsList = sSource.optJSONArray("catalogs");
            boolean exist = false;
            if (catalogsList != null) {
                for (int index=0 ; index < catalogsList.length() ; index++) {
                    if (getName().equals(catalogsList.getJSONObject(index).optString("name"))) {
                        catalogsList.put(index, pObject);
                        exist = true;
                    }
                }
            }
            if (!exist) {
                // When "catalogs" already holds an array, accumulate appends pObject to it.
                sSource.accumulate("catalogs", pObject);
            }
        }
        } catch (JSONException ex) {
        }
        
    }
}
