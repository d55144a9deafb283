package com.orange.appsplus.catalog;

import android.text.Html;
import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class XmlCatalogParser extends DefaultHandler {
	// Enums
	enum ParsingStates {
		IDLE, ERROR, ROOT_WAITING, ROOT_PARSED, ITEM_PARSING, ITEM_ADDING_LINKS, ITEM_ADDING_LINK, ITEM_ADDING_PREVIEWS, ITEM_ADDING_PREVIEW, ITEM_IGNORE, CATEGORY_PARSING, CATEGORY_ADDING_ITEMS, CATEGORY_IGNORE, SUPPLEMENTARY_ELEMENTS
	}

	enum ParsingErrors {
		NO_ERROR, ERROR_NO_ROOT, ERROR_ILLEGAL_TAG_BEGIN, ERROR_ILLEGAL_TAG_END, WARNING_WITH_RESULT
	}

	// The catalog to fill
	private final Catalog mCatalog;

	// Current elements in the tree hierarchy
	private Category mCurrentCategory;
	/**
	 * Holds each enclosing category, pushed on every category start. A null is pushed for the
	 * root, since nothing encloses it.
	 */
	private Stack<Category> mInProgress = new Stack<Category>();
	private Appli mCurrentItem;
	private StringBuilder mBuilder;

	// Current parsing state
	private ParsingStates mState;
	private ParsingErrors mLastError;

	// Read category -depth in the hierarchy
	private int mTreeDepth;
	// Hierarchy depth of the category to ignore
	private int mIgnoreDepth;

	// Type of option being read
	private int mOptionType;

	public XmlCatalogParser(Catalog pCatalog) {
		if (pCatalog == null)
			throw new InvalidParameterException("com.orange.appsplus.catalog.XmlCatalogParser - Constructor: null parameter");
		mCatalog = pCatalog;
	}

	public ParsingErrors getLastError() {
		return mLastError;
	}

	@Override
	public void startDocument() throws SAXException {
		// Each parse starts from an empty catalog and resets all state, so one parser can be
		// reused across documents.
		mCatalog.clear();
		mCurrentCategory = null;
		mCurrentItem = null;
		mTreeDepth = 0;
		mIgnoreDepth = 0;
		mBuilder = new StringBuilder();
		mState = ParsingStates.IDLE;
		mLastError = ParsingErrors.NO_ERROR;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// Each start tag clears the buffer, so an end tag sees only the text read since the most
		// recent start tag. With nested markup, the text of the innermost child is what remains.
		mBuilder.setLength(0);
		if ("catalog".equalsIgnoreCase(localName)) {
			// Start of an orange catalog - waiting to get the root category
			mState = ParsingStates.ROOT_WAITING;
		} else if ("category".equalsIgnoreCase(localName)) {
			if (mState != ParsingStates.CATEGORY_IGNORE)
				createCategory(attributes);
			else
				// Ignore !
				mIgnoreDepth++;
		} else if (mState != ParsingStates.CATEGORY_IGNORE) {
			// Store items in the current category
			if ("items".equalsIgnoreCase(localName))
				mState = ParsingStates.CATEGORY_ADDING_ITEMS;
			// Start of description of a new item
			else if ("item".equalsIgnoreCase(localName))
				createItem(attributes);
			// Parsing information about an entry
			else if (mState != ParsingStates.ITEM_IGNORE) {
				if ("deep-links".equalsIgnoreCase(localName)) {
					// List of application installation links
					if (mState == ParsingStates.ITEM_PARSING)
						mState = ParsingStates.ITEM_ADDING_LINKS;
				} else if ("deep-link".equalsIgnoreCase(localName))
					// Link description
					readType(attributes);
				else if ("previews".equalsIgnoreCase(localName)) {
					// List of previews (illustrations + video)
					if (mState == ParsingStates.ITEM_PARSING)
						mState = ParsingStates.ITEM_ADDING_PREVIEWS;
				} else if ("preview".equalsIgnoreCase(localName))
					// Resource description
					readType(attributes);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if ("catalog".equalsIgnoreCase(localName)) {
			// End of a total catalog import
			if ((mTreeDepth != 0) || !mInProgress.empty() || (mState != ParsingStates.SUPPLEMENTARY_ELEMENTS)) {
				mLastError = ParsingErrors.WARNING_WITH_RESULT;
				throw new SAXException("XmlCatalogParser - Illegal state warning: unexpected \"catalog\" tag end");
			}
			mState = ParsingStates.IDLE;
		} else if ("category".equalsIgnoreCase(localName))
			terminateCategory();
		else if (mState != ParsingStates.CATEGORY_IGNORE) {
			// End of the items storage
			if ("items".equalsIgnoreCase(localName))
				mState = ParsingStates.CATEGORY_PARSING;
			// End of an item description
			else if ("item".equalsIgnoreCase(localName))
				terminateItem();
			// Set a simple category property
			else if (mState == ParsingStates.CATEGORY_PARSING)
				setSimpleCategoryProperty(localName);
			else if (mState != ParsingStates.ITEM_IGNORE) {
				if ("deep-links".equalsIgnoreCase(localName)) {
					// End of the list of application installation links
					if (mState == ParsingStates.ITEM_ADDING_LINKS)
						mState = ParsingStates.ITEM_PARSING;
				} else if ("deep-link".equalsIgnoreCase(localName))
					// End of a link description
					addLink();
				else if ("previews".equalsIgnoreCase(localName)) {
					// End of the list of previews
					if (mState == ParsingStates.ITEM_ADDING_PREVIEWS)
						mState = ParsingStates.ITEM_PARSING;
				} else if ("preview".equalsIgnoreCase(localName))
					// End of a resource description
					addPreview();
				// Set a simple item property
				else if (mState == ParsingStates.ITEM_PARSING)
					setSimpleItemProperty(localName);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Use a StringBuilder to avoid creating many strings
		mBuilder.append(ch, start, length);
	}

	/**
	 * Decides whether a category tag opens a new category or starts an ignored subtree. The first
	 * category after the catalog tag is always typed ROOT, whatever its type attribute says.
	 */
	private void createCategory(Attributes attributes) throws SAXException {
		// Extract category data
		String id = attributes.getValue("", "id");
		Element.ElementTypes type;
		if (mState == ParsingStates.ROOT_WAITING)
			type = Element.ElementTypes.ROOT;
		else
			type = Element.string2Type(attributes.getValue("", "type"));

		// Store the upper-level elements in the tree and try to find an
		// existing category with the same ID
		mInProgress.push(mCurrentCategory);
		// A duplicate ID skips the whole subtree. The existing category becomes current so that
		// terminateCategory can link it again under the parent.
		if (mCatalog.contains(id)) {
			// Category already exists - Ignore !
			mState = ParsingStates.CATEGORY_IGNORE;
			mCurrentCategory = (Category) mCatalog.getElement(id);
			// Counts the nesting inside the skipped subtree. Inner category tags raise it in
			// startElement, and it must return to zero before normal parsing resumes.
			mIgnoreDepth = 1;
		} else {
			try {
				// The category must be created
				mCurrentCategory = new Category(Html.fromHtml(attributes.getValue("", "name")).toString(), id, type);
				mState = ParsingStates.CATEGORY_PARSING;
				mTreeDepth++;
			} catch (CatalogException ignore) {
				if (type == Element.ElementTypes.ROOT) {
					mState = ParsingStates.ERROR;
					mLastError = ParsingErrors.ERROR_NO_ROOT;
					throw new SAXException("XmlCatalogParser - Error: Root category not found or malformed");
				} else {
					// The current category is not valid - Ignore !
					mCurrentCategory = mInProgress.peek();
					mState = ParsingStates.CATEGORY_IGNORE;
					mIgnoreDepth = 1;
				}
			}
		}
	}

	/**
	 * Closes the current category. Depth 1 means the root is closing, and popping it leaves the
	 * null pushed for it as current.
	 */
	private void terminateCategory() throws SAXException {
		if ((mState == ParsingStates.CATEGORY_PARSING) && (mCurrentCategory != null)) {
			// The category has been parsed
			Category newCategory = mCurrentCategory;
			// Only non-empty categories are registered in the catalog, but any category is still
			// attached to its parent below.
			if (!mCurrentCategory.isEmpty()) {
				mCatalog.addElement(mCurrentCategory);
				if (mCurrentCategory.getType() == Element.ElementTypes.ROOT) {
					mCatalog.setRootId(mCurrentCategory.getId());
				}
			}
			if (mTreeDepth > 1) {
				mState = ParsingStates.CATEGORY_ADDING_ITEMS;
				mCurrentCategory = mInProgress.pop();
				// Attaches the finished child to its parent, even when it was not registered
				// because it was empty.
				mCurrentCategory.addElement(newCategory);
				mTreeDepth--;
			} else if (mTreeDepth == 1) {
				mState = ParsingStates.SUPPLEMENTARY_ELEMENTS;
				mCurrentCategory = mInProgress.pop();
				mTreeDepth--;
			} else {
				if (mTreeDepth != 0) {
					mLastError = ParsingErrors.WARNING_WITH_RESULT;
					throw new SAXException("XmlCatalogParser - Illegal state warning: unexpected \"category\" tag end");
				}
				mState = ParsingStates.SUPPLEMENTARY_ELEMENTS;
			}
		} else if ((mState == ParsingStates.CATEGORY_IGNORE) && (mCurrentCategory != null)) {
			// Ignore this category
			Category newCategory = mCurrentCategory;
			// An inner ignored category tag only lowers the count. The skipped subtree ends when
			// the count reaches zero, and only then is the parent restored.
			mIgnoreDepth--;
			if (mIgnoreDepth == 0) {
				// This checks only mTreeDepth, so it assumes a parent was pushed. After a failed
				// constructor mCurrentCategory already points to the parent, which is not added
				// to itself.
				if (mTreeDepth > 0) {
					mState = ParsingStates.CATEGORY_ADDING_ITEMS;
					mCurrentCategory = mInProgress.pop();
					if (mCurrentCategory != newCategory)
						mCurrentCategory.addElement(newCategory);
				} else
					mState = ParsingStates.SUPPLEMENTARY_ELEMENTS;
			}
		} else {
			mLastError = ParsingErrors.ERROR_ILLEGAL_TAG_END;
			throw new SAXException("XmlCatalogParser - Illegal state error: unexpected \"category\" tag end");
		}
	}

	/**
	 * Items follow the same duplicate rule as categories. A known ID reuses the existing Appli in
	 * ITEM_IGNORE, so it is linked into the current category without being parsed again.
	 */
	private void createItem(Attributes attributes) {
		// Extract item data
		String id = attributes.getValue("", "id");

		// Is there already and item with the same ID ?
		if (mCatalog.contains(id)) {
			// Ignore the current element
			mState = ParsingStates.ITEM_IGNORE;
			mCurrentItem = (Appli) mCatalog.getElement(id);
		} else {
			try {
				// Create the new element
				mCurrentItem = new Appli(Html.fromHtml(attributes.getValue("", "name")).toString(), id, attributes.getValue("", "version"),
						Appli.isNewElement(attributes.getValue("", "new")));
				mState = ParsingStates.ITEM_PARSING;
			} catch (CatalogException ignore) {
				// A null item in ITEM_IGNORE makes terminateItem take its error branch when the
				// item tag ends.
				mCurrentItem = null;
				mState = ParsingStates.ITEM_IGNORE;
			}
		}
	}

	/**
	 * A parsed item is registered in the catalog only if it has a market or app-shop link. It is
	 * still added to the enclosing category whether registered or not.
	 */
	private void terminateItem() throws SAXException {
		if ((mState == ParsingStates.ITEM_PARSING) && (mCurrentItem != null)) {
			// The item has been fully parsed
			if (mCurrentItem.isLinkSet(Appli.LinkTypes.ANDROID_MARKET) || mCurrentItem.isLinkSet(Appli.LinkTypes.ORANGE_APPSHOP))
				mCatalog.addElement(mCurrentItem);
			if (mTreeDepth > 0) {
				mState = ParsingStates.CATEGORY_ADDING_ITEMS;
				mCurrentCategory.addElement(mCurrentItem);
			} else
				mState = ParsingStates.SUPPLEMENTARY_ELEMENTS;
			// Cleared so that later child tags cannot write into a finished item.
			mCurrentItem = null;
		} else if ((mState == ParsingStates.ITEM_IGNORE) && (mCurrentItem != null)) {
			// Ignore this element
			if (mTreeDepth > 0) {
				mState = ParsingStates.CATEGORY_ADDING_ITEMS;
				mCurrentCategory.addElement(mCurrentItem);
			} else
				mState = ParsingStates.SUPPLEMENTARY_ELEMENTS;
		} else {
			mState = ParsingStates.ERROR;
			mLastError = ParsingErrors.ERROR_ILLEGAL_TAG_END;
			throw new SAXException("XmlCatalogParser - Illegal state error: unexpected \"item\" tag end");
		}
	}

	// Read subelement type e.g.: deep-link or preview
	private void readType(Attributes attributes) throws SAXException {
		if (mState == ParsingStates.ITEM_ADDING_LINKS) {
			mState = ParsingStates.ITEM_ADDING_LINK;
			// The link type is stored as an ordinal and turned back into an enum in addLink.
			// Reordering LinkTypes between these two steps would change nothing, but a change to
			// the enum's ordering of values while parsing is not supported.
			mOptionType = Appli.string2LinkType(attributes.getValue("", "type")).ordinal();
		} else if (mState == ParsingStates.ITEM_ADDING_PREVIEWS) {
			mState = ParsingStates.ITEM_ADDING_PREVIEW;
			mOptionType = Appli.string2PreviewType(attributes.getValue("", "type")).ordinal();
		} else {
			mState = ParsingStates.ERROR;
			mLastError = ParsingErrors.ERROR_ILLEGAL_TAG_BEGIN;
			throw new SAXException("XmlCatalogParser - Illegal state error: unexpected \"deep-link\" tag");
		}
	}

	// Add a new link to the current item
	private void addLink() throws SAXException {
		if (mState == ParsingStates.ITEM_ADDING_LINK) {
			// Extract URL
			if (mBuilder.length() != 0)
				mCurrentItem.setLink(Appli.LinkTypes.values()[mOptionType], mBuilder.toString());
			mState = ParsingStates.ITEM_ADDING_LINKS;
		} else {
			mState = ParsingStates.ERROR;
			mLastError = ParsingErrors.ERROR_ILLEGAL_TAG_END;
			throw new SAXException("XmlCatalogParser - Illegal state error: unexpected \"deep-link\" tag end");
		}
	}

	// Add a new preview
	private void addPreview() throws SAXException {
		if (mState == ParsingStates.ITEM_ADDING_PREVIEW) {
			// Extract URL
			if (mBuilder.length() != 0) {
				// Any preview type not listed below is accepted and dropped.
				switch (Appli.PreviewTypes.values()[mOptionType]) {
				case IMAGE_JPEG:
				case IMAGE_PNG:
				case IMAGE_GIF:
					mCurrentItem.addIllustration(mBuilder.toString());
					break;
				case VIDEO_YOUTUBE:
				case VIDEO_VIMEO:
				case VIDEO_DAILYMOTION:
					mCurrentItem.addVideo(mBuilder.toString());
					break;
				default:
					break;
				}
			}
			mState = ParsingStates.ITEM_ADDING_PREVIEWS;
		} else {
			mState = ParsingStates.ERROR;
			mLastError = ParsingErrors.ERROR_ILLEGAL_TAG_END;
			throw new SAXException("XmlCatalogParser - Illegal state error: unexpected \"preview\" tag end");
		}
	}

	// Add the category property contained in the String Builder to the field
	private void setSimpleCategoryProperty(String pTag) {
		// Entity and markup decoding happens before the emptiness test, so a body holding only
		// tags is treated as empty.
		String value = Html.fromHtml(mBuilder.toString()).toString();
		if (!TextUtils.isEmpty(value)) {
			// Set the category description
			if ("description".equalsIgnoreCase(pTag))
				mCurrentCategory.setDescription(value);
			// Set the URL of the category icon
			else if ("icon".equalsIgnoreCase(pTag))
				mCurrentCategory.setIconUrl(value);
			// Set the URL of the category banner
			else if ("banner".equalsIgnoreCase(pTag))
				mCurrentCategory.setBannerUrl(value);
		}
	}

	// Add the item property contained in the String Builder to the field
	private void setSimpleItemProperty(String pTag) {
		String value = Html.fromHtml(mBuilder.toString()).toString();
		if (!TextUtils.isEmpty(value)) {
			// Set the full item description
			if ("long-description".equalsIgnoreCase(pTag))
				mCurrentItem.setDetailedDescription(value);
			else if ("short-description".equalsIgnoreCase(pTag))
				// Set the short item description
				mCurrentItem.setDescription(value);
			else if ("publisher".equalsIgnoreCase(pTag))
				// Set the item publisher name
				mCurrentItem.setPublisher(value);
			else if ("binaryName".equalsIgnoreCase(pTag))
				// Set the item package name
				mCurrentItem.setPackageName(value);
			else if ("binaryID".equalsIgnoreCase(pTag))
				// Set the application ID
				mCurrentItem.setApplicationId(value);
			else if ("launchParameter".equalsIgnoreCase(pTag))
				// Set the launch parameters
				mCurrentItem.setlaunchParameters(value);
			else if ("estimated-price".equalsIgnoreCase(pTag))
				// Set the item price
				mCurrentItem.setPrice(value);
			else if ("icon".equalsIgnoreCase(pTag))
				// Set the URL of the application icon
				mCurrentItem.setIconUrl(mBuilder.toString());

			else if ("banner".equalsIgnoreCase(pTag))
				// Set the URL of the item banner
				mCurrentItem.setBannerUrl(value);
		}
	}
}
