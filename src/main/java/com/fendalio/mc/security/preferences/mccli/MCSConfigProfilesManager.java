package com.fendalio.mc.security.preferences.mccli;

import com.fendalio.mc.security.preferences.MCPrefsConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Generic utility class for getting, setting and replacing &lt;MCS..&gt;
 * data in all McsConfig files which tracked by mccli program.   
 *
 */
public class MCSConfigProfilesManager {

	private static Logger logger = Logger.getLogger(MCSConfigProfilesManager.class.getName());
	/**
	 * These names are used both for DOM attribute lookup and inside regular expressions. They
	 * contain no regex metacharacters.
	 */
	String mcsprofileAttr = "mcsprofile";
	String mcspasswdAttr = "mcspasswd";

	/**
	 * Builds the list of MCSConfigSpec objects from all prefs taken from
	 * mccli prefs storage.
	 * 
     * @return a List of MCSConfigSpec objects obtained from mccli prefs storage.
	 * If the configured file doesn't exist on the disk, a file of the same name
	 * under the prefs system root is used when it exists.
	 *    
	 * @see com.fendalio.mc.security.preferences.mccli.MCCLIPrefsConfigManager#getAllPreLoadedMCSConfigSpec() 
	 */
	public List<MCSConfigSpec> getAllPreLoadedMCSConfigSpec() {
		// A new manager on the default list is built on each call, so the specs reflect the prefs
		// as they are now.
		MCCLIPrefsConfigManager mccliPrefsMngr = new MCCLIPrefsConfigManager();
		return mccliPrefsMngr.getAllPreLoadedMCSConfigSpec();	
	}
	
	/**
	 * Return list 'mcs config files name' which have been tracked by mccli.  
	 * 
     * @return a List of String objects obtained from mccli prefs storage.
	 * If the configured file doesn't exist on the disk, a file of the same name
	 * under the prefs system root is used when it exists.
	 *    
	 * @see com.fendalio.mc.security.preferences.mccli.MCCLIPrefsConfigManager#getAllPreLoadedMCSConfigSpec() 
	 */	
	public List<String> getAllMCSConfigFileNames() {	
		
		List<MCSConfigSpec> specList = getAllPreLoadedMCSConfigSpec();
		List<String> fileList = new ArrayList<String>();
		
		for (Iterator<MCSConfigSpec> iter = specList.iterator(); iter.hasNext();) {
			MCSConfigSpec spec = iter.next();
			fileList.add(spec.getMcsConfigFileName());
		}
		
		return fileList;		
	}

	/**
	 * Scan the list of all mcs config files tracked by mccli and 
	 * returns list of all MCSConfigSpec objects.
	 * 
	 * If McsConfig file is invalid or appeared to be inaccessible 
	 * exclude it from the returned list.
	 *
	 * @return a List of MCSConfigSpec objects obtained from all 
	 * mcs config files tracked by mccli.
	 * If a configured file can't be loaded, the method logs errors 
	 * and returns the list of the remaining mcs config specs.
	 */
	public List<MCSConfigSpec> getAllMCSConfigSpec() {

		List<MCSConfigSpec> list = getAllPreLoadedMCSConfigSpec();
		List<MCSConfigSpec> invalid = new ArrayList<MCSConfigSpec>();
		String fileName = null;
		
		for (Iterator<MCSConfigSpec> iter = list.iterator(); iter.hasNext();) {
			MCSConfigSpec spec = iter.next();
			String mcsConfigFileAsString;

			try {
				fileName = spec.getMcsConfigFileName();
				// The file is loaded twice: as text for string replacement and as a DOM. If either
				// step fails, the spec is dropped, even if the text was already set on it.
				mcsConfigFileAsString = readTextFile(fileName);
				spec.setMcsConfigFileAsString(mcsConfigFileAsString);
				
				Document mcsConfigXMLDocument = getMcsConfigXMLDocument(fileName);
				spec.setMcsConfigXMLDocument(mcsConfigXMLDocument);
				
				logger.finer ("McsConfigFile has been loaded successfully: " + fileName);
			} catch (Exception e) {				
				// issue an error in case we don't have access to read the configuration.
				logger.severe("ERROR: Can not load McsConfigFile: " + fileName );
				// Catching Exception also covers a null file name, so such specs are dropped as
				// well.
				logger.severe("ERROR: " + e.getMessage());
				invalid.add(spec);
				logger.warning("WARNING: McsConfigFile has been removed from list: " + fileName );
			}						
		}
		
		// excludes not valid mcs config specs from the list
		list.removeAll(invalid);

		return list;
	}	


