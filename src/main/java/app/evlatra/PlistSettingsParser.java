package app.evlatra;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import app.print.PaperSizeMatcher;

/**
 * Reads a property-list XML settings file once and answers lookups on it through XPath. Most
 * fields are filled at construction by loadDefaults and then only handed out by getters, so
 * callers share the same mutable maps and lists.
 */
public class PlistSettingsParser {

    private HashMap<String, Object> allColors;
    private HashMap<String, Object> allColorsOEM;
    private HashMap<String, Object> allDuplexesPJL;
    private HashMap<String, Object> allPageScalePJL;
    private HashMap<String, Object> allPaperSizes;
    private HashMap<String, Object> allPaperTypes;
    private HashMap<String, Object> allPrintModes;
    private HashMap<String, Object> allPrintModesDup;
    private HashMap<String, Object> allPrintModesPJL;
    private HashMap<String, Object> allTonerModesPJL;
    private HashMap<String, Object> allStaplesPJL;
    private ArrayList<String> colorModeDefaults;
    private ArrayList<String> colorModeToshibaDefaults;
    private HashMap<String, Object> copiesDefaults;
    private HashMap<String, Object> defaultPJL;
    private ArrayList<String> duplexDefaults;
    private HashMap<String, Object> grayScaleOnly;
    private HashMap<String, Object> localeDefaults;
    private ArrayList<String> printModeDefaults;
    private ArrayList<String> stapleDefaults;
    private ArrayList<String> tonerModeDefaults;
    private HashMap<String, Object> tonerSavePJL;
    private HashMap<String, Object> whitePaperPJL;
    private ArrayList<String> scanAllColorModes;
    private ArrayList<String> scanAllFileTypes;
    private ArrayList<String> scanAllResolutions;
    private ArrayList<String> scanBlueOriginalDefaults;
    private ArrayList<String> scanDuplexDefaults;
    private Document document;
    private XPath xPath;

    private String rawSettings;

    public PlistSettingsParser(InputStream inputStream) {
        // The reader uses the platform default charset, and readLine drops line breaks, so lines
        // are joined with nothing between them. Text that spans lines in the XML loses its line
        // breaks.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder inputStringBuilder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                inputStringBuilder.append(line);
            }
            // The stream is only closed when reading succeeds; after an IOException the partly
            // read text is still parsed.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String result = inputStringBuilder.toString();

