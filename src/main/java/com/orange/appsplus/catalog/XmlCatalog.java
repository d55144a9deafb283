/*
 * Backs a catalog with one XML string shared by all instances. setCatalogSource stores that string
 * and always reports the single name "AppsPlus". parse feeds the string through Android's SAX
 * parser to XmlCatalogParser, which fills this catalog. load reads <name>.xml from the app's
 * private "appsPluscatalogs" directory into the shared string and parses it, and save writes the
 * whole shared string back.
 */
package com.orange.appsplus.catalog;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;

import org.xml.sax.SAXException;

class XmlCatalog extends Catalog {

    private final Context mContext;
    /**
     * Static, so parse(String) or load on any instance replaces the source for every instance.
     */
    private static String sSource;
    
    static void setCatalogSource(String pToParse, HashSet<String> pNamesList) {
        sSource = pToParse;
        pNamesList.add("AppsPlus");
    }

    public XmlCatalog(String pName) {
        this(null, pName);
    }

    public XmlCatalog(Context pContext, String pName) {
        super(pName);
        if (pContext != null) {
            mContext = pContext.getApplicationContext();
        } else {
            mContext = null;
        }
    }
    
    @Override
    public final CatalogData.CatalogFormat getType() {
        return CatalogData.CatalogFormat.XML;
    }

    /**
     * Clears the catalog first. A SAXException is tolerated only when the parser reports
     * WARNING_WITH_RESULT, which keeps whatever was built. Otherwise the catalog is cleared again
     * and a CatalogException is thrown.
     */
    @Override
    public String parse() throws CatalogException {
        clear();
        XmlCatalogParser parser = new XmlCatalogParser(this);
        try {
            Xml.parse(sSource, parser);
        } catch (SAXException ex) {
            if (parser.getLastError()!=XmlCatalogParser.ParsingErrors.WARNING_WITH_RESULT) {
                clear();
                throw new CatalogException("Error on parsing XML catalog: " + ex.getMessage());
            }
        }
        return getRootId();
    }

    @Override
    public String parse(String pToParse) throws CatalogException {
        sSource = pToParse;
        return parse();
    }
    
    @Override
    public String load() {
        StringBuilder content = new StringBuilder();
        File catalogFile = new File(mContext.getDir("appsPluscatalogs", Context.MODE_PRIVATE), getName() + ".xml");
        if (!catalogFile.exists()) {
            clear();
            return getRootId();
        }
        try {
            BufferedReader catalogReader = new BufferedReader(new FileReader(catalogFile), 8*1024);
            String line = catalogReader.readLine();
            while (line != null) {
                content.append(line).append('\n');
                line = catalogReader.readLine();
            }
            // The shared source is replaced before parsing, so it holds the file's text even if
            // parsing then fails.
            sSource = content.toString();
            parse();
        } catch (IOException ex) {
            content.setLength(0);
            clear();
        } catch (CatalogException ex) {
            content.setLength(0);
            clear();
        } 
        return getRootId();
    }

    @Override
    public boolean save() {
        // Writes the shared string as a whole, whatever this catalog's name, and overwrites any
        // earlier file.
        File catalogFile = new File(mContext.getDir("appsPluscatalogs", Context.MODE_PRIVATE), getName() + ".xml");
        BufferedWriter catalogWriter;
        boolean retVal = false;
        try {
            catalogWriter = new BufferedWriter(new FileWriter(catalogFile, false), 8*1024);
            catalogWriter.write(sSource);
            catalogWriter.flush();
            catalogWriter.close();
            retVal = true;
        } catch (IOException ex) {
            // Do not save it, error on next load => default catalog
            catalogFile.delete();
        } 
        return retVal;
    }
}
