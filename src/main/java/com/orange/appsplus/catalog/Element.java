/*
 * Base node of a catalog tree. Name, id and type are fixed at construction. The new flag,
 * highlight flag, timestamp, description and icon and banner URLs are set afterwards through
 * package-private setters, for example by the JSON parser. string2Type turns the type names found
 * in catalog sources into ElementTypes values.
 */
package com.orange.appsplus.catalog;

public class Element {

    public enum ElementTypes {ROOT, COVERFLOW, SIDE_BY_SIDE, GROUP_SHORTCUT, NAMED_LIST, APPLICATION, ARTICLE, WEB_EMBEDDED, WEB_REMOTE, UNKNOWN};
    
    private final String mName;
    private final String mId;
    private final ElementTypes mType;
    private boolean mNew;
    private boolean mHighlight;
    private long mTimeStamp;
    /**
     * Starts as an empty string, so getDescription returns "" until a description is set. The icon
     * and banner URLs, by contrast, stay null until set, and the timestamp stays 0.
     */
    private String mDesc = "";
    private String mIcon;
    private String mBanner;

    /**
     * Matching ignores case. "weblink" maps to WEB_REMOTE and "webview" to WEB_EMBEDDED. Any other
     * string, null included, gives UNKNOWN.
     */
    public static ElementTypes string2Type(String pType) {
        ElementTypes type;
        if ("namedlist".equalsIgnoreCase(pType)) {
            type = ElementTypes.NAMED_LIST;
        } else if ("coverflow".equalsIgnoreCase(pType)) {
            type = ElementTypes.COVERFLOW;
        } else if ("groupshortcut".equalsIgnoreCase(pType)) {
            type = ElementTypes.GROUP_SHORTCUT;
        } else if ("weblink".equalsIgnoreCase(pType)) {
            type = ElementTypes.WEB_REMOTE;
        } else if ("webview".equalsIgnoreCase(pType)) {
            type = ElementTypes.WEB_EMBEDDED;
        } else if ("sidebyside".equalsIgnoreCase(pType)) {
            type = ElementTypes.SIDE_BY_SIDE;
        } else if ("root".equalsIgnoreCase(pType)) {
            type = ElementTypes.ROOT;
        } else if ("application".equalsIgnoreCase(pType)) {
            type = ElementTypes.APPLICATION;
        } else if ("article".equalsIgnoreCase(pType)) {
            type = ElementTypes.ARTICLE;
        } else {
            type = ElementTypes.UNKNOWN;
        }
        return type;
    }

    /**
     * UNKNOWN is rejected, so a type name that string2Type cannot map never produces an element. A
     * null name or id is rejected the same way.
     */
    public Element(String pName, String pId, ElementTypes pType) throws CatalogException {
        if (pName == null || pId == null || pType==ElementTypes.UNKNOWN) {
            throw new CatalogException();
        }
        mName = pName;
        mId = pId;
        mType = pType;
        mHighlight = false;
    }

    public final String getName() {
        return mName;
    }

    public final String getId() {
        return mId;
    }

    public final ElementTypes getType() {
        return mType;
    }

    public final boolean isNew() {
        return mNew;
    }

    /**
     * These setters are package-private, so code outside the package can only read these
     * attributes.
     */
    final void setNew(boolean pNew) {
        this.mNew = pNew;
    }
    public final boolean isHighlighted() {
        return mHighlight;
    }

    final void setHighlight(boolean pFlag) {
        mHighlight = pFlag;
    }

    public final long getTimestamp() {
        return mTimeStamp;
    }

    final void setTimestamp(long pTime) {
        mTimeStamp = pTime;
    }

    public final String getDescription() {
        return mDesc;
    }

    final void setDescription(String pDesc) {
        mDesc = pDesc;
    }

    public final String getIconUrl() {
        return mIcon;
    }

    final void setIconUrl(String pUrl) {
        mIcon = pUrl;
    }

    public final String getBannerUrl() {
        return mBanner;
    }

    final void setBannerUrl(String pUrl) {
        mBanner = pUrl;
    }
    
    @Override
    public String toString() {
        return mName;
    }

}