        // parse runs from the constructor, so every field is set before the constructor returns,
        // even when parsing fails.
        parse(result);
    }

    /**
     * Determines what custom paper sizes are supported
     * @param dimensionPath The xpath expression to get the CustomPaperSize options
     * @return A set of PaperSizeMatcher objects
     */
    private Set<PaperSizeMatcher> parseCustomSizes(String dimensionPath) {

        Set<PaperSizeMatcher> paperSizes = new HashSet<>();

        NodeList nodeList = null;
        try {
            // If the document failed to parse, document is null here and the lookup either throws
            // or returns nothing, depending on the XPath implementation.
            nodeList = (NodeList) xPath.evaluate(dimensionPath,
                    document, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); ++i) {

                Node node = nodeList.item(i);

                String dimensionString = "";
                String unitsString = "";
                Double lowerBound = null;
                Double upperBound = null;

                //Output the corresponding children (key value)
                for (int j = 0; j < node.getChildNodes().getLength(); j++) {

                    Node childNode = node.getChildNodes().item(j);

                    if (childNode.getNodeName().equalsIgnoreCase("key")) { // if a key element

                        String keyString = childNode.getTextContent();

                        if (keyString.equalsIgnoreCase("Dimension")) {
                            // Moving j forward here makes the loop skip the value node. The loop's
                            // own j++ then lands on the whitespace after it.
                            j = j + 2;
                            dimensionString = node.getChildNodes().item(j).getTextContent();
                        } else if (keyString.equalsIgnoreCase("Unit")) {
                            j = j + 2;
                            unitsString = node.getChildNodes().item(j).getTextContent();
                        } else if (keyString.equalsIgnoreCase("Range")) {
                            j = j + 2;
                            //we have an array
                            Node childOfRange = node.getChildNodes().item(j);
                            if (childOfRange.getNodeName().equalsIgnoreCase("array")) {
                                NodeList stringNodes = childOfRange.getChildNodes();
                                for (int j2 = 0; j2 < stringNodes.getLength(); ++j2) {
                                    Node stringChildNode = stringNodes.item(j2);

                                    if (stringChildNode.getNodeName().equalsIgnoreCase("string")) {
                                        // Only the first two string elements of the range are
                                        // used, lower then upper, again two nodes apart. A range
                                        // that is not a number throws NumberFormatException and
                                        // nothing catches it.
                                        lowerBound = Double.parseDouble(stringChildNode.getTextContent());
                                        j2 = j2 + 2;
                                        upperBound = Double.parseDouble(stringNodes.item(j2).getTextContent());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                //reached end of dict, add what we have
                PaperSizeMatcher matcher =
                        new PaperSizeMatcher(unitsString, dimensionString, lowerBound, upperBound);
                // A set is used, so matchers that compare equal collapse into one entry, depending
                // on how PaperSizeMatcher defines equality.
                paperSizes.add(matcher);
            }
        }
        return paperSizes;
    }

    /**
     * The profile argument is not used. Every lookup is a top-level key of the root dict. A key
     * that is absent gives an empty map or list, never null.
     */
    private void loadDefaults(String profile) {

        allColors = queryDictionary("AllColors");
        allColorsOEM = queryDictionary("AllColorsOEM");
        allDuplexesPJL = queryDictionary("AllDuplexesPJL");
        allPageScalePJL = queryDictionary("AllPageScalePJL");
        allPaperSizes = queryDictionary("AllPaperSizes");
        allPaperTypes = queryDictionary("AllPaperTypes");
        allPrintModes = queryDictionary("AllPrintModes");
        // This reads the same key as allPrintModes, so the two fields hold separate but equal
        // maps.
        allPrintModesDup = queryDictionary("AllPrintModes");
        allPrintModesPJL = queryDictionary("AllPrintModesPJL");
        allTonerModesPJL = queryDictionary("AllTonerModesPJL");
        allStaplesPJL = queryDictionary("AllStaplesPJL");
        colorModeToshibaDefaults = queryStringArray("ColormodeToshibaDefaults");
        colorModeDefaults = queryStringArray("ColormodeDefaults");
        copiesDefaults = queryDictionary("CopiesDefaults");
        defaultPJL = queryDictionary("DefaultPJL");
        duplexDefaults = queryStringArray("DuplexDefaults");
        grayScaleOnly = queryDictionary("GrayScaleOnly");
        localeDefaults = queryDictionary("LocaleDefaults");
        printModeDefaults = queryStringArray("PrintmodeDefaults");
        tonerModeDefaults = queryStringArray("TonermodeDefaults");
        stapleDefaults = queryStringArray("StapleDefaults");
        tonerSavePJL = queryDictionary("TonerSavePJL");
        whitePaperPJL = queryDictionary("WhitePaperPJL");

        scanAllFileTypes = queryStringArray("ScanAllFiletypes");
        scanAllColorModes = queryStringArray("ScanAllColorModes");
        scanBlueOriginalDefaults = queryStringArray("ScanBlueOriginalDefaults");
        scanAllResolutions = queryStringArray("ScanAllResolutions");
        scanDuplexDefaults = queryStringArray("ScanDuplexDefaults");
    }

    private String getDeviceLocale(Context context) {
        String defaultLocale = "en_US";
        String thisLocale = defaultLocale;
        if (context != null) {
            // The locale is written the way Locale.toString writes it, for example "en_US", and
            // that must match the keys under LocaleDefaults exactly.
            thisLocale = context.getResources().getConfiguration().locale.toString();
        }
        return thisLocale;
    }

    /**
     * Return the locale present in the settings, or the default en_US
     */
    private String getLocaleValue(Context context) {
        String result;
        String defaultLocale = "en_US";
        String thisLocale = getDeviceLocale(context);

        // This throws NullPointerException if parse has not run. If neither the device locale nor
        // en_US is present, the result is null.
        if (localeDefaults.containsKey(thisLocale)) {
            result = (String) localeDefaults.get(thisLocale);
        } else {
            //return default
            result = (String) localeDefaults.get(defaultLocale);
        }
        return result;
    }

    /**
     * Return a specific key from the settings
     * @param profile The top level settings identifier
     * @param key The key where the settings are located
     * @param subKey The name of the actual setting
     * @return A HashMap containing the resulting settings.
     * @throws NullPointerException if profile, key or subKey is null.
     */
    public HashMap<String, Object> getSettingsMap(String profile, String key, String subKey) {

        if (profile == null || key == null || subKey == null) {
            throw new NullPointerException("got a bad key");
        }

        HashMap<String,Object> result = new HashMap<>();

        // The key names are pasted into the XPath expression unescaped. A name containing a single
        // quote breaks the expression, and evaluateToMap then returns an empty map. The double
        // slash before following-sibling also searches below the subKey key, not just its
        // siblings.
        String settingPath = "/plist/dict/key[node()='"+ profile + "']/following-sibling::dict[1]"
                + "/key[node()='" + key + "']/following-sibling::dict[1]/"
                + "key[node()='" + subKey + "']//following-sibling::dict[1]/child::*";

        result = evaluateToMap(settingPath);

        return result;
    }

    public ArrayList<String> getPrintModeDefaults() {
        return printModeDefaults;
    }

    public ArrayList<String> getScanAllColorModes() {
        return scanAllColorModes;
    }


    public ArrayList<String> getScanAllFileTypes() {
        return scanAllFileTypes;
    }

    public ArrayList<String> getScanAllResolutions() {
        return scanAllResolutions;
    }


    public ArrayList<String> getScanBlueOriginalDefaults() {
        return scanBlueOriginalDefaults;
    }


    public ArrayList<String> getScanDuplexDefaults() {
        return scanDuplexDefaults;
    }

    public HashMap<String, Object> getTonerSavePJL() {
        return tonerSavePJL;
    }


    public ArrayList<String> getTonerModeDefaults() {
        return tonerModeDefaults;
    }

    public HashMap<String, Object> getWhitePaperPJL() {
        return whitePaperPJL;
    }

    public HashMap<String, Object> getAllStaplesPJL() {
        return allStaplesPJL;
    }

    public void parse(String rawSettings) {
        // The text is kept in rawSettings before parsing, so it is stored even when parsing fails.
        Objects.requireNonNull(rawSettings, "got bad raw settings");

        this.rawSettings = rawSettings;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // When parsing fails the error is only printed and document keeps its previous value,
            // null the first time. Later queries then find nothing.
            document = builder.parse(new InputSource(new StringReader(rawSettings)));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // Each call builds a new XPath object. The object is not thread safe, so the parser should
        // not be shared across threads while queries run.
        xPath = XPathFactory.newInstance().newXPath();

        loadDefaults(rawSettings);
    }

    /**
     * Return all supported color modes
     */
    public HashMap<String, Object> getAllColors() {
        return allColors;
    }

    public HashMap<String, Object> getAllColorsOEM() {
        return allColorsOEM;
    }

    /**
     * Return all supported PJL duplex modes
     */
    public HashMap<String, Object> getAllDuplexesPJL() {
        return allDuplexesPJL;
    }

    public HashMap<String, Object> getAllPageScalePJL() {
        return allPageScalePJL;
    }

    public HashMap<String, Object> getAllPaperSizes() {
        return allPaperSizes;
    }

    public HashMap<String, Object> getAllPaperTypes() {
        return allPaperTypes;
    }

    public HashMap<String, Object> getAllPrintModesPJL() {
        return allPrintModesPJL;
    }

    public HashMap<String, Object> getAllTonerModesPJL() {
        return allTonerModesPJL;
    }

    public ArrayList<String> getColorModeDefaults() {
        return colorModeDefaults;
    }

    public ArrayList<String> getColorModeToshibaDefaults() {
        return colorModeToshibaDefaults;
    }

    /**
     * Returns the copies defaults section
     */
    public HashMap<String, Object> getCopiesDefaults() {
        return copiesDefaults;
    }

    /**
     * Return a string array variable from the tree
     * @param key The key to be looked up
     * @return A String array containing the found values
     * @throws NullPointerException if key is null
     */
    public ArrayList<String> queryStringArray(String key){

        ArrayList<String> resultList = new ArrayList<>();
        // The key is used in the XPath expression below, so the null check must come before the
        // path is built.
        Objects.requireNonNull(key, "got a bad key");

        // array[1] takes the first array that follows the key, which is the key's own value only
        // when the value comes right after it in the plist.
        String arrayString ="/plist/dict/key[node()='"
                + key + "']/following-sibling::array[1]/string";

        NodeList nodeList = null;
        try {
            nodeList = (NodeList) xPath.evaluate(arrayString,
                    document, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); ++i) {
                resultList.add(nodeList.item(i).getTextContent());
            }
        }

        return resultList;
    }

    /**
     * Loads a plist array into a Java ArrayList.
     * @param key The base key, must not be null
     * @param subKey The sub key, must not be null
     * @param subSubKey The name of the option to lookup, must not be null
     * @return A String ArrayList containing the strings in the child array
     * @throws NullPointerException if key, subKey, or subSubKey is null
     */
    public ArrayList<String> queryArray(String key, String subKey, String subSubKey) {
        if (key == null || subKey == null || subSubKey == null) {
            throw new NullPointerException("got a bad key");
        }

        String pjlPath = "/plist/dict/key[node()='"+ key + "']/following-sibling::dict[1]"
                + "/key[node()='" + subKey + "']/following-sibling::dict[1]/"
                + "key[node()='" + subSubKey + "']/following-sibling::array[1]/string";

        NodeList nodeList = null;
        ArrayList<String> resultList = new ArrayList<>();
        try {
            nodeList = (NodeList) xPath.evaluate(pjlPath,
                    document, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); ++i) {
                resultList.add(nodeList.item(i).getTextContent());
            }
        }

        return resultList;
    }

    /**
     * Return a defaults variable from the tree
     * @param key The family key
     * @param subKey The section key below the model
     * @param model The model key
     * @param subSubKey The key of the array
     * @return A String ArrayList containing the array's values.
     * @throws NullPointerException if key or model is null.
     */
    public ArrayList<String> queryStringList(String key, String subKey, String model, String subSubKey){
        ArrayList<String> resultList = new ArrayList<>();
        // subKey and subSubKey are not checked. A null one becomes the text "null" in the path,
        // which simply matches nothing.
        if (key == null || model == null) {
            throw new NullPointerException("got a bad key");
        }

        String pjlPath = "/plist/dict/"
                + "key[node() = 'Families']"
                + "/following-sibling::dict[1]/"
                + "key[node() = '" + key + "']"
                + "/following-sibling::dict[1]/"
                + "key[node() = '" + model + "']"
                + "/following-sibling::dict[1]/"
                + "key[node() = '" +subKey +"']/following-sibling::dict[1]"
                + "/key[node() = '" +subSubKey +"']/following-sibling::array[1]/string";

        NodeList nodeList = null;
        try {
            nodeList = (NodeList) xPath.evaluate(pjlPath,
                    document, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); ++i) {
                resultList.add(nodeList.item(i).getTextContent());
            }
        }

        return resultList;
    }

    /**
     * Return the PJL section from settings
     */
    public HashMap<String, Object> getDefaultPJL() {
        return defaultPJL;
    }

    /**
     * Return the default duplex modes
     */
    public ArrayList<String> getDuplexDefaults() {
        return duplexDefaults;
    }

    public HashMap<String, Object> queryIsSupported(String key, String model, String subKey) {
        HashMap<String, Object> result = new HashMap<>();
        // model is not checked. A null model becomes "null" in the path and matches nothing.
        if (key == null || subKey == null) {
            throw new NullPointerException("got a bad key");
        }

        String pjlPath = "/plist/dict/"
                + "key[node() = 'Families']"
                + "/following-sibling::dict[1]/"
                + "key[node() = '" + key + "']"
                + "/following-sibling::dict[1]/"
                + "key[node() = '" + model + "']"
                + "/following-sibling::dict[1]/"
                + "key[node() = '" +subKey +"']/following-sibling::dict[1]"
                + "/key[node() = 'IsSupported']/following-sibling::*";


        Node node = null;
        try {
            // NODE returns only the first matching sibling, which is the value of IsSupported.
            // Plist booleans are the empty elements true and false, so the element name carries
            // the value.
            node = (Node) xPath.evaluate(pjlPath,
                    document, XPathConstants.NODE);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        // A missing entry gives an empty map, not "false", so callers can tell "not listed" apart
        // from "not supported".
        if (node == null) {
            return result;
        }
        if (node.getNodeName().equals("true")) {
            result.put("IsSupported", "true");
        } else {
            result.put("IsSupported", "false");
        }
        return result;
    }


    /**
     * Return all of the supported paper sizes for the given model
     * @param model Must not be null
     * @return Set<PaperSizeMatcher>
     * @throws NullPointerException if model is null.
     */
    public Set<PaperSizeMatcher> getCustomPaperSizes(String model) {
        Objects.requireNonNull(model, "got a bad key");
        // There is no family level here. The model key must sit directly under Families, unlike in
        // queryStringList.
        String dimensionPath =
                "/plist/dict/key[node() = 'Families']"
                        + "/following-sibling::dict[1]/key[node() = '"
                        + model + "']"
                        + "/following-sibling::dict[1]"
                        + "/key[node() = 'Print']"
                        + "/following-sibling::dict[1]"
                        + "/key[node() = 'CustomPaperSize']"
                        + "/following-sibling::dict[1]/key[node()='SupportedSize']"
                        + "/following-sibling::array[1]/child::*";
        return parseCustomSizes(dimensionPath);
    }

    /**
     * Return the HashMap for the given supported option
     * @param key The parent key
     * @param subKey The sub key
     * @param subSubKey The option name to lookup
     * @return A HashMap containing the found object.
     * @throws NullPointerException if key or subSubKey is null.
     */
    public HashMap<String, Object> getSupportedOptions(String key, String subKey, String subSubKey){
        if (key == null || subSubKey == null) {
            throw new NullPointerException("got a bad key");
        }
        String pjlPath = "/plist/dict/"
                + "key[node() = 'Families']"
                + "/following-sibling::dict[1]/"
                + "key[node() = '"+key+"']"
                + "/following-sibling::dict[1]/"
                + "key[node() = '"+ subKey + "']"
                + "/following-sibling::dict[1]/"
                + "key[node() = '" + subSubKey + "']"
                + "/following-sibling::dict[1]"
                + "/key[node()='SupportedOptions']"
                + "/following-sibling::dict[1]"
                + "/child::*";

        return evaluateToMap(pjlPath);
    }

    /**
     * Return the key set of the settings for the given family and the current locale
     * @param context Context Context of the calling activity
     * @param family String The family identifier, see "Families"
     * @return ArrayList<String> the resulting key list
     */
    public ArrayList<String> getSettingKeys(Context context, String family) {

        ArrayList<String> result;

        // If the locale value is null, getSettingsMap throws NullPointerException. The null branch
        // below never runs, because evaluateToMap always returns a map.
        HashMap<String, Object> map = getSettingsMap(family, "Settings", getLocaleValue(context));

        if (map != null) {
            result = new ArrayList<>(map.keySet());
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Return the values in the given dictionary.
     * @param key The parent key
     * @return The final dictionary object in Java HashMap form.
     * @throws NullPointerException if key is null.
     */
    public HashMap<String, Object> queryDictionary(String key) {
        Objects.requireNonNull(key, "got a bad key");
        // child::* returns only elements, so keys and values alternate with no whitespace text
        // nodes in between. This is why evaluateToMap steps by one, not two.
        String path = "/plist/dict/key[node() = '"
                + key + "']/following-sibling::dict[1]/child::*";

        return evaluateToMap(path);
    }

    /**
     * /plist/dict/key[node()='AllColors']/following-sibling::dict[1]/child::*
     * @param xpathRequest The xpath expression to find the NodeList
     * @return A HashMap containing what was found.
     */
    public HashMap<String, Object> evaluateToMap(String xpathRequest) {

        HashMap<String, Object>result = new HashMap<>();

        NodeList nodeList = null;
        try {
            nodeList = (NodeList) xPath.evaluate(xpathRequest,
                    document, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }

        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); ++i) {
                //Return result map
                Node node = nodeList.item(i);
                // Only pairs whose value is a string element are kept. Nested dicts, arrays and
                // booleans are skipped. The value after each key is consumed, so a non-string
                // value is never mistaken for a key.
                if (node.getNodeName().equals("key")) {
                    String key = node.getTextContent();
                    if (key != null) {
                        // If the last node is a key with no value, item(++i) returns null and
                        // getNodeName throws NullPointerException.
                        node = nodeList.item(++i);//next item is the value
                        if (node.getNodeName().equals("string")) {
                            String value = node.getTextContent();
                            if (value != null) {
                                result.put(key, value);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Gets the order list for the given model and locale.
     * @param context Context The context of the calling activity
     * @param model String The model identifier
     * @return The found defaults in ArrayList<String> form.
     */
    public ArrayList<String> getOrderList(Context context, String model) {

        String subKey = "Order";
        ArrayList<String> result;

        // The model is used as the top-level key here, not looked up under Families.
        result = queryArray(model, subKey, getLocaleValue(context));

        // queryArray never returns null, so this check always falls through to the result.
        if(result == null) {
            return new ArrayList<>();
        } else {
            return  result;
        }
    }

    /**
     * Gets the defaults list stored under the given key for the current locale.
     * @param context Context The context of the calling activity
     * @param key String The defaults key, for example "PapersizeDefaults"
     * @return The found defaults, empty when there are none.
     */
    public ArrayList<String> getDefaultList(Context context, String key) {
        Objects.requireNonNull(key, "got a bad key");
        String path = "/plist/dict/key[node() = '" + key + "']/following-sibling::dict[1]/"
                + "key[node() = '" + getLocaleValue(context) + "']/following-sibling::array[1]/string";
        ArrayList<String> result = new ArrayList<>();
        try {
            NodeList nodeList = (NodeList) xPath.evaluate(path, document, XPathConstants.NODESET);
            for (int i = 0; i < nodeList.getLength(); ++i) {
                result.add(nodeList.item(i).getTextContent());
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the GrayScaleOnly portion of the tree
     */
    public HashMap<String, Object> getGrayScaleOnly() {
        return grayScaleOnly;
    }

}