	/**
	 * Get MCPrefsConfig which is associated with specified mcs config file.
	 *
	 * @param mcsFileName String which represents absolut file name of  
	 * of the mcs config xml file which is tracked by mccli prefs storage.
	 * 
	 * @return id MCPrefsConfig object
	 */
	public MCPrefsConfig getMCSConfigPrefsConfig(String mcsFileName) {
		MCCLIPrefsConfigManager mccliPrefsMngr = new MCCLIPrefsConfigManager();
		return mccliPrefsMngr.getMCPrefsConfigByMCSConfigFileName(mcsFileName);
	}

	/**
	 * Scan the entire list of MCSConfigSpec instances and save them to
	 * its particular xml mcsconfig disk file. 
	 * 
	 * @param list - MCSConfigSpec objects with data to be written to their
	 * specified mcs file names.
	 *
	 * @return true  - if all mcs config file were saved
	 *         false - if some or all mcs config files weren't saved
	 *         
	 */
	public boolean saveAllMCSConfigSpec(List<MCSConfigSpec> list) {

		boolean success = true;

		for (Iterator<MCSConfigSpec> iter = list.iterator(); iter.hasNext();) {
			String fileName = null;
			try {
				MCSConfigSpec spec = iter.next();
				fileName = spec.getMcsConfigFileName();
				String text = spec.getMcsConfigFileAsString();

				writeTextFile(fileName, text);
				logger.finer ("McsConfigFile has been saved successfully: " + fileName);				
			} catch (Exception e) {
				// issue an error in case we don't have access to save the configuration and set
				// the return flag to false to indicate that not all configuration specs have been saved
				success = false;
				logger.severe("ERROR: Can not save McsConfigFile: " + fileName );
				logger.severe("ERROR: " + e.getMessage());
			}
		}

		return success;
	}

