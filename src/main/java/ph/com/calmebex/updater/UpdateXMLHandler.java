/*
 * Turns an update-feed XML document, fed through a SAX parser, into one main UpdateObject and a
 * list of component UpdateObjects. startElement opens a new object for each update element and
 * records which field the next child element fills. characters writes that child's text into the
 * field. endElement files the finished object by its type and marks the parse complete when the
 * closing updates tag arrives. The three callbacks share the current-object and current-field
 * state, so they rely on the parser's document-order calls.
 */
package ph.com.calmebex.updater;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import ph.com.calmebex.updater.model.UpdateObject;

/**
 * One handler instance holds the results of one parse, since nothing resets the main update or the
 * component list between documents.
 */
public class UpdateXMLHandler extends DefaultHandler {
	private String entry;
	/**
	 * Becomes true only when the updates end tag is seen, so a truncated document leaves it false.
	 */
	private boolean mParseComplete = false;
	private boolean mInUpdateElement = false;
	private boolean mUpdateTypeMain = false;
	private Element mCurrentElement = null;
	/**
	 * Remembers which field the text in entry belongs to, so that text split over several
	 * characters calls can be joined.
	 */
	private Element mInCharacterElement = null;
	private UpdateObject mMainUpdate = null;
	/**
	 * Holds every update element whose type attribute is not main, in document order.
	 */
	private ArrayList mComponentUpdateList = null;
	private UpdateObject mCurrentUpdate = null;
	
	enum Element
	{
		NAME,
		VERSION,
		PACKAGE_NAME,
		BASELINE_VERSION,
		URL,
		FILE_SIZE,
		PHOTO_URL,
		DESCRIPTION,
		DISABLE,
		CHECKSUM,
		WHITE_LISTED
	}

	public UpdateXMLHandler()
	{
		super();
		mComponentUpdateList = new ArrayList();
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// Text is ignored unless the parser is inside an update and inside a recognised child,
		// which skips whitespace between tags.
		if (mInUpdateElement && mCurrentElement != null)
		{
			// SAX may deliver one element's text in several chunks, so a repeat call for the same
			// element appends. For example, "12" then "34" gives "1234", and the field is
			// reassigned as "1234".
			if (mInCharacterElement != null && mInCharacterElement == mCurrentElement)
				entry = entry.concat(new String(ch, start, length));
			else
			{
				mInCharacterElement = mCurrentElement;
				entry = new String(ch, start, length);
			}
				
			switch (mCurrentElement)
			{
			case NAME:
				mCurrentUpdate.name = entry;
				break;
			case VERSION:
				// The number is parsed again after each chunk, so a partial value is overwritten
				// when the rest arrives; non-numeric text throws NumberFormatException.
				mCurrentUpdate.versionCode = Integer.parseInt(entry);
				break;
			case PACKAGE_NAME:
				mCurrentUpdate.package_name = entry;
				break;
			case BASELINE_VERSION:
				mCurrentUpdate.baseline_version = Integer.parseInt(entry);
				break;
			case URL:
				mCurrentUpdate.url = entry;
				Log.d("XMLHandler", entry);
				break;
			case FILE_SIZE:
				mCurrentUpdate.fileSize = Long.parseLong(entry);
				break;
			case PHOTO_URL:
				mCurrentUpdate.photoUrl = entry;
				break;
			case DESCRIPTION:
				mCurrentUpdate.description = entry;
				break;
			case DISABLE:
				mCurrentUpdate.disableCurrentVersion = Boolean.parseBoolean(entry);
				break;
			case CHECKSUM:
				mCurrentUpdate.checksum = entry;
				break;
			case WHITE_LISTED:
				// Only the integer 1 counts as whitelisted; 0 or 2 give false.
				mCurrentUpdate.isWhiteListed = Integer.parseInt(entry) == 1;
				break;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		if (localName.equals("updates"))
			mParseComplete = true;
		
		// Clearing here keeps text that follows a closed child from being written into that
		// child's field.
		mCurrentElement = null;
		
		if (localName.equals("update"))
		{
			if (mUpdateTypeMain)
				mMainUpdate = mCurrentUpdate;
			else
				mComponentUpdateList.add(mCurrentUpdate);
			
			mInUpdateElement = false;
			mUpdateTypeMain = false;
			mCurrentUpdate = null;
			mInCharacterElement = null;
		}
	}
	
	public ArrayList getComponentUpdateList()
	{
		return mComponentUpdateList;
	}
	
	public UpdateObject getMainUpdate()
	{
		return mMainUpdate;
	}
	
	public boolean isParseComplete()
	{
		return mParseComplete;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		
		// The type attribute must be present, because its value is compared without a null check;
		// any value other than main is stored as related.
		if (localName.equals("update"))
		{
			mCurrentUpdate = new UpdateObject();
			mInUpdateElement = true;
			if (attributes.getValue("type").equals("main"))
			{
				mUpdateTypeMain = true;
				mCurrentUpdate.type = "main";
			}
			else
			{
				mUpdateTypeMain = false;
				mCurrentUpdate.type = "related";
			}
		}
		else if (mInUpdateElement)
		{
			if (localName.equals("application_name"))
				mCurrentElement = Element.NAME;
			else if (localName.equals("version_code"))
				mCurrentElement = Element.VERSION;
			else if (localName.equals("package_name"))
				mCurrentElement = Element.PACKAGE_NAME;
			else if (localName.equals("baseline_version"))
				mCurrentElement = Element.BASELINE_VERSION;
			else if (localName.equals("url"))
				mCurrentElement = Element.URL;
			else if (localName.equals("filesize"))
				mCurrentElement = Element.FILE_SIZE;
			else if (localName.equals("img_url"))
				mCurrentElement = Element.PHOTO_URL;
			else if (localName.equals("description"))
				mCurrentElement = Element.DESCRIPTION;
			else if (localName.equals("disable"))
				mCurrentElement = Element.DISABLE;
			else if (localName.equals("checksum"))
				mCurrentElement = Element.CHECKSUM;
			else if (localName.equals("is_whitelisted"))
				mCurrentElement = Element.WHITE_LISTED;
		}
	}

}
