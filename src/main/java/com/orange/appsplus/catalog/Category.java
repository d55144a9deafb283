/*
 * Holds the children of a catalog node as an insertion-ordered set of elements. Iteration and
 * positional lookup follow the order in which elements were added, and adding an element the set
 * already holds changes nothing.
 */
package com.orange.appsplus.catalog;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class Category extends Element {

    // LinkedHashSet is a HashSet with predictable iteration order (determined by insertion order)
    private final LinkedHashSet<Element> mElementsList;

    public Category(String pName, String pId, ElementTypes pType) throws CatalogException {
        this(pName, pId, pType, null);
    }

    /**
     * A null collection gives an empty category. Otherwise the elements are copied in the
     * collection's iteration order, and duplicates are collapsed.
     */
    public Category(String pName, String pId, ElementTypes pType, Collection<? extends Element> pElements) throws CatalogException {
        super(pName, pId, pType);
        if (pElements == null) {
            mElementsList = new LinkedHashSet<Element>();
        } else {
            mElementsList = new LinkedHashSet<Element>(pElements);
        }
    }

    /**
     * Returns false when the set already holds an equal element. Element itself does not override
     * equals or hashCode, so for it equality means the same instance.
     */
    public final boolean addElement(Element pElement) {
        return mElementsList.add(pElement);
    }

    public final boolean isEmpty() {
        return mElementsList.isEmpty();
    }

    public final int getElementsCount() {
        return mElementsList.size();
    }

    /**
     * Walks the iterator pIndex + 1 steps. With three elements and pIndex 1, index goes 1, 0, -1
     * and the second element's id is returned. An index past the end leaves index at or above
     * zero, and a negative index never enters the loop, so both return null.
     */
    public final String getIdAt(int pIndex) {
        String s = null;
        if (!mElementsList.isEmpty()) {
            Iterator<Element> iter = mElementsList.iterator();
            Element current = null;
            int index = pIndex;
            while (index>=0 && iter.hasNext()) {
                current = iter.next();
                index--;
            }
            if (index<0 && current!=null) {
                s = current.getId();
            }
        }
        return s;
    }

    public final Iterator<Element> getElementsIterator() {
        return mElementsList.iterator();
    }

    public final void removeAllElements() {
        mElementsList.clear();
    }
    
}