	/**
	 * Scans whole  DOM tree and gets all elements with an mcspasswd attribute.
	 * Uses such an element only if its mcsprofile attribute 
	 * matches the profileRegExp regular expression. 
	 *
	 * @param document - W3C Document object
	 * @param profileRegExp - regular expression to determine which DOM node  
	 * used on processing.
	 * 
	 * @return Map keyed by the mcsprofile value of the matched DOM nodes.
	 *         Each value is a map whose only key is the mcspasswd value
	 *         (mapped to null). The map is empty if no node matched.
	 *          
	 * @throws XPathExpressionException
	 */
	public Map<String, Map<String, String>> findAllAttrMcspasswd(Document document, String profileRegExp) throws XPathExpressionException {

		String xPathStr = "//*[@mcspasswd]";
		Map<String,Map<String,String>> profilesMap = new HashMap<String,Map<String,String>>();
		Map<String,String> attrMap = null;
			
		XPathFactory xFactory = XPathFactory.newInstance();
		XPath xpath = xFactory.newXPath();
		XPathExpression expr = xpath.compile(xPathStr);
		NodeList nodes = (NodeList) expr.evaluate(document, XPathConstants.NODESET);
		
		for (int i = 0; i < nodes.getLength(); i++) {
			Element mcs = (Element)nodes.item(i);
			String mcsprofile = mcs.getAttribute(mcsprofileAttr);
			// String.matches must match the whole value. getAttribute returns "" when mcsprofile
			// is absent, so such elements are tested against "".
			if (mcsprofile.matches(profileRegExp)) {
				String mcspasswd = mcs.getAttribute(mcspasswdAttr);
				attrMap = new HashMap<String, String>();
				// The password is stored as the key with a null value, so each inner map has
				// exactly one entry.
				attrMap.put(mcspasswd, null);
				// If two nodes share an mcsprofile, the later one in document order replaces the
				// earlier one.
				profilesMap.put(mcsprofile, attrMap);
			} 
		}
		return profilesMap;		
	}
	/**
	 * Processes McsConfigFileAsString content, and find McsConfig profiles nodes 
	 * with mcsprofile ~ profileRegExp and them mcspasswd value ~ mcspasswdOld.
	 * Then value of mcspasswd replaces by new value of password. 
	 *  
	 * @param spec  - it's object contains File name and File value as a String
	 * @param profileRegExp - regular expression to determine which profile should be updated
	 * @param mcspasswdOld  - represents (old)value of the attribute of MCSNODE object 
	 * which should be replaced with the new mcspasswdNew value  
	 * @param mcspasswdNew  - represents the new value of the attribute of MCSNODE
	 * object which is about to replace with.
	 */
	public void replaceAttrMcspasswd(MCSConfigSpec spec, 
			String profileRegExp,
			String mcspasswdOld,
			String mcspasswdNew) {
		
		StringBuffer sb = new StringBuffer();
		String mcsToken = "<MCS";
		
		// Splitting removes the "<MCS" token itself, so it is put back before every group except
		// the first. A group runs from one "<MCS" to the next, so it can also hold text that
		// follows that element.
		String[] mcsTokenGroups = spec.getMcsConfigFileAsString().split(mcsToken);
		for (int i=0; i<mcsTokenGroups.length; i++) {
			// profileRegExp is inserted unquoted, so it acts as a regular expression. The old
			// password below is quoted, so it matches only literally.
			Pattern pat = Pattern.compile(mcsprofileAttr + "\\s*=\\s*\"" + profileRegExp + "\"");
			Matcher mat = pat.matcher(mcsTokenGroups[i]);
			if (mat.find()) {
				Pattern p = Pattern.compile(mcspasswdAttr + "\\s*=\\s*\"" + Pattern.quote(mcspasswdOld) + "\"");
				Matcher m = p.matcher(mcsTokenGroups[i]);
				StringBuffer gsb = new StringBuffer();
				// Every matching mcspasswd in the group is replaced, not only the first.
				while (m.find()) {
					// quoteReplacement keeps '$' and '\' in the new password literal. The
					// rewritten attribute always has no spaces around '=', whatever spacing the
					// original used.
					m.appendReplacement(gsb, Matcher.quoteReplacement(mcspasswdAttr + "=\"" + mcspasswdNew + "\""));
				}
				m.appendTail(gsb);
				mcsTokenGroups[i] = gsb.toString();
			} 
			if (i == 0) {
				sb.append(mcsTokenGroups[0]);
			} else {
				sb.append(mcsToken).append(mcsTokenGroups[i]);
			}
		}
		// Only the text form is updated. Any parsed document already on the spec keeps the old
		// value.
		spec.setMcsConfigFileAsString(sb.toString());
	}
	
	/**
	 * Build XML document from the specified xml file.
	 *  
	 * @param fileName the absolute filename to xml file.
	 * @return XML Document object.
	 *  
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public Document getMcsConfigXMLDocument (String fileName) throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Do not resolve external entities or load external DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(fileName);
	}

	/**
	 * Reads the value of the specified text file to String object.
	 * 
	 * @param fileName  String represents name of text file.
	 * 
	 * @return the text file content as the String.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public String readTextFile(String fileName) throws FileNotFoundException, IOException {		
		File inputFile = new File(fileName);
		return readTextFile(inputFile);
	}

	/**
	 * Reads the value of the specified text file to String object.
	 * 
	 * @param inputFile - a File object of the text file.
	 * 
	 * @return the text file content as the String.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public String readTextFile(File inputFile) throws FileNotFoundException, IOException {		
		FileInputStream in = new FileInputStream(inputFile);
		try {
			// The buffer is sized from the file length at this moment. The long value is cast to int.
			byte[] bt = new byte[(int)inputFile.length()];
			in.read(bt);
			// The bytes are decoded with the platform default charset.
			return new String(bt);
		} finally {
			in.close();
		}
	}

	/**
	 * Write the value of the specified String to the text file.
	 *
	 * @param fileName  String represents name of text file.
	 * @param text the text as String to be written to the new File
	 * @throws IOException
	 */	
	public void writeTextFile(String fileName, String text) throws IOException {
		// FileWriter truncates any existing file and encodes with the platform default charset.
		Writer writer = new FileWriter(fileName);
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}
}
