/*
 * Collects the text of every Item element, with or without a namespace prefix, trimmed and in
 * document order.
 */
package imagelist;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dalvofen.BaseDeviceInfo;

/**
 * The names in the reply to GetImageList, in order.
 */
public class ImageListResponse extends BaseDeviceInfo {
    private final ArrayList<String> list = new ArrayList<String>();

    public ImageListResponse(String xml) {
        super(xml);
        // Only the text up to the next tag is captured, so an Item holding nested elements yields
        // just its leading text.
        Matcher m = Pattern.compile("<(?:[\\w.-]+:)?Item(?:\\s[^>]*)?>([^<]*)<").matcher(xml);
        while (m.find()) {
            list.add(m.group(1).trim());
        }
        // This is set whatever the reply; a fault or a reply with no Item elements leaves an empty
        // list.
        ready = true;
    }

    public ArrayList<String> getList() {
        return list;
    }
}
